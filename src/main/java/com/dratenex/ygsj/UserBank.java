/*
 * Shows the logged-in user's saved bank accounts and opens UserBankEdit with request code
 * TO_EDIT_BANK, prefilled from a tapped row or blank from the add button. loadUserBank starts
 * LoadFromServerThread and shows the loading dialog. The worker posts the raw response to the
 * activity's handler, which either builds a UserBankAdapter on the main thread or shows a
 * load-error toast. When the editor returns RESULT_OK, onActivityResult calls loadUserBank again
 * to refresh the list.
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

import com.dratenex.ygsj.adapter.UserBankAdapter;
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

public class UserBank extends BaseActivity {
    public static UserBank instance;
    private UserInfoModel nowUser;
    private ListView lvBank;

    /**
     * The request code onActivityResult matches to decide when to reload.
     */
    public static final int TO_EDIT_BANK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_bank);
        instance = this;
        initControls();
        loadUserBank();
    }

    private void initControls() {
        lvBank = (ListView) findViewById(R.id.lvBank);
        lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every value sent to the editor is read back from the text views of the tapped
                // row, not from the adapter's data.
                if (CommonUtil.isNotFastClick()) {
                    TextView tvBankID = (TextView) view.findViewById(R.id.tvBankID);
                    TextView tvBankName = (TextView) view.findViewById(R.id.tvBankName);
                    TextView tvUserBankID = (TextView) view.findViewById(R.id.tvUserBankID);
                    TextView tvAccountName = (TextView) view.findViewById(R.id.tvAccountName);
                    TextView tvAccountCode = (TextView) view.findViewById(R.id.tvAccountCode);
                    TextView tvIsDefault = (TextView) view.findViewById(R.id.tvIsDefault);
                    // If the row's tvBankID text is not a number, bank_id is sent as 0, the same
                    // value the add button sends for a new account.
                    int bankid = 0;
                    try{bankid = Integer.parseInt(tvBankID.getText().toString());}catch (Exception e){}
                    // If the tvIsDefault text cannot be parsed it falls back to 2, whereas the add
                    // button sends 0.
                    int isdefault = 2;
                    try{isdefault = Integer.parseInt(tvIsDefault.getText().toString());}catch (Exception e){}
                    Intent intent = new Intent(UserBank.instance, UserBankEdit.class);
                    intent.putExtra("bank_id",bankid);
                    // These extras are the CharSequence values from getText() and are not
                    // converted to String.
                    intent.putExtra("bank_name",tvBankName.getText());
                    intent.putExtra("user_bank_id",tvUserBankID.getText());
                    intent.putExtra("account_name",tvAccountName.getText());
                    intent.putExtra("account_code",tvAccountCode.getText());
                    intent.putExtra("is_default",isdefault);
                    startActivityForResult(intent, TO_EDIT_BANK);
                }
            }
        });
        View btnAdd = findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(UserBank.instance, UserBankEdit.class);
                // Blank values mark a new account: bank_id 0, empty strings for the text fields
                // and is_default 0.
                intent.putExtra("bank_id",0);
                intent.putExtra("bank_name","");
                intent.putExtra("user_bank_id","");
                intent.putExtra("account_name","");
                intent.putExtra("account_code","");
                intent.putExtra("is_default",0);
                startActivityForResult(intent, TO_EDIT_BANK);
            }
        });
        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
        // Set during onCreate's initControls call, before loadUserBank starts the worker that
        // reads nowUser.getUserID().
        nowUser = new SharedPreferencesUtil(instance).getLoginUser();

    }

    private void loadUserBank() {
        new Thread(new LoadFromServerThread()).start();
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
    }

    private class LoadFromServerThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userid", nowUser.getUserID());
            String requestResult = HttpUtil.getJSONArrayByPost("GET_USER_BANK_LIST", params, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = requestResult;
            handler.sendMessage(msg);
        }
    }

    /**
     * An activity field initialised on the main thread while the activity is constructed, so its
     * callback runs on the main looper. Every LoadFromServerThread, reloads included, posts to
     * this one handler.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String requestResult = (String) msg.obj;
            // On a failed request the list keeps whatever adapter it already had and only the
            // toast is shown.
            if (!requestResult.equals("")) {
                List<Map<String, Object>> mList = FastJsonUtil.getJsonToListMap(requestResult);
                UserBankAdapter adapter = new UserBankAdapter(instance, mList);
                lvBank.setAdapter(adapter);
            } else {
                CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
            }
            CommonUtil.hideLoadingDialog();
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the editor triggers a reload, so cancelling leaves the list as it
        // was; any exception thrown while starting the reload is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_EDIT_BANK:
                    try {
                        loadUserBank();
                    } catch (Exception e) {
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen and is consumed; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
