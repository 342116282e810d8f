/*
 * Lists the logged-in user's cash-withdrawal applications and opens UserApplyCashDetail for a
 * tapped row. onCreate wires the views and reads the stored login user before starting
 * LoadFromServerThread, whose run() needs that user's ID. The worker parses the response into
 * mList itself and then sends an empty message. The main-thread handler then builds a
 * UserApplyCashAdapter over mList and hides the loading dialog.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.UserApplyCashAdapter;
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

public class UserApplyCashList extends BaseActivity {
    public static UserApplyCashList instance;
    private UserInfoModel nowUser;
    private ListView lvApplyCash;
    /**
     * Starts empty and is replaced on the worker thread only when the response is non-empty. The
     * handler reads it after the message arrives, so a failed request shows an empty list with no
     * error toast.
     */
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_apply_cash_list);
        instance = this;
        initControls();
        new Thread(new LoadFromServerThread()).start();
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
    }

    private void initControls() {
        lvApplyCash = (ListView) findViewById(R.id.lvApplyCash);
        lvApplyCash.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The application ID comes from the row's tvApplyCashID view, not from mList by
                // position, and its text is passed as the ApplyCashID extra.
                if (CommonUtil.isNotFastClick()) {
                    TextView tvApplyCashID = (TextView) view.findViewById(R.id.tvApplyCashID);
                    Intent intent = new Intent(UserApplyCashList.instance, UserApplyCashDetail.class);
                    intent.putExtra("ApplyCashID", tvApplyCashID.getText());
                    startActivity(intent);
                }
            }
        });
        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
        // Has to be set before onCreate starts the worker, because run() calls
        // nowUser.getUserID().
        nowUser = new SharedPreferencesUtil(instance).getLoginUser();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen and is consumed; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class LoadFromServerThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userid", nowUser.getUserID());
            String requestResult = HttpUtil.getJSONArrayByPost("GET_USER_APPLY_CASH_LIST", params, EnumUtil.AuthenticationType.普通认证);
            if (!requestResult.equals("")) {
                mList = FastJsonUtil.getJsonToListMap(requestResult);
            }
            Message msg = Message.obtain();
            handler.sendMessage(msg);
        }

        /**
         * Built when onCreate constructs LoadFromServerThread on the main thread, so it runs on
         * the main looper and may set the adapter.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                UserApplyCashAdapter adapter = new UserApplyCashAdapter(instance, mList);
                lvApplyCash.setAdapter(adapter);
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });
    }
}
