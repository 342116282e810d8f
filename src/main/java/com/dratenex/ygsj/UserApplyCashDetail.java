/*
 * Shows one cash-withdrawal application. onCreate reads the ApplyCashID extra, starts
 * LoadApplyCashInfoThread to post it under the GET_USER_APPLY_CASH_DETAIL key, and shows a loading
 * dialog. The worker hands the raw response to the Runnable's Handler on the main thread. The
 * handler fills the text views from the parsed map, styles the state label and hides the dialog.
 * The back button and the back key both just finish the screen.
 */
package com.dratenex.ygsj;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class UserApplyCashDetail extends BaseActivity {
    /**
     * Set in onCreate, so it points at the most recently created detail screen; the listeners and
     * the handler reach the activity through it.
     */
    public static UserApplyCashDetail instance;
    private TextView tvCashMoney, tvBankName, tvAccountCode, tvAccountName, tvApplyTime, tvPayTime, tvCashState, tvIsReason;
    /**
     * Read from the launching intent in initControls before the worker starts, because run() sends
     * it as the applycashid parameter.
     */
    private String ApplyCashID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_apply_cash_detail);
        instance = this;
        initControls();
        // new LoadApplyCashInfoThread() is evaluated here on the main thread, so its Handler binds
        // to the main looper. The message it later receives cannot be handled before onCreate
        // returns, so the dialog shown next is up before the handler hides it.
        new Thread(new LoadApplyCashInfoThread()).start();
        CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.wait_loading));
    }

    private void initControls() {
        ApplyCashID = getIntent().getStringExtra("ApplyCashID");
        tvCashMoney = (TextView) findViewById(R.id.tvCashMoney);
        tvBankName = (TextView) findViewById(R.id.tvBankName);
        tvAccountCode = (TextView) findViewById(R.id.tvAccountCode);
        tvAccountName = (TextView) findViewById(R.id.tvAccountName);
        tvApplyTime = (TextView) findViewById(R.id.tvApplyTime);
        tvPayTime = (TextView) findViewById(R.id.tvPayTime);
        tvCashState = (TextView) findViewById(R.id.tvCashState);
        tvIsReason = (TextView) findViewById(R.id.tvIsReason);
        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true after finishing, the same as the on-screen
        // back button; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private class LoadApplyCashInfoThread implements Runnable {
        /**
         * Created together with the Runnable on the main thread, so handleMessage may touch the
         * views, which the worker thread must not do.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String responseJson = (String) msg.obj;
                // An empty string marks a failed request here; it only shows the load-error toast,
                // and the dialog is hidden in both cases.
                if (!responseJson.equals("")) {
                    Map<String, Object> itemMap = FastJsonUtil.getJsonToMap(responseJson);
                    if (itemMap != null) {
                        tvCashMoney.setText("￥" + itemMap.get("CashMoney").toString());
                        tvBankName.setText(itemMap.get("BankName").toString());
                        tvAccountCode.setText(itemMap.get("AccountCode").toString());
                        tvAccountName.setText(itemMap.get("AccountName").toString());
                        tvApplyTime.setText(itemMap.get("ApplyTime").toString());
                        // PayTime may be absent, and then tvPayTime keeps its layout text.
                        if (itemMap.get("PayTime") != null) {
                            tvPayTime.setText(itemMap.get("PayTime").toString());
                        }
                        // Stays 0 when CashState cannot be parsed, and 0 matches none of the
                        // branches below, so the state label keeps its layout text. Values 1, 2
                        // and 3 each pick one fixed label.
                        int stateid = 0;
                        try {
                            stateid = Integer.parseInt(itemMap.get("CashState").toString());
                        } catch (Exception e) {
                        }
                        if (stateid == 1) {
                            tvCashState.setText("提现处理中");
                        } else if (stateid == 2) {
                            tvCashState.setText("提现成功");
                        } else if (stateid == 3) {
                            // Only state 3 turns the label red and reveals tvIsReason with the
                            // IsReason text; other states leave that view as the layout has it.
                            tvCashState.setText("提现失败");
                            tvCashState.setTextColor(getResources().getColor(R.color.text_red));
                            tvIsReason.setText(itemMap.get("IsReason").toString());
                            tvIsReason.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    CommonUtil.showToast(UserApplyCashDetail.instance, UserApplyCashDetail.instance.getResources().getString(R.string.loaddataerror));
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("applycashid", ApplyCashID);
            // Runs on the worker thread; the raw string is handed over unparsed, so parsing and
            // view updates both happen in handleMessage.
            String requestResult = HttpUtil.getJSONArrayByPost("GET_USER_APPLY_CASH_DETAIL", params, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = requestResult;
            handler.sendMessage(msg);
        }
    }

}
