/*
 * Lets the user search commonweal jobs by keyword and keeps a local history of up to five past
 * keywords. The search button and a tap on a history row both set searchWords, show a loading
 * dialog and start a SearchThread. That thread posts the region, the keyword and business type 0
 * to the server, then hands the JSON reply to its Handler on the UI thread, which fills the result
 * list or shows the empty or error state. The keyword history is kept by the DAO and redrawn by
 * loadSearchWordsHis, which CommonwealJobSearchOperation also calls through the static instance.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.CommonwealJobAdapter;
import com.dratenex.ygsj.adapter.SearchWordsAdapter;
import com.dratenex.ygsj.dao.CommonwealJobSearchDao;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.idao.ICommonwealJobSearchDao;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：公益工作搜索
 */
public class CommonwealJobSearch extends BaseActivity {

    private EditText etSearchWords;//关键词
    private LinearLayout layoutSearchWords;//搜索关键词布局
    private ListView lvSearchWords;//搜索关键词列表
    private TextView tvSearchWordsHis;//清空搜索关键词
    private TextView tvSearchWordsHisNo;//无搜索关键词
    private LinearLayout layoutSearchResult;//搜索结果布局
    private ListView lvCommonwealJob;//工作数据列表
    private TextView tvSearchResultNo;//无搜索结果

    /**
     * Set to 1001 in initControls and replaced by the cached city ID when that parses as an
     * integer; SearchThread reads it when it builds the request.
     */
    private Integer currentRegionId;//当前地区

    private ICommonwealJobSearchDao wordsDao;
    /**
     * Keyword of the current search; written on the UI thread before each SearchThread starts and
     * read by that thread when it builds the request.
     */
    private String searchWords;
    /**
     * Holds the most recently created search screen until it is destroyed. CommonwealJobSearchOperation reaches the
     * history list through it after a delete.
     */
    public static CommonwealJobSearch instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉了标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonweal_job_search);

        // Set before initControls, because initControls and its listeners use instance as the
        // Context.
        instance = this;

        initControls();
    }

    @Override
    protected void onDestroy() {
        // Clears the field only when it still points to this screen, so a newer search screen
        // created meanwhile keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void initControls() {

        // Used only at the end of initControls, to read the cached city ID.
        SharedPreferencesUtil sharePre = new SharedPreferencesUtil(instance);

        wordsDao = new CommonwealJobSearchDao(instance);

        etSearchWords = (EditText) findViewById(R.id.etSearchWords);
        //搜索按钮点击事件
        findViewById(R.id.btnSearch).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The keyword is trimmed, so input of only spaces counts as empty and leads to the
                // toast below.
                searchWords = etSearchWords.getText().toString().trim();
                if (!searchWords.equals("")) {
                    CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.wait_searching));
                    // The request runs on a worker thread while the history update below runs on
                    // the UI thread.
                    new Thread(new SearchThread()).start();

                    // A keyword already in the history is not added again. Otherwise, when 5 or
                    // more entries are stored, the one with the smallest ID is deleted before the
                    // new keyword is added; e.g. with five stored, one is removed and one added,
                    // so the count stays at 5.
                    if (wordsDao.getModelByName(searchWords) == null) {
                        if (wordsDao.getAllCount() >= 5) {
                            int myWordsId = wordsDao.getMinWordsID();//删除ID最小(时间最早)的查询关键词
                            wordsDao.deleteOne(myWordsId);
                        }
                        Object[] args = {searchWords};
                        wordsDao.addOne(args);
                    }

                    // Switches from the history panel to the results panel; the history list is
                    // not redrawn here, so the new keyword appears only after loadSearchWordsHis
                    // runs again.
                    layoutSearchWords.setVisibility(View.GONE);
                    layoutSearchResult.setVisibility(View.VISIBLE);
                } else {
                    CommonUtil.showToast(instance, instance.getResources().getString(R.string.input_search_words));
                }
            }
        });

        layoutSearchWords = (LinearLayout) findViewById(R.id.layoutSearchWords);
        layoutSearchResult = (LinearLayout) findViewById(R.id.layoutSearchResult);

        tvSearchResultNo = (TextView) findViewById(R.id.tvSearchResultNo);

        lvCommonwealJob = (ListView) findViewById(R.id.lvCommonwealJob);
        lvCommonwealJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //判断是否快速点击
                if (CommonUtil.isNotFastClick()) {
                    //进入详情页
                    TextView tvJobId = (TextView) view.findViewById(R.id.tvJobID);
                    if (tvJobId != null) {
                        Intent intent = new Intent(instance, CommonwealJobDetail.class);
                        // Passes the text of the row's job ID view, as a CharSequence, as the
                        // JobID extra for the detail screen.
                        intent.putExtra("JobID", tvJobId.getText());
                        startActivity(intent);
                    }
                }
            }
        });

        lvSearchWords = (ListView) findViewById(R.id.lvSearchWords);
        lvSearchWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //判断是否快速点击
                if (CommonUtil.isNotFastClick()) {
                    //进入搜索
                    TextView tvWordsName = (TextView) view.findViewById(R.id.tvWordsName);
                    if (tvWordsName != null) {
                        // Re-runs a past keyword without touching the history table, and copies it
                        // into the search box so the box matches the shown results.
                        searchWords = tvWordsName.getText().toString().trim();
                        CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.wait_searching));
                        new Thread(new SearchThread()).start();
                        etSearchWords.setText(searchWords);
                        layoutSearchWords.setVisibility(View.GONE);
                        layoutSearchResult.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        tvSearchWordsHisNo = (TextView) findViewById(R.id.tvSearchWordsHisNo);

        tvSearchWordsHis = (TextView) findViewById(R.id.tvSearchWordsHis);
        tvSearchWordsHis.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Deletes every stored keyword and switches the panel to the empty-history state
                // directly, instead of reloading from the DAO.
                wordsDao.deleteAll();
                tvSearchWordsHisNo.setVisibility(View.VISIBLE);
                lvSearchWords.setVisibility(View.GONE);
                tvSearchWordsHis.setVisibility(View.GONE);
            }
        });
        //返回按钮点击事件
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        // Fallback region used when the cached city ID is null or not a number; any parse
        // exception is ignored and 1001 stays.
        currentRegionId = 1001;
        try {
            currentRegionId = Integer.parseInt(sharePre.getCityID());
        } catch (Exception ex) {
        }

        // Fills the history panel once at startup.
        loadSearchWordsHis();
    }

    //加载搜索过的关键词
    public void loadSearchWordsHis() {
        // A new adapter is built on each call; the list and the clear button show when the DAO
        // returns at least one keyword, and a null or empty result shows the no-history text.
        List<Map<String, Object>> dataList = wordsDao.getAllMapList();
        if (dataList != null && dataList.size() > 0) {
            SearchWordsAdapter mAdapter = new SearchWordsAdapter(instance, dataList);
            lvSearchWords.setAdapter(mAdapter);

            tvSearchWordsHisNo.setVisibility(View.GONE);
            lvSearchWords.setVisibility(View.VISIBLE);
            tvSearchWordsHis.setVisibility(View.VISIBLE);
        } else {
            tvSearchWordsHisNo.setVisibility(View.VISIBLE);
            lvSearchWords.setVisibility(View.GONE);
            tvSearchWordsHis.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key finishes the screen and consumes the event; other keys get the default
        // handling.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            instance.finish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode,event);
        }
    }

    /**
     * One instance per search: run() performs the request on the worker thread, and the reply is
     * delivered through this instance's handler.
     */
    private class SearchThread implements Runnable {

        @Override
        public void run() {
            //请求接口名称
            String url = "GET_COMMONWEAL_JOB_SEARCH";
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("businesstype", 0);
            // Sends the region and keyword held in the activity fields; businesstype is always 0
            // here.
            paramsMap.put("regionid", currentRegionId);
            paramsMap.put("searchwords", searchWords);
            //请求接口
            String jsonStr = HttpUtil.getJSONArrayByPost(url, paramsMap,
                    EnumUtil.AuthenticationType.普通认证);
            // Only the raw JSON string crosses threads; the views are built in the handler because
            // they must be touched on the UI thread.
            Message msg = Message.obtain();
            msg.obj = jsonStr;
            handler.sendMessage(msg);
        }

        //请求结果处理
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String resultJson = (String) msg.obj;

                // An empty reply string counts as a failed request and only shows the error toast;
                // a non-empty reply that parses to no rows shows the no-result text.
                if (!resultJson.equals("")) {
                    List<Map<String, Object>> dataList = FastJsonUtil.getJsonToListMap(resultJson);
                    if (dataList != null && dataList.size() > 0) {
                        // Each search replaces the list with a new adapter instead of appending
                        // rows.
                        CommonwealJobAdapter myAdapter = new CommonwealJobAdapter(CommonwealJobSearch.this, dataList, 1);
                        lvCommonwealJob.setAdapter(myAdapter);

                        lvCommonwealJob.setVisibility(View.VISIBLE);
                        tvSearchResultNo.setVisibility(View.GONE);
                    } else {
                        lvCommonwealJob.setVisibility(View.GONE);
                        tvSearchResultNo.setVisibility(View.VISIBLE);
                    }
                } else {
                    CommonUtil.showToast(CommonwealJobSearch.this, CommonwealJobSearch.this.getResources().getString(R.string.loaddataerror));
                }

                // The loading dialog is hidden on every path, including the error path; returning
                // false lets Handler's own handleMessage run as well.
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });
    }
}
