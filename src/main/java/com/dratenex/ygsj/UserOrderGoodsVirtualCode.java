/*
 * Shows the redeem code and QR code image of one virtual goods, and keeps polling the server so
 * the screen changes once the code is used. loadInfo starts LoadDataThread, which posts a request
 * every five seconds and passes each JSON reply to a handler on the UI thread. The handler shows
 * the code and QR image, or a used notice. The shared flag isThreadRun ends the loop. It is
 * cleared when the code is found used, when the back key or back button is pressed, and in
 * onDestroy.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.ImageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户中心-订单-商品-二维码
 */
public class UserOrderGoodsVirtualCode extends BaseActivity {
    public static UserOrderGoodsVirtualCode instance;

    private String VirtualID;
    private TextView tvCardCode;
    private ImageView imgQRCodeImage;
    /**
     * Written by the UI thread and read by the polling loop once after each sleep. When false, the
     * loop ends after its current wait.
     */
    private boolean isThreadRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_order_goods_virtual_code);
        instance=this;

        initControls();
        // Must be true before loadInfo starts the thread, or the loop would stop after its first
        // request.
        isThreadRun=true;
        loadInfo();
    }

    private void initControls(){
        Intent intentFrom=getIntent();
        VirtualID=intentFrom.getStringExtra("VirtualID");
        String GoodsName=intentFrom.getStringExtra("GoodsName");
        String ValidTime=intentFrom.getStringExtra("ValidTime");

        TextView tvGoodsName=(TextView)findViewById(R.id.tvGoodsName);
        TextView tvValidTime=(TextView)findViewById(R.id.tvValidTime);

        tvGoodsName.setText(GoodsName);
        tvValidTime.setText("有效期："+ValidTime);

        tvCardCode=(TextView)findViewById(R.id.tvCardCode);
        imgQRCodeImage=(ImageView)findViewById(R.id.imgQRCodeImage);

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                isThreadRun=false;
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
         * The Runnable is built in loadInfo on the UI thread, so this field's Handler binds to the
         * main looper, and handleMessage can safely update the views.
         */
        private Handler handler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String json=msg.obj.toString();
                if (!json.equals("")){
                    Map<String,Object>model= FastJsonUtil.getJsonToMap(json);
                    if (model!=null){
                        // UseState stays 0 if the field is missing or not a number, so those
                        // replies are shown as an unused code.
                        int UseState=0;
                        try{
                            UseState=Integer.parseInt(model.get("UseState").toString());
                        }catch (Exception ex){}
                        // A used code stops polling: the loop sees the flag after its next sleep
                        // and exits without another request.
                        if (UseState==1){//1：已使用
                            isThreadRun=false;
                            tvCardCode.setText("兑换码"+model.get("CardCode").toString()+"已使用");
                        }else{
                            tvCardCode.setText("兑换码："+model.get("CardCode").toString());

                            //二维码图片
                            if(model.get("QRCodeImageIn")!=null && !model.get("QRCodeImageIn").toString().equals("")){
                                String imageName = model.get("QRCodeImageIn").toString();
                                if(!imageName.equals("")){
                                    String imageUrl = "http://img.shop.example/UploadFiles/QRCode/" + imageName;
                                    ImageManager.displayImage(imgQRCodeImage,imageUrl,R.mipmap.no_img);
                                }
                            }
                        }
                    }
                }
                // Runs for every reply, so the first response closes the loading dialog, and later
                // polls have no dialog to close.
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            // Each pass sends the request before it sleeps, so the first result shows at once, and
            // the flag is checked only after a wait of 5000 ms.
            while (true){
                Map<String,Object>params=new HashMap<String,Object>();
                params.put("virtualid",VirtualID);
                String json= HttpUtil.getJSONArrayByPost("GET_GOODS_VIRTUAL_CARD_INFO",params,EnumUtil.AuthenticationType.普通认证);

                Message msg=Message.obtain();
                msg.obj=json;
                handler.sendMessage(msg);

                try {
                    // An interrupt only shortens the wait. The flag check below still decides
                    // whether the loop goes on.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }

                if (!isThreadRun){
                    break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Clears the flag before finishing, so the poller stops after its current sleep.
            isThreadRun=false;
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Also covers ways of closing the screen that skip the back button and back key, so the
        // poller does not run on after the screen is gone.
        isThreadRun=false;
        super.onDestroy();
    }
}
