/*
 * Shows the user's asset totals and two lists of money movements, income and expense, switched by
 * two tabs. On each resume, LoadFromServerThread sends three requests in a row on one worker
 * thread: GET_USERINFO, GET_USER_MONEY_GET and GET_USER_MONEY_PAY, each with the stored user id.
 * It stores the parsed results in userMap, listGet and listPay. Once all three are done, it sends
 * one empty message to a main-thread Handler, which calls bindUserInfo and bindUserMoney and hides
 * the loading dialog. These fields are written on the worker thread and read on the main thread
 * only after that message.
 */
package com.dratenex.ygsj;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.adapter.UserMoneyDetailAdapter;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//我的资产-明细
public class UserMoneyDetail extends BaseActivity {
    public static UserMoneyDetail instance = null;

    private TextView tvMoneySum, tvMoneyLast, tvMoneyUse;
    private RelativeLayout layoutLineTab0, layoutLineTab1;
    private TextView tvTab0, tvTab1;
    private ListView lvMoneyGet, lvMoneyPay;

    private UserInfoModel nowUser;
    /**
     * Stays null until a non-empty GET_USERINFO reply arrives; bindUserInfo leaves the totals
     * untouched while it is null or empty.
     */
    private Map<String, Object> userMap;
    /**
     * Starts as an empty list so bindUserMoney can build an adapter even if the income request
     * returns nothing; a later empty reply keeps the previous list.
     */
    private List<Map<String, Object>> listGet = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> listPay = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        setContentView(R.layout.user_money_detail);

        instance = this;
        initControls();
    }

    @Override
    protected void onResume() {
        new Thread(new UserMoneyDetail.LoadFromServerThread()).start();
        CommonUtil.showLoadingDialog(UserMoneyDetail.instance, getResources().getString(R.string.wait_loading));
        super.onResume();
    }

    private void initControls() {
        RelativeLayout layoutTab0 = findViewById(R.id.layoutTab0);
        RelativeLayout layoutTab1 = findViewById(R.id.layoutTab1);
        tvTab0 = findViewById(R.id.tvTab0);
        tvTab1 = findViewById(R.id.tvTab1);
        layoutLineTab0 = findViewById(R.id.layoutLineTab0);
        layoutLineTab1 = findViewById(R.id.layoutLineTab1);

        // Each tab handler sets both underlines, both tab colours and both lists, so after any tap
        // exactly one list is visible and its tab is highlighted.
        layoutTab0.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //收入
                layoutLineTab0.setVisibility(View.VISIBLE);
                tvTab0.setTextColor(ContextCompat.getColor(UserMoneyDetail.instance, R.color.text_blue));
                layoutLineTab1.setVisibility(View.INVISIBLE);
                tvTab1.setTextColor(ContextCompat.getColor(UserMoneyDetail.instance, R.color.text_666));

                lvMoneyGet.setVisibility(View.VISIBLE);
                lvMoneyPay.setVisibility(View.GONE);
            }
        });
        layoutTab1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //支出
                layoutLineTab0.setVisibility(View.INVISIBLE);
                tvTab0.setTextColor(ContextCompat.getColor(UserMoneyDetail.instance, R.color.text_666));
                layoutLineTab1.setVisibility(View.VISIBLE);
                tvTab1.setTextColor(ContextCompat.getColor(UserMoneyDetail.instance, R.color.text_blue));

                lvMoneyGet.setVisibility(View.GONE);
                lvMoneyPay.setVisibility(View.VISIBLE);
            }
        });

        tvMoneySum = findViewById(R.id.tvMoneySum);
        tvMoneyLast = findViewById(R.id.tvMoneyLast);
        tvMoneyUse = findViewById(R.id.tvMoneyUse);

        // Looked up after the tab listeners are attached; the listeners read these fields only
        // when tapped, by which time they are set.
        lvMoneyGet = findViewById(R.id.lvMoneyGet);
        lvMoneyPay = findViewById(R.id.lvMoneyPay);

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                UserMoneyDetail.instance.finish();
            }
        });

        SharedPreferencesUtil spu = new SharedPreferencesUtil(instance);
        nowUser = spu.getLoginUser();
    }

    //从服务端获取数据
    private class LoadFromServerThread implements Runnable {
        @Override
        public void run() {

            Map<String, Object> map = new HashMap<String, Object>();
            // Each reply is checked for an empty string, and an empty reply leaves its field at
            // the earlier value instead of clearing it.
            String result = "";

            //获取用户信息
            map.put("userid", nowUser.getUserID());
            result = HttpUtil.getJSONArrayByPost("GET_USERINFO", map, EnumUtil.AuthenticationType.普通认证);
            if (!result.equals("")) {
                userMap = FastJsonUtil.getJsonToMap(result);
            }
            //获取收入明细
            map = new HashMap<String, Object>();
            map.put("userid", nowUser.getUserID());
            result = HttpUtil.getJSONArrayByPost("GET_USER_MONEY_GET", map, EnumUtil.AuthenticationType.普通认证);
            if (!result.equals("")) {
                listGet = FastJsonUtil.getJsonToListMap(result);
            }
            //获取支出明细
            map = new HashMap<String, Object>();
            map.put("userid", nowUser.getUserID());
            result = HttpUtil.getJSONArrayByPost("GET_USER_MONEY_PAY", map, EnumUtil.AuthenticationType.普通认证);
            if (!result.equals("")) {
                listPay = FastJsonUtil.getJsonToListMap(result);
            }

            // One message with no payload is sent after all three requests finish, so the screen
            // is bound once per load.
            Message msg = Message.obtain();
            handler.sendMessage(msg);// 将消息发送到主线程的消息队列
        }

        /**
         * Created together with the Runnable in onResume on the main thread, so it uses the main
         * Looper and may update views.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                bindUserInfo();
                bindUserMoney();
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });
    }


    //绑定用户信息
    protected void bindUserInfo() {
        //获取用户信息
        if (userMap != null && userMap.size() > 0) {
            // The three totals are shown as the raw strings from the reply, with no currency sign
            // or formatting.
            tvMoneySum.setText(userMap.get("MoneySum").toString());
            tvMoneyLast.setText(userMap.get("MoneyLast").toString());
            tvMoneyUse.setText(userMap.get("MoneyUse").toString());
        }
    }

    //绑定资产列表
    protected void bindUserMoney() {
        //收入明细
        UserMoneyDetailAdapter adapterGet = new UserMoneyDetailAdapter(UserMoneyDetail.instance, listGet);
        lvMoneyGet.setAdapter(adapterGet);

        //支出明细
        UserMoneyDetailAdapter adapterPay = new UserMoneyDetailAdapter(UserMoneyDetail.instance, listPay);
        lvMoneyPay.setAdapter(adapterPay);
    }

    //keydown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UserMoneyDetail.instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
