/*
 * Lists the user's orders for the status passed in the OrderType extra and copies them into a
 * local database. On each resume, LoadFromServerThread requests GET_USER_ORDER_LIST and parses the
 * reply twice: as maps for the list adapter and as OrderModel beans for storage. It then fetches
 * GET_USER_ORDER_GOODS for the same status. One message to a main-thread Handler then runs
 * bindOrderInfo, which either fills the list and replaces the stored rows or shows the empty
 * layout, and the loading dialog is hidden. initControls must set nowUser and orderType before the
 * thread starts.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.UserOrderAdapter;
import com.dratenex.ygsj.dao.OrderDao;
import com.dratenex.ygsj.dao.OrderGoodsDao;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.idao.IOrderDao;
import com.dratenex.ygsj.idao.IOrderGoodsDao;
import com.dratenex.ygsj.model.OrderGoodsModel;
import com.dratenex.ygsj.model.OrderModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//我的订单
public class UserOrder extends BaseActivity {
    public static UserOrder instance = null;

    private TextView tvOrderlistNull;
    private ListView lvGoodsOrder;
    private RelativeLayout layoutGoodsOrderList, layoutGoodsOrderNull;

    /**
     * Read from the "OrderType" intent extra and sent unchanged as ordertype in both requests; it
     * is null if the extra is absent.
     */
    private String orderType;
    private List<Map<String, Object>> orderMapList;
    private List<OrderModel> orderModelList;
    /**
     * Not reset when the goods request alone comes back empty, so it can still hold goods from an
     * earlier load.
     */
    private List<OrderGoodsModel> orderGoodsModelList;
    private IOrderDao orderDao;
    private IOrderGoodsDao orderGoodsDao;

    private UserInfoModel nowUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        setContentView(R.layout.user_order);

        instance = this;
        // Both DAOs are created before initControls and are used only in bindOrderInfo.
        orderDao = new OrderDao(UserOrder.this);
        orderGoodsDao = new OrderGoodsDao(UserOrder.this);
        initControls();
    }

    @Override
    protected void onResume() {
        new Thread(new UserOrder.LoadFromServerThread()).start();
        CommonUtil.showLoadingDialog(UserOrder.instance, getResources().getString(R.string.wait_loading));
        super.onResume();
    }

    private void initControls() {
        SharedPreferencesUtil spu = new SharedPreferencesUtil(instance);
        nowUser = spu.getLoginUser();

        //传过来的订单状态参数
        Intent intent = getIntent();
        orderType = intent.getStringExtra("OrderType");

        tvOrderlistNull = findViewById(R.id.tvOrderlistNull);
        lvGoodsOrder = findViewById(R.id.lvGoodsOrder);
        layoutGoodsOrderList = findViewById(R.id.layoutGoodsOrderList);
        layoutGoodsOrderNull = findViewById(R.id.layoutGoodsOrderNull);

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                UserOrder.instance.finish();
            }
        });

        findViewById(R.id.btnGoToShopping).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //去购物
                //把参数传过去
                Intent intent = new Intent(UserOrder.instance, GoodsList.class);
                // Passes TypeID 0 and the name 全部商品 to GoodsList. This screen then finishes, so
                // going back from the goods list skips it.
                intent.putExtra("TypeID", 0);
                intent.putExtra("TypeName", "全部商品");
                startActivity(intent);

                UserOrder.instance.finish();
            }
        });

    }

    private class LoadFromServerThread implements Runnable {
        @Override
        public void run() {

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userid", nowUser.getUserID());
            map.put("ordertype", orderType);
            String result = HttpUtil.getJSONArrayByPost("GET_USER_ORDER_LIST", map, EnumUtil.AuthenticationType.普通认证);
            // Goods are requested only when orders came back. An empty reply clears all three
            // lists, so the empty layout is shown.
            if (!result.equals("")) {
                //获取订单集合 - map
                orderMapList = FastJsonUtil.getJsonToListMap(result);
                //获取订单集合 - model
                orderModelList = FastJsonUtil.getJsonToListBean(result, OrderModel.class);

                //通过订单状态查询对应的订单商品
                map = new HashMap<String, Object>();
                map.put("userid", nowUser.getUserID());
                map.put("ordertype", orderType);
                result = HttpUtil.getJSONArrayByPost("GET_USER_ORDER_GOODS", map, EnumUtil.AuthenticationType.普通认证);
                if (!result.equals("")) {
                    orderGoodsModelList = FastJsonUtil.getJsonToListBean(result, OrderGoodsModel.class);
                }
            } else {
                // Nulling the lists makes bindOrderInfo take its empty branch.
                orderMapList = null;
                orderModelList = null;
                orderGoodsModelList = null;
            }

            Message msg = Message.obtain();
            handler.sendMessage(msg);// 将消息发送到主线程的消息队列
        }

        /**
         * Created with the Runnable on the main thread in onResume, so binding runs where views
         * may be changed.
         */
        private Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                bindOrderInfo();
                CommonUtil.hideLoadingDialog();
                return false;
            }

        });
    }

    //绑定订单信息
    protected void bindOrderInfo() {
        // A reply that parses to an empty list is treated like no reply. The empty layout and
        // no_dorder text are shown, and the local tables are left as they were.
        if (orderMapList != null && orderMapList.size() > 0) {
            //绑定订单列表
            UserOrderAdapter userOrderAdapter = new UserOrderAdapter(UserOrder.instance, orderMapList);
            lvGoodsOrder.setAdapter(userOrderAdapter);

            //将订单保存到本地数据库
            orderDao.deleteAll();
            orderDao.addList(orderModelList);
            // The goods table is replaced only when goods came back; otherwise its earlier rows
            // remain.
            if (orderGoodsModelList != null && orderGoodsModelList.size() > 0) {
                orderGoodsDao.deleteAll();
                orderGoodsDao.addList(orderGoodsModelList);
            }

            layoutGoodsOrderList.setVisibility(View.VISIBLE);
            layoutGoodsOrderNull.setVisibility(View.GONE);
        } else {
            layoutGoodsOrderList.setVisibility(View.GONE);
            layoutGoodsOrderNull.setVisibility(View.VISIBLE);
            tvOrderlistNull.setText(getResources().getString(R.string.no_dorder));
        }
    }

    //keydown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UserOrder.instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
