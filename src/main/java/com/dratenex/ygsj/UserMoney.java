/*
 * Shows the logged-in user's remaining balance and links to the red packet, cash withdrawal, bank
 * and money detail screens. On each resume, LoadUserInfoThread posts GET_USERINFO with the stored
 * user's id on a worker thread. It hands the raw JSON string to a main-thread Handler, which
 * writes MoneyLast into tvUserMoneyLast or shows a load error, then hides the loading dialog
 * opened in onResume. initControls must fill nowUser from SharedPreferencesUtil before the first
 * onResume, because the worker thread reads it.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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

//我的资产
public class UserMoney extends BaseActivity {
    /**
     * Set in onCreate and used as the Context for intents, dialogs and toasts; it refers to the
     * most recently created screen.
     */
    public static UserMoney instance = null;

    private TextView tvUserMoneyLast;

    /**
     * Assigned only in initControls and read later from the worker thread.
     */
    private UserInfoModel nowUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        setContentView(R.layout.user_money);

        instance = this;
        initControls();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so returning from any of the linked screens reloads the balance.
        new Thread(new LoadUserInfoThread()).start();
        // Shown just after the thread starts; the handler hides it on both the success and error
        // branch.
        CommonUtil.showLoadingDialog(UserMoney.instance, getResources().getString(R.string.wait_loading));
        super.onResume();
    }

    private void initControls() {
        this.tvUserMoneyLast = findViewById(R.id.tvUserMoneyLast);

        findViewById(R.id.layoutRedPacket).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(UserMoney.instance, UserRedPacket.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.layoutApplyCash).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(UserMoney.instance, UserApplyCash.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.layoutUserBank).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(UserMoney.instance, UserBank.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.layoutMoneyDetail).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(UserMoney.instance, UserMoneyDetail.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                UserMoney.instance.finish();
            }
        });

        SharedPreferencesUtil spu = new SharedPreferencesUtil(instance);
        nowUser = spu.getLoginUser();
    }

    private class LoadUserInfoThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userid", nowUser.getUserID());

            String json = HttpUtil.getJSONArrayByPost("GET_USERINFO", map, EnumUtil.AuthenticationType.普通认证);

            Message msg = Message.obtain();
            msg.obj = json; // 把JSON数据封装到消息对象中
            handler.sendMessage(msg);// 将消息发送到主线程的消息队列
        }

        /**
         * Built when LoadUserInfoThread is constructed in onResume on the main thread, so this
         * Handler uses the main Looper and handleMessage may change views.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String result = (String) msg.obj;
                // An empty reply string counts as a failed load: only a toast is shown and the
                // balance text keeps its previous value.
                if (!result.equals("")) {
                    Map<String, Object> map = FastJsonUtil.getJsonToMap(result);

                    // The value is shown as sent, with ￥ in front: "12.5" becomes "￥12.5", while
                    // an empty value falls back to "￥0.00".
                    if (!map.get("MoneyLast").toString().equals("")) {
                        tvUserMoneyLast.setText("￥" + map.get("MoneyLast").toString());
                    } else {
                        tvUserMoneyLast.setText("￥0.00");
                    }

                } else {
                    CommonUtil.showToast(UserMoney.instance, UserMoney.instance.getResources().getString(R.string.loaddataerror));
                }
                CommonUtil.hideLoadingDialog();
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });
    }

    //keydown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and returns true so the default key handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UserMoney.instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
