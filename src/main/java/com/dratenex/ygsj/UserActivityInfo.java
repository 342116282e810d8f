/*
 * Shows the logged-in user's own activities as a paged list and opens ActivityDetail for a tapped
 * row. The login user is read once in initControls, and its ID is sent with every page request.
 * startIndex starts at 1 and grows by 10 per load-more. startId is taken from the first row of the
 * first page. loadData posts from a background thread, and handler applies the reply on the main
 * thread, replacing or extending mList.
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

import com.dratenex.model.UserInfo;
import com.dratenex.utils.CommonUtil;
import com.dratenex.utils.FastJsonUtil;
import com.dratenex.utils.HttpUtil;
import com.dratenex.utils.SharedPreferencesUtil;
import com.dratenex.ygsj.adapter.ActivityInfoAdapter;
import com.dratenex.ygsj.controls.AutoListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户自己的云公益
 *
 */
public class UserActivityInfo extends Activity implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {

	/**
	 * 当前Activity的实例
	 */
	public static UserActivityInfo instance = null;
	/**
	 * 当前登录的用户信息
	 */
	private UserInfo nowUser;
	/**
	 * ListView的适配器
	 */
	private ActivityInfoAdapter mAdapter;
	/**
	 * ListView的数据源
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	/**
	 * 列表加载的起始位置
	 */
	private Integer startIndex;
	/**
	 * 列表加载下拉刷新时记录第一条数据的ID
	 */
	private String startId;
	/**
	 * 返回按钮
	 */
	private Button btnBack;
	/**
	 * 自定义实现的ListView
	 */
	private AutoListView lvActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_activity_info);
		instance = this;
		initControls();
	}

	/**
	 * 初始化控件
	 */
	private void initControls() {
		SharedPreferencesUtil sputil = new SharedPreferencesUtil(instance);
		// nowUser must be read before initData runs, because the loading thread calls
		// nowUser.getUserID() for every request.
		nowUser = sputil.getLoginUser();	

		// 获取并设置返回按钮，可点击关闭当前Activity
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		// 初始化列表适配器
		mAdapter = new ActivityInfoAdapter(this, mList);
		// 获取并设置自定义的ListView
		lvActivity = (AutoListView) findViewById(R.id.lvActivity);
		lvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The activity ID is read from a TextView inside the tapped row; a row without
				// that view is ignored.
				TextView tvCommonwealActID = (TextView) view
						.findViewById(R.id.tvActivityID);
				if (tvCommonwealActID != null) {
					Intent intent = new Intent(UserActivityInfo.instance,
							ActivityDetail.class);
					// Passes the ID under the ActivityID key to ActivityDetail.
					intent.putExtra("ActivityID",
							tvCommonwealActID.getText());
					UserActivityInfo.instance.startActivity(intent);
				}
			}
		});
		// 设置AutoListView的下拉刷新和加载更多监听
		lvActivity.setOnRefreshListener(this);
		lvActivity.setOnLoadListener(this);
		// 设置AutoListView的适配器
		lvActivity.setAdapter(mAdapter);
		// 加载数据
		initData();
	}

	/**
	 * 初始化列表数据
	 */
	private void initData() {
		startIndex = 1;
		startId = "";
		// what 0 marks a refresh, so the handler clears mList before adding rows.
		loadData(0);
	}

	/**
	 * 实现AutoListView的下拉刷新回调函数
	 */
	@Override
	public void onRefresh() {
		startIndex = 1;
		startId = "";
		loadData(0);
	};

	/**
	 * 实现AutoListView的加载更多回调函数
	 */
	@Override
	public void onLoad() {
		// startIndex每次加10，加载下一页的数据
		startIndex = startIndex + 10;
		// Example: after the first page, startIndex goes from 1 to 11, and the next page is
		// requested with what 1.
		loadData(1);
	};

	/**
	 * 加载列表数据的方法
	 * 
	 * @param what 0为刷新，1为加载更多
	 */
	private void loadData(final int what) {
		Thread loadListThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 用于传递参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// 传递参数操作类型
				params.add(new BasicNameValuePair("clienttype",
						"GET_USER_ACTIVITY_LIST"));
				// 传递参数加载开始位置
				params.add(new BasicNameValuePair("startindex", String
						.valueOf(startIndex)));
				// 传递参数开始ID
				params.add(new BasicNameValuePair("startid", startId));
				// 传递参数当前登录用户的ID
				params.add(new BasicNameValuePair("userid", nowUser.getUserID()));
				// Runs off the main thread; an empty string is the only reply the handler treats
				// as failure.
				String jsonInfo = HttpUtil.getJSONArrayByPost(params);
				Message msg = handler.obtainMessage();
				// 标志是刷新还是加载
				msg.what = what;
				// what tells the handler whether this reply is a refresh (0) or a load-more (1).
				msg.obj = jsonInfo;
				// 发送消息
				handler.sendMessage(msg);
			}
		});
		loadListThread.start();
	}

	/**
	 * 接受加载列表数据完成后的消息
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String jsonInfo = (String) msg.obj;
			List<Map<String, Object>> listTemp = null;
			if (!jsonInfo.equals("")) {
				listTemp = (List<Map<String, Object>>) FastJsonUtil
						.getJsonToListMap(jsonInfo);

				switch (msg.what) {
				case 0:
					lvActivity.onRefreshComplete();
					// Only a refresh clears the list; a load-more appends after the existing rows.
					mList.clear();
					break;
				case 1:
					lvActivity.onLoadComplete();
					break;
				}

				mList.addAll(listTemp);
				// The list view receives the count of rows from this request alone.
				lvActivity.setResultSize(listTemp.size());
				mAdapter.notifyDataSetChanged();
				// 记住第一条数据的ID
				if (startIndex == 1 && listTemp != null && listTemp.size() > 0) {
					// startId is recorded from the first row's ActivityID only when the first page
					// loads, so later pages keep the same anchor.
					startId = listTemp.get(0).get("ActivityID").toString();
				}
			} else {
				if (msg.what == 0) {
					lvActivity.onRefreshComplete();
				} else {
					lvActivity.onLoadComplete();
					// Undoes the +10 from onLoad so a retry asks for the same page; for example,
					// 21 goes back to 11.
					startIndex = startIndex - 10;
				}
				CommonUtil.showToast(UserActivityInfo.instance, UserActivityInfo.this.getResources()
						.getString(R.string.loaddataerror));
			}
			return false;
		}
	});

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key finishes the activity directly and consumes the event.
			UserActivityInfo.instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
