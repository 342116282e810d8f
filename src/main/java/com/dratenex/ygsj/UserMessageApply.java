/*
 * Shows the signed-in user's apply messages as a paged list with pull-to-refresh and load-more.
 * Every load runs the same background request using the startIndex and startId paging fields. It
 * posts the raw reply to the handler with what set to 0 for a refresh or 1 for more. The handler
 * parses the reply, updates mList and the adapter, and ends the list's spinner. The list reloads
 * from the first page on every resume. Tapping a row copies the values held in its TextViews into
 * extras for UserMessageApplyDetail.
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

import com.dratenex.ygsj.adapter.UserMessageApplyAdapter;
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

public class UserMessageApply extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
	public static UserMessageApply instance;
	private AutoListView lvMessage;
	/**
	 * The adapter shares this list; it is changed only in the handler on the UI thread.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private UserMessageApplyAdapter mAdapter;

	private UserInfoModel nowUser;
	/**
	 * Position of the first row to request. It starts at 1 and moves in steps of 10, one page per
	 * load.
	 */
	private Integer startIndex;
	/**
	 * Sent as the startid parameter; it is empty for the first page, then holds the first row's
	 * ApplyID for later pages.
	 */
	private String startId;
	
    /**
     * 初始化页面
     */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_message_apply);
        instance = this;
        
        initControls();
	}
	
	@Override
	protected void onResume() {
		// Reloading on each resume refreshes the list after the user comes back from the detail
		// screen.
		reLoadData();
		super.onResume();
	}
	
	/**
	 * 初始化控件
	 */
	private void initControls(){
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
		
		mAdapter = new UserMessageApplyAdapter(instance, mList);
		lvMessage = (AutoListView)findViewById(R.id.lvMessage);
		lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(CommonUtil.isNotFastClick()){
					TextView tvApplyID = (TextView)view.findViewById(R.id.tvApplyID);
					TextView tvDataType = (TextView)view.findViewById(R.id.tvDataType);
					TextView tvTargetID = (TextView)view.findViewById(R.id.tvTargetID);
					TextView tvUserID = (TextView)view.findViewById(R.id.tvUserID);
					TextView tvApplyState = (TextView)view.findViewById(R.id.tvApplyState);
					TextView tvTargetName = (TextView)view.findViewById(R.id.tvTargetName);
					TextView tvApplyInfo = (TextView)view.findViewById(R.id.tvApplyInfo);
					TextView tvTimeApply = (TextView)view.findViewById(R.id.tvTimeApply);
					TextView tvIsReason = (TextView)view.findViewById(R.id.tvIsReason);
					
					// Rows whose view has no tvApplyID are skipped; the other fields are read from
					// the same row layout.
					if(tvApplyID!=null){
						Intent intent = new Intent(UserMessageApply.instance,UserMessageApplyDetail.class);
						intent.putExtra("ApplyID", tvApplyID.getText());
						intent.putExtra("DataType", tvDataType.getText());
						intent.putExtra("TargetID", tvTargetID.getText());
						intent.putExtra("UserID", tvUserID.getText());
						intent.putExtra("ApplyState", tvApplyState.getText());
						intent.putExtra("TargetName", tvTargetName.getText());
						intent.putExtra("ApplyInfo", tvApplyInfo.getText());
						intent.putExtra("TimeApply", tvTimeApply.getText());
						intent.putExtra("IsReason", tvIsReason.getText());
						startActivity(intent);
					}
				}
			}
			
		});

		lvMessage.setOnRefreshListener(this);
		lvMessage.setOnLoadListener(this);
        lvMessage.setAdapter(mAdapter);
	
		SharedPreferencesUtil sputil = new SharedPreferencesUtil(instance);
		// The user is read once here; loadData calls getUserID on it, so a logged-in user is
		// expected.
		nowUser = sputil.getLoginUser();
	}
	
	/**
     * 初始化加载数据
     */
    public void reLoadData(){
		// Resets paging to the first page with no anchor ID, the same as a pull-to-refresh.
		startIndex = 1;
    	startId = "";
    	loadData(0);
    }

	/**
     * 下拉刷新数据
     */
    @Override
    public void onRefresh(){
		startIndex = 1;
    	startId = "";
    	loadData(0);
    }

	/**
     * 上拉加载数据
     */
    @Override
    public void onLoad(){
		// Moves to the next page: 1 becomes 11, then 21. The handler undoes this step if the
		// request fails.
		startIndex = startIndex + 10;
    	loadData(1);
    }

	/**
     * 调用接口取数据
     * @param what=0：下拉刷新；what=1：上拉加载
     */
	private void loadData(final int what){

		// The thread reads startIndex and startId when it runs, so it uses the values set just
		// before.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userid", nowUser.getUserID());
				params.put("startindex", startIndex);
				params.put("startid", startId);

				String returnJson = HttpUtil.getJSONArrayByPost("GET_USER_APPLY_MESSAGE_LIST", params, EnumUtil.AuthenticationType.普通认证);

				Message message = handler.obtainMessage();
				// The mode travels in what, so the handler knows whether to clear the list or
				// append to it.
				message.what = what;
				message.obj = returnJson;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 返回Json消息处理
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String result = (String) msg.obj;

			// On a failed load-more the step is undone, e.g. 21 back to 11, so the next onLoad
			// asks for 21 again. The matching spinner is stopped in either case.
			if(result.equals("")){
				CommonUtil.showToast(instance, instance.getResources().getString(R.string.loaddataerror));
				if(msg.what==1){
					startIndex = startIndex - 10;
					lvMessage.onLoadComplete();
				} else {
					lvMessage.onRefreshComplete();
				}
			} else {
				List<Map<String,Object>> list = FastJsonUtil.getJsonToListMap(result);

				switch(msg.what){
					case 0://下拉刷新
						lvMessage.onRefreshComplete();//下拉刷新完成
						// A refresh replaces the contents, so the old rows are dropped before the
						// new page is added.
						mList.clear();
						break;

					case 1://上拉加载
						lvMessage.onLoadComplete();//加载完成
						break;
				}
				mList.addAll(list);

				// Passes this page's row count to the list view, which receives it after every
				// successful load.
				lvMessage.setResultSize(list.size());
				mAdapter.notifyDataSetChanged();

				// The anchor is taken only from the first page, so later pages keep the same
				// startId until the next refresh.
				if(startIndex==1 && list!=null && list.size()>0 ){
					startId = list.get(0).get("ApplyID").toString();
				}
			}
			return false;
		}
	});

	/**
	 * 返回键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key simply closes the screen, with no result set.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
