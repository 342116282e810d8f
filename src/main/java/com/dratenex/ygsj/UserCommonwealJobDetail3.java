/*
 * Shows one volunteer's participation record for a single public-welfare job. Job name, state,
 * title image and job times come straight from the launching Intent in initControls. Each onResume
 * then starts LoadFromServerThread, which posts the user, job and job-user IDs to the server off
 * the UI thread and hands the JSON reply to its Handler. The Handler fills in the join time,
 * subsidy and prize text and closes the loading dialog that onResume opened.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.ImageManager;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 志愿者参与公益工作详细3
 * 
 */
public class UserCommonwealJobDetail3 extends BaseActivity {
	/**
	 * Set in onCreate to the most recently created screen, and used as the Context by the click
	 * listeners, the loading dialog and the Handler callback.
	 */
	public static UserCommonwealJobDetail3 instance;
	
	/**
	 * Read from the saved login in initControls; run() needs its user ID, so initControls must run
	 * before the first onResume.
	 */
	private UserInfoModel nowUser;
	private String JobUserID;
	private String JobID;
	/**
	 * Filled in only by the Handler once the server reply arrives.
	 */
	private TextView tvJoinTime;
	private TextView tvSubsidyWorkMoney;
	private TextView tvPrizeName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds the content,
		// so these two calls must stay in this order.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_commonweal_job_detail_3);

		// Assigned before initControls because that method and its listeners use instance as their
		// Context.
		instance = this;
		
		initControls();

	}


	@Override
	protected void onResume() {
		// Runs on every resume, so the participation data is fetched again when the user returns,
		// for example from the job detail screen.
		new Thread(new LoadFromServerThread()).start();
		// The matching hideLoadingDialog call is in handleMessage and runs on both the success and
		// the error path.
		CommonUtil.showLoadingDialog(instance, this.getResources().getString(R.string.wait_loading));
		
		super.onResume();
	}
	
	
	/**
	 * 初始化控件事件
	 */
	private void initControls() {
		SharedPreferencesUtil sp = new SharedPreferencesUtil(instance);
		nowUser = sp.getLoginUser();
		
		Intent intent = getIntent();
		// JobUserID and JobID are kept in fields for the server request; the remaining extras are
		// only displayed once.
		JobUserID = intent.getStringExtra("JobUserID");
		JobID = intent.getStringExtra("JobID");
		String JobName = intent.getStringExtra("JobName");
		String TitleImage = intent.getStringExtra("TitleImage");
		String BeginTimeJob = intent.getStringExtra("BeginTimeJob");
		String EndTimeJob = intent.getStringExtra("EndTimeJob");
		
		String State = intent.getStringExtra("State");
		
		TextView tvJobName = (TextView) findViewById(R.id.tvJobName);
		TextView tvState = (TextView) findViewById(R.id.tvState);
		ImageView imgTitleImage = (ImageView) findViewById(R.id.imgTitleImage);
		
		View layoutJobInfo = findViewById(R.id.layoutJobInfo);
		// Opens the job's own detail screen and passes only JobID; NoDoubleClickListener keeps a
		// quick double tap from starting it twice.
		layoutJobInfo.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intentJobDetail = new Intent(instance, CommonwealJobDetail3.class);
				intentJobDetail.putExtra("JobID", JobID);
				instance.startActivity(intentJobDetail);
			}
		});
		
		TextView tvBeginTimeJob = (TextView) findViewById(R.id.tvBeginTimeJob);
		TextView tvEndTimeJob = (TextView) findViewById(R.id.tvEndTimeJob);
		
		tvJoinTime = (TextView) findViewById(R.id.tvJoinTime);
		tvSubsidyWorkMoney = (TextView) findViewById(R.id.tvSubsidyWorkMoney);
		tvPrizeName = (TextView) findViewById(R.id.tvPrizeName);
		
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
		tvJobName.setText(JobName);
		tvState.setText(State);
		
		// A null or empty image name falls back to the placeholder; otherwise the name is appended
		// to the fixed upload folder URL, with the placeholder used while loading.
		if(TitleImage != null && TitleImage.equals("") == false){
			ImageManager.displayImage(imgTitleImage, "http://img.charity-service.example/UploadFiles/Commonweal/" + TitleImage, R.mipmap.no_img);
		}else{
			imgTitleImage.setImageResource(R.mipmap.no_img);
		}
		
		tvBeginTimeJob.setText(BeginTimeJob);
		tvEndTimeJob.setText(EndTimeJob);
	}
	
	/**
	 * 
	 * 加载信息
	 */
	private class LoadFromServerThread implements Runnable {
		
		
		
		/**
		 * The field is initialised when LoadFromServerThread is constructed in onResume on the UI
		 * thread, so the Handler binds to the main looper and its callback may update views.
		 */
		private Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				
				String jsonResult = (String)msg.obj;
				
				// run() reports a failed request as an empty string, which shows the load-error
				// toast instead.
				if(jsonResult.equals("") == false){
					Map<String, Object> map = FastJsonUtil.getJsonToMap(jsonResult);
					
					String unjoin = "未参加";
					
					// A null or empty map means the user has no participation record, so all three
					// fields get their "not joined" defaults.
					if(map != null && map.size() > 0){
						
						String JoinTime = map.get("BeginTimeJob").toString();
						
						// An empty BeginTimeJob is shown as 未参加; otherwise the time string is
						// shown as received.
						tvJoinTime.setText(JoinTime.equals("")?unjoin:JoinTime);
						
						int IsSubsidyWork = 0;
						
						try{
							// A missing or non-numeric flag fails the parse, and IsSubsidyWork
							// keeps 0, which shows 无补贴.
							IsSubsidyWork = Integer.parseInt(map.get("IsSubsidyWork").toString());
						}catch(Exception ex){
							
						}
						
						
						// Only the value 1 counts as subsidised; for example IsSubsidyWork "1"
						// with SubsidyWork "20" shows "20 元".
						if(IsSubsidyWork == 1){
							tvSubsidyWorkMoney.setText(map.get("SubsidyWork").toString() + " 元");
						}else{
							tvSubsidyWorkMoney.setText("无补贴");
						}
						
						int IsPrize = 0;
						
						try{
							IsPrize = Integer.parseInt(map.get("IsPrize").toString());
						}catch(Exception ex){
							
						}
						

						if(IsPrize == 1){
							// An empty PrizeID shows the free-text PrizeRemarks; for example
							// PrizeID "" with PrizeRemarks "T-shirt" shows "T-shirt", while a
							// non-empty PrizeID shows PrizeName.
							if(map.get("PrizeID").toString().equals("")){
								tvPrizeName.setText(map.get("PrizeRemarks").toString());
							}else{
								tvPrizeName.setText(map.get("PrizeName").toString());
							}
							
						}else{
							tvPrizeName.setText("无奖品");
						}
						
						
						
					}else{
						// 未参加
						tvJoinTime.setText(unjoin);
						tvSubsidyWorkMoney.setText("无补贴");
						tvPrizeName.setText("无奖品");
					}
				}else{
					CommonUtil.showToast(instance, UserCommonwealJobDetail3.this.getResources().getString(R.string.loaddataerror));
				}
				
				CommonUtil.hideLoadingDialog();
				
				// Returning false lets the Handler's own handleMessage run as well.
				return false;
			}
			
		});

		@Override
		public void run() {
			Map<String, Object> mapData = new HashMap<String, Object>();
			// The server looks up the record by all three IDs together.
			mapData.put("userid", nowUser.getUserID());
			mapData.put("jobid", JobID);
			mapData.put("jobuserid", JobUserID);
			
			String jsonResult = HttpUtil.getJSONArrayByPost("GET_USER_COMMONWEAL_JOB_DETAIL3", mapData, EnumUtil.AuthenticationType.普通认证);
			
			// Message.obtain reuses a pooled message; sendMessage queues it on the main looper, so
			// the reply is handled on the UI thread.
			Message msg = Message.obtain();
			msg.obj = jsonResult;
			handler.sendMessage(msg);
		}
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back simply closes this screen and consumes the key event, so it does not reach the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
}
