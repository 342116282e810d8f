/*
 * Shows the logged-in user's red packets: avatar, name, a list, a count and a total amount.
 * onCreate reads the stored login user, fills the header, starts a background request for that
 * user's packets and shows a loading dialog. The main-thread handler parses the reply and hands
 * the rows to bindRedPacket, which sums each row's MoneyValue and rounds the total to two places.
 * The loading dialog is hidden whether or not the reply was usable.
 */
package com.dratenex.ygsj;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.UserRedPacketAdapter;
import com.dratenex.ygsj.controls.CircleImageView;
import com.dratenex.ygsj.controls.ListViewForScrollView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.ImageManager;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRedPacket extends BaseActivity {

    public static UserRedPacket instance;
    /**
     * Loaded in initControls; bindUserInfo and the request thread both read it, so initControls
     * must run before either.
     */
    private UserInfoModel nowUser;
    private CircleImageView imgHeadImage;
    private TextView tvUserName;
    private TextView tvTotalMoneyValue;
    private TextView tvRedPacketCount;
    private ListViewForScrollView lvRedPacketList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_red_packet);

        instance = this;
        initControls();
        bindUserInfo();
        // Because the handler runs on the main looper, the reply is handled only after onCreate
        // returns, so the loading dialog below is already up when hideLoadingDialog runs.
        Thread th = new Thread(new LoadFromServerThread());
        th.start();

        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
    }

    private void initControls() {
        SharedPreferencesUtil util = new SharedPreferencesUtil(instance);
        nowUser = util.getLoginUser();

        imgHeadImage = (CircleImageView) findViewById(R.id.imgHeadImage);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvTotalMoneyValue = (TextView) findViewById(R.id.tvTotalMoneyValue);
        tvRedPacketCount = (TextView) findViewById(R.id.tvRedPacketCount);
        lvRedPacketList = (ListViewForScrollView) findViewById(R.id.lvRedPacketList);

        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    protected void bindUserInfo() {
        // The avatar is requested only for a non-empty file name appended to a fixed upload path,
        // with R.mipmap.nohead passed as the placeholder; otherwise the view keeps its layout
        // image.
        if (!nowUser.getHeadImage().equals("")) {
            String url = "http://img.sample-host.example/UploadFiles/User/" + nowUser.getHeadImage();
            ImageManager.displayImage(imgHeadImage, url, R.mipmap.nohead);
        }
        String displayName = "";
        // The nickname is preferred; an empty nickname falls back to the login name, and either
        // gets the same suffix.
        if (!nowUser.getNickname().equals("")) {
            displayName = nowUser.getNickname() + "收到";
        } else {
            displayName = nowUser.getLoginName() + "收到";
        }
        tvUserName.setText(displayName);
    }

    protected void bindRedPacket(List<Map<String, Object>> listData) {
        // For a null or empty list, count and total stay 0 and no adapter is set, so the labels
        // read 0.0 and a count of 0.
        int count = 0;
        double totalMoney = 0;
        if (listData != null && listData.size() > 0) {
            count = listData.size();
            for (Map<String, Object> item : listData) {
                double money = 0;
                try {
                    // A missing or non-numeric MoneyValue adds 0, but the row is still counted and
                    // listed.
                    money = Double.parseDouble(item.get("MoneyValue").toString());
                } catch (Exception e) {
                }
                totalMoney += money;
            }
            UserRedPacketAdapter adapter = new UserRedPacketAdapter(instance, listData);
            lvRedPacketList.setAdapter(adapter);
        }

        // 保留两位小数，四舍五入
        BigDecimal bigDecimal = new BigDecimal(totalMoney);
        // HALF_UP example: rows 0.125 and 0.25 sum to 0.375, which rounds to 0.38. Rows 1.5 and
        // 2.5 sum to 4.0, scale to 4.00, and doubleValue turns that back into "4.0", so trailing
        // zeros are not shown.
        BigDecimal setScale = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        tvTotalMoneyValue.setText(String.valueOf(setScale.doubleValue()));

        tvRedPacketCount.setText(count + "个红包");
    }

    private class LoadFromServerThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            // Only the user id is sent with this request.
            params.put("userid", nowUser.getUserID());

            String json = HttpUtil.getJSONArrayByPost("GET_USER_REDPACKET_LIST", params, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = json;
            handler.sendMessage(msg);
        }

        /**
         * Built on the main thread when onCreate constructs the runnable, so the callback can
         * update views.
         */
        private android.os.Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String json = msg.obj.toString();
                // An empty reply skips bindRedPacket, so the count and total labels keep their
                // layout text.
                if (!json.equals("")) {
                    List<Map<String, Object>> listData = FastJsonUtil.getJsonToListMap(json);
                    bindRedPacket(listData);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back only finishes; no result is returned.
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
