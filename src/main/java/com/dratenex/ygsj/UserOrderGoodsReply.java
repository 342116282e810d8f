/*
 * Shows the goods of one order so the user can rate and review each, then posts every review to
 * the server. onCreate reads the order ID and logged-in user, fills the order code and time from
 * the local order table, and starts LoadFromServerThread; its reply goes through the handler,
 * which binds the goods list to the adapter. Pressing submit makes submitReply read the visible
 * rows into three maps, then ReplyOrderThread posts one request per goods and reports back through
 * the same handler. Goods that succeed go into repliedGoodsIDs, so a retry after a failure skips
 * them.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.UserOrderGoodsReplyAdapter;
import com.dratenex.ygsj.controls.ListViewForScrollView;
import com.dratenex.ygsj.dao.OrderDao;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;
import com.valvalix.xlhratingbar.XLHRatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户中心-订单-评价
 */
public class UserOrderGoodsReply extends BaseActivity {
    /**
     * Static reference to the running screen, set in onCreate; the listeners and the handler use
     * it as the Context and to finish the screen.
     */
    public static UserOrderGoodsReply instance;

    private String OrderID;
    private UserInfoModel nowUser;
    private ListViewForScrollView lvOrderGoods;
    private TextView tvOrderCode,tvOrderTime;
    private Button btnSubmitReply;

    //声明常量
    private final int GET_ORDER_REPLY_LIST=1;//获取订单评价列表
    private final int SUBMIT_ORDER_REPLY=2;//提交评价

    /**
     * Maps an ordinal key ("GoddsID0", "GoddsID1", ...) to a goods ID so ReplyOrderThread can walk
     * the goods in row order by index.
     */
    private Map<String,String> goodsIDMap;
    /**
     * Rounded star count per goods ID, filled by submitReply and read by ReplyOrderThread.
     */
    private Map<String,Double> goodsPraiseMap;
    private Map<String,String> goodsReplyContentMap;
    //本页已评价成功的商品ID，重试时不再提交
    private List<String> repliedGoodsIDs=new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_order_goods_reply);
        // instance must be set before initControls and loadOrderGoodsInfo, because both pass it on
        // as the Context.
        instance=this;

        initControls();
        // Needs OrderID and the views from initControls, so it has to run after that call.
        loadOrderGoodsInfo();
    }

    /**
     * 初始化各种控件
     */
    private void initControls(){
        tvOrderCode=(TextView)findViewById(R.id.tvOrderCode);
        tvOrderTime=(TextView)findViewById(R.id.tvOrderTime);
        lvOrderGoods=(ListViewForScrollView)findViewById(R.id.lvOrderGoods);
        btnSubmitReply=(Button)findViewById(R.id.btnSubmitReply);
        // NoDoubleClickListener is used here so that a quick double tap does not start two submit
        // threads.
        btnSubmitReply.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                submitReply();
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        // OrderID comes from the "OrderID" extra that UserOrderOperation.orderGoodsReplyClick puts
        // on the intent.
        Intent intentFrom=getIntent();
        OrderID=intentFrom.getStringExtra("OrderID");
        SharedPreferencesUtil spUtil=new SharedPreferencesUtil(instance);
        nowUser=spUtil.getLoginUser();
    }

    /**
     * 提交评价
     */
    protected void submitReply(){
        // The maps are rebuilt on every press, so a retry picks up the ratings and text as they
        // are now.
        goodsIDMap=new HashMap<String,String>();
        goodsPraiseMap=new HashMap<String,Double>();
        goodsReplyContentMap=new HashMap<String,String>();

        // Reads the child views of the list as they are now, one row per goods, so each row's
        // inputs are read from its own layout.
        for (int i=0;i<lvOrderGoods.getChildCount();i++){
            LinearLayout llOneOrderGoods=(LinearLayout)lvOrderGoods.getChildAt(i);
            TextView tvGoodsID=(TextView) llOneOrderGoods.findViewById(R.id.tvGoodsID);
            XLHRatingBar rbPraiseStar=(XLHRatingBar) llOneOrderGoods.findViewById(R.id.rbPraiseStar);
            EditText etReplyContent=(EditText) llOneOrderGoods.findViewById(R.id.etReplyContent);
            // A hidden rating bar marks a goods that already has a review, so that row is skipped
            // and none of its checks apply.
            if (rbPraiseStar.getVisibility()!=View.VISIBLE){//已评价的商品不再提交
                continue;
            }
            String goodsID=tvGoodsID.getText().toString();
            double PraiseNum=rbPraiseStar.getRating();
            // The rating is rounded up to a whole star, so 3.5 is sent as 4.0 and 0.5 becomes 1.0.
            PraiseNum=Math.ceil(PraiseNum);//向上取整
            Double Praise=Double.valueOf(PraiseNum);
            String ReplyContent=etReplyContent.getText().toString().trim();

            // Validation stops at the first bad row and shows a toast, so no request is sent until
            // every visible row has both a star count and text.
            if (Praise==0){
                CommonUtil.showToast(instance,"请为商品评星");
                return;
            }
            if (ReplyContent.equals("")){
                CommonUtil.showToast(instance,"请输入评价内容");
                return;
            }

            // The key takes its number from the current map size, so the keys stay 0..n-1 with no
            // gaps, as the index loop in ReplyOrderThread needs.
            goodsIDMap.put("GoddsID"+goodsIDMap.size(),goodsID);
            goodsPraiseMap.put(goodsID,Praise);
            goodsReplyContentMap.put(goodsID,ReplyContent);
        }

        // The worker reads the three maps filled above. They are not changed again until the next
        // press.
        new Thread(new ReplyOrderThread()).start();
        CommonUtil.showLoadingDialog(UserOrderGoodsReply.this, "正在提交评价，请稍候...");
    }

    //评价订单线程
    private class ReplyOrderThread implements Runnable{

        @Override
        public void run() {
            Message msg=Message.obtain();
            msg.what=SUBMIT_ORDER_REPLY;
            // arg1 starts at -1 (success) and is only overwritten by the first non-success result,
            // so the handler gets -1 only if every request sent succeeded.
            if (goodsIDMap!= null && goodsIDMap.size()>0){
                msg.arg1=-1;
                for (int i=0;i<goodsIDMap.size();i++){
                    String goodsid=goodsIDMap.get("GoddsID"+i);
                    // Goods that succeeded on an earlier press are not sent again, so a retry
                    // after a part failure only posts the ones left.
                    if (repliedGoodsIDs.contains(goodsid)){
                        continue;
                    }
                    // Unboxes the Double stored by submitReply for this goods ID.
                    double praise=goodsPraiseMap.get(goodsid);
                    String replyContent=goodsReplyContentMap.get(goodsid);

                    Map<String,Object> params=new HashMap<String,Object>();
                    params.put("orderid",OrderID);
                    params.put("goodsid",goodsid);
                    params.put("userid",nowUser.getUserID());
                    params.put("replycontent",replyContent);
                    params.put("praise",praise);
                    String json=HttpUtil.getJSONArrayByPost("ORDER_GOODS_REPLY",params, EnumUtil.AuthenticationType.普通认证);
                    // result stays 0 when the response is empty or does not parse. 0 is not -1, so
                    // both cases count as a failure.
                    int result=0;
                    if (!json.equals("")){
                        ErrorMessageModel model=FastJsonUtil.getJsonBean(json,ErrorMessageModel.class);
                        if (model!=null){
                            result=model.getErrorType();
                            msg.obj=model.getErrorInfo();
                        }
                    }
                    // The first failure stops the loop. Its error type goes to arg1, and msg.obj
                    // keeps the server's error text.
                    if (result!=-1){
                        msg.arg1=result;
                        break;
                    }
                    // Only goods whose request returned -1 are recorded, so they are left out on
                    // the next retry.
                    repliedGoodsIDs.add(goodsid);
                }
            }
            // The result goes back to the UI thread. The handler hides the loading dialog and
            // shows a toast or closes the screen.
            handler.sendMessage(msg);
        }
    }

    /**
     * 获取订单商品列表
     */
    private void loadOrderGoodsInfo(){
        //订单基本信息
        OrderDao orderService=new OrderDao(UserOrderGoodsReply.this);
        // The order code and time come from the local order table. If there is no row for this
        // OrderID, the two labels are left as they are.
        Map<String,Object>orderInfo=orderService.getModel(OrderID);
        if (orderInfo!=null && orderInfo.size()>0){
            tvOrderCode.setText(orderInfo.get("OrderCode").toString());
            tvOrderTime.setText(orderInfo.get("OrderTime").toString());
        }

        new Thread(new LoadFromServerThread()).start();
        CommonUtil.showLoadingDialog(UserOrderGoodsReply.this, "正在加载，请稍候...");
    }

    /**
     * 从服务器获取数据
     */
    private class LoadFromServerThread implements Runnable{
        @Override
        public void run() {
            Map<String,Object> params=new HashMap<String,Object>();
            params.put("orderid",OrderID);
            // The raw JSON is passed to the handler as msg.obj without parsing, and the handler
            // turns it into a list of maps.
            String json=HttpUtil.getJSONArrayByPost("GET_ORDER_REPLY_LIST",params, EnumUtil.AuthenticationType.普通认证);
            Message msg=Message.obtain();
            msg.what=GET_ORDER_REPLY_LIST;
            msg.obj=json;
            handler.sendMessage(msg);
        }
    }

    //声明handler对象，用于线程通信
    private Handler handler=new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            // Both message types hide the loading dialog first, since each one marks the end of a
            // background request.
            CommonUtil.hideLoadingDialog();

            if (msg.what==GET_ORDER_REPLY_LIST){
                //获取订单评价列表
                List<Map<String,Object>> listOrderGoods= FastJsonUtil.getJsonToListMap(msg.obj.toString());
                // The adapter also gets the submit button, so it can act on the button according
                // to the goods it lists.
                UserOrderGoodsReplyAdapter adapter=new UserOrderGoodsReplyAdapter(instance,listOrderGoods,btnSubmitReply);
                lvOrderGoods.setDivider(null);
                lvOrderGoods.setAdapter(adapter);
            }else if(msg.what==SUBMIT_ORDER_REPLY){
                //提交评价
                int success=msg.arg1;//提交评价返回值
                // -1 means every goods posted in this round succeeded. The local order is then
                // marked as reviewed, and the screen closes.
                if (success==-1){//成功
                    //update本地订单表订单的评论状态
                    OrderDao orderServive=new OrderDao(instance);
                    orderServive.setOrderReply(OrderID);
                    CommonUtil.showToast(instance,"评价成功");
                    instance.finish();
                }else{
                    CommonUtil.showToast(instance,"评价失败，请重试");
                }
            }
            // Returning false lets Handler.handleMessage run too. The callback has already done
            // all the work.
            return false;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen directly and consumes the event, so the default handling
        // is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
