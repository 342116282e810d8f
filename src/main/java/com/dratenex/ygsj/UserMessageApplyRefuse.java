/*
 * Collects a refusal reason and sends it for the application that the detail screen passed in.
 * initControls reads TargetID, UserID and an int DataType from the intent, along with the
 * logged-in user. submitClick trims the reason and starts the runnable for type 1 or 3. On success
 * the handler closes both this screen and the detail screen. On failure it shows the server's
 * message, or the load-error text when the reply was empty or unreadable.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class UserMessageApplyRefuse extends BaseActivity
{

	private String TargetID,UserID;
	private int dataType;
	private UserInfoModel nowUser;
	
	private EditText etRefuseReason;
	
	public static UserMessageApplyRefuse instance;
	/**
	 * Set in submitClick on the UI thread before the worker starts, so the runnable reads the text
	 * as it was at submit time. An empty box sends an empty string.
	 */
	private String RefuseReason;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_message_apply_refuse);
		this.instance = this;

		initControls();
	}

	private void initControls()
	{
		etRefuseReason=(EditText)findViewById(R.id.etRefuseReason);
		
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener()
		{
			@Override
			public void onNoDoubleClick(View v)
			{
				UserMessageApplyRefuse.instance.finish();
			}
		});
		
		findViewById(R.id.btnSubmit).setOnClickListener(new NoDoubleClickListener()
		{
			@Override
			public void onNoDoubleClick(View v)
			{
				submitClick();
			}
		});
		
		Intent intent=getIntent();
		TargetID=intent.getStringExtra("TargetID");
		UserID=intent.getStringExtra("UserID");
		// Defaults to 0 when the extra is absent; with 0, submitClick starts no request.
		dataType=intent.getIntExtra("DataType", 0);
		
		SharedPreferencesUtil spUtil=new SharedPreferencesUtil(this.instance);
		// Needed only by RefuseJoinGroupThread, which sends this user's ID as manageuserid.
		nowUser=spUtil.getLoginUser();
	}

	//提交点击
	protected void submitClick()
	{
		RefuseReason=etRefuseReason.getText().toString().trim();
		
		// Only types 1 and 3 have a refusal request, but the loading dialog below is shown for any
		// type.
		if(dataType==1)
		{
			Thread thread = new Thread(new RefuseAddFriendThread());
			thread.start();
		}
		else if (dataType == 3)
		{
			Thread thread = new Thread(new RefuseJoinGroupThread());
			thread.start();
		}
		
		CommonUtil.showLoadingDialog(this,getResources().getString(R.string.wait_submit));
	}
	
	/*
	 * 拒绝加入圈子线程
	 */
	private class RefuseJoinGroupThread implements Runnable
	{
		/**
		 * Created with the runnable on the UI thread, so this callback runs there and can touch
		 * dialogs and finish activities.
		 */
		private Handler handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				CommonUtil.hideLoadingDialog();
				
				//返回数据
				String result=(String)msg.obj;
				// An error type of -1 marks success. The detail screen is finished first, when its
				// static reference is set, and then this one, so back navigation skips the closed
				// application.
				if(msg.arg1==-1)
				{
					if(UserMessageApplyDetail.instance!=null)
					{
						UserMessageApplyDetail.instance.finish();
					}
					UserMessageApplyRefuse.instance.finish();
				}
				else
				{
					CommonUtil.showPromptDialog(UserMessageApplyRefuse.instance,getResources().getString(R.string.prompt),result);
				}
				
				return false;
			}
		});

		public void run()
		{
			Map<String, Object> params=new HashMap<String,Object>();
			params.put("groupid", TargetID);
			params.put("userid", UserID);
			params.put("manageuserid", nowUser.getUserID());
			// Carries the trimmed reason captured in submitClick.
			params.put("isreason", RefuseReason);
			
			Message msg=Message.obtain();
			// Kept as the message when the reply is empty or does not parse. arg1 then stays 0, so
			// the prompt path shows this text.
			msg.obj=getResources().getString(R.string.loaddataerror);
			String result=HttpUtil.getJSONArrayByPost("REFUSE_GROUP_USER_APPLY", params, EnumUtil.AuthenticationType.普通认证);
			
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
	 * 拒绝添加好友线程
	 */
	private class RefuseAddFriendThread implements Runnable
	{
		private Handler handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				CommonUtil.hideLoadingDialog();
				
				//返回数据
				String result = (String) msg.obj;
				if(msg.arg1==-1)
				{
					if(UserMessageApplyDetail.instance!=null)
					{
						UserMessageApplyDetail.instance.finish();
					}
					UserMessageApplyRefuse.instance.finish();
				}
				else
				{
					CommonUtil.showPromptDialog(UserMessageApplyRefuse.instance,getResources().getString(R.string.prompt),result);
				}
				return false;
			}
		});

		public void run()
		{
			Map<String, Object> params=new HashMap<String,Object>();
			// TargetID is sent as userid and the applicant as useridfriend, matching the friend
			// agree request.
			params.put("userid", TargetID);
			params.put("useridfriend", UserID);
			params.put("isreason", RefuseReason);
			
			Message msg=Message.obtain();
			msg.obj=getResources().getString(R.string.loaddataerror);
			String result=HttpUtil.getJSONArrayByPost("REFUSE_USER_ADD_FRIEND_APPLY", params, EnumUtil.AuthenticationType.普通认证);
			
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key closes only this screen, leaving the detail screen open beneath it.
			UserMessageApplyRefuse.instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
