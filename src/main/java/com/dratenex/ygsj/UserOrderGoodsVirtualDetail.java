/*
 * Shows the virtual cards of one goods in an order, together with the companies authorised for
 * that goods. initControls fills the title image, name and order code from the intent extras. Each
 * onResume runs loadInfo, which starts LoadDataThread. That thread makes two server calls one
 * after the other and stores the replies in the activity fields jsonGoodsVirtual and
 * jsonGoodsCompanyGrant. It then sends an empty message to a handler on the UI thread, which
 * parses both fields and sets a list adapter for each.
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

import com.dratenex.ygsj.adapter.GoodsCompanyGrantAdapter;
import com.dratenex.ygsj.adapter.UserOrderGoodsVirtualAdapter;
import com.dratenex.ygsj.controls.ListViewForScrollView;
import com.dratenex.ygsj.controls.NiceImageView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.ImageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户中心-订单-商品-详情
 */
public class UserOrderGoodsVirtualDetail extends BaseActivity {
    public static UserOrderGoodsVirtualDetail instance;

    private String GoodsID,GoodsName,TitleImage;
    private String OrderID,OrderCode;
    /**
     * Raw JSON replies shared between threads: the worker writes them, and the handler reads them
     * after the empty message arrives.
     */
    private String jsonGoodsVirtual,jsonGoodsCompanyGrant;
    private ListViewForScrollView lvGoodsVirtual,lvGoodsCompanyGrant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_order_goods_virtual_detail);
        instance=this;

        initControls();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first after onCreate, so the lists are fetched again
        // each time the user comes back to this screen.
        loadInfo();
        super.onResume();
    }

    private void initControls(){
        Intent intentFrom=getIntent();
        OrderID=intentFrom.getStringExtra("OrderID");
        OrderCode=intentFrom.getStringExtra("OrderCode");
        GoodsID=intentFrom.getStringExtra("GoodsID");
        GoodsName=intentFrom.getStringExtra("GoodsName");
        TitleImage=intentFrom.getStringExtra("TitleImage");

        NiceImageView imgTitleImage=(NiceImageView)findViewById(R.id.imgTitleImage);

        TextView tvGoodsName=(TextView)findViewById(R.id.tvGoodsName);
        TextView tvOrderCode=(TextView)findViewById(R.id.tvOrderCode);

        // If no image name is passed, no load is started and the view keeps its default content.
        if (TitleImage!=null && !TitleImage.equals("")){
            String imgUrl="http://img.shop.example/UploadFiles/Goods/"+TitleImage;
            ImageManager.displayImage(imgTitleImage,imgUrl,R.mipmap.no_img);
        }

        tvGoodsName.setText(GoodsName);
        tvOrderCode.setText("订单号："+OrderCode);

        lvGoodsVirtual=(ListViewForScrollView)findViewById(R.id.lvGoodsVirtual);
        lvGoodsCompanyGrant=(ListViewForScrollView)findViewById(R.id.lvGoodsCompanyGrant);

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    /**
     * 加载详细信息
     */
    private void loadInfo(){
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));

        new Thread(new LoadDataThread()).start();
    }

    /**
     * 线程加载数据
     */
    private class LoadDataThread implements Runnable{

        /**
         * Built in loadInfo on the UI thread, so the Handler runs on the main looper and may set
         * the list adapters.
         */
        private Handler handler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // An empty reply leaves that list with its current adapter. A non-empty reply
                // replaces the adapter with a new one.
                if (!jsonGoodsVirtual.equals("")){
                    List<Map<String,Object>> listGoodsVirtual= FastJsonUtil.getJsonToListMap(jsonGoodsVirtual);
                    // The goods name from the intent is handed to the card adapter along with the
                    // list.
                    UserOrderGoodsVirtualAdapter adapter=new UserOrderGoodsVirtualAdapter(instance,listGoodsVirtual,GoodsName);
                    lvGoodsVirtual.setAdapter(adapter);
                }
                if (!jsonGoodsCompanyGrant.equals("")){
                    List<Map<String,Object>> listGoodsCompanyGrant= FastJsonUtil.getJsonToListMap(jsonGoodsCompanyGrant);
                    GoodsCompanyGrantAdapter adapter=new GoodsCompanyGrantAdapter(instance,listGoodsCompanyGrant);
                    lvGoodsCompanyGrant.setAdapter(adapter);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String,Object>params;
            //订单商品卡片数据
            params=new HashMap<String,Object>();
            params.put("orderid",OrderID);
            params.put("goodsid",GoodsID);
            // The two requests run one after the other on this worker thread, so the handler only
            // runs once both replies are stored.
            jsonGoodsVirtual= HttpUtil.getJSONArrayByPost("GET_ORDER_GOODS_VIRTUAL",params,EnumUtil.AuthenticationType.普通认证);
            //商品授权单位数据
            params=new HashMap<String,Object>();
            params.put("goodsid",GoodsID);
            jsonGoodsCompanyGrant=HttpUtil.getJSONArrayByPost("GET_GOODS_COMPANY_GRANT",params,EnumUtil.AuthenticationType.普通认证);

            // The message carries no data. It only signals that both fields are filled, and the
            // handler reads them directly.
            Message msg=Message.obtain();

            handler.sendMessage(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
