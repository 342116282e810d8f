/*
 * Collects a volunteer's reply to a charity job (four star ratings, required text and optional
 * photos) and posts it to a server endpoint. initControls fills the job header from the launching
 * intent and wires listeners that store each rating as a whole-number string. Photos come back
 * from PhotoTaker through onActivityResult into two parallel lists, and bindPhoto redraws those
 * lists as thumbnails. submitReply checks the ratings and text, then starts SubmitReplyThread,
 * which builds the request off the UI thread and hands the parsed result to a handler. On success
 * the intent that launched the screen is returned, carrying the submitted values, as the activity
 * result.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.valvalix.xlhratingbar.XLHRatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 功能：公益职位评语
 */
public class UserCommonwealJobReply extends BaseActivity {

    /**
     * Static reference to the live screen, set in onCreate; the listeners and the result handler
     * use it as their context and to finish the activity.
     */
    public static UserCommonwealJobReply instance = null;

    /**
     * Reused as the result intent, so any extras the caller sent are returned alongside the reply
     * values on success.
     */
    private Intent lastIntent; // 上个页面传递过来的intent

    private String WorkID; // 工作ID
    /**
     * The four rating fields hold the ceiling of a star value as text, for example 3.5 becomes
     * "4". Each stays null until its rating bar changes.
     */
    private String PraiseTrueVolunteer; // 真实度评
    private String PraiseTimeVolunteer; // 守时度评
    private String PraiseReasonableVolunteer; // 合理度评
    private String PraiseVolunteer; // 志愿者评价
    private String ReplyContentVolunteer; //评语内容

    private EditText etReplyContent; // 评语控件

    private LinearLayout layoutOtherImagesVolunteer; // 其他图片布局

    private Button btnCamera; // 系统相机

    // 拍照后裁剪返回
    private final static int TO_SELECT_PHOTO = 1;
    private final static int TO_CUT_PHOTO = 2;

    // 上传其他图片
    private List<String> photoNameList; // 图片名称
    /**
     * The two lists are index-aligned: entry i of photoNameList names the bitmap at index i, and
     * every add or remove changes both lists.
     */
    private List<Bitmap> bitmapOtherImagesList; // 照片文件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_commonweal_job_reply);

        instance = this;
        lastIntent = this.getIntent();

        initControls(); // 初始化控件
    }

    // 初始化控件
    private void initControls() {
        // 接收传递过来的参数
        String JobName = lastIntent.getStringExtra("JobName");
        String BeginTimeJob = lastIntent.getStringExtra("BeginTimeJob");
        String EndTimeJob = lastIntent.getStringExtra("EndTimeJob");
        // Sent unchanged to the server as the workid request parameter.
        WorkID = lastIntent.getStringExtra("WorkID");

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        // 提交回复
        findViewById(R.id.btnSubmitReply).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                submitReply(); // 提交评语
            }
        });

        TextView tvJobName = ((TextView) findViewById(R.id.tvJobName));
        TextView tvJobTime = ((TextView) findViewById(R.id.tvJobTime));
        etReplyContent = ((EditText) findViewById(R.id.etReplyContent));

        XLHRatingBar rbPraiseTrue = (XLHRatingBar) findViewById(R.id.rbPraiseTrue); // 真实度评
        XLHRatingBar rbPraiseTime = (XLHRatingBar) findViewById(R.id.rbPraiseTime); // 守时度评
        XLHRatingBar rbPraiseReasonable = (XLHRatingBar) findViewById(R.id.rbPraiseReasonable); // 合理度评
        XLHRatingBar rbPraise = (XLHRatingBar) findViewById(R.id.rbPraise); // 志愿者评价

        // 工作名称
        tvJobName.setText(JobName);

        // 工作时间
        tvJobTime.setText(BeginTimeJob + " ~ " + EndTimeJob);

        // 真实度评
        rbPraiseTrue.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(float v, int i) {
                // Math.ceil rounds any partial star up, so 0.5 stores "1". A value of 0 stores
                // "0", which submitReply rejects the same way as an unset rating.
                PraiseTrueVolunteer = String.valueOf((int)Math.ceil(v));
            }
        });

        // 守时度评
        rbPraiseTime.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(float v, int i) {
                PraiseTimeVolunteer = String.valueOf((int)Math.ceil(v));
            }
        });

        // 合理度评
        rbPraiseReasonable.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(float v, int i) {
                PraiseReasonableVolunteer = String.valueOf((int)Math.ceil(v));
            }
        });

        // 志愿者评价
        rbPraise.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(float v, int i) {
                PraiseVolunteer = String.valueOf((int)Math.ceil(v));
            }
        });

        layoutOtherImagesVolunteer = (LinearLayout) findViewById(R.id.layoutOtherImagesVolunteer);
        btnCamera = (Button) findViewById(R.id.btnCamera);

        // 启动拍照页面
        btnCamera.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, PhotoTaker.class);
                // This extra tells PhotoTaker to crop. The image Uri is read back under "output"
                // when the result arrives with TO_SELECT_PHOTO.
                intent.putExtra("IsCrop", 1);
                startActivityForResult(intent, TO_SELECT_PHOTO);
            }
        });

        // Created here rather than at declaration, so both lists exist before any photo result or
        // submission reads them.
        photoNameList = new ArrayList<String>();
        bitmapOtherImagesList = new ArrayList<Bitmap>();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results skip the photo handling and go straight to the superclass.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_CUT_PHOTO:
                    break;

                case TO_SELECT_PHOTO:
                    try {
                        // PhotoTaker is expected to return the image Uri under the "output" extra.
                        // If data is null, the exception is swallowed and no photo is added. If
                        // decoding fails, no photo is added and a message is shown.
                        Uri uri = (Uri) data.getExtras().get("output");
                        // Each photo gets a random UUID name with a .png suffix, so names within
                        // one reply do not collide.
                        getImageToBitmap(uri, UUID.randomUUID().toString() + ".png");
                        // 绑定照片
                        bindPhoto();
                    } catch (Exception ex) {
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 根据图片Uri读取图片，并保存图片名称和位图
    private void getImageToBitmap(Uri photoFileUri, String photoName) {
        try {
            // Loads the full-size bitmap. The name and bitmap are appended only when decoding
            // succeeds, which keeps the two lists the same length.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(instance.getContentResolver(), photoFileUri);
            photoNameList.add(photoName);
            bitmapOtherImagesList.add(bitmap);
        } catch (Exception e) {
            CommonUtil.showToast(instance, "图片读取失败");
        }
    }

    // 绑定图片
    private void bindPhoto() {
        try {
            // Rebuilds every thumbnail from scratch, so the views always match the lists after an
            // add or a delete.
            layoutOtherImagesVolunteer.removeAllViews();

            // 照片超过4张时隐藏拍照按钮
            if (photoNameList.size() > 4) {
                // Five or more photos hide the camera button: with 5 it is hidden, and deleting
                // one brings it back at 4. Since the button is the only way to add a photo, at
                // most five can be attached.
                btnCamera.setVisibility(View.GONE);
            } else {
                btnCamera.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < photoNameList.size(); i++) {
                // Each thumbnail copies the camera button's layout size. Its left margin is a
                // fifth of that width, so a 100 px wide button gives a 20 px margin.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(btnCamera.getLayoutParams());
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.leftMargin = btnCamera.getLayoutParams().width / 5;
                final ImageView imageView = new ImageView(instance);
                // The view id equals the list index, and the delete handler uses it to remove the
                // matching name and bitmap. Rebinding afterwards renumbers the ids from 0 to n-1,
                // so later deletes stay aligned.
                imageView.setId(i);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageBitmap(bitmapOtherImagesList.get(i));
                imageView.setLongClickable(true);
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialogCustom alertDialog = new AlertDialogCustom(
                                instance, instance.getResources().getString(R.string.prompt), "确定删除该图片吗？",
                                instance.getResources().getString(R.string.sure), instance.getResources().getString(R.string.cancel), true,
                                new AlertDialogCustom.OnDialogButtonClickListener() {
                                    @Override
                                    public void onDialogButtonClick(boolean isOK) {
                                        if (isOK) {
                                            // 移除照片
                                            int id = imageView.getId();
                                            // An int argument selects List.remove(int index), so
                                            // these calls remove by position rather than by value;
                                            // bindPhoto then redraws the thumbnails.
                                            photoNameList.remove(id);
                                            bitmapOtherImagesList.remove(id);
                                            bindPhoto();
                                        }
                                    }
                                });
                        alertDialog.show();
                        return false;
                    }
                });
                layoutOtherImagesVolunteer.addView(imageView);
            }
        } catch (Exception e) {
        }
    }

    // 提交评语
    private void submitReply() {
        // An unset rating is null and fails parseInt, so it stays 0 and triggers the matching
        // check below. The checks run in order and stop at the first missing field.
        int intPraiseTrueVolunteer = 0;
        int intPraiseTimeVolunteer = 0;
        int intPraiseReasonableVolunteer = 0;
        int intPraiseVolunteer = 0;

        ReplyContentVolunteer = etReplyContent.getText().toString().trim();

        try {
            intPraiseTrueVolunteer = Integer.parseInt(PraiseTrueVolunteer);
        } catch (Exception ex) {
        }

        try {
            intPraiseTimeVolunteer = Integer.parseInt(PraiseTimeVolunteer);
        } catch (Exception ex) {
        }

        try {
            intPraiseReasonableVolunteer = Integer.parseInt(PraiseReasonableVolunteer);
        } catch (Exception ex) {
        }

        try {
            intPraiseVolunteer = Integer.parseInt(PraiseVolunteer);
        } catch (Exception ex) {
        }

        if (intPraiseTrueVolunteer == 0) {
            CommonUtil.showToast(instance, getResources().getString(R.string.select_job_praise1));
            return;
        }

        if (intPraiseTimeVolunteer == 0) {
            CommonUtil.showToast(instance, getResources().getString(R.string.select_job_praise2));
            return;
        }

        if (intPraiseReasonableVolunteer == 0) {
            CommonUtil.showToast(instance, getResources().getString(R.string.select_job_praise3));
            return;
        }

        if (intPraiseVolunteer == 0) {
            CommonUtil.showToast(instance, getResources().getString(R.string.select_job_praise4));
            return;
        }

        // The text was trimmed above, so input made only of whitespace counts as empty.
        if (ReplyContentVolunteer.equals("")) {
            CommonUtil.showToast(instance, getResources().getString(R.string.input_reply_content));
            return;
        }

        // 启动子线程提交评语
        SubmitReplyThread submitReplyThread = new SubmitReplyThread();
        // The network request runs on a new thread. The SubmitReplyThread instance is constructed
        // here on the UI thread, so its handler field binds to the main looper and its callback
        // can update views.
        new Thread(submitReplyThread).start();
        // The loading dialog shown here is hidden by the handler after either outcome.
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_submit));
    }

    // 子线程类
    private class SubmitReplyThread implements Runnable {

        @Override
        public void run() {
            // Reads the activity's fields when the thread runs; submitReply checked them just
            // before starting it.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("workid", WorkID);
            params.put("praisetruevolunteer", PraiseTrueVolunteer);
            params.put("praisetimevolunteer", PraiseTimeVolunteer);
            params.put("praisereasonablevolunteer", PraiseReasonableVolunteer);
            params.put("praisevolunteer", PraiseVolunteer);
            params.put("replycontentvolunteer", ReplyContentVolunteer);

            // 其他图片
            String otherImagesName = "";
            String otherImagesData = "";
            // 没有其他图片时传空字符串，否则图片名称以“,”分隔，图片数据以“{,}”分隔
            if ((photoNameList != null) && (photoNameList.size() > 0)) {
                // Example: two photos give the names "a.png,b.png" and the data "<base64
                // a>{,}<base64 b>", with each image encoded by CommonUtil.bitmap2StringByBase64.
                for (int i = 0; i < photoNameList.size(); i++) {
                    if (i == 0) {
                        otherImagesName = photoNameList.get(i);
                        otherImagesData = CommonUtil.bitmap2StringByBase64(bitmapOtherImagesList.get(i));
                    } else {
                        otherImagesName += "," + photoNameList.get(i);
                        otherImagesData += "{,}" + CommonUtil.bitmap2StringByBase64(bitmapOtherImagesList.get(i));
                    }
                }
            }
            params.put("otherimagesvolunteername", otherImagesName);
            params.put("otherimagesvolunteerdata", otherImagesData);

            // 提交评语接口
            String resultData = HttpUtil.getJSONArrayByPost("UPDATE_COMMONWEAL_JOB_CONFIRM_REPLY", params,
                    EnumUtil.AuthenticationType.不认证);

            // The Message stays empty if the response is empty or cannot be parsed. arg1 is then 0
            // and obj the load-error text, which the handler shows as a failure.
            Message message = Message.obtain();
            message.obj = getResources().getString(R.string.loaddataerror);

            // 解析返回结果
            if (!resultData.equals("")) {
                ErrorMessageModel errorModel = FastJsonUtil.getJsonBean(resultData, ErrorMessageModel.class);

                if (errorModel != null) {
                    message.obj = errorModel.getErrorInfo();
                    // The handler treats an error type of -1 as success. Any other value,
                    // including the default 0, counts as failure and ErrorInfo is shown.
                    message.arg1 = errorModel.getErrorType();
                }
            }

            // The message is delivered to the handler, which processes it on the main thread.
            handler.sendMessage(message);
        }

        // 使用handler更改主UI
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String resultText = (String)msg.obj;
                int errorType = msg.arg1;

                if (errorType == -1) {
                    // 回复成功
                    lastIntent.putExtra("IsReplyVolunteer", "1"); // 是否回复评语：1是0否
                    lastIntent.putExtra("PraiseTrueVolunteer", PraiseTrueVolunteer); // 志愿者真实度评
                    lastIntent.putExtra("PraiseTimeVolunteer", PraiseTimeVolunteer); // 志愿者守时度评
                    lastIntent.putExtra("PraiseReasonableVolunteer", PraiseReasonableVolunteer); // 志愿者合理度评
                    lastIntent.putExtra("PraiseVolunteer", PraiseVolunteer); // 志愿者评价星数
                    lastIntent.putExtra("ReplyContentVolunteer", ReplyContentVolunteer); // 志愿者评价内容
                    // Returns the caller's own intent with the submitted ratings and text, plus
                    // IsReplyVolunteer set to "1".
                    setResult(RESULT_OK, lastIntent);
                    CommonUtil.showToast(instance, getResources().getString(R.string.reply_success));
                    instance.finish();
                } else {
                    // 回复失败
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), resultText);
                }

                // Runs after both branches. On success it comes after finish(), which only
                // schedules the activity to end.
                CommonUtil.hideLoadingDialog();

                return false;
            }
        });
    }

    // 重写返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without setting a result, so the caller receives none of the
        // reply values. Other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
