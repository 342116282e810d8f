/*
 * Shows the full list of home activities. onCreate wires the back button and row clicks, shows a
 * loading dialog, and starts a thread that posts GET_HOME_ACTIVITY without parameters. The reply
 * string comes back through the handler, which hides the dialog and either binds an
 * ActivityInfoAdapter or shows a load error.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.ActivityInfoAdapter;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;

/**
 * 热点活动(更多)：首页活动的完整列表，点击进入活动详情
 */
public class ActivityInfo extends BaseActivity {

    /**
     * Set in onCreate; the listeners and the handler use it as the Context.
     */
    public static ActivityInfo instance;

    private ListView lvActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_info);
        instance = this;

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.finish();
            }
        });
        lvActivity = (ListView) findViewById(R.id.lvActivity);
        lvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tvActivityID = (TextView) view.findViewById(R.id.tvActivityID);
                Intent intent = new Intent(instance, ActivityDetail.class);
                // The ID is read from the clicked row's tvActivityID text, not from the data list,
                // so the adapter must fill that view.
                intent.putExtra("ActivityID", tvActivityID.getText().toString());
                startActivity(intent);
            }
        });

        CommonUtil.showLoadingDialog(instance, getString(R.string.loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                // The network call runs on this worker thread because Android forbids network
                // access on the main thread.
                msg.obj = HttpUtil.getJSONArrayByPost("GET_HOME_ACTIVITY", null, EnumUtil.AuthenticationType.不认证);
                // The handler was created on the main thread, so handleMessage runs there and may
                // touch views.
                handler.sendMessage(msg);
            }
        }).start();
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            CommonUtil.hideLoadingDialog();
            String json = (String) msg.obj;
            // The HTTP helper returns "" to signal that the request failed.
            if (json.equals("")) {
                CommonUtil.showToast(instance, getString(R.string.loaddataerror));
            } else {
                lvActivity.setAdapter(new ActivityInfoAdapter(instance, FastJsonUtil.getJsonToListMap(json)));
            }
            // Returning false lets the Handler's own handleMessage run too; by default it does
            // nothing.
            return false;
        }
    });
}
