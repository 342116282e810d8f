/*
 * Runs a two-page interest picker. First, loadCommonwealJobType fetches the job-type tree on a
 * worker thread, replaces the local cache through cjtDao and fills page one with the top-level
 * types. Taps on page one toggle IDs in the comma-separated TypeIDMains string. Next builds page
 * two with one section per chosen type, listing its subtypes, and each subtype tap writes an
 * is-selected flag straight to the cache. Done gathers the flagged subtypes that sit under the
 * currently chosen top-level types and posts them on another worker thread; a reply with error
 * type -1 reloads the main tabs and closes the screen.
 */
package com.dratenex.ygsj;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.adapter.UserCommonwealJobTypeWelcomeMainAdapter;
import com.dratenex.ygsj.adapter.UserCommonwealJobTypeWelcomeSubAdapter;
import com.dratenex.ygsj.controls.GridViewForScrollView;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCommonwealJobTypeWelcome extends BaseActivity {
    /**
     * Set in onCreate and used as the Context for the DAO, dialogs, drawables and inflation.
     */
    public static UserCommonwealJobTypeWelcome instance = null;
    private ICommonwealJobTypeDao cjtDao;
    private UserInfoModel nowUser;
    private TextView tvPageNum, tvWelcomeTip;
    private LinearLayout layoutTypeMain, layoutTypeSub;
    private GridViewForScrollView gvTypeMain;
    private Button btnNext;
    private List<GridViewForScrollView> subCommonwealJobTypeGridView = new ArrayList<>();
    private LinearLayout layoutCommonwealJobType;
    /**
     * Comma-separated IDs of the chosen top-level types in tap order, with no leading comma; ""
     * means none is chosen, which hides Next.
     */
    private String TypeIDMains;
    /**
     * Built by saveUserCommonwealJobType just before the save thread starts; that thread reads it
     * as the typeids parameter.
     */
    private String selectedTypeIDs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_commonweal_job_type_welcome);
        instance = this;
        // Must come before loadCommonwealJobType, because the load worker reads nowUser and its
        // handler uses cjtDao, and initControls assigns both.
        initControls();
        loadCommonwealJobType();
    }

    private void initControls() {
        TypeIDMains = "";
        selectedTypeIDs = "";
        cjtDao = new CommonwealJobTypeDao(instance);
        tvPageNum = findViewById(R.id.tvPageNum);
        tvWelcomeTip = findViewById(R.id.tvWelcomeTip);
        layoutTypeMain = findViewById(R.id.layoutTypeMain);
        layoutTypeSub = findViewById(R.id.layoutTypeSub);
        gvTypeMain = findViewById(R.id.gvTypeMain);
        // Page-one taps toggle a top-level type. Starting from "": tapping 3 gives "3", tapping 5
        // gives "3,5", and tapping 3 again finds it and rebuilds the string without it, giving
        // "5". The listener reads btnNext, which is assigned further down in initControls; a tap
        // can only arrive after initControls returns.
        gvTypeMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtil.isNotFastClick()) {
                    // This local is the tapped cell's own layout and hides the page-one container
                    // field of the same name inside this method.
                    LinearLayout layoutTypeMain = view.findViewById(R.id.layoutTypeMain);
                    TextView tvTypeNameMain = view.findViewById(R.id.tvTypeNameMain);
                    TextView tvTypeIDMain = view.findViewById(R.id.tvTypeIDMain);
                    if (layoutTypeMain != null && tvTypeNameMain != null && tvTypeIDMain != null) {
                        String typeID = tvTypeIDMain.getText().toString();
                        boolean isBadgeSelected = false;
                        if (!TypeIDMains.equals("")) {
                            String tempTypeIDs[] = TypeIDMains.split(",");
                            for (int i = 0; i < tempTypeIDs.length; i++) {
                                if (typeID.equals(tempTypeIDs[i])) {
                                    isBadgeSelected = true;
                                    // Finding the ID means this tap deselects it, so the cell goes
                                    // back to the bordered, blue-text look.
                                    layoutTypeMain.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_blue_border));
                                    tvTypeNameMain.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
                                    break;
                                }
                            }
                            if (isBadgeSelected) {
                                // Rebuilds the string from every other entry, joining with a comma
                                // only once it is non-empty, so no leading comma appears.
                                TypeIDMains = "";
                                for (int i = 0; i < tempTypeIDs.length; i++) {
                                    if (!typeID.equals(tempTypeIDs[i])) {
                                        if (TypeIDMains.equals("")) {
                                            TypeIDMains = tempTypeIDs[i];
                                        } else {
                                            TypeIDMains = TypeIDMains + "," + tempTypeIDs[i];
                                        }
                                    }
                                }
                            } else {
                                // Reached only when TypeIDMains is already non-empty, so prefixing
                                // the comma keeps the format; the cell switches to the filled
                                // blue, white-text look.
                                TypeIDMains = TypeIDMains + "," + typeID;
                                layoutTypeMain.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_blue));
                                tvTypeNameMain.setTextColor(ContextCompat.getColor(instance, R.color.color_white));
                            }
                        } else {
                            TypeIDMains = typeID;
                            layoutTypeMain.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_blue));
                            tvTypeNameMain.setTextColor(ContextCompat.getColor(instance, R.color.color_white));
                        }
                    }
                    // Checked after every accepted tap, so Next is offered only while at least one
                    // top-level type is chosen.
                    if (TypeIDMains.equals("")) {
                        btnNext.setVisibility(View.GONE);
                    } else {
                        btnNext.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        layoutCommonwealJobType = findViewById(R.id.layoutCommonwealJobType);
        Button btnIgnore = findViewById(R.id.btnIgnore);
        btnIgnore.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                instance.finish();
            }
        });
        btnNext = findViewById(R.id.btnNext);
        // Next shows page two and rebuilds its sections from the current TypeIDMains on every
        // press.
        btnNext.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                tvPageNum.setText("2");
                tvWelcomeTip.setText("根据您的兴趣，推荐关注以下内容");
                layoutTypeMain.setVisibility(View.GONE);
                layoutTypeSub.setVisibility(View.VISIBLE);
                bindSubType();
            }
        });
        Button btnPre = findViewById(R.id.btnPre);
        // Pre only swaps the pages back. Subtype flags already written to cjtDao remain, and page
        // two is rebuilt on the next Next.
        btnPre.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                tvPageNum.setText("1");
                tvWelcomeTip.setText("请选择您感兴趣的领域");
                layoutTypeMain.setVisibility(View.VISIBLE);
                layoutTypeSub.setVisibility(View.GONE);
            }
        });
        Button btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                saveUserCommonwealJobType();
            }
        });
        SharedPreferencesUtil shareUtil = new SharedPreferencesUtil(instance);
        nowUser = shareUtil.getLoginUser();
    }

    /**
     * The handler field is created when this Runnable is constructed in loadCommonwealJobType,
     * which runs on the UI thread. Handler(Callback) therefore binds to the main looper, and the
     * callback can touch views after the network call finishes.
     */
    private class LoadCommonwealJobTypeThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> params = new HashMap<>();
            params.put("userid", nowUser.getUserID());
            String jsonString = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_TYPE", params, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = jsonString;
            handler.sendMessage(msg);
        }

        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String jsonString = msg.obj.toString();
                // An empty reply leaves the cache and the grid untouched and only hides the
                // dialog. A non-empty reply replaces the whole cache (deleteAll, then addList)
                // before page one is bound from it.
                if (!jsonString.equals("")) {
                    List<CommonwealJobTypeModel> list = FastJsonUtil.getJsonToListBean(jsonString, CommonwealJobTypeModel.class);
                    cjtDao.deleteAll();
                    cjtDao.addList(list);
                    getMainType();
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });
    }

    private void loadCommonwealJobType() {
        new Thread(new LoadCommonwealJobTypeThread()).start();
        // The dialog appears after the thread starts; the handler hides it once the reply has been
        // handled.
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
    }

    private void getMainType() {
        // Parent ID 0 selects the top-level types. A null or empty result becomes an empty list,
        // so the adapter still binds and the grid shows nothing.
        List<Map<String, Object>> listModels = cjtDao.getModelListByParent(0);
        if (listModels == null || listModels.size() == 0) {
            listModels = new ArrayList<>();
        }
        UserCommonwealJobTypeWelcomeMainAdapter listAdapter = new UserCommonwealJobTypeWelcomeMainAdapter(instance, listModels);
        gvTypeMain.setAdapter(listAdapter);
    }

    private void bindSubType() {
        // Clearing first stops repeated Next presses from stacking duplicate sections.
        layoutCommonwealJobType.removeAllViews();
        String[] tempTypeIDs = TypeIDMains.split(",");
        // This sort compares strings, not numbers, so "9,10" produces the section for 10 before
        // the one for 9.
        Arrays.sort(tempTypeIDs);
        if (tempTypeIDs != null && tempTypeIDs.length > 0) {
            for (int i = 0; i < tempTypeIDs.length; i++) {
                // -1 is the fallback when an entry won't parse; the model lookups below are then
                // asked for -1, and the title is set only if a model comes back.
                int typeID = -1;
                try {
                    typeID = Integer.parseInt(tempTypeIDs[i]);
                } catch (Exception e) {
                    // an unparsable ID keeps -1
                }
                View itemView = LayoutInflater.from(instance).inflate(R.layout.user_commonweal_job_type_welcome_item, null);
                TextView tvTypeName = itemView.findViewById(R.id.tvTypeName);
                GridViewForScrollView gvCommonwealJobTypeSub = itemView.findViewById(R.id.gvCommonwealJobTypeSub);
                // A subtype tap flips the cell's hidden "1"/"0" text and radio icon, then writes
                // the same value to cjtDao at once. Choices therefore survive switching pages, and
                // saveUserCommonwealJobType reads them back from the DAO, not from the views.
                gvCommonwealJobTypeSub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (CommonUtil.isNotFastClick()) {
                            ImageView imgTypeRadio = view.findViewById(R.id.imgTypeRadio);
                            TextView tvIsChecked = view.findViewById(R.id.tvIsChecked);
                            TextView tvTypeID = view.findViewById(R.id.tvTypeID);
                            if (imgTypeRadio != null && tvIsChecked != null) {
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
                // The section title comes from the cached model of the top-level type; the grid
                // gets an adapter only when that type has subtypes.
                CommonwealJobTypeModel tempModel = cjtDao.getModelByID(typeID);
                if (tempModel != null) {
                    tvTypeName.setText(tempModel.getTypeName());
                }
                List<Map<String, Object>> listModels = cjtDao.getModelListByParent(typeID);
                if (listModels != null && listModels.size() > 0) {
                    UserCommonwealJobTypeWelcomeSubAdapter listAdapter = new UserCommonwealJobTypeWelcomeSubAdapter(instance, listModels);
                    gvCommonwealJobTypeSub.setAdapter(listAdapter);
                }
                layoutCommonwealJobType.addView(itemView);
                // Each section's grid takes the top-level type ID as its view ID.
                gvCommonwealJobTypeSub.setId(typeID);
                subCommonwealJobTypeGridView.add(gvCommonwealJobTypeSub);
            }
        }
    }

    private void saveUserCommonwealJobType() {
        // Reset so a second Done press doesn't append to the previous result.
        selectedTypeIDs = "";
        // Only subtypes under the currently chosen top-level types count.
        List<String> shownTypeIDs = new ArrayList<>();
        // shownTypeIDs collects, as strings from the "TypeID" key, every subtype under each chosen
        // top-level type. A flag left on a subtype whose parent was later deselected is then
        // ignored: with 3 deselected and 5 chosen, a still-flagged 31 is not sent.
        for (String mainID : TypeIDMains.split(",")) {
            try {
                List<Map<String, Object>> subList = cjtDao.getModelListByParent(Integer.parseInt(mainID));
                if (subList != null) {
                    for (Map<String, Object> sub : subList) {
                        shownTypeIDs.add(sub.get("TypeID").toString());
                    }
                }
            } catch (NumberFormatException e) {
                // an unparsable ID has no subtypes
            }
        }
        List<Map<String, Object>> selectedList = cjtDao.getModelListIsSelected();
        if (selectedList != null && selectedList.size() > 0) {
            for (int i = 0; i < selectedList.size(); i++) {
                // Each flagged subtype that passes the filter is appended with a leading comma,
                // building for example ",31,52".
                String selectedID = selectedList.get(i).get("TypeID").toString();
                if (shownTypeIDs.contains(selectedID)) {
                    selectedTypeIDs = selectedTypeIDs + "," + selectedID;
                }
            }
        }
        if (selectedTypeIDs != null && selectedTypeIDs.length() > 0) {
            // Dropping the first character turns ",31,52" into "31,52". With nothing selected, the
            // string stays "" and is sent as is.
            selectedTypeIDs = selectedTypeIDs.substring(1, selectedTypeIDs.length());
        }
        // Like the load Runnable, this one is built on the UI thread, so its handler callback runs
        // on the main looper.
        new Thread(new SaveCommonwealJobTypeThread()).start();
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_submit));
    }

    private class SaveCommonwealJobTypeThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> params = new HashMap<>();
            params.put("userid", nowUser.getUserID());
            params.put("typeids", selectedTypeIDs);
            String jsonString = HttpUtil.getJSONArrayByPost("UPDATE_USER_COMMONWEAL_JOB_TYPE", params, EnumUtil.AuthenticationType.普通认证);
            // On an empty or unparsable reply, obj keeps the load-error text and arg1 stays 0, so
            // the handler takes the prompt branch.
            Message msg = Message.obtain();
            msg.obj = getResources().getString(R.string.loaddataerror);
            if (!jsonString.equals("")) {
                ErrorMessageModel tempModel = FastJsonUtil.getJsonBean(jsonString, ErrorMessageModel.class);
                if (tempModel != null) {
                    msg.obj = tempModel.getErrorInfo();
                    msg.arg1 = tempModel.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }

        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String info = (String) msg.obj;
                // An error type of -1 is the case treated as success: the main screen's tabs
                // reload and this screen closes. Any other value, including the default 0, shows
                // the message in a prompt dialog.
                if (msg.arg1 == -1) {
                    Main.instance.reloadAllTabData();
                    instance.finish();
                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), info);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the key, the same as Ignore.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
