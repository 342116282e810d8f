/*
 * Lists the users confirmed for one commonweal job, in pages of 10 that an AutoListView loads on
 * pull-to-refresh and on scrolling to the end. reLoadData and onRefresh reset paging to the first
 * page and call loadData with what 0, while onLoad advances startIndex and calls loadData with
 * what 1. loadData posts the job ID and paging values from a worker thread, and the handler
 * replaces or appends rows in userList, the list the adapter shares. Tapping a row opens the
 * friend info screen for a logged-in user and the login screen otherwise.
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
import android.widget.TextView;

import com.dratenex.ygsj.adapter.CommonwealJobUserAdapter;
import com.dratenex.ygsj.controls.AutoListView;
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
 * 功能描述：公益工作已报名用户列表
 */
public class CommonwealJobUser extends BaseActivity implements AutoListView.OnRefreshListener,
        AutoListView.OnLoadListener {

    private AutoListView lvSignUpUser;

    /**
     * Set in onCreate before initControls, which uses it as the Context for the cache, the adapter
     * and the intents.
     */
    public static CommonwealJobUser instance = null;
    private CommonwealJobUserAdapter mAdapter;
    private UserInfoModel nowUser;
    /**
     * Backing list shared with mAdapter; only the handler changes it, and it then notifies the
     * adapter.
     */
    private List<Map<String, Object>> userList = new ArrayList<>();

    /**
     * 1-based start row of the current page: 1, then 11, 21 and so on as onLoad adds pageSize.
     */
    private Integer startIndex;//开始位置
    private Integer pageSize = 10;//每页记录数
    /**
     * Empty for a first-page request; after a successful first page it holds that page's first
     * JobUserID and is sent with later pages.
     */
    private String startId;
    private String JobID;//传进来的公益工作ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉了标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonweal_job_user);

        instance = this;

        initControls();
        //加载数据
        reLoadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initControls() {

        SharedPreferencesUtil cacheUtil = new SharedPreferencesUtil(instance);
        nowUser = cacheUtil.getLoginUser();

        Intent intent = getIntent();
        JobID = intent.getStringExtra("JobID");

        // The login user may not be cached, in which case an empty user ID is passed; the adapter
        // compares it with every row, so it must not be null.
        mAdapter = new CommonwealJobUserAdapter(instance, userList, nowUser != null ? nowUser.getUserID() : "", JobID);

        lvSignUpUser = (AutoListView) findViewById(R.id.lvSignUpUser);
        lvSignUpUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //判断是否快速点击
                if (CommonUtil.isNotFastClick()) {
                    //进入好友信息页面
                    TextView tvUserID = (TextView) view.findViewById(R.id.tvUserID);
                    TextView tvIMUserID = (TextView) view.findViewById(R.id.tvIMUserID);
                    TextView tvIMUserName = (TextView) view.findViewById(R.id.tvIMUserName);
                    // Rows without a tvUserID view are ignored; the user counts as logged in only
                    // with a cached user whose user ID is non-empty.
                    if (tvUserID != null) {
                        //首先判断用户是否已经登录
                        if (nowUser != null && nowUser.getUserID() != null && !nowUser.getUserID().equals("")) {
                            Intent intent = new Intent(instance, IMFriendInfo.class);
                            intent.putExtra("UserIDFriend", tvUserID.getText().toString());
                            intent.putExtra("IMUserIDFriend", tvIMUserID.getText().toString());
                            intent.putExtra("IMUserName", tvIMUserName.getText().toString());
                            startActivity(intent);
                        } else {
                            //否则，转到登录页面
                            Intent intent = new Intent(instance, UserLogin.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        lvSignUpUser.setOnRefreshListener(this);
        lvSignUpUser.setOnLoadListener(this);
        lvSignUpUser.setAdapter(mAdapter);

        //返回按钮点击事件
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    /* 加载已报名用户数据 */
    public void reLoadData() {
        // Same reset as onRefresh: startIndex goes back to 1 and startId is cleared before the
        // first page is requested.
        startIndex = 1;
        startId = "";
        loadData(0);
    }

    @Override
    public void onRefresh() {
        startIndex = 1;
        startId = "";
        loadData(0);
    }

    @Override
    public void onLoad() {
        // Advanced before the request, because loadData copies startIndex when it is called.
        startIndex += pageSize;
        // what 1 tells the handler to append rows; e.g. after the first page, startIndex goes from
        // 1 to 11.
        loadData(1);
    }

    /* 在后台线程中请求已报名用户数据 */
    private void loadData(final int what) {
        // The paging fields are copied when loadData is called, not read on the worker thread.
        final Integer pageSizeValue = pageSize;
        final Integer startIndexValue = startIndex;
        final String startIdValue = startId;
        // The blocking HTTP call runs off the UI thread; the handler, created along with the
        // activity, receives the reply.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("jobid", JobID);
                paramsMap.put("pagesize", pageSizeValue);
                paramsMap.put("startindex", startIndexValue);
                paramsMap.put("startid", startIdValue);

                String jsonStr = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_SIGNUP_USER_CONFIRM", paramsMap,
                        EnumUtil.AuthenticationType.普通认证);

                Message msg = Message.obtain();
                msg.obj = jsonStr;
                // what carries 0 for refresh or 1 for load more back to the handler.
                msg.what = what;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /* 加载ui、显示数据 */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String resultJson = (String) msg.obj;
            // An empty reply counts as a failure: no rows change and a toast is shown.
            if (!resultJson.equals("")) {
                List<Map<String, Object>> pageList = FastJsonUtil.getJsonToListMap(resultJson);

                // Refresh clears the old rows before the new page is added, while load more keeps
                // them; both end the list's busy state.
                switch (msg.what) {
                    case 0:// 刷新
                        lvSignUpUser.onRefreshComplete();
                        userList.clear();
                        break;
                    case 1:// 加载更多
                        lvSignUpUser.onLoadComplete();
                        break;
                }
                userList.addAll(pageList);
                // Tells the list how many rows the last page returned.
                lvSignUpUser.setResultSize(pageList.size());
                mAdapter.notifyDataSetChanged();// 通知UI 更新

                // startId is taken only from the first page reply, from the JobUserID of its first
                // row.
                if (msg.what == 0) {
                    if (pageList != null && pageList.size() > 0) {
                        startId = pageList.get(0).get("JobUserID").toString();
                    }
                }
            } else {
                if (msg.what == 0) {
                    lvSignUpUser.onRefreshComplete();
                } else {
                    lvSignUpUser.onLoadComplete();
                    // A failed load more undoes the advance made in onLoad, e.g. 21 back to 11, so
                    // the next attempt asks for the same page.
                    startIndex -= pageSize;
                }
                CommonUtil.showToast(instance, instance.getResources().getString(R.string.loaddataerror));
            }

            return false;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
