/*
 * Collects static UI and string helpers. The loading, toast and prompt methods all go through
 * runOnMain, so they can be called from any thread and run on the UI thread. The single
 * loadingDialog field is read and written only inside those main-thread runnables. The click guard
 * shares lastClickTime across all callers, and the other helpers are stateless conversions and
 * checks.
 */
package com.dratenex.ygsj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dratenex.ygsj.R;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 公共方法：加载框、提示、对话框、防重复点击、屏幕与版本信息、字符串校验等
 */
public class CommonUtil {

    /** 两次点击的最小间隔(毫秒) */
    private static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starts at 0, so the first isNotFastClick call returns true.
     */
    private static long lastClickTime = 0;

    /** 全局唯一的加载框，只在主线程中创建与关闭 */
    private static ProgressDialog loadingDialog;

    /**
     * Bound to the main looper when the class loads, so anything posted through it runs on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 在主线程中执行：当前就是主线程时直接执行，否则投递到主线程 */
    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            // Runnables posted from one thread run in the order they were posted, so a show
            // followed by a hide from the same background thread keeps that order.
            mainHandler.post(r);
        }
    }

    /**
     * 显示加载框，已有加载框时先关闭
     */
    public static void showLoadingDialog(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Closing any existing dialog first keeps at most one loading dialog on screen and
                // avoids losing the reference to one that is still showing.
                dismissLoading();
                // Skips showing on a finishing Activity, whose window may already be going away. A
                // non-Activity context skips this check.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    loadingDialog = new ProgressDialog(context);
                    loadingDialog.setMessage(msg);
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.show();
                } catch (Exception e) {
                    System.out.println("----CommonUtil showLoadingDialog-->" + e.getMessage());
                    // Clearing the field stops a half-built dialog from being dismissed later.
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * 关闭加载框，可在任意线程调用
     */
    public static void hideLoadingDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }

    private static void dismissLoading() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                System.out.println("----CommonUtil hideLoadingDialog-->" + e.getMessage());
            }
            // The field is cleared even when dismiss throws, so the next show or hide starts with
            // no dialog recorded.
            loadingDialog = null;
        }
    }

    /**
     * 屏幕中间显示提示
     */
    public static void showToast(final Context context, final String msg) {
        showToast(context, msg, Gravity.CENTER);
    }

    /**
     * 屏幕底部显示提示
     */
    public static void showToastBottom(final Context context, final String msg) {
        showToast(context, msg, Gravity.BOTTOM);
    }

    private static void showToast(final Context context, final String msg, final int gravity) {
        if (context == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast does not keep a reference to the
                // calling Activity.
                Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                // Only the centred variant sets gravity, so the bottom variant keeps the
                // platform's default toast position.
                if (gravity == Gravity.CENTER) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        });
    }

    /**
     * 单按钮提示对话框
     */
    public static void showPromptDialog(final Context context, final String title, final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    // A null listener on the positive button still closes the dialog when the
                    // button is tapped.
                    new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(context.getString(R.string.sure), null)
                            .show();
                } catch (Exception e) {
                    System.out.println("----CommonUtil showPromptDialog-->" + e.getMessage());
                }
            }
        });
    }

    /**
     * 防止快速重复点击：距上次有效点击超过500毫秒才返回true
     */
    public static synchronized boolean isNotFastClick() {
        long currentTime = System.currentTimeMillis();
        // The interval is measured from the last accepted click, because rejected clicks leave
        // lastClickTime unchanged. For example, after a click accepted at 1000 ms, a click at 1400
        // is rejected and one at 1500 is accepted.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            return true;
        }
        return false;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimen, and the method then returns
        // a height of 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 1.5 gives
        // 22.5 + 0.5 = 23.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 图片转为Base64字符串(PNG，上传时文件名以.png结尾)，用于上传
     */
    public static String bitmap2StringByBase64(Bitmap bitmap) {
        if (bitmap == null) {
            // Returns an empty string, not null, when there is no bitmap.
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The quality value is ignored for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        // NO_WRAP leaves out the line breaks that the default flags insert every 76 characters.
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 隐藏名字的最后一个字，如：张三丰 → 张三*
     */
    public static String replaceLastWord(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        // Steps back one code point rather than one char, so a name ending in a surrogate pair
        // loses the whole character. For 张三丰, last is 2.
        int last = str.offsetByCodePoints(str.length(), -1);
        return str.substring(0, last) + "*";
    }

    /**
     * 弹出软键盘
     */
    public static void showSoftInput(Context context, final EditText editText) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // The focusable flags are set first so that requestFocus can succeed on a view that was
        // not focusable.
        editText.requestFocus();
        if (imm != null) {
            // 视图刚显示时立即弹出可能无效，稍后再请求一次
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 200);
        }
    }

    /**
     * 订单状态文字（与服务端一致）：1 待付款，2 待发货（已付款），3 已发货，4 已完成，6 已下单（虚拟商品）
     */
    public static String getOrderState(Context context, int state) {
        switch (state) {
            case 1:
                return context.getString(R.string.util_order_state_1);
            case 2:
                return context.getString(R.string.util_order_state_2);
            case 3:
                return context.getString(R.string.util_order_state_3);
            case 4:
                return context.getString(R.string.util_order_state_4);
            case 6:
                return context.getString(R.string.util_order_state_6);
            // Any other state, including 5, shows the unknown-state text.
            default:
                return context.getString(R.string.util_order_state_unknown);
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= 28) {
                // On API 28 and above, the long code is cast to int, which keeps only its low 32
                // bits.
                return (int) info.getLongVersionCode();
            }
            return info.versionCode;
        } catch (Exception e) {
            System.out.println("----CommonUtil getVersionCode-->" + e.getMessage());
            // Returns 0 when the package lookup fails.
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            System.out.println("----CommonUtil getVersionName-->" + e.getMessage());
            return "";
        }
    }

    /**
     * 是否包含特殊字符
     */
    public static boolean isSpecialChar(String str) {
        if (str == null) {
            return false;
        }
        // Besides ASCII and full-width punctuation, a space, underscore, newline, carriage return
        // or tab also counts as special.
        String regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        // find reports any single match, so one special character anywhere makes the result true.
        return Pattern.compile(regEx).matcher(str).find();
    }

    /**
     * 邮箱格式校验
     */
    public static boolean checkEmail(String email) {
        if (email == null) {
            return false;
        }
        return Pattern.matches("^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$", email.trim());
    }

    /**
     * 根据生日计算周岁
     */
    public static int getAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // A birthday in the future gives 0 instead of a negative age.
        if (birth.after(now)) {
            return 0;
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Subtracts one year if this year's birthday has not come yet. For example, someone born
        // on 15 June 2000 is 24 - 1 = 23 on 10 June 2024.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
