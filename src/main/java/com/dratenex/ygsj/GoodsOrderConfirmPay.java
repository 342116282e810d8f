/*
 * Shows a goods order and pays for it through WeChat. The pay button stores the recharge code and
 * checks that WeChat is installed. PrepayThread then posts the order with ordertype 1 to the
 * prepay action on a worker thread, and its Handler passes the JSON reply to sendWeixinPay on the
 * UI thread. sendWeixinPay is shared with GiftOrderPay. It turns the reply into a WeChat PayReq,
 * stores the recharge code again and sends the request. It returns false for an unusable reply so
 * the caller can show the failure prompt.
 */
package com.dratenex.ygsj;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.ConstantsUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品订单支付(微信支付)。参数：UserID、OrderID、OrderCode、GoodsNames、RechargeCode、OrderPriceTrue(double)。
 * 支付结果由 wxapi.WXPayEntryActivity 处理，成功时它关闭本页面。
 */
public class GoodsOrderConfirmPay extends BaseActivity {

    /**
     * Static handle to the most recently created page, used from listeners and the Handler as the
     * Context and for finish.
     */
    public static GoodsOrderConfirmPay instance;

    /**
     * 微信支付预下单接口，ordertype：1 商品订单，2 礼品订单；
     * 回复JSON对象：appid、partnerid、prepayid、package、noncestr、timestamp、sign，失败为""
     */
    static final String ACTION_WXPAY_PREPAY = "GET_WXPAY_PREPAY";

    /**
     * The user ID comes from the caller here, whereas GiftOrderPay reads the logged-in user.
     */
    private String userID;
    private String orderID;
    private String orderCode;
    private String goodsNames;
    private String rechargeCode;
    /**
     * A missing price defaults to 0 and is still shown and sent.
     */
    private double orderPriceTrue;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.goods_order_confirm_pay);
        instance = this;

        userID = getIntent().getStringExtra("UserID");
        orderID = getIntent().getStringExtra("OrderID");
        orderCode = getIntent().getStringExtra("OrderCode");
        goodsNames = getIntent().getStringExtra("GoodsNames");
        rechargeCode = getIntent().getStringExtra("RechargeCode");
        orderPriceTrue = getIntent().getDoubleExtra("OrderPriceTrue", 0);

        // Registered with the same app id that sendWeixinPay falls back to when the reply has no
        // appid.
        api = WXAPIFactory.createWXAPI(this, ConstantsUtil.WEIXIN_APPID);
        api.registerApp(ConstantsUtil.WEIXIN_APPID);

        initControls();
    }

    private void initControls() {
        ((TextView) findViewById(R.id.tvOrderCode)).setText(getString(R.string.order_pay_code, orderCode));
        ((TextView) findViewById(R.id.tvOrderName)).setText(getString(R.string.order_pay_goods, goodsNames));
        ((TextView) findViewById(R.id.tvOrderPrice)).setText(getString(R.string.order_pay_price, orderPriceTrue));

        findViewById(R.id.btnPayWeixin).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 充值码先存好：WXPayEntryActivity 收到微信的支付结果时按它确认订单
                new SharedPreferencesUtil(instance).setWXRechargeCode(rechargeCode);
                // The code above is stored even when WeChat is missing and the method returns
                // here.
                if (!api.isWXAppInstalled()) {
                    CommonUtil.showPromptDialog(instance, getString(R.string.order_pay_no_weixin_title), getString(R.string.order_pay_no_weixin));
                    return;
                }
                // Building PrepayThread on the UI thread ties its Handler to the main looper. The
                // dialog shown next is hidden by that Handler, which cannot run before this click
                // handler returns.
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

    /**
     * 向服务器预下单，取得调起微信支付的参数
     */
    private class PrepayThread implements Runnable {
        private String jsonResult;

        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                CommonUtil.hideLoadingDialog();
                // A false return covers an empty or unparsable reply, a missing or empty prepayid,
                // or sendReq itself reporting failure.
                if (!sendWeixinPay(instance, api, rechargeCode, jsonResult)) {
                    CommonUtil.showPromptDialog(instance, getString(R.string.prompt), getString(R.string.order_pay_failed));
                }
                // Returning false lets the Handler's own handleMessage run as well, which does
                // nothing here.
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userid", userID);
            map.put("orderid", orderID);
            map.put("ordercode", orderCode);
            map.put("rechargecode", rechargeCode);
            map.put("ordername", goodsNames);
            map.put("orderprice", orderPriceTrue);
            // Type 1 marks a goods order; GiftOrderPay sends 2 to the same action.
            map.put("ordertype", 1);
            // Runs on the worker thread; the reply is stored before the message is sent, so the
            // Handler reads it complete.
            jsonResult = HttpUtil.getJSONArrayByPost(ACTION_WXPAY_PREPAY, map, EnumUtil.AuthenticationType.普通认证);
            handler.sendMessage(Message.obtain());
        }
    }

    /**
     * 按预下单回复调起微信支付；先保存充值码，供 WXPayEntryActivity 回调时确认支付。
     * 回复无效时返回false。
     */
    static boolean sendWeixinPay(BaseActivity activity, IWXAPI api, String rechargeCode, String jsonResult) {
        // map stays null for a null or empty reply and for one that fails to parse; each of those
        // cases returns false below.
        Map<String, Object> map = null;
        try {
            if (jsonResult != null && !jsonResult.equals("")) {
                map = FastJsonUtil.getJsonToMap(jsonResult);
            }
        } catch (Exception ex) {
            // A parse failure is only logged; the null-map check below turns it into a false
            // return.
            System.out.println("----sendWeixinPay-->" + ex.getMessage());
        }
        // Example: a reply of {"prepayid":""}, or one without prepayid, returns false before
        // anything is stored or sent.
        if (map == null || map.get("prepayid") == null || map.get("prepayid").toString().equals("")) {
            return false;
        }
        PayReq req = new PayReq();
        // appid and package fall back to the configured app id and "Sign=WXPay" when the reply
        // omits them; the other fields have no fallback.
        req.appId = map.get("appid") != null ? map.get("appid").toString() : ConstantsUtil.WEIXIN_APPID;
        // String.valueOf turns an absent key into the text "null" instead of throwing.
        req.partnerId = String.valueOf(map.get("partnerid"));
        req.prepayId = map.get("prepayid").toString();
        req.packageValue = map.get("package") != null ? map.get("package").toString() : "Sign=WXPay";
        req.nonceStr = String.valueOf(map.get("noncestr"));
        req.timeStamp = String.valueOf(map.get("timestamp"));
        req.sign = String.valueOf(map.get("sign"));

        // Stored after validation and just before sendReq, so every launched payment leaves this
        // order's code in preferences. GiftOrderPay relies on this, because it saves nothing
        // before the request.
        new SharedPreferencesUtil(activity).setWXRechargeCode(rechargeCode);
        // Returns whether the SDK accepted the request for WeChat, not the payment outcome.
        return api.sendReq(req);
    }

    /**
     * Back closes the page and consumes the key.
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
