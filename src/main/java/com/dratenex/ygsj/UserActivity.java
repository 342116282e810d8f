/*
 * Shows a paged list of activities the logged-in user takes part in, with the kind of list chosen
 * by the "TYPE" intent extra. Each refresh or load-more request runs a background thread that
 * posts the server's JSON text to a main-thread Handler, tagged 0 for refresh or 1 for append. The
 * handler clears or extends mList, notifies the adapter and ends the list view's refresh or load
 * state. startIndex and startId are shared by the request thread and the handler and hold the
 * paging position between requests.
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

import com.dratenex.ygsj.adapter.UserActivityAdapter;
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
 * 用户参与的活动
 * 
 */
public class UserActivity extends BaseActivity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener {
	
	/**
	 * Set in onCreate and used as the Context by the click listeners and the handler below.
	 */
	public static UserActivity instance;
	private AutoListView lvActivity;
	private UserActivityAdapter mAdapter;		// 适配器
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

	/**
	 * Sent to the server as datatype and also picks the page title; only "1" and "2" set a title
	 * here.
	 */
	private String dataType;		// 查询的条件
	private UserInfoModel nowUser;	// 当前用户
	/**
	 * One-based offset of the first row requested, stepped by 10 per page: 1, 11, 21 and so on.
	 */
	private Integer startIndex;		// 页索引
	/**
	 * ActivityID of the first row on the first page, sent with every later page request; empty
	 * until the first page arrives.
	 */
	private String startId;			// 开始记录Id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_activity);
		instance = this;
		initControls();
	}

	// 初始化控件
	private void initControls(){
		// 取出保存的本地值
		nowUser = (new SharedPreferencesUtil(instance)).getLoginUser();	
		dataType = getIntent().getStringExtra("TYPE");
		
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View paramView) {
				instance.finish();
			}
		});
		
		TextView tvPageTitle = (TextView)findViewById(R.id.tvPageTitle);
		if (dataType.equals("1")){
			tvPageTitle.setText(getResources().getString(R.string.my_activity1));
		} else if (dataType.equals("2")){
			tvPageTitle.setText(getResources().getString(R.string.my_activity2));
		}
		
		mAdapter = new UserActivityAdapter(this, mList);
		
		lvActivity = (AutoListView)findViewById(R.id.lvActivity);
		lvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtil.isNotFastClick()){
					// The activity ID is read from a TextView inside the row layout, and rows
					// without that view are ignored.
					TextView tvActivityID = (TextView)view.findViewById(R.id.tvActivityID);					
					if (tvActivityID == null) return;  
					
					Intent activity = new Intent(instance, ActivityDetail.class);
					activity.putExtra("ActivityID", tvActivityID.getText());
					instance.startActivity(activity);
				}
			}
		});
		
		lvActivity.setOnRefreshListener(this);
		lvActivity.setOnLoadListener(this);		
		lvActivity.setAdapter(mAdapter);
		
		// 加载数据
		initData();
	}
	
	/**
	 * Resets paging to the first page and loads with what 0, so the handler replaces the list
	 * rather than appending.
	 */
	private void initData(){
		startIndex = 1;
		startId = "";
		loadData(0);
	}
	
	// 刷新数据
	@Override
	public void onRefresh() {
		startIndex = 1;
		startId = "";
		loadData(0);
	}

	// 加载数据
	@Override
	public void onLoad() {		
		// Moves to the next page of 10 before loading; the handler subtracts 10 again if the
		// request fails, so 11 goes to 21 and back to 11.
		startIndex += 10;
		loadData(1);
	}

	// 从服务器加载数据
	private void loadData(final int what){
		// The HTTP call runs off the main thread, and the list views are updated from the handler
		// once the result string is posted back.
		new Thread(new Runnable(){
			@Override
			public void run() {
				Map<String,Object> params = new HashMap<String,Object>();
				params.put("userid", nowUser.getUserID());
				params.put("datatype", dataType);				
				params.put("startindex", startIndex);
				params.put("startid", startId);
	            
				// An empty result string is treated by the handler as a failed load.
				String result = HttpUtil.getJSONArrayByPost("GET_USER_ACTIVITY_LIST", params, EnumUtil.AuthenticationType.普通认证);          
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Built in a field initializer, so it delivers messages to the looper of the thread that
	 * constructs the activity, the main thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			String result = (String)msg.obj;
			if (!result.equals("")){
				List<Map<String,Object>> list = FastJsonUtil.getJsonToListMap(result);      
			
				//刷新或者加数据
				switch (msg.what) {
				case 0:
					lvActivity.onRefreshComplete();
					
					// A refresh replaces the rows, so the old ones are dropped before the new page
					// is added.
					mList.clear();
					break;
				case 1:
					lvActivity.onLoadComplete();
					break;
				default:
					break;
				}
				mList.addAll(list);
				
				// Passes the number of rows in this page to the list view.
				lvActivity.setResultSize(list.size());
				
				//更新界面				
				mAdapter.notifyDataSetChanged();	
				
				// 记录下开始记录的Id
				if (startIndex == 1){
					if (list != null && list.size() > 0){
						startId = list.get(0).get("ActivityID").toString();
					}			
				}			
				
			} else {
				if (msg.what == 0) {
					lvActivity.onRefreshComplete();
				} else if (msg.what == 1) {
					lvActivity.onLoadComplete();
					// Undoes the +10 from onLoad so the next load-more asks for the same page
					// again.
					startIndex -= 10;
				}
				CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
			}
			return false;
		}
	});	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen the same way as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
