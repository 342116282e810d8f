/*
 * Helper used by other screens to submit a volunteer's finished public-welfare job, holding the
 * caller's Context, the job ID and the login user. submitJob asks for confirmation and, if the
 * user confirms, starts SubmitJobThread and shows a loading dialog. The thread posts the
 * submission and packs the reply's error type and error info into a Message for its Handler. The
 * Handler then shows either a success dialog, with prize details when the reply reports a prize
 * ready to claim, or a prompt with the error text.
 */
package com.dratenex.ygsj;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.controls.AlertDialogSuccess;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 志愿者参与公益工作详细操作
 * 
 */
public class UserCommonwealJobOperation {
	
	private UserInfoModel nowUser;
	private String JobID;
	/**
	 * Used for dialogs, resources and starting activities, so it should be an Activity context.
	 */
	private Context mContext;
	
	
	/**
	 * The login user is read once here; a submission made later still uses that user.
	 */
	public UserCommonwealJobOperation(Context mContext, String JobID) {
		this.mContext = mContext;
		this.JobID = JobID;
		
		SharedPreferencesUtil sp = new SharedPreferencesUtil(mContext);
		nowUser = sp.getLoginUser();
		
	}
	
	
	/**
	 * 提交工作
	 */
	public void submitJob() {
		
		AlertDialogCustom dialog = new AlertDialogCustom(mContext, mContext.getResources().getString(R.string.prompt), mContext.getResources().getString(R.string.submit_job_tip),
				mContext.getResources().getString(R.string.sure),
				mContext.getResources().getString(R.string.cancel), true, new AlertDialogCustom.OnDialogButtonClickListener() {
					@Override
					public void onDialogButtonClick(boolean isConfirm) {
						// Cancelling does nothing; only a confirm starts the request and the
						// loading dialog.
						if (isConfirm) {
							// The Handler inside SubmitJobThread binds to the looper of the thread
							// that constructs it, which is the thread running this dialog
							// callback.
							new Thread(new SubmitJobThread()).start();
							CommonUtil.showLoadingDialog(mContext, mContext.getResources().getString(R.string.wait_submit));
						}
					}
				});
		dialog.show();
		
	}

	/**
	 * 
	 * 提交工作
	 */
	private class SubmitJobThread implements Runnable {
		
		private Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				
				// Closed first, so it is gone before either the success dialog or the error prompt
				// appears.
				CommonUtil.hideLoadingDialog();
				
				String jsonResult = (String)msg.obj;
				
				
				// An error type of -1 is treated as success; any other value, including the 0 left
				// by a failed request, shows jsonResult as the error message.
				if(msg.arg2 == -1){
					String msgContent = "您已经成功提交该工作";
					String imgURL = "";
					String linkContent = "";
					
					// 验证是否中奖
					if(jsonResult.equals("") == false){
						Map<String, Object> map = FastJsonUtil.getJsonToMap(jsonResult);
						
						if(map != null){
							int GetPrizeStep = 0;
							try{
								GetPrizeStep = Integer.parseInt(map.get("GetPrizeStep").toString());
							}catch(Exception ex){
								
							}
							
							
							// Only step 4 means the prize can be claimed, for example GetPrizeStep
							// "4" with PrizeName "Mug" gives "恭喜您获得奖品：Mug"; any other or
							// unparsable step keeps the plain success text with no image or link.
							if(GetPrizeStep == 4){
								// 可以领取奖品
								msgContent = "恭喜您获得奖品："+map.get("PrizeName").toString();
								imgURL = "http://img.charity-service.example/UploadFiles/Goods/" + map.get("PrizeImageName").toString();
								linkContent = "前往\"我的奖品\"查看";
								
								
								
							}
						}
					}
					
					
					AlertDialogSuccess dialog = new AlertDialogSuccess(mContext, "提交成功", msgContent, imgURL, linkContent, false, new AlertDialogSuccess.OnDialogButtonClickListener() {
						@Override
						public void onDialogButtonClick(int index) {
							// 刷新公益工作列表
							UserCommonwealJob.instance.loadCommonwealJob();
							
							// Index 1 is taken as the link button and opens the user's prize list.
							if(index == 1){
								Intent intent = new Intent(mContext, UserPrize.class);
								mContext.startActivity(intent);
							}
							
						}
					});
					dialog.show();
				}else{
					// jsonResult is either the server's error info or the load-error text set in
					// run().
					CommonUtil.showPromptDialog(mContext, mContext.getResources().getString(R.string.prompt), jsonResult);
				}
				
				
				
				return false;
			}
			
			
		});

		@Override
		public void run() {
			Map<String, Object> mapData = new HashMap<String, Object>();
			mapData.put("userid", nowUser.getUserID());
			mapData.put("jobid", JobID);
			
			String jsonResult = HttpUtil.getJSONArrayByPost("USER_COMMONWEAL_JOB_SUBMIT", mapData, EnumUtil.AuthenticationType.普通认证);
			
			Message msg = Message.obtain();
			// With an empty reply obj keeps the load-error text and arg2 stays 0.
			msg.obj = mContext.getResources().getString(R.string.loaddataerror);
			if(!jsonResult.equals("")){
				ErrorMessageModel errorBean = FastJsonUtil.getJsonBean(jsonResult, ErrorMessageModel.class);
				
				if(errorBean != null){
					msg.obj = errorBean.getErrorInfo();
					// arg2 carries the status and obj the payload, and handleMessage branches on
					// arg2 alone.
					msg.arg2 = errorBean.getErrorType();
				}
			}
			handler.sendMessage(msg);
		}
	}
	
	
}
