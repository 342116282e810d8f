/*
 * Sends the same agree requests as the detail screen, without opening any screen, using whatever
 * Context it is given. The constructor keeps the type and the two IDs and reads the logged-in
 * user. agreeOperation then starts the matching runnable and shows the loading dialog. When the
 * reply arrives, the handler hides the dialog and asks UserMessageApply.instance to reload its
 * data, whatever the reply contained.
 */
package com.dratenex.ygsj;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class UserMessageApplyOperation
{
	private Context mContext;
	private int DataType;
	private String TargetID,UserID;
	private UserInfoModel nowUser;
	
	public UserMessageApplyOperation(Context context,int dataType,String targetID,String userID)
	{
		this.mContext=context;
		this.DataType=dataType;
		this.TargetID=targetID;
		this.UserID=userID;
		
		SharedPreferencesUtil spUtil=new SharedPreferencesUtil(context);
		// Read once here because AgreeJoinGroupThread sends this user's ID as manageuserid.
		nowUser=spUtil.getLoginUser();
	}
	
	//执行同意
	public void agreeOperation()
	{
		// A DataType of 1 starts the friend request and 3 the group request. Any other value
		// starts nothing, yet the dialog is still shown.
		if(DataType==1)
		{
			Thread thread = new Thread(new AgreeAddFriendThread());
			thread.start();
		}
		else if (DataType == 3)
		{
			Thread thread = new Thread(new AgreeJoinGroupThread());
			thread.start();
		}
		
		CommonUtil.showLoadingDialog(this.mContext,this.mContext.getResources().getString(R.string.wait_submit));
	}
	
	/*
	 * 同意加入圈子线程
	 */
	private class AgreeJoinGroupThread implements Runnable
	{
		/**
		 * The Handler binds to the Looper of the thread that builds this runnable, so
		 * agreeOperation has to be called from a thread with a Looper. From the UI thread, the
		 * callback runs there.
		 */
		private Handler handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				CommonUtil.hideLoadingDialog();
				
				// The list is reloaded on success and failure alike, so it shows the server's
				// current state instead of the reply text.
				UserMessageApply.instance.reLoadData();
				return false;
			}
		});

		public void run()
		{
			Map<String, Object> params=new HashMap<String,Object>();
			params.put("groupid", TargetID);
			params.put("userid", UserID);
			params.put("manageuserid", nowUser.getUserID());
			
			Message msg=Message.obtain();
			String result=HttpUtil.getJSONArrayByPost("AGREE_GROUP_USER_APPLY", params, EnumUtil.AuthenticationType.普通认证);
			
			if(!result.equals(""))
			{
				ErrorMessageModel errorMessageModel=FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
				if(errorMessageModel!=null)
				{
					msg.obj=errorMessageModel.getErrorInfo();
					msg.arg1=errorMessageModel.getErrorType();
				}
			}
			
			handler.sendMessage(msg);
		}
	}
	
	/*
	 * 同意添加好友线程
	 */
	private class AgreeAddFriendThread implements Runnable
	{
		private Handler handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				CommonUtil.hideLoadingDialog();
				
				UserMessageApply.instance.reLoadData();
				return false;
			}
		});

		public void run()
		{
			Map<String, Object> params=new HashMap<String,Object>();
			// As in the detail screen, TargetID is sent as userid and the applicant as
			// useridfriend.
			params.put("userid", TargetID);
			params.put("useridfriend", UserID);
			
			Message msg=Message.obtain();
			String result=HttpUtil.getJSONArrayByPost("AGREE_USER_ADD_FRIEND_APPLY", params, EnumUtil.AuthenticationType.普通认证);
			
			if(!result.equals(""))
			{
				ErrorMessageModel errorMessageModel=FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
				if(errorMessageModel!=null)
				{
					msg.obj=errorMessageModel.getErrorInfo();
					msg.arg1=errorMessageModel.getErrorType();
				}
			}
			
			handler.sendMessage(msg);
		}
	}
}
