/*
 * Lets the logged-in user search enterprises by name, pick one from the results and submit it as
 * their enterprise. A search runs SearchEnterpriseThread, which posts the server response to a
 * main-thread handler that rebuilds the list and clears any earlier pick. Row clicks store the
 * chosen row's ID in EnterpriseID. The done button goes through sureClick, which requires a pick
 * before UserEditThread sends it with the user ID. On success the handler sets RESULT_OK, calls
 * Main.instance.reloadUserTabData and finishes; both network calls show a loading dialog that
 * their handler hides.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.adapter.EnterpriseSelectAdapter;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserEnterpriseEdit extends BaseActivity {


    /**
     * Points at the latest created instance; listeners and handlers use it as the Context and to
     * finish.
     */
    public static UserEnterpriseEdit instance = null;
    private Intent lastIntent;

    //控件
    private EditText etSearchWords;
    private ListView lvEnterprise;

    //变量
    private List<Map<String, Object>> mList;
    private EnterpriseSelectAdapter mAdapter;
    private String searchWords;
    private UserInfoModel nowUser;
    /**
     * ID text of the picked row; empty means nothing is picked, which sureClick rejects.
     */
    private String EnterpriseID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.user_enterprise_edit);

        instance = this;
        // Returned unchanged as the result intent after a successful edit.
        lastIntent = getIntent();

        initControls();
    }

    private void initControls() {
        //控件
        etSearchWords = findViewById(R.id.etSearchWords);
        lvEnterprise = findViewById(R.id.lvEnterprise);

        //点击切换单选按钮的状态
        lvEnterprise.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView a, View v, int position, long id) {

                if (CommonUtil.isNotFastClick()) {
                    //设置所有项都为未选中
                    for (int i = 0; i < lvEnterprise.getChildCount(); i++) {
                        // Resets the radio icon on each row now laid out in the list before the
                        // tapped row is marked.
                        LinearLayout mLayout = (LinearLayout) lvEnterprise.getChildAt(i);
                        ImageView img = mLayout.findViewById(R.id.imgRadioSelect);
                        img.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
                    }

                    //点击的项
                    TextView tvEnterpriseID = v.findViewById(R.id.tvEnterpriseID);


                    //设置点击项为选中
                    ImageView img = v.findViewById(R.id.imgRadioSelect);
                    img.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));

                    //设置全局变量值
                    EnterpriseID = tvEnterpriseID.getText().toString();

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

        View btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                sureClick();
            }
        });

        View btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {

                //获取搜索词
                searchWords = etSearchWords.getText().toString().trim();

                //搜索
                if (searchWords != null && !searchWords.equals("")) {
                    // Searches only on non-empty trimmed text; searchWords is set before the
                    // thread starts because the worker reads that field.
                    SearchEnterpriseThread thread = new SearchEnterpriseThread();
                    new Thread(thread).start();
                    // The dialog is shown after start, but the handler callback runs on the main
                    // thread only after this click handler returns, so showing always precedes
                    // hiding.
                    CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
                } else {
                    CommonUtil.showToast(instance, getResources().getString(R.string.input_enterprise_name));
                }
            }
        });

        //变量
        EnterpriseID = "";
        // These defaults are set at the end of initControls, and the listeners above cannot fire
        // before onCreate returns.
        searchWords = "";
        SharedPreferencesUtil spu = new SharedPreferencesUtil(instance);
        // nowUser supplies the userid that UserEditThread sends.
        nowUser = spu.getLoginUser();
    }


    protected void sureClick() {

        // Null or empty means no row has been picked since the last search.
        if (EnterpriseID == null || EnterpriseID.equals("")) {
            CommonUtil.showToast(instance, getResources().getString(R.string.select_enterprise_for_sure));
            return;
        }


        UserEditThread thread = new UserEditThread();
        new Thread(thread).start();
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_submit));
    }

    //搜索企业
    private class SearchEnterpriseThread implements Runnable {
        @Override
        public void run() {

            //提交到服务器
            Map<String, Object> params = new HashMap<String, Object>();
            // Sent under the key searchwords, read from the field when the worker runs.
            params.put("searchwords", searchWords);
            String result = HttpUtil.getJSONArrayByPost("SEARCH_ENTERPRISE", params, EnumUtil.AuthenticationType.普通认证);

            Message msg = Message.obtain();
            msg.obj = result;
            handler.sendMessage(msg);
        }

        /**
         * Built when the Runnable is constructed in the click handler on the main thread, so its
         * callback runs there and may replace the list.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String result = (String) msg.obj;

                if (!result.equals("")) {
                    // The new result set replaces the rows, so the earlier pick is cleared and
                    // EnterpriseID cannot name a row that is no longer shown.
                    mList = FastJsonUtil.getJsonToListMap(result);
                    EnterpriseID = "";

                    mAdapter = new EnterpriseSelectAdapter(instance, mList);
                    lvEnterprise.setAdapter(mAdapter);
                } else {
                    // An empty response leaves the previous list and pick in place.
                    CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }

        });
    }

    //提交修改
    private class UserEditThread implements Runnable {
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("enterpriseid", EnterpriseID);
            params.put("userid", nowUser.getUserID());

            // arg1 stays 0 and obj keeps the load-error text when the request or the parse fails.
            // Anything other than an ErrorType of -1 therefore ends in the prompt branch.
            Message msg = Message.obtain();
            msg.obj = getResources().getString(R.string.loaddataerror);

            //提交
            String json = HttpUtil.getJSONArrayByPost("USER_ENTERPRISE_EDIT", params, EnumUtil.AuthenticationType.普通认证);
            if (!json.equals("")) {
                ErrorMessageModel m = FastJsonUtil.getJsonBean(json, ErrorMessageModel.class);
                if (m != null) {
                    msg.obj = m.getErrorInfo();
                    msg.arg1 = m.getErrorType();
                }
            }

            handler.sendMessage(msg);
        }

        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // Hidden first so the dialog closes whichever branch runs.
                CommonUtil.hideLoadingDialog();

                String result = (String) msg.obj;

                if (msg.arg1 == -1) {
                    // On success the result intent carries no extras, and Main's user tab is
                    // reloaded before this screen finishes.
                    CommonUtil.showToast(instance, getResources().getString(R.string.edit_info_success));
                    //传递返回值
                    setResult(RESULT_OK, lastIntent);
                    //更新UserInfo
                    Main.instance.reloadUserTabData();
                    instance.finish();
                } else {
                    // Shows the server's ErrorInfo, or the load-error text when the request or the
                    // parse failed.
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), result);
                }
                return false;
            }
        });
    }

    //返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back finishes without setResult, so the caller gets RESULT_CANCELED.
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
