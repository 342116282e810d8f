/*
 * Lists the logged-in user's training classrooms in a paged AutoListView and opens
 * TrainClassroomDetail for a tapped row. Refresh resets paging and loads with what 0. Load-more
 * moves startIndex on by 10 and loads with what 1. Each load runs on a new thread that sends the
 * raw reply to handler, which replaces or appends rows, updates the adapter and records startId.
 * startIndex and startId are set on the main thread and read by the loader threads.
 */
package com.dratenex.ygsj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.dratenex.model.UserInfo;
import com.dratenex.utils.CommonUtil;
import com.dratenex.utils.FastJsonUtil;
import com.dratenex.utils.HttpUtil;
import com.dratenex.utils.SharedPreferencesUtil;
import com.dratenex.ygsj.adapter.TrainClassroomAdapter;
import com.dratenex.ygsj.controls.AutoListView;
import com.dratenex.ygsj.controls.AutoListView.OnLoadListener;
import com.dratenex.ygsj.controls.AutoListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class UserTrainClassroom extends Activity implements OnRefreshListener, OnLoadListener
{

	public static UserTrainClassroom instance = null;

	private AutoListView lvTrainClassroom;
	private TrainClassroomAdapter mAdapter;
	// Handed to the adapter at construction and only changed in place (clear, addAll), each time
	// followed by notifyDataSetChanged.
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

	// 数据加载索引
	private Integer startIndex;
	// startIndex starts at 1 and steps by 10 (1, 11, 21…). startId is empty for a first-page
	// request, then holds the first row's ClassroomID; both are sent with every request.
	private String startId;

	private Button btnBack;

	private UserInfo nowUser;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_train_classroom);

		instance = this;
		initControls();
	}

	private void initControls()
	{
		SharedPreferencesUtil sputil = new SharedPreferencesUtil(instance);
		// Read once; loadData calls getUserID on it for every request, so a logged-in user is
		// needed.
		nowUser = sputil.getLoginUser();

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UserTrainClassroom.instance.finish();
			}
		});

		// 加载教室列表
		mAdapter = new TrainClassroomAdapter(UserTrainClassroom.this, mList);

		lvTrainClassroom = (AutoListView) findViewById(R.id.lvTrainClassroom);
		lvTrainClassroom.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 获取选中项
				TextView tvClassroomID = (TextView) view.findViewById(R.id.tvClassroomID);

				// The ID is read from the tapped row's view, not from mList; rows without this
				// TextView are ignored.
				if (tvClassroomID != null)
				{
					// 跳转到教室详情
					Intent intent = new Intent(UserTrainClassroom.instance, TrainClassroomDetail.class);
					// getText returns a CharSequence, so the putExtra(String, CharSequence)
					// overload is used.
					intent.putExtra("ClassroomID", tvClassroomID.getText());
					UserTrainClassroom.instance.startActivity(intent);
				}
			}
		});
		lvTrainClassroom.setOnRefreshListener(this);
		lvTrainClassroom.setOnLoadListener(this);
		lvTrainClassroom.setAdapter(mAdapter);

		// 加载数据
		initData();
	}

	private void initData()
	{
		// The first load is the same as a refresh: page 1 with an empty startId.
		startIndex = 1;
		startId = "";
		loadData(0);
	}

	@Override
	public void onRefresh()
	{
		startIndex = 1;
		startId = "";
		loadData(0);
	}

	@Override
	public void onLoad()
	{
		// 原来是设置加载数据，我们是手动加载，需要改变索引，进行手动翻页，所以在onLoad中改变startIndex值即可。
		startIndex += 10;
		// what 1 tells the handler to append rather than replace.
		loadData(1);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback()
	{
		@SuppressWarnings("deprecation")
		public boolean handleMessage(Message msg)
		{
			List<Map<String, Object>> listTemp = null;

			String jsonInfo = (String) msg.obj;
			// An empty reply is a failure. Otherwise what 0 clears mList before appending and what
			// 1 appends to the rows already there.
			if (!jsonInfo.equals(""))
			{
				listTemp = FastJsonUtil.getJsonToListMap(jsonInfo);
				// 使用Handler来通知ListView加载完毕
				switch (msg.what)
				{
					case (0):// 刷新
					{
						lvTrainClassroom.onRefreshComplete();

						// 清空原有数据
						mList.clear();

						break;
					}
					case (1):// 加载更多
					{
						lvTrainClassroom.onLoadComplete();

						break;
					}
				}

				// 将加载结果放到ListView中
				mList.addAll(listTemp);

				// Tells the list how many rows the last page returned, for example 10 for a full
				// page or 3 for a short one.
				lvTrainClassroom.setResultSize(listTemp.size());

				mAdapter.notifyDataSetChanged();

				// 设置StartID
				if (startIndex == 1)
				{
					// 加载刷新后，设置成第一行数据的课程Key
					if (listTemp != null && listTemp.size() > 0)
					{
						// Only the first page sets startId, and only when it has rows; load-more
						// pages keep the value from the last refresh.
						startId = listTemp.get(0).get("ClassroomID").toString();
					}
				}
			}
			else
			{
				// When load-more fails, startIndex goes back, so that from 21 it returns to 11 and
				// the next onLoad asks for 21 again.
				if (msg.what == 0)
				{
					lvTrainClassroom.onRefreshComplete();
				}
				else
				{
					lvTrainClassroom.onLoadComplete();
					// 加载失败，恢复索引以便重新加载该页
					startIndex -= 10;
				}
				CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
			}
			return false;
		}
	});

	// what is copied into msg.what. startIndex and startId are read when the thread runs, not when
	// loadData is called.
	private void loadData(int what)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				String jsonInfo = "";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("clienttype", "GET_USER_TRAINCLASSROOM_LIST"));
				params.add(new BasicNameValuePair("startindex", String.valueOf(startIndex)));
				params.add(new BasicNameValuePair("startid", startId));
				params.add(new BasicNameValuePair("userid", nowUser.getUserID()));

				jsonInfo = HttpUtil.getJSONArrayByPost(params);

				// 通过handler更新UI
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.obj = jsonInfo;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/*
	 * 返回键按下
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// 返回键
			case KeyEvent.KEYCODE_BACK:
			{
				// Back finishes the list and consumes the event.
				instance.finish();

				return true;
			}

			default:
			{
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
