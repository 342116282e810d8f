/*
 * Lets the logged-in volunteer pick one of their ongoing public-welfare jobs to check in to.
 * onCreate reads the login user and requests the list once through LoadFromServerThread. If the
 * server returns exactly one job, the Handler opens CommonwealJobCheck for it and finishes this
 * screen. Otherwise the list is bound to UserCommonwealJobForCheckAdapter, and tapping a row reads
 * that job's values from the row's TextViews and launches the same screen with the same extras.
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
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.UserCommonwealJobForCheckAdapter;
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

/**
 * 志愿者公益、宣传工作选择
 * 
 */
public class UserCommonwealJobForCheck extends BaseActivity {
	/**
	 * Set in onCreate and used as the Context by the listeners and by the Handler callback.
	 */
	public static UserCommonwealJobForCheck instance;
	
	/**
	 * Assigned at the end of initControls, which runs before loadCommonwealJob, so run() can read
	 * its user ID.
	 */
	private UserInfoModel nowUser;
	
	// 公益宣传工作列表
	private ListView lvCommonwealJob;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_commonweal_job_for_check);

		instance = this;
		
		
		// Must precede loadCommonwealJob because the thread needs nowUser and the Handler needs
		// lvCommonwealJob.
		initControls();
		
		loadCommonwealJob();// 加载公益工作列表
		
	}

	
	
	/**
	 * 初始化控件事件
	 */
	private void initControls() {
		lvCommonwealJob = (ListView) findViewById(R.id.lvCommonwealJob);
		lvCommonwealJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// isNotFastClick drops taps that come too soon after the previous one, so a double
				// tap does not open the check-in screen twice.
				if (CommonUtil.isNotFastClick()) {
					// The adapter puts the job's ID, name and check settings into TextViews of
					// each row, and they are read back here instead of from the data list.
					TextView tvJobID = (TextView) view.findViewById(R.id.tvJobID);
					TextView tvJobName = (TextView) view.findViewById(R.id.tvJobName);
					TextView tvCheckType = (TextView) view.findViewById(R.id.tvCheckType);
					TextView tvIsCheckRange = (TextView) view.findViewById(R.id.tvIsCheckRange);
					TextView tvCheckRange= (TextView) view.findViewById(R.id.tvCheckRange);
					
					
					int checkType = 0;
					try{
						// Text that is not an integer, such as an empty string, fails the parse
						// and leaves the value at 0; for example tvCheckType "2" gives 2, and ""
						// gives 0.
						checkType = Integer.parseInt(tvCheckType.getText().toString());
					}catch(Exception ex){
						
					}
					
					int IsCheckRange = 0;
					try{
						IsCheckRange = Integer.parseInt(tvIsCheckRange.getText().toString());
					}catch(Exception ex){
						
					}
					
					int CheckRange = 0;
					try{
						CheckRange = Integer.parseInt(tvCheckRange.getText().toString());
					}catch(Exception ex){
						
					}
					
					// Carries the same five extras as the single-job shortcut in handleMessage, so
					// CommonwealJobCheck gets the same inputs either way.
					Intent intent = new Intent(instance, CommonwealJobCheck.class);
					intent.putExtra("JobID", tvJobID.getText());
					intent.putExtra("JobName", tvJobName.getText());
					intent.putExtra("CheckType", checkType);
					intent.putExtra("IsCheckRange", IsCheckRange);
					intent.putExtra("CheckRange", CheckRange);
					
					startActivity(intent);
					// Finishes this screen, so Back from the check-in screen does not return to
					// this list.
					instance.finish();
				}
				
				
				
				
			}
		});
		
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
		
		SharedPreferencesUtil sp = new SharedPreferencesUtil(instance);
		nowUser = sp.getLoginUser();
		
		
		
	}
	/**
	 * 加载公益宣传工作列表
	 */
	public void loadCommonwealJob(){
		new Thread(new LoadFromServerThread()).start();
		CommonUtil.showLoadingDialog(instance, this.getResources().getString(R.string.wait_loading));
	}
	
	/**
	 * 
	 * 加载进行中的公益工作列表
	 */
	private class LoadFromServerThread implements Runnable {
		
		
		
		/**
		 * Created when LoadFromServerThread is constructed in loadCommonwealJob on the UI thread,
		 * so the Handler posts back to the main looper and may touch the ListView.
		 */
		private Handler handler = new Handler(new Handler.Callback() {

			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				
				String jsonResult = (String)msg.obj;
				
				// An empty reply from run() means the request failed, so a toast is shown and the
				// list stays unchanged.
				if(jsonResult.equals("") == false){
					List<Map<String, Object>> listMap = FastJsonUtil.getJsonToListMap(jsonResult);
					
					// With exactly one ongoing job there is nothing to choose, so this branch goes
					// straight to the check-in screen; zero jobs or two or more go to the adapter
					// instead.
					if(listMap != null && listMap.size() == 1){
						// 只有一项时直接跳转
						
						int checkType = 0;
						try{
							// Each missing or non-numeric field keeps 0; for example CheckRange
							// "500" gives 500, and a missing CheckRange gives 0.
							checkType = Integer.parseInt(listMap.get(0).get("CheckType").toString());
						}catch(Exception ex){
							
						}
						
						int IsCheckRange = 0;
						try{
							IsCheckRange = Integer.parseInt(listMap.get(0).get("IsCheckRange").toString());
						}catch(Exception ex){
							
						}
						
						int CheckRange = 0;
						try{
							CheckRange = Integer.parseInt(listMap.get(0).get("CheckRange").toString());
						}catch(Exception ex){
							
						}
						
						Intent intent = new Intent(instance, CommonwealJobCheck.class);
						intent.putExtra("JobID", listMap.get(0).get("JobID").toString());
						intent.putExtra("JobName", listMap.get(0).get("JobName").toString());
						intent.putExtra("CheckType", checkType);
						intent.putExtra("IsCheckRange", IsCheckRange);
						intent.putExtra("CheckRange", CheckRange);
						
						instance.startActivity(intent);
						// Finishing here means the user never sees the list when only one job
						// exists.
						instance.finish();
					}else{
						UserCommonwealJobForCheckAdapter adapter = new UserCommonwealJobForCheckAdapter(instance, listMap);
						lvCommonwealJob.setAdapter(adapter);
					}
					
				}else{
					CommonUtil.showToast(instance, UserCommonwealJobForCheck.this.getResources().getString(R.string.loaddataerror));
				}
				
				// Runs on every path, including after finish(), so the dialog opened in
				// loadCommonwealJob is always closed.
				CommonUtil.hideLoadingDialog();
				
				return false;
			}
			
		});

		@Override
		public void run() {
			Map<String, Object> mapData = new HashMap<String, Object>();
			// Only the user ID is sent, and the server decides which jobs count as ongoing.
			mapData.put("userid", nowUser.getUserID());
			
			String jsonResult = HttpUtil.getJSONArrayByPost("GET_USER_COMMONWEAL_JOB_LIST_ONGOING", mapData, EnumUtil.AuthenticationType.普通认证);
			
			// The reply, empty or not, is passed to the Handler on the main looper.
			Message msg = Message.obtain();
			msg.obj = jsonResult;
			handler.sendMessage(msg);
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
