/*
 * Shows the logged-in user's companies in a list, reloaded from the server on a worker thread
 * every time the screen resumes, so the list is fetched again after returning from the screens it
 * opens. A row tap opens CompanyDetail with the ID, name and title image read from the row's text
 * views, and Add opens CompanySearch. The reply goes to a Handler field created with the activity
 * on the UI thread, which binds a fresh adapter or shows a toast when the reply is empty.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.UserCompanyAdapter;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCompany extends BaseActivity {
    /**
     * Static handle set in onCreate. onDestroy clears it only while it still points at this
     * activity, so a newer instance's handle is left in place.
     */
    public static UserCompany instance = null;
    public static final int TO_EDIT_ADDRESS = 0x01;
    private ListView lvCompany;
    private UserInfoModel nowUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_company);
        instance = this;
        initControls();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate, so initControls has
        // already set nowUser and lvCompany before the worker reads them.
        loadComonwealCompany();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void initControls() {
        lvCompany = findViewById(R.id.lvCompany);
        lvCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtil.isNotFastClick()) {
                    TextView tvCompanyID = view.findViewById(R.id.tvCompanyID);
                    TextView tvCompanyName = view.findViewById(R.id.tvCompanyName);
                    TextView tvTitleImage = view.findViewById(R.id.tvTitleImage);
                    if (tvCompanyID != null) {
                        // The extras are the CharSequence texts of the row's views, passed
                        // unparsed.
                        Intent summaryIntent = new Intent(instance, CompanyDetail.class);
                        summaryIntent.putExtra("CompanyID", tvCompanyID.getText());
                        summaryIntent.putExtra("CompanyName", tvCompanyName.getText());
                        summaryIntent.putExtra("TitleImage", tvTitleImage.getText());
                        instance.startActivity(summaryIntent);
                    }
                }
            }
        });
        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                instance.finish();
            }
        });
        Button btnAddCompany = findViewById(R.id.btnAddCompany);
        btnAddCompany.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent searchIntent = new Intent(instance, CompanySearch.class);
                instance.startActivity(searchIntent);
            }
        });
        SharedPreferencesUtil shareUtil = new SharedPreferencesUtil(instance);
        nowUser = shareUtil.getLoginUser();
    }

    private class LoadFromServerThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> params = new HashMap<>();
            params.put("userid", nowUser.getUserID());
            String jsonString = HttpUtil.getJSONArrayByPost("GET_USER_COMMONWEAL_COMPANY", params, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = jsonString;
            handler.sendMessage(msg);
        }
    }

    private void loadComonwealCompany() {
        new Thread(new LoadFromServerThread()).start();
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
    }

    /**
     * Built as a field while the activity is constructed on the UI thread, so the callback runs
     * there and may set the adapter. An empty string signals failure; each non-empty reply
     * replaces the adapter outright.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String jsonString = (String) msg.obj;
            if (!jsonString.equals("")) {
                List<Map<String, Object>> listDatas = FastJsonUtil.getJsonToListMap(jsonString);
                UserCompanyAdapter adapter = new UserCompanyAdapter(UserCompany.this, listDatas);
                lvCompany.setAdapter(adapter);
            } else {
                CommonUtil.showToast(UserCompany.this, getResources().getString(R.string.loaddataerror));
            }
            CommonUtil.hideLoadingDialog();
            return false;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and consumes the key, the same as the Back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
