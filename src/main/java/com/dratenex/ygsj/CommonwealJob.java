/*
 * Shows a paged job list fetched from the server inside a pull-to-refresh list. The list's refresh
 * and load-more callbacks reset or advance the paging fields startIndex and startId. loadData
 * posts those fields on a worker thread, and the handler applies the JSON reply on the main
 * thread, either replacing or appending rows. Tapping a row opens the detail screen with that
 * row's job id, and the map button swaps this screen for the map screen.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dratenex.utils.CommonUtil;
import com.dratenex.utils.FastJsonUtil;
import com.dratenex.utils.HttpUtil;
import com.dratenex.ygsj.adapter.CommonwealJobAdapter;
import com.dratenex.ygsj.controls.AutoListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommonwealJob extends Activity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
	/**
	 * Set in onCreate and used by the listeners to finish or start screens; this class never
	 * clears it.
	 */
	public static CommonwealJob instance = null;
	
	// 控件
	private Button btnBack;
	private Button btnSearch;
	private Button btnCommonwealMap;
	
	private CommonwealJobAdapter mAdapter;
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private AutoListView lvCommonwealJob;
	
	/**
	 * Empty until the first page arrives; the handler then stores that page's first JobID here,
	 * and every later page request sends it back.
	 */
	private String startId;
	/**
	 * One-based row offset that moves in steps of 10: a refresh sets it to 1, and two load-mores
	 * take it to 11, then 21.
	 */
	private Integer startIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonweal_job);
		instance = this;
		
		initControls();
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initControls() {
		// 返回按钮
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				instance.finish();
			}
		});
		btnSearch = (Button)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});
		// 地图按钮
		btnCommonwealMap = (Button)findViewById(R.id.btnCommonwealMap);
		btnCommonwealMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(instance, CommonwealMap.class);
				startActivity(intent);
				// Finishing after the start makes the list and map screens replace each other
				// instead of stacking up.
				instance.finish();
			}
		});
		// 适配器
		mAdapter = new CommonwealJobAdapter(this, mList, 1);
		lvCommonwealJob = (AutoListView)findViewById(R.id.lvCommonwealJob);
		lvCommonwealJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is read from the tapped row's view; a row without that TextView opens
				// nothing.
				TextView tvJobID = (TextView)view.findViewById(R.id.tvJobID);
				if (tvJobID != null) {
					Intent intent = new Intent(instance, CommonwealJobDetail.class);
					intent.putExtra("JobID", tvJobID.getText());
					instance.startActivity(intent);
				}
			}
		});
		lvCommonwealJob.setOnRefreshListener(this);
		lvCommonwealJob.setOnLoadListener(this);
		lvCommonwealJob.setAdapter(mAdapter);
		
		initData();
	}

	private void initData() {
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
		// The index is advanced before the request is sent; if the reply is empty, the handler
		// takes the 10 back so the same page is asked for again next time.
		startIndex += 10;
		loadData(1);
	}
	
	/**
	 * Runs on the main thread. what is 0 for a refresh, which replaces the list, and 1 for a
	 * further page, which is appended. An empty reply shows the load error toast and ends the busy state.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			String jsonInfo = (String)msg.obj;
			// HttpUtil's empty string is treated as a failed request.
			if (!jsonInfo.equals("")) {
				List<Map<String, Object>> listTemp = FastJsonUtil.getJsonToListMap(jsonInfo);
				switch (msg.what) {
				case 0:
					lvCommonwealJob.onRefreshComplete();
					// Old rows are cleared only once a refresh reply has arrived, so they stay on
					// screen while it loads.
					mList.clear(); 
					break;
				case 1:
					lvCommonwealJob.onLoadComplete();
					break;
				}
				mList.addAll(listTemp);
				lvCommonwealJob.setResultSize(listTemp.size());
				mAdapter.notifyDataSetChanged();
								
				// Only a first page sets startId: if it starts with JobID 57, later pages send
				// startid=57.
				if (startIndex == 1) {
					if (listTemp != null && listTemp.size() > 0) {
						startId = listTemp.get(0).get("JobID").toString();
					}
				}
			} else {
				if (msg.what == 0) {
					lvCommonwealJob.onRefreshComplete();
				} else {
					lvCommonwealJob.onLoadComplete();
					startIndex -= 10;
				}
				CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
			}
			return false;
		}
	});
	
	/**
	 * 加载信息
	 */
	private void loadData(final int what) {
		// The worker reads startIndex and startId when it runs, so callers set both before
		// calling.
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("clienttype", "GET_COMMONWEAL_JOB_LIST"));
				params.add(new BasicNameValuePair("startindex", String.valueOf(startIndex)));
				params.add(new BasicNameValuePair("startid", startId));
				String jsonInfo = HttpUtil.getJSONArrayByPost(params);
				
				Message msg = handler.obtainMessage();
				// The caller's mode travels in what, so the handler knows whether to replace or
				// append.
				msg.what = what;
				msg.obj = jsonInfo;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        //  重写此方法   
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	// The back key is consumed here, so the superclass never sees it.
        	instance.finish();
            return true;  
        } else {  
            return super.onKeyDown(keyCode, event);  
        }  
    }
}
