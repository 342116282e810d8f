/*
 * Shows one application passed in through the intent, fetches the applicant's profile in the
 * background, and lets the user agree here or go on to the refusal screen. initControls fills the
 * texts and picks which controls are visible from dataType and ApplyState. LoadUserInfoThread then
 * fills the header through bindUserInfo, which also stores the IM IDs that the header click passes
 * on. Each runnable runs its blocking request on a worker thread and posts the reply to a Handler
 * tied to the UI thread; that handler hides the loading dialog and updates or closes the screen.
 * The static instance lets listeners, handlers and UserMessageApplyRefuse finish this activity.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.Map;

public class UserMessageApplyDetail extends BaseActivity
{

	private ImageView imgHeadImage;
	private TextView tvShowName,tvVolunteerCode;
	private UserInfoModel nowUser;
	/**
	 * Both come from the intent. Which server parameter each one fills depends on the request, as
	 * the agree runnables show.
	 */
	private String TargetID,UserID;
	/**
	 * dataType chooses the message text, the button visibility and which agree request is sent.
	 * ApplyState chooses the status line. Both stay 0 when their extra is missing or is not a
	 * number.
	 */
	private int dataType,ApplyState;
	
	/**
	 * Set in onCreate to the most recently created screen, so every listener and handler that
	 * finishes "this" screen goes through it.
	 */
	public static UserMessageApplyDetail instance;
	/**
	 * Filled by bindUserInfo once the profile arrives. They are null until then, and are passed on
	 * as null if the header is tapped before that.
	 */
	private String IMUserID,IMUserName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_message_apply_detail);
		this.instance = this;

		initControls();
		
		// The reply is handled on the UI thread's queue, which only runs after onCreate returns.
		// So the dialog shown on the next line is up before the handler hides it.
		Thread thread = new Thread(new LoadUserInfoThread());
    	thread.start();
		CommonUtil.showLoadingDialog(this,getResources().getString(R.string.wait_loading));
	}

	private void initControls()
	{
		// Read before anything else because AgreeJoinGroupThread later sends this user's ID as the
		// managing user.
		SharedPreferencesUtil spUtil=new SharedPreferencesUtil(this.instance);
		nowUser=spUtil.getLoginUser();
		
		imgHeadImage=(ImageView)findViewById(R.id.imgHeadImage);
		tvShowName=(TextView)findViewById(R.id.tvShowName);
		tvVolunteerCode=(TextView)findViewById(R.id.tvVolunteerCode);
		
		TextView tvMessage=(TextView)findViewById(R.id.tvMessage);
		TextView tvApplyInfo=(TextView)findViewById(R.id.tvApplyInfo);
		TextView tvTimeApply=(TextView)findViewById(R.id.tvTimeApply);
		TextView tvApplyStateText=(TextView)findViewById(R.id.tvApplyStateText);
		TextView tvIsReason=(TextView)findViewById(R.id.tvIsReason);
		RelativeLayout layoutUserInfo=(RelativeLayout)findViewById(R.id.layoutUserInfo);
		
		LinearLayout layoutButtons=(LinearLayout)findViewById(R.id.layoutButtons);
		
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener()
		{
			@Override
			public void onNoDoubleClick(View v)
			{
				UserMessageApplyDetail.instance.finish();
			}
		});
		
		findViewById(R.id.btnRefuse).setOnClickListener(new NoDoubleClickListener()
		{
			@Override
			public void onNoDoubleClick(View v)
			{
				// DataType is put here as an int, although this screen received it as a string
				// extra. The refusal screen reads it with getIntExtra.
				Intent intent =new Intent(UserMessageApplyDetail.instance,UserMessageApplyRefuse.class);
				intent.putExtra("TargetID", TargetID);
				intent.putExtra("UserID", UserID);
				intent.putExtra("DataType", dataType);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.btnAgree).setOnClickListener(new NoDoubleClickListener()
		{
			@Override
			public void onNoDoubleClick(View v)
			{
				submitAgree();
			}
		});
		
		Intent intent=getIntent();
		String TargetName="";
		String ApplyInfo="";
		String TimeApply="";
		String IsReason="";
		// Integer.parseInt throws on a missing or non-numeric extra, which leaves dataType at 0.
		// With 0, no message text is set and submitAgree starts no request.
		try{dataType=Integer.parseInt(intent.getStringExtra("DataType"));}catch(Exception ex){}
		TargetID=intent.getStringExtra("TargetID");
		UserID=intent.getStringExtra("UserID");
		TargetName=intent.getStringExtra("TargetName");
		ApplyInfo=intent.getStringExtra("ApplyInfo");
		TimeApply=intent.getStringExtra("TimeApply");
		IsReason=intent.getStringExtra("IsReason");
		
		tvApplyInfo.setText(ApplyInfo);
		tvTimeApply.setText(TimeApply);
		
		// Types 2 and 4 show the same text. Type 3 appends the target name, for example the
		// join-group text plus a space plus TargetName.
		if (dataType == 1)
		{
			tvMessage.setText(getString(R.string.apply_add_friend1));
		} 
		else if (dataType == 2)
		{
			tvMessage.setText(getString(R.string.apply_add_friend2));
		} 
		else if (dataType == 3)
		{
			tvMessage.setText(getString(R.string.apply_join_group)+" "+TargetName);
		}
		else if (dataType == 4)
		{
			tvMessage.setText(getString(R.string.apply_add_friend2));
		}
		
		try{ApplyState=Integer.parseInt(intent.getStringExtra("ApplyState"));}catch(Exception ex){}
		// In state 1, the agree and refuse buttons appear only for types 1 and 3, the types that
		// have requests here; types 2 and 4 show the waiting text instead. A state other than 1, 3
		// or 4 leaves the layout's own visibility unchanged.
		if(ApplyState==1)
		{
			if(dataType==1||dataType==3)
			{
				tvApplyStateText.setVisibility(View.GONE);
				layoutButtons.setVisibility(View.VISIBLE);
			}
			else if(dataType==2||dataType==4)
			{
				tvApplyStateText.setVisibility(View.VISIBLE);
				layoutButtons.setVisibility(View.GONE);
				tvApplyStateText.setText(getResources().getString(R.string.wait_apply));
			}
		}
		else if(ApplyState==3)
		{
			tvApplyStateText.setVisibility(View.VISIBLE);
			layoutButtons.setVisibility(View.GONE);
			tvApplyStateText.setText(getResources().getString(R.string.agreed));
		}
		else if(ApplyState==4)
		{
			tvApplyStateText.setVisibility(View.VISIBLE);
			layoutButtons.setVisibility(View.GONE);
			// Only the refused state reveals the reason line, which is filled from the IsReason
			// extra.
			tvIsReason.setVisibility(View.VISIBLE);
			tvApplyStateText.setText(getResources().getString(R.string.refused));
			tvIsReason.setText(IsReason);
		}
		
		layoutUserInfo.setOnClickListener(new NoDoubleClickListener()
		{
			@Override
			public void onNoDoubleClick(View v)
			{
				// Only types 1 and 2 open the friend profile; for any other type the tap does
				// nothing.
				if(dataType==1||dataType==2)
				{
					Intent intent =new Intent(UserMessageApplyDetail.instance,IMFriendInfo.class);
					intent.putExtra("UserIDFriend", UserID);
					intent.putExtra("IMUserIDFriend", IMUserID);
					intent.putExtra("IMUserName", IMUserName);
					startActivity(intent);
				}
			}
		});
	}
	
	//绑定用户信息
	private void bindUserInfo(Map<String, Object> userInfo)
	{
		// A null or empty map, as from a reply that did not parse, leaves the header as laid out.
		if (userInfo!=null&&userInfo.size() > 0)
		{
			if (userInfo.get("HeadImage") != null && !userInfo.get("HeadImage").equals(""))
			{
				// The image URL is a fixed upload folder joined with the stored file name.
				// ImageManager is given nohead as the fallback image.
				String UserImageURL="http://img.app-host.example/UploadFiles/User/"+userInfo.get("HeadImage");
				ImageManager.displayImage(imgHeadImage, UserImageURL, R.mipmap.nohead);
			} 
			else
			{
				imgHeadImage.setImageResource(R.mipmap.nohead);
			}
			
			if (userInfo.get("Nickname") != null&&!userInfo.get("Nickname").toString().equals(""))
			{
				tvShowName.setText(userInfo.get("Nickname").toString());
			} 
			else
			{
				// Falls back to LoginName when Nickname is missing or blank.
				tvShowName.setText(userInfo.get("LoginName").toString());
			}
			
			if (userInfo.get("VolunteerCode") != null&&!userInfo.get("VolunteerCode").toString().equals(""))
			{
				tvVolunteerCode.setText(userInfo.get("VolunteerCode").toString());
			}
			
			// Both values are read with toString, so the reply has to carry both keys.
			IMUserID=userInfo.get("IMUserID").toString();
			IMUserName=userInfo.get("IMUserName").toString();
		}
	}
	
	//提交同意
	protected void submitAgree()
	{
		// Only types 1 and 3 have an agree request, but the loading dialog below is shown for
		// every type.
		if(dataType==1)
		{
			Thread thread = new Thread(new AgreeAddFriendThread());
			thread.start();
		}
		else if (dataType == 3)
		{
			Thread thread = new Thread(new AgreeJoinGroupThread());
			thread.start();
		}
		
		CommonUtil.showLoadingDialog(this,getResources().getString(R.string.wait_submit));
	}
	
	/*
	 * 加载用户信息线程
	 */
	private class LoadUserInfoThread implements Runnable
	{
		/**
		 * The Handler is created together with the runnable on the UI thread, so its callback runs
		 * there even though run() executes on the worker thread.
		 */
		private Handler handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				//返回数据
				String result = (String) msg.obj;
				
				// An empty reply counts as a failed load and gives a toast instead of binding.
				if (!result.equals(""))
				{
					Map<String, Object> userInfo=FastJsonUtil.getJsonToMap(result);
					bindUserInfo(userInfo);
				}
				else
				{
					CommonUtil.showToast(UserMessageApplyDetail.instance,getResources().getString(R.string.loaddataerror));
				}
				
				// The dialog is hidden on both paths, success and failure.
				CommonUtil.hideLoadingDialog();
				
				return false;
			}
		});

		public void run()
		{
			Map<String, Object> params=new HashMap<String,Object>();
			params.put("userid", UserID);
			// Blocking request made on the worker thread, with the applicant's UserID as userid.
			String result=HttpUtil.getJSONArrayByPost("GET_USERINFO", params, EnumUtil.AuthenticationType.普通认证);
			
			Message m = Message.obtain();
			m.obj = result;
			handler.sendMessage(m);
		}
	}
	
	/*
	 * 同意加入圈子线程
	 */
	private class AgreeJoinGroupThread implements Runnable
	{
		private Handler handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				CommonUtil.hideLoadingDialog();
				
				//返回数据
				String result = (String) msg.obj;
				// An error type of -1 from the server marks success and closes the screen. If the
				// reply was empty or unparsable, arg1 stays 0 and obj keeps the load-error text, so
				// the prompt is given that message.
				if(msg.arg1==-1)
				{
					UserMessageApplyDetail.instance.finish();
				}
				else
				{
					CommonUtil.showPromptDialog(UserMessageApplyDetail.instance,getResources().getString(R.string.prompt),result);
				}
				return false;
			}
		});

		public void run()
		{
			Map<String, Object> params=new HashMap<String,Object>();
			params.put("groupid", TargetID);
			params.put("userid", UserID);
			// The group ID comes from TargetID, the applicant from UserID, and the approving user
			// from the stored login.
			params.put("manageuserid", nowUser.getUserID());
			
			Message msg=Message.obtain();
			msg.obj=getResources().getString(R.string.loaddataerror);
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
				
				//返回数据
				String result = (String) msg.obj;
				// Handles the reply the same way as the join-group runnable.
				if(msg.arg1==-1)
				{
					UserMessageApplyDetail.instance.finish();
				}
				else
				{
					CommonUtil.showPromptDialog(UserMessageApplyDetail.instance,getResources().getString(R.string.prompt),result);
				}
				return false;
			}
		});

		public void run()
		{
			Map<String, Object> params=new HashMap<String,Object>();
			// For friend requests, TargetID is sent as userid and the applicant as useridfriend.
			params.put("userid", TargetID);
			params.put("useridfriend", UserID);
			
			Message msg=Message.obtain();
			msg.obj=getResources().getString(R.string.loaddataerror);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Finishes the screen directly and consumes the key, so the base class never sees the
			// back press.
			UserMessageApplyDetail.instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
