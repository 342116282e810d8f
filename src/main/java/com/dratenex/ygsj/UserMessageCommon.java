/*
 * Shows the logged-in user's message list in a pull-to-refresh, load-more list and fetches each
 * page on a background thread. Resume, refresh and load-more all go through loadData. loadData
 * posts the server's JSON string to the handler, tagged 0 for a fresh first page or 1 for an
 * appended page. The handler runs on the main thread and updates mList, which the adapter shares.
 * It rolls startIndex back when a load-more gets an empty response.
 */
package com.dratenex.ygsj;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.dratenex.ygsj.adapter.UserMessageCommonAdapter;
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

public class UserMessageCommon extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	public static UserMessageCommon instance;
	private UserInfoModel nowUser;
	private AutoListView lvMessage;
	private UserMessageCommonAdapter mAdapter;
	/**
	 * 1-based offset of the first row requested; each load-more adds 10, so successive pages start
	 * at 1, 11, 21 and so on.
	 */
	private Integer startIndex;
	private String startId;// 显示列表中id,用以更新的时候使用

	private List<Map<String, Object>> mList = new ArrayList<>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// An empty string is treated as a failed request; any other result is parsed as a list
			// of row maps.
			String result = (String) msg.obj;
			if (!result.equals("")) {
				List<Map<String, Object>> messageList = FastJsonUtil.getJsonToListMap(result);
				int what = msg.what;
				switch (what) {
				case 0:
					lvMessage.onRefreshComplete();
					// Tag 0 replaces the whole list, so old rows are cleared before the new page
					// is added; tag 1 keeps them and appends.
					mList.clear();
					break;
				case 1:
					lvMessage.onLoadComplete();
					break;
				}
				mList.addAll(messageList);

				lvMessage.setResultSize(messageList.size());
				mAdapter.notifyDataSetChanged();

				// Only a first-page response records startId, taken from the first row's
				// MessageID, so later load-more requests keep sending the ID captured at refresh
				// time.
				if (startIndex == 1 && messageList != null && messageList.size() > 0)// 列表有数据的情况下,获取最新的一个数据ID(最第一条ID)
				{
					startId = messageList.get(0).get("MessageID").toString();
				}
			} else {
				if (msg.what == 0) {
					lvMessage.onRefreshComplete();
				} else {
					lvMessage.onLoadComplete();
					// Undo the +10 from onLoad so the next load-more asks for the same page again;
					// for example 11 goes back to 1 after a failed second page.
					startIndex -= 10;
				}
				CommonUtil.showToast(instance, instance.getResources().getString(R.string.loaddataerror));
			}
			return false;
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_message_common);
		instance = this;
		initControls();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so returning to this screen always restarts from the first page
		// and replaces the list.
		reLoadData();
		super.onResume();
	}

	private void initControls() {
		mAdapter = new UserMessageCommonAdapter(instance, mList);
		lvMessage = (AutoListView) findViewById(R.id.lvMessage);
		lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommonUtil.isNotFastClick();
			}
		});
		lvMessage.setOnRefreshListener(this);
		lvMessage.setOnLoadListener(this);
		lvMessage.setAdapter(mAdapter);

		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});

		SharedPreferencesUtil sputil = new SharedPreferencesUtil(instance);
		nowUser = sputil.getLoginUser();
	}

	public void reLoadData() {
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
		// Advanced before loading so the thread sends the new offset; the handler subtracts it
		// again if the response is empty.
		startIndex += 10;
		loadData(1);
	}

	private void loadData(final int what)
	{
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> parameter = new HashMap<String, Object>();
				parameter.put("userid", nowUser.getUserID());

				parameter.put("startindex", startIndex);
				parameter.put("startid", startId);
				String result = HttpUtil.getJSONArrayByPost("GET_USER_COMMON_MESSAGE_LIST", parameter,
						EnumUtil.AuthenticationType.普通认证);

				// The handler delivers the result on the main thread, where the list view and
				// mList are touched.
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!(keyCode == KeyEvent.KEYCODE_BACK)) {
			return super.onKeyDown(keyCode, event);
		} else {
			instance.finish();
			return true;
		}
	}
}
