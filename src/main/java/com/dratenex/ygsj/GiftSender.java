/*
 * Lets the user pick a gift for a company or a volunteer and turns that pick into an unpaid order.
 * onCreate reads the recipient extras. A worker thread then fetches the gift list and posts the
 * raw JSON to a main-thread handler, which splits the list into pages of eight grid views. Tapping
 * a gift stores its id, price and name, plus a fresh recharge code, in fields, and a second worker
 * thread sends them to the server. On success the handler opens the pay screen with the returned
 * order id and code and closes this page; otherwise it shows the server's error text.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dratenex.ygsj.adapter.GiftPagerAdapter;
import com.dratenex.ygsj.adapter.GiftSenderAdapter;
import com.dratenex.ygsj.controls.GridViewForScrollView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GiftSender extends Activity {
    public static GiftSender instance = null;

    private UserInfoModel nowUser;

    /**
     * Recipient type from the ToType extra, which is 0 when the extra is absent; the company path
     * in GiftTaker passes 1.
     */
    private int ToType; // 1（公司）
    private String ToCompanyID; // 公司Id
    private String ToUserID; // 志愿者Id
    private String ToJobID; // 公益岗位Id

    /**
     * Parsed server list, kept so that each grid page can take a sublist of it.
     */
    private List<Map<String, Object>> allGiftList; // 所有礼品集合
    private int GiftID; // 礼品Id
    private double GiftPrice; // 礼品价格
    private String GiftName; // 礼品名称

    /**
     * Order number made by getOutTradeNo on each gift tap, and sent both to the server and to the
     * pay screen.
     */
    private String RechargeCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_sender);
        instance = this;

        // 控件事件初始化
        initControls();

        // 加载所有礼品
        loadGifts();
    }

    private void initControls() {
        Intent intent = getIntent();
        ToType = intent.getIntExtra("ToType", 0);
        ToCompanyID = intent.getStringExtra("ToCompanyID");
        ToUserID = intent.getStringExtra("ToUserID");
        ToJobID = intent.getStringExtra("ToJobID");

        // Logged-in user whose id goes into the order request.
        nowUser = new SharedPreferencesUtil(instance).getLoginUser();

        // 礼品协议
        findViewById(R.id.btnGiftProtocol).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, GiftProtocol.class);
                startActivity(intent);
            }
        });

        // 取消
        findViewById(R.id.btnCancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    // 加载所有礼品
    private void loadGifts() {
        // 在子线程中加载所有礼品
        Thread thread = new Thread(new LoadGiftTypeThread());
        thread.start();

        // The dialog is shown after the thread starts, but the handler that hides it runs on the
        // UI thread only after this call returns, so the hide cannot come before the show.
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
    }

    // 加载所有礼品子线程
    private class LoadGiftTypeThread implements Runnable {
        /**
         * The handler is built when the Runnable is created in loadGifts on the UI thread, so it
         * binds to the main looper and its callback may touch views.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String jsonString = msg.obj.toString();
                // An empty response leaves the pager without an adapter but still hides the
                // loading dialog.
                if (!jsonString.equals("")) {
                    allGiftList = FastJsonUtil.getJsonToListMap(jsonString);

                    // 设置所有礼品
                    ViewPager pagerGift = (ViewPager) findViewById(R.id.pagerGift);

                    List<View> listGifts = new ArrayList<>();
                    if (allGiftList != null && allGiftList.size() > 0) {
                        int pageSize = 8;
                        // Each step covers up to eight gifts. With 19 gifts the pages are [0,8),
                        // [8,16) and [16,19), and Math.min clamps the last end.
                        for (int index = 0; index < allGiftList.size(); index = index + pageSize) {
                            int i = Math.min((index + pageSize), allGiftList.size());
                            View view = getGridChildView(index, i);
                            listGifts.add(view);
                        }
                    }
                    pagerGift.setAdapter(new GiftPagerAdapter(listGifts));
                }

                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            // This runs off the main thread, and its result, which may be an empty string, is
            // handed to the handler as the message object.
            String jsonString = HttpUtil.getJSONArrayByPost("GET_ALL_GIFT", null, EnumUtil.AuthenticationType.普通认证);

            Message msg = Message.obtain();
            msg.obj = jsonString;
            handler.sendMessage(msg);
        }
    }

    // 获得GridView的子View
    private View getGridChildView(int start, int end) {
        // 设置数据
        List<Map<String, Object>> giftList = allGiftList.subList(start, end);
        GiftSenderAdapter adapter = new GiftSenderAdapter(instance, giftList);

        // 加载礼品网格布局
        View view = View.inflate(instance, R.layout.gift_gridview, null);
        GridViewForScrollView gvGift = (GridViewForScrollView) view.findViewById(R.id.gvGift);
        gvGift.setAdapter(adapter);

        // 点击
        gvGift.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 禁止快速点击
                if (!CommonUtil.isNotFastClick()) {
                    return;
                }

                TextView tvGiftID = (TextView) view.findViewById(R.id.tvGiftID);
                TextView tvGiftName = (TextView) view.findViewById(R.id.tvGiftName);
                TextView tvGiftPrice = (TextView) view.findViewById(R.id.tvGiftPrice);

                // 保存GiftID
                GiftID = 0;
                if (tvGiftID != null) {
                    try {
                        GiftID = Integer.parseInt(tvGiftID.getText().toString());
                    } catch (Exception ex) {
                    }
                } else {
                    return;
                }

                try {
                    GiftPrice = Double.parseDouble(tvGiftPrice.getText().toString());
                } catch (Exception ex) {
                }
                GiftName = tvGiftName.getText().toString();

                // 生成支付订单号
                RechargeCode = getOutTradeNo();

                // 生成礼品支付订单
                CreateGiftOrderForPayThread thread = new CreateGiftOrderForPayThread();
                new Thread(thread).start();
                CommonUtil.showLoadingDialog(instance,
                        getResources().getString(R.string.wait_ordering));
            }
        });

        return view;
    }

    // 生成支付订单号
    private String getOutTradeNo() {
        // The key is ten date digits followed by a random non-negative int, then cut to 15
        // characters. For example, 0315142530 plus 123456789 gives 0315142530123456789, which is
        // cut to 031514253012345.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt(Integer.MAX_VALUE);
        key = key.substring(0, 15);
        return key;
    }

    // 生成礼品支付订单子线程
    private class CreateGiftOrderForPayThread implements Runnable {
        private android.os.Handler handler = new android.os.Handler(new android.os.Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // arg1 of -1 is the success case, and obj then holds the order id and order code
                // joined by a comma; for example, 88,GO0001 gives OrderID 88 and OrderCode GO0001.
                String errorInfo = (String) msg.obj;
                int errorType = msg.arg1;

                if (errorType == -1) {
                    String[] strArr = errorInfo.split(",");
                    String orderID = strArr[0];
                    String orderCode = strArr[1];

                    // 去支付
                    Intent intent = new Intent(instance, GiftOrderPay.class);
                    intent.putExtra("OrderID", orderID);
                    intent.putExtra("OrderCode", orderCode);
                    // The price and name come from the fields set by the tap, because the server
                    // reply carries only the id and the code.
                    intent.putExtra("OrderPrice", GiftPrice);
                    intent.putExtra("GiftName", GiftName);
                    intent.putExtra("RechargeCode", RechargeCode);
                    startActivity(intent);

                    // 结束当前页面
                    instance.finish();
                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), errorInfo);
                }

                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            // The recipient values are sent as read in initControls; on the company path ToUserID
            // is an empty string.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userid", nowUser.getUserID());
            params.put("giftid", GiftID);
            params.put("giftprice", GiftPrice);
            params.put("totype", ToType);
            params.put("tocompanyid", ToCompanyID);
            params.put("touserid", ToUserID);
            params.put("tojobid", ToJobID);
            params.put("rechargecode", RechargeCode);
            String jsonString = HttpUtil.getJSONArrayByPost("CREATE_GIFT_ORDER_FOR_PAY", params, EnumUtil.AuthenticationType.普通认证);

            Message msg = Message.obtain();
            // On an empty response or a null parse, obj keeps the load-error text and arg1 stays 0,
            // so the handler takes the prompt branch.
            msg.obj = getResources().getString(R.string.loaddataerror);
            if (!jsonString.equals("")) {
                ErrorMessageModel errorMessage = FastJsonUtil.getJsonBean(jsonString,
                        ErrorMessageModel.class);
                if (errorMessage != null) {
                    msg.obj = errorMessage.getErrorInfo();
                    msg.arg1 = errorMessage.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果是返回键,关闭当前页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
