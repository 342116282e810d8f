/*
 * Shows the signed-in user's volunteer-coin totals plus two record lists, one for coins earned and
 * one for coins spent, switched by two tabs. Each time the screen resumes, a background thread
 * makes three POST requests keyed by the user ID. It stores the parsed results in the shared
 * fields userMap, listGet and listPay. It then messages a Handler that binds those fields to the
 * views on the main thread and hides the loading dialog.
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

import com.dratenex.ygsj.adapter.UserVolunteerValueAdapter;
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

/**
 * 志愿币
 */
public class UserVolunteerValue extends BaseActivity {
    /**
     * Set in onCreate and used as the Context for colors, adapters, dialogs and finish()
     * throughout this screen.
     */
    public static UserVolunteerValue instance;
    private TextView tvTab0, tvTab1;
    private RelativeLayout layoutLineTab0, layoutLineTab1;

    private TextView tvTotalVolunteerValue, tvLastVolunteerValue, tvUseVolunteerValue;
    private ListView lvVolunteerValueGet, lvVolunteerValuePay;
    private UserInfoModel nowUser;
    private Map<String, Object> userMap; //用户信息
    /**
     * Starts as an empty list and is replaced with a new list by the background thread only when
     * the server response is non-empty, so an empty response leaves the previous records in place.
     */
    private List<Map<String, Object>> listGet = new ArrayList<>(); //获取志愿币记录
    private List<Map<String, Object>> listPay = new ArrayList<>(); //使用志愿币记录


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_volunteer_value);
        instance = this;
        initControls();
    }

    /**
     * 页面开始显示时执行
     */
    @Override
    protected void onResume() {
        // The Runnable is constructed here on the main thread, so its Handler field binds to the
        // main looper and binding happens there. Every resume, including returning from another
        // screen, starts a fresh load.
        new Thread(new LoadFromServerThread()).start();   //加载数据
        //显示提示窗口
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
        super.onResume();
    }
    /**
     * 初始化加载控件
     */
    private void initControls() {
        tvTab0 = (TextView) findViewById(R.id.tvTab0);
        tvTab1 = (TextView) findViewById(R.id.tvTab1);
        layoutLineTab0 = (RelativeLayout) findViewById(R.id.layoutLineTab0);
        layoutLineTab1 = (RelativeLayout) findViewById(R.id.layoutLineTab1);

        //获取记录
        findViewById(R.id.layoutTab0).setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                layoutLineTab0.setVisibility(View.VISIBLE);
                tvTab0.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
                layoutLineTab1.setVisibility(View.INVISIBLE);
                tvTab1.setTextColor(ContextCompat.getColor(instance, R.color.text_666));
                lvVolunteerValueGet.setVisibility(View.VISIBLE);
                lvVolunteerValuePay.setVisibility(View.GONE);
            }
        });
        //使用记录
        findViewById(R.id.layoutTab1).setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                layoutLineTab0.setVisibility(View.INVISIBLE);
                tvTab0.setTextColor(ContextCompat.getColor(instance, R.color.text_666));
                layoutLineTab1.setVisibility(View.VISIBLE);
                tvTab1.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
                lvVolunteerValueGet.setVisibility(View.GONE);
                lvVolunteerValuePay.setVisibility(View.VISIBLE);
            }
        });

        tvTotalVolunteerValue = findViewById(R.id.tvTotalVolunteerValue);
        tvLastVolunteerValue = findViewById(R.id.tvLastVolunteerValue);
        tvUseVolunteerValue = findViewById(R.id.tvUseVolunteerValue);
        lvVolunteerValueGet = findViewById(R.id.lvVolunteerValueGet);
        lvVolunteerValuePay = findViewById(R.id.lvVolunteerValuePay);

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
        // Read once at creation, and run() dereferences it for all three requests, so a logged-in
        // user must exist before onResume fires.
        nowUser = new SharedPreferencesUtil(instance).getLoginUser();
    }
    /**
     * 绑定用户信息
     */
    protected void bindUserInfo() {
        // When the user-info request returned an empty string, userMap is still null and the three
        // counters keep whatever text they already show.
        if (userMap != null && userMap.size() > 0) {
            tvTotalVolunteerValue.setText(userMap.get("VolunteerValueSum").toString());  //志愿币总数
            tvLastVolunteerValue.setText(userMap.get("VolunteerValueLast").toString());  //可用志愿币数
            tvUseVolunteerValue.setText(userMap.get("VolunteerValueUse").toString());  //已用志愿币数
        }
    }
    /**
     * 志愿币数据
     */
    protected void bindVolunteerValue(){
        // New adapters are built on each bind because run() may have replaced listGet and listPay
        // with new list objects, so an adapter from an earlier bind would still hold the old list.
        UserVolunteerValueAdapter adapter = new UserVolunteerValueAdapter(instance, listGet);
        lvVolunteerValueGet.setAdapter(adapter);
        UserVolunteerValueAdapter adapterPay = new UserVolunteerValueAdapter(instance, listPay);
        lvVolunteerValuePay.setAdapter(adapterPay);
    }

    /**
     * 获取用户信息及志愿币记录
     */
    private class LoadFromServerThread implements Runnable {
        /**
         * The callback runs on the main thread. It binds user info first, then the two lists, then
         * dismisses the dialog opened in onResume.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                bindUserInfo();
                bindVolunteerValue();
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            //获取用户信息
            Map<String, Object> paramsUser = new HashMap<>();
            paramsUser.put("userid", nowUser.getUserID());
            // An empty string is treated as "no result", and only a non-empty response overwrites
            // userMap.
            String resultStrUser = HttpUtil.getJSONArrayByPost("GET_USERINFO", paramsUser, EnumUtil.AuthenticationType.普通认证);
            if (!resultStrUser.equals("")) {
                userMap = FastJsonUtil.getJsonToMap(resultStrUser);
            }
            //获取志愿币获取记录
            Map<String, Object> paramsGet = new HashMap<>();
            paramsGet.put("userid", nowUser.getUserID());
            // Same pattern as the user-info call: the earned-coin records replace listGet only
            // when the response is non-empty.
            String resultStrGet = HttpUtil.getJSONArrayByPost("GET_USER_VOLUNTEER_VALUE_GET", paramsGet, EnumUtil.AuthenticationType.普通认证);
            if (!resultStrGet.equals("")) {
                listGet = FastJsonUtil.getJsonToListMap(resultStrGet);
            }
            //获取志愿币消费记录
            Map<String, Object> paramsPay = new HashMap<>();
            paramsPay.put("userid", nowUser.getUserID());
            String resultStrPay = HttpUtil.getJSONArrayByPost("GET_USER_VOLUNTEER_VALUE_PAY", paramsPay, EnumUtil.AuthenticationType.普通认证);
            if (!resultStrPay.equals("")) {
                listPay = FastJsonUtil.getJsonToListMap(resultStrPay);
            }
            // Sent once, after all three requests finish, so the views are bound a single time
            // with the complete data set.
            Message msg = Message.obtain();
            handler.sendMessage(msg);
        }
    }

    /**
     * 监听返回键--关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes this screen directly and consumes the event. Every other key falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
