/*
 * Shows a paged list of training classrooms fetched from the server and opens the detail screen
 * for a tapped row. initData, onRefresh and onLoad set the paging fields startIndex and startId
 * and then call loadData. loadData posts these fields from a background thread and sends the reply
 * string to handler. handler runs on the main thread and either replaces or extends mList, then
 * notifies the adapter. startIndex moves in steps of 10 and is stepped back when a load-more reply
 * is empty, so a retry asks for the same page.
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
import com.dratenex.ygsj.adapter.TrainClassroomAdapter;
import com.dratenex.ygsj.controls.AutoListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 培训课堂列表
 *
 */
public class TrainClassroom extends Activity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	/**
	 * 当前Activity实例
	 */
	public static TrainClassroom instance = null;
	/**
	 * 返回按钮
	 */
	private Button btnBack;
	/**
	 * 自定义的ListView
	 */
	private AutoListView lvTrainClassroom;
	/**
	 * ListView的数据源
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	/**
	 * ListView的适配器
	 */
	private TrainClassroomAdapter mAdapter;
	/**
	 * 列表加载的起始位置
	 */
	private Integer startIndex;
	/**
	 * 列表加载下拉刷新时记录的第一条数据ID
	 */
	private String startId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.train_classroom);
		// instance is set before initControls because the click listeners and the handler reach
		// the activity through this static field rather than through this.
		instance = this;
		initControls();
	}
	
	/**
	 * 初始化全部控件
	 */
	private void initControls(){
		//获取并设置返回按钮，可点击关闭当前Activity
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		//初始化ListView的适配器
		mAdapter = new TrainClassroomAdapter(this, mList);
		//获取并设置自定义的ListView
		lvTrainClassroom = (AutoListView) findViewById(R.id.lvTrainClassroom);
		lvTrainClassroom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The classroom ID is read back from a TextView inside the tapped row, not from
				// mList by position; a row without that view is ignored.
				TextView tvClassroomID = (TextView) view.findViewById(R.id.tvClassroomID);
				if (tvClassroomID != null) {
					Intent intent = new Intent(TrainClassroom.instance, TrainClassroomDetail.class);
					// Passes the ID under the ClassroomID key, which TrainClassroomDetail reads in
					// initView.
					intent.putExtra("ClassroomID", tvClassroomID.getText());
					TrainClassroom.instance.startActivity(intent);
				}
			}
		});
		//为自定义的ListView设置刷新和加载回调函数
		lvTrainClassroom.setOnRefreshListener(this);
		lvTrainClassroom.setOnLoadListener(this);
		//设置ListView的适配器
		lvTrainClassroom.setAdapter(mAdapter);
		//加载初始化数据
		initData();
	}
	
	/**
	 * 初始化列表数据
	 */
	private void initData(){
		//设置从第1条加载并执行加载方法
		startIndex = 1;
		startId = "";
		// what 0 marks this as a refresh, so the handler clears mList before adding the first
		// page.
		loadData(0);
	}
	
	@Override
	public void onRefresh() {
		//再次将加载数据位置设置为初始值，再次加载列表数据
		startIndex = 1;
		startId = "";
		// An empty startId is sent with the first page; the handler then records a new anchor from
		// the first row of the reply.
		loadData(0);
	};
	
	@Override
	public void onLoad() {
		//将加载数据位置加上10，加载新的数据
		startIndex = startIndex+10;
		loadData(1);
	};

	/**
	 * 加载列表数据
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
						"GET_TRAINCLASSROOM_LIST"));
				// 传递参数加载开始位置
				params.add(new BasicNameValuePair("startindex", String
						.valueOf(startIndex)));				
				// 传递参数开始的ID
				params.add(new BasicNameValuePair("startid", startId));		
				// Runs off the main thread; the handler treats an empty string as a failed
				// request.
				String jsonInfo = HttpUtil.getJSONArrayByPost(params);
				Message msg = handler.obtainMessage();
				// what tells the handler whether this reply is a refresh (0) or a load-more (1).
				msg.what = what;
				msg.obj = jsonInfo;
				handler.sendMessage(msg);
			}
		});
		loadListThread.start();
	}

	@SuppressWarnings("unchecked")
	private Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String jsonInfo = (String) msg.obj;
			List<Map<String, Object>> listTemp=null;
			if (!jsonInfo.equals("")) {
				listTemp = FastJsonUtil.getJsonToListMap(jsonInfo);							
				switch (msg.what) {
				case 0:
					lvTrainClassroom.onRefreshComplete();
					// Only a refresh clears the rows, so a load-more appends after the existing
					// ones.
					mList.clear();
					break;
				case 1:
					lvTrainClassroom.onLoadComplete();
					break;
				}
				mList.addAll(listTemp);
				// The list view receives the number of rows returned by this request alone.
				lvTrainClassroom.setResultSize(listTemp.size());
				mAdapter.notifyDataSetChanged();
				// startId is taken only from the first row of the first page, so later pages keep
				// sending the ID captured at the last refresh.
				if (startIndex==1 && listTemp!=null && listTemp.size()>0) {
					startId = listTemp.get(0).get("ClassroomID").toString();
				}
			}else {
				if (msg.what == 0) {
					lvTrainClassroom.onRefreshComplete();
				} else {
					lvTrainClassroom.onLoadComplete();
					// Undoes the +10 from onLoad so the next load-more requests the same page
					// again; for example, 21 goes back to 11.
					startIndex = startIndex-10;
				}
				CommonUtil.showToast(TrainClassroom.instance, getResources().getString(R.string.loaddataerror));
			}
			return false;
		}
	});	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity directly and returns true so the event goes no
		// further.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TrainClassroom.instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
