/*
 * Lets the user choose which commonweal job subtypes they take part in, grouped under main types.
 * On start, a worker thread fetches the type list, and a main-thread Handler replaces the local
 * DAO store with it, then builds the main-type list and the subtype panels. Tapping a main type
 * filters the panels to that type. Tapping a subtype toggles its flag in the DAO straight away.
 * Done gathers the flagged IDs from the DAO into a comma string and posts them; on success the
 * screen returns result -1 with the launching intent.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.adapter.CommonwealJobTypeMainAdapter;
import com.dratenex.ygsj.adapter.CommonwealJobTypeSubAdapter;
import com.dratenex.ygsj.controls.ListViewForScrollView;
import com.dratenex.ygsj.dao.CommonwealJobTypeDao;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.idao.ICommonwealJobTypeDao;
import com.dratenex.ygsj.model.CommonwealJobTypeModel;
import com.dratenex.ygsj.model.ErrorMessageModel;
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

public class UserCommonwealJobTypeEdit extends BaseActivity {

    /**
     * Assigned in onCreate before initControls, which passes it as the Context to the DAO and
     * helpers.
     */
    public static UserCommonwealJobTypeEdit instance;

    private ICommonwealJobTypeDao cjtDao;

    private Intent lastIntent = null;
    private ListView lvMainType;
    private LinearLayout layoutCommonwealJobType;

    private List<Map<String, Object>> cjtMapList;
    /**
     * Holds one subtype list per displayed main type, each list's id set to its main type's ID.
     * The list is rebuilt by bindSubType.
     */
    private List<ListViewForScrollView> subCommonwealJobTypeListView = new ArrayList<ListViewForScrollView>();
    private UserInfoModel nowUser;
    private String selectedTypeIDs;

    /**
     * 0 shows every main type; any other value shows only the matching main type.
     */
    private int selectMainTypeId = 0;// 当前选择的大类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_commonweal_job_type_edit);

        instance = this;

        initControls();
        loadCommonwealJobType();
    }

    /**
     * 初始化控件
     */
    private void initControls() {
        lastIntent = getIntent();
        cjtDao = new CommonwealJobTypeDao(instance);
        selectMainTypeId = 0;

        lvMainType = (ListView) findViewById(R.id.lvMainType);
        lvMainType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtil.isNotFastClick()) {
                    TextView tvTypeID = (TextView) view.findViewById(R.id.tvTypeID);
                    // The ID is read from the row's hidden tvTypeID text. The main adapter is
                    // rebuilt so it can mark the new choice, then the subtype panels are rebuilt
                    // for the filter.
                    selectMainTypeId = Integer.parseInt(tvTypeID.getText().toString());
                    bindMainType();
                    bindSubType();
                }
            }
        });

        layoutCommonwealJobType = (LinearLayout) findViewById(R.id.layoutCommonwealJobType);

        // 返回
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                UserCommonwealJobTypeEdit.instance.finish();
            }
        });

        findViewById(R.id.btnDone).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                saveUserCommonwealJobType();
            }
        });

        SharedPreferencesUtil spu = new SharedPreferencesUtil(instance);
        nowUser = spu.getLoginUser();
    }

    /**
     * 加载公益工作职业
     */
    private void loadCommonwealJobType() {
        // The thread starts before the dialog is shown, but its handler runs on the main looper
        // only after this call returns, so the hide always follows the show.
        new Thread(new LoadCommonwealJobTypeThread()).start();
        String waitInfo = getResources().getString(R.string.wait_loading);
        CommonUtil.showLoadingDialog(instance, waitInfo);
    }

    // 加载行业类型
    private class LoadCommonwealJobTypeThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                String jsonResult = msg.obj.toString();
                if (!jsonResult.equals("")) {
                    List<CommonwealJobTypeModel> cjtList = FastJsonUtil.getJsonToListBean(jsonResult, CommonwealJobTypeModel.class);
                    // The local store is wiped and refilled on each load, so it mirrors the latest
                    // server list and drops earlier local changes.
                    cjtDao.deleteAll();
                    cjtDao.addList(cjtList);
                    getMainType();
                    // An empty reply leaves both lists unbound, but the dialog is still hidden
                    // below.
                    bindSubType();
                }
                CommonUtil.hideLoadingDialog();

                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("userid", nowUser.getUserID());
            String jsonResult = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_TYPE", paramMap,
                    EnumUtil.AuthenticationType.普通认证);

            Message msg = Message.obtain();
            msg.obj = jsonResult;
            handler.sendMessage(msg);
        }
    }

    /**
     * 取得大类型
     */
    private void getMainType() {
        // Parent 0 selects the top-level types. A null or empty result becomes an empty list, so
        // the "all" row can still be added.
        cjtMapList = cjtDao.getModelListByParent(0);
        if (cjtMapList == null || cjtMapList.size() == 0) {
            cjtMapList = new ArrayList<>();
        }

        Map<String, Object> itemMap = new HashMap<>();
        itemMap.put("TypeName", "全部");
        itemMap.put("TypeID", 0);
        // Adds a synthetic "all" row with TypeID 0 at the front, matching the selectMainTypeId
        // value that means no filter.
        cjtMapList.add(0, itemMap);

        bindMainType();
    }

    /**
     * 绑定大类型
     */
    private void bindMainType() {
        CommonwealJobTypeMainAdapter itemAdapter = new CommonwealJobTypeMainAdapter(instance, cjtMapList, selectMainTypeId);
        lvMainType.setAdapter(itemAdapter);
    }

    /**
     * 绑定子类型
     */
    private void bindSubType() {
        // Re-reads the main types from the DAO rather than cjtMapList, so the synthetic "all" row
        // gets no panel. When there are none, the existing views are left untouched.
        List<Map<String, Object>> mainCjtList = cjtDao.getModelListByParent(0);
        if (mainCjtList != null && mainCjtList.size() > 0) {
            layoutCommonwealJobType.removeAllViews();
            subCommonwealJobTypeListView.clear();

            for (Map<String, Object> mainCjtMap : mainCjtList) {
                // Stays -1 when TypeID is missing or not an integer; such an entry never matches a
                // non-zero filter.
                int typeID = -1;
                try {
                    typeID = Integer.parseInt(mainCjtMap.get("TypeID").toString());
                } catch (Exception e) {
                }

                if (selectMainTypeId != 0) {
                    if (selectMainTypeId != typeID) {
                        continue;
                    }
                }

                View mainCjtView = LayoutInflater.from(instance).inflate(R.layout.commonweal_job_type_item, null);
                final RelativeLayout layoutMainType = (RelativeLayout) mainCjtView.findViewById(R.id.layoutMainType);

                // When a single type is filtered, its header is hidden, since the left list
                // already marks it.
                if (selectMainTypeId != 0) {
                    layoutMainType.setVisibility(View.GONE);
                }

                TextView tvTypeName = (TextView) mainCjtView.findViewById(R.id.tvTypeName);
                ListViewForScrollView lvCommonwealJobTypeSub = (ListViewForScrollView) mainCjtView.findViewById(R.id.lvCommonwealJobTypeSub);
                lvCommonwealJobTypeSub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (CommonUtil.isNotFastClick()) {
                            ImageView imgTypeRadio = (ImageView) view.findViewById(R.id.imgTypeRadio);
                            TextView tvIsChecked = (TextView) view.findViewById(R.id.tvIsChecked);
                            TextView tvTypeID = (TextView) view.findViewById(R.id.tvTypeID);
                            if (imgTypeRadio != null && tvIsChecked != null) {
                                // The checked state is kept in the row's hidden tvIsChecked text
                                // ("1" or "0") and written to the DAO at once.
                                // saveUserCommonwealJobType reads the selections back from there.
                                if (tvIsChecked.getText().equals("1")) {
                                    imgTypeRadio.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
                                    tvIsChecked.setText("0");
                                    cjtDao.updateIsSelected(Integer.parseInt(tvTypeID.getText().toString()), 0);
                                } else {
                                    imgTypeRadio.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));
                                    tvIsChecked.setText("1");
                                    cjtDao.updateIsSelected(Integer.parseInt(tvTypeID.getText().toString()), 1);
                                }
                            }
                        }
                    }
                });

                tvTypeName.setText(mainCjtMap.get("TypeName").toString());
                List<Map<String, Object>> subCjtList = cjtDao.getModelListByParent(typeID);
                // A main type without subtypes keeps a list with no adapter.
                if (subCjtList != null && subCjtList.size() > 0) {
                    CommonwealJobTypeSubAdapter subAdapter = new CommonwealJobTypeSubAdapter(instance, subCjtList);
                    lvCommonwealJobTypeSub.setAdapter(subAdapter);
                }

                layoutCommonwealJobType.addView(mainCjtView);

                // The list id is set to the main type ID, so each list in
                // subCommonwealJobTypeListView can be matched to its parent.
                lvCommonwealJobTypeSub.setId(typeID);// 以大类id作为子类列表的id
                subCommonwealJobTypeListView.add(lvCommonwealJobTypeSub);
            }
        }
    }

    /**
     * 保存选择的类型
     */
    private void saveUserCommonwealJobType() {
        // Reset on every save, so a repeated save does not append to an old string.
        selectedTypeIDs = "";
        // 将选择的项存入字串中
        List<Map<String, Object>> cjtList = cjtDao.getModelListIsSelected();
        if (cjtList != null && cjtList.size() > 0) {
            for (int i = 0; i < cjtList.size(); i++) {
                // Each ID gets a leading comma; for example, selected IDs 3 and 7 build ",3,7",
                // trimmed below to "3,7". With no selection an empty string is sent.
                selectedTypeIDs += "," + cjtList.get(i).get("TypeID").toString();
            }
        }

        // 字串首位是 "," 号，去掉
        if (selectedTypeIDs != null && selectedTypeIDs.length() > 0) {
            selectedTypeIDs = selectedTypeIDs.substring(1, selectedTypeIDs.length());
        }

        // Uses the same start-then-show order as loadCommonwealJobType.
        new Thread(new SaveCommonwealJobTypeThread()).start();
        String waitInfo = getResources().getString(R.string.wait_submit);
        CommonUtil.showLoadingDialog(instance, waitInfo);
    }

    // 修改用户行业类型Thread
    private class SaveCommonwealJobTypeThread implements Runnable {

        private Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                String errorInfo = (String) msg.obj;
                int errorType = msg.arg1;
                // -1 equals RESULT_OK, so the caller receives the original launching intent as a
                // success result.
                if (errorType == -1) {
                    UserCommonwealJobTypeEdit.this.setResult(-1, lastIntent);
                    instance.finish();
                } else {
                    String promptInfo = UserCommonwealJobTypeEdit.this.getResources().getString(R.string.prompt);
                    CommonUtil.showPromptDialog(instance, promptInfo, errorInfo);
                }

                CommonUtil.hideLoadingDialog();

                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("userid", nowUser.getUserID());
            paramMap.put("typeids", selectedTypeIDs);

            String jsonResult = HttpUtil.getJSONArrayByPost("UPDATE_USER_COMMONWEAL_JOB_TYPE", paramMap, EnumUtil.AuthenticationType.普通认证);

            Message msg = Message.obtain();
            // When the reply is empty or fails to parse, arg1 stays 0 and obj keeps the load-error
            // text, so the handler shows the error prompt.
            msg.obj = getResources().getString(R.string.loaddataerror);
            if (!jsonResult.equals("")) {
                ErrorMessageModel em = FastJsonUtil.getJsonBean(jsonResult, ErrorMessageModel.class);
                if (em != null) {
                    msg.obj = em.getErrorInfo();
                    msg.arg1 = em.getErrorType();
                }
            }

            handler.sendMessage(msg);
        }
    }

    ;

    /**
     * 按下返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes through instance and returns true, so the default back handling is
        // skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
