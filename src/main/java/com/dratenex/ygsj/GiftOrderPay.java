/*
 * Shows a gift order's code, name and price and pays for it through WeChat. The pay button starts
 * PrepayThread, which posts the order to the server's prepay action on a worker thread and passes
 * the reply through a Handler to GoodsOrderConfirmPay.sendWeixinPay. That method stores this
 * order's recharge code and sends the WeChat request; when the send succeeds, isPaying is set.
 * onResume then compares the stored code with this order's code. Once a payment has been launched
 * and the two differ, it opens GiftOrderPaySuccess and closes this page.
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
import com.dratenex.ygsj.utils.ConstantsUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 礼品订单支付(微信支付)。参数：OrderID、OrderCode、GiftName、RechargeCode、OrderPrice(double)。
 * WXPayEntryActivity 确认支付成功后会清空保存的充值码，回到本页时据此打开 GiftOrderPaySuccess。
 */
public class GiftOrderPay extends BaseActivity {

    /**
     * Static handle to the most recently created page, used by the listeners, the Handler and
     * onResume as the Context and to finish.
     */
    public static GiftOrderPay instance;

    private String orderID;
    private String orderCode;
    private String giftName;
    private String rechargeCode;
    private double orderPrice;

    private IWXAPI api;
    private SharedPreferencesUtil spUtil;
    private boolean isPaying = false; // 已调起微信支付

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gift_order_pay);
        instance = this;

        orderID = getIntent().getStringExtra("OrderID");
        orderCode = getIntent().getStringExtra("OrderCode");
        giftName = getIntent().getStringExtra("GiftName");
        rechargeCode = getIntent().getStringExtra("RechargeCode");
        // A missing price reads as 0; that value is both shown and sent to the prepay action.
        orderPrice = getIntent().getDoubleExtra("OrderPrice", 0);

        spUtil = new SharedPreferencesUtil(this);
        api = WXAPIFactory.createWXAPI(this, ConstantsUtil.WEIXIN_APPID);
        api.registerApp(ConstantsUtil.WEIXIN_APPID);

        initControls();
    }

    /**
     * Runs on every return to the page, including the return from WeChat. Example: sendWeixinPay
     * stored code A and isPaying is true. If the stored code is still A, nothing happens; if it is
     * anything else, including null, the success page opens once, because isPaying is reset first.
     * A null rechargeCode never triggers it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 支付成功后充值码已被清空
        if (isPaying && rechargeCode != null && !rechargeCode.equals(spUtil.getWXRechargeCode())) {
            isPaying = false;
            startActivity(new Intent(instance, GiftOrderPaySuccess.class));
            instance.finish();
        }
    }

    private void initControls() {
        ((TextView) findViewById(R.id.tvOrderCode)).setText(getString(R.string.order_pay_code, orderCode));
        ((TextView) findViewById(R.id.tvOrderName)).setText(getString(R.string.order_pay_gift, giftName));
        ((TextView) findViewById(R.id.tvOrderPrice)).setText(getString(R.string.order_pay_price, orderPrice));

        findViewById(R.id.btnPayWeixin).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Without WeChat installed, the prompt is shown and no prepay request is made.
                if (!api.isWXAppInstalled()) {
                    CommonUtil.showPromptDialog(instance, getString(R.string.order_pay_no_weixin_title), getString(R.string.order_pay_no_weixin));
                    return;
                }
                // The Runnable, and so its Handler, is built here on the UI thread, so replies
                // arrive on the main looper. The loading dialog shown next is hidden in that
                // callback, which cannot run before this click handler returns.
                new Thread(new PrepayThread()).start();
                CommonUtil.showLoadingDialog(instance, getString(R.string.order_pay_wait));
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    private class PrepayThread implements Runnable {
        private String jsonResult;

        /**
         * Runs on the UI thread after run() has stored the reply. sendWeixinPay returns false for
         * a null or empty jsonResult, and that leads to the failure prompt.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                CommonUtil.hideLoadingDialog();
                if (GoodsOrderConfirmPay.sendWeixinPay(instance, api, rechargeCode, jsonResult)) {
                    // Only a request that sendReq accepted arms the onResume check.
                    isPaying = true;
                } else {
                    CommonUtil.showPromptDialog(instance, getString(R.string.prompt), getString(R.string.order_pay_failed));
                }
                return false;
            }
        });

        @Override
        public void run() {
            // With no logged-in user, the userid field is sent as an empty string.
            UserInfoModel nowUser = spUtil.getLoginUser();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userid", nowUser != null ? nowUser.getUserID() : "");
            map.put("orderid", orderID);
            map.put("ordercode", orderCode);
            map.put("rechargecode", rechargeCode);
            map.put("ordername", giftName);
            map.put("orderprice", orderPrice);
            // Type 2 marks a gift order for the prepay action shared with goods orders.
            map.put("ordertype", 2);
            jsonResult = HttpUtil.getJSONArrayByPost(GoodsOrderConfirmPay.ACTION_WXPAY_PREPAY, map, EnumUtil.AuthenticationType.普通认证);
            // The reply is assigned before the message is sent, so the callback reads the finished
            // value.
            handler.sendMessage(Message.obtain());
        }
    }

    /**
     * The Back key closes the page whatever the payment state and consumes the event.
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
