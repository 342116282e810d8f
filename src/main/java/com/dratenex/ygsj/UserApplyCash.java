/*
 * Shows the logged-in user's available balance and links to the withdrawal form and the withdrawal
 * history. Each time the screen resumes, a background thread posts the user ID to the GET_USERINFO
 * request. It hands the raw response string to a Handler built on the main thread, which formats
 * MoneyLast into the balance text and hides the loading dialog. The static instance field is the
 * Context used by the click listeners, the dialogs and the handler.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * ====================================
 * 我的余额
 * ====================================
 */
public class UserApplyCash extends BaseActivity {

    /**
     * Set in onCreate and used as the Context by the listeners, dialogs and toasts; it keeps
     * pointing at the most recently created screen.
     */
    public static UserApplyCash instance = null;
    private TextView tvUserMoneyLast;//余额
    /**
     * Read from saved preferences in initControls; its user ID is the only parameter sent when
     * loading the balance.
     */
    private UserInfoModel nowUser;//当前登录用户对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_apply_cash);
        instance = this;
        initControls();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back from the withdrawal form or the history refreshes
        // the balance. The Runnable is built here on the main thread, so its Handler is bound to
        // the main looper and the reply is handled where views may be touched. That reply can only
        // be handled after this method returns, so the dialog shown next is up before the handler
        // hides it.
        new Thread(new LoadUserInfoThread()).start();
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
        super.onResume();
    }

    /**
     * 初始化控件
     */
    private void initControls() {
        tvUserMoneyLast = (TextView) this.findViewById(R.id.tvUserMoneyLast);
        Button btnApplyCash = (Button) this.findViewById(R.id.btnApplyCash);
        btnApplyCash.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startActivity(new Intent(instance, UserApplyCashApply.class));
            }
        });
        Button btnApplyCashList = (Button) this.findViewById(R.id.btnApplyCashList);
        btnApplyCashList.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startActivity(new Intent(instance, UserApplyCashList.class));
            }
        });
        Button btnBack = (Button) this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
        // Loaded before onResume starts the first request, which reads its user ID.
        nowUser = new SharedPreferencesUtil(instance).getLoginUser();
    }

    /**
     * 当前登录用户信息
     */
    private class LoadUserInfoThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                String back = (String) message.obj;
                // An empty string counts as a failed request and only shows a toast. Otherwise a
                // blank MoneyLast is displayed as ￥0.00, and any other value is shown as sent; for
                // example, 12.5 becomes ￥12.5.
                if (!back.equals("")) {
                    Map<String, Object> map = FastJsonUtil.getJsonToMap(back);
                    if (!map.get("MoneyLast").toString().equals("")) {
                        tvUserMoneyLast.setText("￥" + map.get("MoneyLast").toString());
                    } else {
                        tvUserMoneyLast.setText("￥0.00");
                    }
                } else {
                    CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
                }
                //隐藏对话框
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("userid", nowUser.getUserID());
            String back = HttpUtil.getJSONArrayByPost("GET_USERINFO", paramMap, EnumUtil.AuthenticationType.普通认证);
            Message m = Message.obtain();
            m.obj = back;
            handler.sendMessage(m);
        }
    }

    /**
     * 重写返回键，关闭当前页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
