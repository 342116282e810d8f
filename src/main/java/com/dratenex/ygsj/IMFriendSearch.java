/*
 * Searches users by typed words and opens the profile of a chosen result. The search button starts
 * SearchThread, which posts the words and hands the raw reply to the activity's handler. The
 * handler parses the reply into a list and sets a new IMFriendSearchAdapter on the list view.
 * Tapping a row reads its IDs back from the row's text views and opens UserInfoDetail for the
 * signed-in user or IMFriendInfo for anyone else.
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
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.IMFriendSearchAdapter;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMFriendSearch extends BaseActivity {

	public static IMFriendSearch instance = null;

	private EditText etSearchWords;
	private ListView lvUser;

	private String searchWords;
	private UserInfoModel nowUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_friend_search);

		instance = this;
		etSearchWords = (EditText) findViewById(R.id.etSearchWords);
		nowUser = new SharedPreferencesUtil(instance).getLoginUser();

		findViewById(R.id.btnSearch).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The input is trimmed, so whitespace-only input counts as empty and only gives a
				// toast.
				searchWords = etSearchWords.getText().toString().trim();
				if (!searchWords.equals("")) {
					new Thread(new SearchThread()).start();
					CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_searching));
				} else {
					CommonUtil.showToast(instance, getResources().getString(R.string.input_search_words));
				}
			}
		});

		lvUser = (ListView) findViewById(R.id.lvUser);
		lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 设置项点击监听

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int PositionView, long id) {
				// List taps go through CommonUtil.isNotFastClick, because the row listener is not
				// a NoDoubleClickListener like the buttons.
				if (CommonUtil.isNotFastClick()) {					
					// The IDs come from the tapped row's views, so these view IDs must exist in
					// the adapter's row layout.
					TextView tvUserID = (TextView) view.findViewById(R.id.tvUserID);
					TextView tvIMUserID = (TextView) view.findViewById(R.id.tvIMUserID);
					TextView tvIMUserName = (TextView) view.findViewById(R.id.tvIMUserName);

					String userID = tvUserID.getText().toString();
					
					// Tapping your own entry opens your own detail screen rather than the friend
					// profile.
					if(userID.equals(nowUser.getUserID())){
						Intent intent = new Intent(instance, UserInfoDetail.class);
						startActivity(intent);
					}else {
						Intent intent = new Intent(instance, IMFriendInfo.class);
						intent.putExtra("UserIDFriend", userID);
						intent.putExtra("IMUserIDFriend", tvIMUserID.getText());
						intent.putExtra("IMUserName", tvIMUserName.getText());
						startActivity(intent);
					}				
				}
			}
		});

		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
	}
	
	private class SearchThread implements Runnable {

		@Override
		public void run() {
			Map<String, Object> parms = new HashMap<String, Object>();
			parms.put("searchwords", searchWords);			
			String result = HttpUtil.getJSONArrayByPost("IM_FRIEND_SEARCH", parms, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = result;

			handler.sendMessage(msg);
		}
	}

	/**
	 * This field initializer runs on the main thread when the activity is constructed, so replies
	 * from SearchThread are handled on the main thread. Each non-empty reply replaces the adapter;
	 * an empty reply keeps the old results and shows a toast.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String result = (String) msg.obj;

			if (!result.equals("")) {
				List<Map<String, Object>> listMap = FastJsonUtil.getJsonToListMap(result);

				IMFriendSearchAdapter adapter = new IMFriendSearchAdapter(instance, listMap);
				lvUser.setAdapter(adapter);
			} else {
				CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));

			}
			CommonUtil.hideLoadingDialog();

			return false;
		}
	});
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
 
		// The back key is consumed after finishing, so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish(); 
			return true; // 拦截事件传递
		}
		return super.onKeyDown(keyCode, event);
	}
}
