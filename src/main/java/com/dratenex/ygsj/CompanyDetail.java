/*
 * Shows one company's profile screen: its title image, name, reply and follower counts, "new item"
 * badges, and a four-tab list of the company's jobs and activities. onCreate reads the company
 * from the launching Intent and starts LoadInitThread, which fetches the profile and the first job
 * list off the main thread. Each worker Runnable builds its Handler while still on the main
 * thread, so the result is bound, shown and the loading dialog hidden back on the UI thread. Tab
 * clicks set CommonwealType and start LoadJobThread or LoadActivityThread. The follow button runs
 * UpdateConcernThread, which toggles IsConcern and ConcernCount only when the server reports
 * success.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.adapter.ActivityAdapter;
import com.dratenex.ygsj.adapter.CommonwealJobAdapter;
import com.dratenex.ygsj.adapter.CommonwealJobAdapter3;
import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.controls.CircleImageView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.ImageManager;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity for one company, picked by the CompanyID extra; login-gated actions check nowUser and
 * send the user to UserLogin when it is missing.
 */
public class CompanyDetail extends BaseActivity{
	private RelativeLayout layoutNewJobCount, layoutNewActivityCount1, layoutNewActivityCount2, layoutNewActivityCount3;
	private TextView tvNewJobCount, tvNewActivityCount1, tvNewActivityCount2, tvNewActivityCount3, tvReplyCount, tvConcernCount;
	private ListView lvCommonweal;
	/**
	 * Job rows from the first load; written on the worker in LoadInitThread and read by its
	 * handler only after sendMessage, so the message hand-off orders the two.
	 */
	private List<Map<String,Object>> mList;
	private String CompanyID, CompanyName, CompanyIMUserName;
	/**
	 * Static handle to the live screen, set in onCreate and onResume and cleared in onDestroy; the
	 * listeners use it as their Context.
	 */
	public static CompanyDetail instance = null;
	private Map<String, Object> companyInfo;
	/**
	 * Selected tab, 1 to 4: 1 and 2 list jobs (businesstype 0 and 3), 3 and 4 list activities
	 * (activitytype 2 and 3); read by the workers, by their handlers and by the row-click
	 * listener.
	 */
	private int CommonwealType;
	private UserInfoModel nowUser;
	private TextView tvConcern, tvTab1, tvTab2, tvTab3, tvTab4;
	private View viewLineTab1, viewLineTab2, viewLineTab3, viewLineTab4;
	/**
	 * Boxed so they can be incremented and decremented in place; IsConcern is 1 while the user
	 * follows the company and any other value means not following.
	 */
	private Integer ConcernCount, IsConcern, ReplyCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.company_detail);
		instance = this;
		initControls();
		

		// The worker starts before the dialog is shown, but its handler runs on this same main
		// thread, which is still busy in onCreate, so the hide cannot run before the show.
		new Thread(new LoadInitThread()).start();
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
	}
	/**
	 * Wires every listener first and only then reads the Intent extras and login user, so all
	 * fields are set before any click can run; CommonwealType ends at 1 to match the job list that
	 * the first load fills.
	 */
	private void initControls(){
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();				
			}
		});
		
		// The title image and the company name both open CompanyContent for the same CompanyID.
		CircleImageView imgTitleImage = (CircleImageView)findViewById(R.id.imgTitleImage);
		imgTitleImage.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent i = new Intent(instance, CompanyContent.class);
				i.putExtra("CompanyID", CompanyID);
				instance.startActivity(i);
			}
		});
		TextView tvCompanyName = (TextView)findViewById(R.id.tvCompanyName);
		tvCompanyName.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent i = new Intent(instance, CompanyContent.class);
				i.putExtra("CompanyID", CompanyID);
				instance.startActivity(i);
			}
		});
		
		tvReplyCount = (TextView)findViewById(R.id.tvReplyCount);
		findViewById(R.id.layoutReplyCount).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent i = new Intent(instance, CompanyReply.class);
				i.putExtra("CompanyID", CompanyID);
				instance.startActivity(i);
			}
		});
		
		tvConcernCount = (TextView)findViewById(R.id.tvConcernCount);
		tvConcern = (TextView)findViewById(R.id.tvConcern);
		tvConcern.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Only checks that nowUser is non-null; UpdateConcernThread calls
				// nowUser.getUserID() without a guard, so this check has to come first.
				if (nowUser != null) {
					new Thread(new UpdateConcernThread()).start();
					CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
				}
				else {
					Intent i = new Intent(instance, UserLogin.class);
					startActivity(i);
				}
			}
		});

		findViewById(R.id.tvSendMsg).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Login here means a user with a non-empty ID; otherwise the login screen opens
				// and nothing else happens.
				if (nowUser == null || nowUser.getUserID() == null || nowUser.getUserID().equals("")) {
					Intent i = new Intent(instance, UserLogin.class);
					startActivity(i);
				}
				else {
					// Chat needs both a volunteer user (getIsVolunteer() == 1) and a non-empty
					// company IM name taken from the profile; a volunteer without that name gets a
					// toast, and a non-volunteer gets the volunteer-application dialog.
					if (nowUser.getIsVolunteer()==1) {
						if (CompanyIMUserName != null && !CompanyIMUserName.equals("")) {
							Intent iIMChat = new Intent(instance, IMChat.class);
							iIMChat.putExtra("ConvTitle",CompanyName);
							iIMChat.putExtra("TargetUserName", CompanyIMUserName);
							iIMChat.putExtra("TargetAppKey", nowUser.getIMCompanyAppKey());
							startActivity(iIMChat);
						}
						else
							CommonUtil.showToast(instance, getString(R.string.company_no_im_tip));
					}
					else{
						AlertDialogCustom dialog=new AlertDialogCustom(instance,
								instance.getResources().getString(R.string.prompt),
								instance.getResources().getString(R.string.apply_to_volunteer),
								instance.getResources().getString(R.string.apply_now),
								instance.getResources().getString(R.string.later_cancel),
								true,
								new AlertDialogCustom.OnDialogButtonClickListener(){
									@Override
									public void onDialogButtonClick(boolean isOK) {
										// Only the confirm button opens the application screen;
										// cancel just closes the dialog.
										if(isOK){
											Intent intent=new Intent(instance, UserVolunteerApply.class);
											startActivity(intent);
										}
									}
								});
						dialog.show();
					}
				}
			}
		});
		
		findViewById(R.id.layoutGiveGift).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if (nowUser == null || nowUser.getUserID() == null || nowUser.getUserID().equals("")) {
					Intent i = new Intent(instance, UserLogin.class);
					startActivity(i);
				}
				else {
					// ToType 1 with only ToCompanyID filled sends the gift to the company; the
					// user and job IDs are passed as empty strings.
					Intent iGift = new Intent(instance, GiftSender.class);
					iGift.putExtra("ToType", 1);
					iGift.putExtra("ToCompanyID", CompanyID);
					iGift.putExtra("ToUserID","");
					iGift.putExtra("ToJobID","");
					startActivity(iGift);
				}
			}
		});
		
		tvTab1 = (TextView)findViewById(R.id.tvTab1);
		tvTab2 = (TextView)findViewById(R.id.tvTab2);
		tvTab3 = (TextView)findViewById(R.id.tvTab3);
		tvTab4 = (TextView)findViewById(R.id.tvTab4);
		viewLineTab1 = findViewById(R.id.viewLineTab1);
		viewLineTab2 = findViewById(R.id.viewLineTab2);
		viewLineTab3 = findViewById(R.id.viewLineTab3);
		viewLineTab4 = findViewById(R.id.viewLineTab4);
		
		findViewById(R.id.layoutTab1).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Clicking the tab that is already selected does nothing, so the list is not
				// loaded twice.
				if (CommonwealType!=1) {
					CommonwealType = 1;
					new Thread(new LoadJobThread()).start();
					CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
					tvTab1.setTextColor(ContextCompat.getColor(instance,R.color.text_blue));
					tvTab2.setTextColor(ContextCompat.getColor(instance,R.color.text_666));
					tvTab3.setTextColor(ContextCompat.getColor(instance,R.color.text_666));
					tvTab4.setTextColor(ContextCompat.getColor(instance,R.color.text_666));
					viewLineTab1.setVisibility(View.VISIBLE);
					viewLineTab2.setVisibility(View.GONE);
					viewLineTab3.setVisibility(View.GONE);
					viewLineTab4.setVisibility(View.GONE);
					// Every tab hides the new-job badge, and each tab also hides the badge for its
					// own kind of list; badges are never shown again until bindCompanyInfo runs.
					layoutNewJobCount.setVisibility(View.GONE);
				}
			}
		});
		
		findViewById(R.id.layoutTab2).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if (CommonwealType!=2) {
					CommonwealType = 2;
					new Thread(new LoadJobThread()).start();
					CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
					tvTab1.setTextColor(ContextCompat.getColor(instance,R.color.text_666));
					tvTab2.setTextColor(ContextCompat.getColor(instance,R.color.text_blue));
					tvTab3.setTextColor(ContextCompat.getColor(instance,R.color.text_666));
					tvTab4.setTextColor(ContextCompat.getColor(instance,R.color.text_666));
					viewLineTab1.setVisibility(View.GONE);
					viewLineTab2.setVisibility(View.VISIBLE);
					viewLineTab3.setVisibility(View.GONE);
					viewLineTab4.setVisibility(View.GONE);
					layoutNewJobCount.setVisibility(View.GONE);
					// Tab 2 clears the first activity-count badge, tab 3 the second and tab 4 the
					// third.
					layoutNewActivityCount1.setVisibility(View.GONE);
				}
			}
		});
		
		findViewById(R.id.layoutTab3).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if (CommonwealType!=3) {
					CommonwealType = 3;
					new Thread(new LoadActivityThread()).start();
					CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
					tvTab1.setTextColor(ContextCompat.getColor(instance,R.color.text_666));
					tvTab2.setTextColor(ContextCompat.getColor(instance,R.color.text_666));
					tvTab3.setTextColor(ContextCompat.getColor(instance,R.color.text_blue));
					tvTab4.setTextColor(ContextCompat.getColor(instance,R.color.text_666));
					viewLineTab1.setVisibility(View.GONE);
					viewLineTab2.setVisibility(View.GONE);
					viewLineTab3.setVisibility(View.VISIBLE);
					viewLineTab4.setVisibility(View.GONE);
					layoutNewJobCount.setVisibility(View.GONE);
					layoutNewActivityCount2.setVisibility(View.GONE);
				}
			}
		});
		
		findViewById(R.id.layoutTab4).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if (CommonwealType!=4) {
					CommonwealType = 4;
					new Thread(new LoadActivityThread()).start();
					CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
					tvTab1.setTextColor(ContextCompat.getColor(instance,R.color.text_666));
					tvTab2.setTextColor(ContextCompat.getColor(instance,R.color.text_666));
					tvTab3.setTextColor(ContextCompat.getColor(instance,R.color.text_666));
					tvTab4.setTextColor(ContextCompat.getColor(instance,R.color.text_blue));
					viewLineTab1.setVisibility(View.GONE);
					viewLineTab2.setVisibility(View.GONE);
					viewLineTab3.setVisibility(View.GONE);
					viewLineTab4.setVisibility(View.VISIBLE);
					layoutNewJobCount.setVisibility(View.GONE);
					layoutNewActivityCount3.setVisibility(View.GONE);
				}
			}
		});
		
		layoutNewJobCount = (RelativeLayout)findViewById(R.id.layoutNewJobCount);
		layoutNewActivityCount1 = (RelativeLayout)findViewById(R.id.layoutNewActivityCount1);
		layoutNewActivityCount2 = (RelativeLayout)findViewById(R.id.layoutNewActivityCount2);
		layoutNewActivityCount3 = (RelativeLayout)findViewById(R.id.layoutNewActivityCount3);
		tvNewJobCount = (TextView)findViewById(R.id.tvNewJobCount);
		tvNewActivityCount1 = (TextView)findViewById(R.id.tvNewActivityCount1);
		tvNewActivityCount2 = (TextView)findViewById(R.id.tvNewActivityCount2);
		tvNewActivityCount3 = (TextView)findViewById(R.id.tvNewActivityCount3);
		
		lvCommonweal = (ListView)findViewById(R.id.lvCommonweal);
		lvCommonweal.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// isNotFastClick throttles repeated taps; each row layout must hold a tvJobID or
				// tvActivityID view, because the ID passed to the detail screen is read from that
				// view's text.
				if (CommonUtil.isNotFastClick()){
					if (CommonwealType==1){
						TextView tvJobID = (TextView) view.findViewById(R.id.tvJobID);
						Intent iJobDetail = new Intent(instance, CommonwealJobDetail.class);
						iJobDetail.putExtra("JobID", tvJobID.getText());
						CompanyDetail.instance.startActivity(iJobDetail);
					}
					else if (CommonwealType==2){
						TextView tvJobID = (TextView) view.findViewById(R.id.tvJobID);
						// Tab 2 rows come from CommonwealJobAdapter3 and open
						// CommonwealJobDetail3, not the tab 1 job detail screen.
						Intent iJobDetail = new Intent(instance, CommonwealJobDetail3.class);
						iJobDetail.putExtra("JobID", tvJobID.getText());
						CompanyDetail.instance.startActivity(iJobDetail);
					}
					else if (CommonwealType==3 || CommonwealType==4){
						TextView tvActivityID = (TextView) view.findViewById(R.id.tvActivityID);
						Intent iActivityDetail = new Intent(instance, ActivityDetail.class);
						iActivityDetail.putExtra("ActivityID", tvActivityID.getText());
						CompanyDetail.instance.startActivity(iActivityDetail);
					}
				}
			}
		});

		Intent iCompanyInfo = getIntent();
		CompanyID = iCompanyInfo.getStringExtra("CompanyID");
		CompanyName = iCompanyInfo.getStringExtra("CompanyName");
		String TitleImage = iCompanyInfo.getStringExtra("TitleImage");
		// A null or empty image name falls back to the no_img placeholder; otherwise the file name
		// is added to the company upload folder path and loaded with the same placeholder.
		if (TitleImage !=null && !TitleImage.equals("")){
			ImageManager.displayImage(imgTitleImage, "http://img.app-host.example/UploadFiles/Company/" + TitleImage, R.mipmap.no_img);					
		}
		else{
			imgTitleImage.setImageResource(R.mipmap.no_img);
		}
		tvCompanyName.setText(CompanyName);
		
		// The login user is read here and again in onResume, so coming back from UserLogin makes
		// later clicks see the new user.
		SharedPreferencesUtil sp=new SharedPreferencesUtil(instance);
		nowUser = sp.getLoginUser();

		ReplyCount = 0;
		IsConcern = 0;
		ConcernCount = 0;
		CommonwealType = 1;
	}
	
	/**
	 * Each count is parsed on its own; a missing key (NullPointerException on toString) or text
	 * that is not a number is swallowed and leaves the old value, 0 after initControls. For
	 * example, {"ReplyCount":"3","ConcernCount":"x"} shows 3 replies and 0 followers.
	 */
	private void bindCompanyInfo(){
		if (companyInfo!=null && companyInfo.size()>0) {
			try {
				ReplyCount = Integer.parseInt(companyInfo.get("ReplyCount").toString());
			} catch (Exception e) {
			}	
			try {
				IsConcern = Integer.parseInt(companyInfo.get("IsConcern").toString());
			} catch (Exception e) {
			}	
			try {
				ConcernCount = Integer.parseInt(companyInfo.get("ConcernCount").toString());
			} catch (Exception e) {
			}	
			
			// The button text names the action a tap will take, so a followed company shows the
			// cancel label.
			if (IsConcern==1){
				tvConcern.setText(getResources().getString(R.string.cancel_concern));
			}
			else{
				tvConcern.setText(getResources().getString(R.string.click_concern));
			}
			
			tvReplyCount.setText(String.valueOf(ReplyCount));
			tvConcernCount.setText(String.valueOf(ConcernCount));
			
			int NewJobCount = 0;
			try {
				NewJobCount = Integer.parseInt(companyInfo.get("NewJobCount").toString());
			} catch (Exception e) {
			}
			int NewActivityCount1 = 0;
			try {
				NewActivityCount1 = Integer.parseInt(companyInfo.get("NewActivityCount1").toString());
			} catch (Exception e) {
			}
			int NewActivityCount2 = 0;
			try {
				NewActivityCount2 = Integer.parseInt(companyInfo.get("NewActivityCount2").toString());
			} catch (Exception e) {
			}
			int NewActivityCount3 = 0;
			try {
				NewActivityCount3 = Integer.parseInt(companyInfo.get("NewActivityCount3").toString());
			} catch (Exception e) {
			}
			
			// A badge is only ever made visible here, and only for a count above 0; a count of 0
			// leaves it as it was.
			if (NewJobCount>0) {
				layoutNewJobCount.setVisibility(View.VISIBLE);
				tvNewJobCount.setText(String.valueOf(NewJobCount));
			}
			if (NewActivityCount1>0) {
				layoutNewActivityCount1.setVisibility(View.VISIBLE);
				tvNewActivityCount1.setText(String.valueOf(NewActivityCount1));
			}
			if (NewActivityCount2>0) {
				layoutNewActivityCount2.setVisibility(View.VISIBLE);
				tvNewActivityCount2.setText(String.valueOf(NewActivityCount2));
			}
			if (NewActivityCount3>0) {
				layoutNewActivityCount3.setVisibility(View.VISIBLE);
				tvNewActivityCount3.setText(String.valueOf(NewActivityCount3));
			}
			Object IMUserName = companyInfo.get("IMUserName");
			// A missing IMUserName leaves CompanyIMUserName null, which makes the send-message
			// button show the no-IM toast.
			CompanyIMUserName = IMUserName != null ? IMUserName.toString() : null;
		}
	}

	@Override
	protected void onResume() {
		instance = this;
		SharedPreferencesUtil sp=new SharedPreferencesUtil(instance);
		nowUser = sp.getLoginUser();

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Only clears the static field if it still points to this screen, so destroying an older
		// instance does not wipe a newer one that set itself in onCreate or onResume.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Finishes whichever screen instance currently points to; onResume keeps that set to
			// the one in front.
			instance.finish();
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private class LoadInitThread implements Runnable {
		/**
		 * Created when the Runnable is built on the main thread, so handleMessage runs on the UI
		 * thread and may touch views.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String result = (String)msg.obj;
				// An empty profile reply only shows the load-error toast; the job adapter is still
				// set from mList and the dialog is still hidden.
				if (!result.equals("")){
					companyInfo = FastJsonUtil.getJsonToMap(result);
					bindCompanyInfo();
				}
				else{
					CommonUtil.showToast(CompanyDetail.this, getResources().getString(R.string.loaddataerror));
				}
				
				// Adapter mode 1 matches tab 1, which is the tab selected after initControls.
				CommonwealJobAdapter adapter = new CommonwealJobAdapter(CompanyDetail.this,mList,1);
				lvCommonweal.setAdapter(adapter);
				
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});

		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("companyid", CompanyID);
			if (nowUser != null)
				params.put("userid", nowUser.getUserID());
			else
				params.put("userid", "");
			// The profile, the job list and the update-message call run one after another on this
			// worker; only the profile text goes back in the message.
			String result = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_COMPANY_INFO", params, EnumUtil.AuthenticationType.普通认证);

			Map<String, Object> params2 = new HashMap<String, Object>();
			params2.put("companyid", CompanyID);
			if (nowUser != null)
				params2.put("userid", nowUser.getUserID());
			else
				params2.put("userid", "");
			// businesstype 0 is the same value LoadJobThread sends for tab 1, so the first list
			// matches the selected tab.
			params2.put("businesstype", 0);
			String jobsResult = HttpUtil.getJSONArrayByPost("GET_COMPANY_COMMONWEAL_JOB", params2, EnumUtil.AuthenticationType.普通认证);
				
			mList = FastJsonUtil.getJsonToListMap(jobsResult);
			
			if (nowUser != null){
				// Sent only for a logged-in user, with the same parameters as the job query; its
				// reply is ignored.
				HttpUtil.getJSONArrayByPost("GET_COMPANY_COMMONWEAL_JOB_UPDATE_MSG", params2, EnumUtil.AuthenticationType.普通认证);
			}
			
			Message msg = Message.obtain();
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
	
	private class LoadJobThread implements Runnable {
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String result = (String)msg.obj;
				if (!result.equals("")){
					List<Map<String,Object>> mListJobs = FastJsonUtil.getJsonToListMap(result);
					// The adapter is chosen from CommonwealType at the time the reply arrives, so
					// if the user has moved to tab 3 or 4 meanwhile, no adapter is set here and
					// only the dialog is hidden.
					if (CommonwealType==1){
						CommonwealJobAdapter adapter = new CommonwealJobAdapter(CompanyDetail.this,mListJobs,1);
						lvCommonweal.setAdapter(adapter);
					}
					else if (CommonwealType==2){
						CommonwealJobAdapter3 adapter = new CommonwealJobAdapter3(CompanyDetail.this,mListJobs);
						lvCommonweal.setAdapter(adapter);
					}
				}
				else{
					CommonUtil.showToast(CompanyDetail.this, getResources().getString(R.string.loaddataerror));
				}

				CommonUtil.hideLoadingDialog();
				return false;
			}
		});

		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("companyid", CompanyID);
			if (nowUser != null)
				params.put("userid", nowUser.getUserID());
			else
				params.put("userid", "");
			// Types 1 and 2 map to businesstype 0 and 3; any other type sends no businesstype.
			if (CommonwealType==1)
				params.put("businesstype", 0);
			else if (CommonwealType==2)
				params.put("businesstype", 3);

			String result = HttpUtil.getJSONArrayByPost("GET_COMPANY_COMMONWEAL_JOB", params, EnumUtil.AuthenticationType.普通认证);
			
			// Only logged-in users send the update-message call, with the same parameters; its
			// reply is discarded.
			if (nowUser!=null)
				HttpUtil.getJSONArrayByPost("GET_COMPANY_COMMONWEAL_JOB_UPDATE_MSG", params, EnumUtil.AuthenticationType.普通认证);
				
			
			Message msg = Message.obtain();
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
	
	private class LoadActivityThread implements Runnable {
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String result = (String)msg.obj;
				if (!result.equals("")){
					List<Map<String,Object>> mListActivities = FastJsonUtil.getJsonToListMap(result);
					// Both activity tabs use ActivityAdapter, so only the request parameter tells
					// them apart.
					ActivityAdapter adapter = new ActivityAdapter(CompanyDetail.this, mListActivities);
					lvCommonweal.setAdapter(adapter);
				}
				else{
					CommonUtil.showToast(CompanyDetail.this, getResources().getString(R.string.loaddataerror));
				}

				CommonUtil.hideLoadingDialog();
				return false;
			}
		});

		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("companyid", CompanyID);
			if (nowUser != null)
				params.put("userid", nowUser.getUserID());
			else
				params.put("userid", "");
			// Types 3 and 4 map to activitytype 2 and 3; any other type sends no activitytype.
			if (CommonwealType==3)
				params.put("activitytype", 2);
			else if (CommonwealType==4)
				params.put("activitytype", 3);

			String result = HttpUtil.getJSONArrayByPost("GET_COMPANY_ACTIVITY", params, EnumUtil.AuthenticationType.普通认证);
				
			Message msg = Message.obtain();
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
	
	private class UpdateConcernThread implements Runnable {
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String msgContent = (String)msg.obj;

				// arg1 == -1 is taken as success and flips the follow state locally without
				// reloading: with IsConcern 0 and ConcernCount 5, success gives IsConcern 1, count
				// 6 and the cancel label.
				if (msg.arg1 == -1) {
					if (IsConcern==1){
						tvConcern.setText(getResources().getString(R.string.click_concern));
						IsConcern = 0;
						ConcernCount--;
					}
					else{
						tvConcern.setText(getResources().getString(R.string.cancel_concern));
						IsConcern = 1;
						ConcernCount++;
					}
					tvConcernCount.setText(String.valueOf(ConcernCount));
				}
				else{
					// A null or empty server message is replaced by the generic load-error text,
					// so the prompt dialog is never blank.
					if (msgContent == null || msgContent.equals("")) {
						msgContent = getResources().getString(R.string.loaddataerror);
					}
					CommonUtil.showPromptDialog(CompanyDetail.this, getResources().getString(R.string.prompt), 
						msgContent);
				}

				CommonUtil.hideLoadingDialog();
				return false;
			}
		});

		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("companyid", CompanyID);
			params.put("userid", nowUser.getUserID());
			// Asks for the opposite of the current state: 0 to stop following when IsConcern is 1,
			// otherwise 1 to follow.
			if (IsConcern==1)
				params.put("isconcern", 0);
			else
				params.put("isconcern", 1);

			// An obtained Message starts with arg1 0 and obj null, so an empty reply or a JSON
			// body that parses to null reaches the handler's failure branch and shows the
			// load-error text.
			Message msg = Message.obtain();	
			String result = HttpUtil.getJSONArrayByPost("COMMONWEAL_COMPANY_UPDATE_CONCERN", params, EnumUtil.AuthenticationType.普通认证);
			if (!result.equals("")) {
				ErrorMessageModel errorMessageModel = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
	
				if (errorMessageModel != null) {
					// ErrorType goes in arg1, which the handler checks for -1, and ErrorInfo goes
					// in obj as the text to show on failure.
					msg.obj = errorMessageModel.getErrorInfo();
					msg.arg1 = errorMessageModel.getErrorType();
				}
			}

			handler.sendMessage(msg);
		}
	}	
}
