/*
 * Shows the logged-in user's profile tab: the stored user is read through SharedPreferencesUtil,
 * then the fresh profile and the unread counts are fetched over HTTP on background threads and
 * bound to the views on the main thread through Handlers. Click handlers open the related screens,
 * and some of them choose a screen by isVolunteer, which bindUserInfo sets. Logout and account
 * deletion clear the stored user and start the login screen for result with TO_USER_LOGIN, and
 * onActivityResult then either reloads the data or goes to the home page. Pull-to-refresh repeats
 * both requests.
 */
package com.dratenex.ygsj.tabhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dratenex.ygsj.BaseApplication;
import com.dratenex.ygsj.Main;
import com.dratenex.ygsj.R;
import com.dratenex.ygsj.Setting;
import com.dratenex.ygsj.UserActivity;
import com.dratenex.ygsj.UserCommonwealCertificate;
import com.dratenex.ygsj.UserCommonwealJob;
import com.dratenex.ygsj.UserCommonwealJob3;
import com.dratenex.ygsj.UserCompany;
import com.dratenex.ygsj.UserEnterpriseEdit;
import com.dratenex.ygsj.UserFavorites;
import com.dratenex.ygsj.UserGiftOrder;
import com.dratenex.ygsj.UserInfoDetail;
import com.dratenex.ygsj.UserLevel;
import com.dratenex.ygsj.UserLogin;
import com.dratenex.ygsj.UserMessageCommon;
import com.dratenex.ygsj.UserMoney;
import com.dratenex.ygsj.UserOrder;
import com.dratenex.ygsj.UserPrize;
import com.dratenex.ygsj.UserVolunteerApply;
import com.dratenex.ygsj.UserVolunteerValue;
import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.controls.NiceImageView;
import com.dratenex.ygsj.controls.pullrefresh.PullRefreshElasticImp;
import com.dratenex.ygsj.controls.pullrefresh.PullRefreshView;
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

/**
 * 我的界面
 */
public class UserCenterFragment extends Fragment {
	/**
	 * Taken from the static Main.instance rather than from the host activity; while it is null the
	 * fragment creates no preferences helper and onCreateView binds nothing.
	 */
	private Context mContext;
	private SharedPreferencesUtil sputil;
	/**
	 * Logged-in user read back from preferences; it is null when nobody is logged in. It is
	 * written on the main thread and read by the background runnables to get the user id.
	 */
	private UserInfoModel nowUser;
	/**
	 * Volunteer state used by the click handlers: 1 means volunteer, 0 means not yet. It starts at
	 * the int default 0, so before the first profile load, tapping the name opens the apply
	 * screen.
	 */
	private int isVolunteer;
	private PullRefreshView pullRefreshView;

	private NiceImageView imgHeadImage;
	private TextView tvShowName;
	private TextView tvLevelName;
	private RelativeLayout layoutLevel;
	private TextView tvVolunteerCode;
	private ImageView imgPartyImage;
	private View viewCommonMessageDot;
	private RelativeLayout layoutNewCompanyMessageCount;
	private TextView tvNewCompanyMessageCount;
	private RelativeLayout layoutNewJobConfirmCount;
	private TextView tvNewJobConfirmCount;
	
	private TextView tvUserEnterprise;
	/**
	 * Head image file name, taken first from the stored user in onResume and then from the server
	 * reply; it is passed to the certificate screen.
	 */
	private String headImage;
	
	/**
	 * Request code shared by logout and account deletion, so that onActivityResult can tell when
	 * the login screen returns.
	 */
	public static final int TO_USER_LOGIN = 10001;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = Main.instance;
		if (mContext != null) {
			sputil = new SharedPreferencesUtil(mContext);
		}
	}

	@Override
	public void onResume() {
		// Retries creating the helper in case Main.instance was null during onCreate but the
		// context is now set.
		if(mContext!=null && sputil == null){
			sputil = new SharedPreferencesUtil(mContext);
		}
		if (sputil != null) {
			// Re-read on every resume, so a login or logout done on another screen is picked up
			// here.
			nowUser = sputil.getLoginUser();			
		}
		if(nowUser!=null){
			headImage = nowUser.getHeadImage();
		}		
		// The superclass call comes last, after the fields are refreshed.
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_user_center, null);
		// With no context, the bare layout is returned with no listeners and no data.
		if (mContext != null) {
			pullRefreshView = (PullRefreshView)view.findViewById(R.id.pullRefreshView);
			pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
				@Override
				public void onRefresh(PullRefreshView parentView) {
					// Both requests run again, but only the user-info reply calls finishRefresh,
					// so the pull indicator waits on that request alone.
					new Thread(new LoadUserInfoThread()).start();
					new Thread(new LoadMessageCountThread()).start();
				}
			});
			pullRefreshView.setPullDownElastic(new PullRefreshElasticImp(mContext));
			
			imgHeadImage = (NiceImageView) view.findViewById(R.id.imgHeadImage);
			imgPartyImage = (ImageView) view.findViewById(R.id.imgPartyImage);
			tvShowName = (TextView) view.findViewById(R.id.tvShowName);
			tvLevelName = (TextView) view.findViewById(R.id.tvLevelName);
			layoutLevel = (RelativeLayout) view.findViewById(R.id.layoutLevel);
			tvVolunteerCode = (TextView) view.findViewById(R.id.tvVolunteerCode);
			viewCommonMessageDot = (View) view.findViewById(R.id.viewCommonMessageDot);
			view.findViewById(R.id.layoutCommonMessageCount).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					// The dot is hidden locally as soon as the list opens; the next count load
					// shows it again if the server still reports unread messages.
					viewCommonMessageDot.setVisibility(View.GONE);
					mContext.startActivity(new Intent(mContext, UserMessageCommon.class));
				}
			});
			layoutNewCompanyMessageCount = (RelativeLayout) view.findViewById(R.id.layoutNewCompanyMessageCount);
			tvNewCompanyMessageCount = (TextView) view.findViewById(R.id.tvNewCompanyMessageCount);
			layoutNewJobConfirmCount = (RelativeLayout) view.findViewById(R.id.layoutNewJobConfirmCount);
			tvNewJobConfirmCount = (TextView) view.findViewById(R.id.tvNewJobConfirmCount);
			imgHeadImage.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					// Only volunteers have a detail page; for any other state a tap on the avatar
					// does nothing.
					if(isVolunteer==1){
						mContext.startActivity(new Intent(mContext,UserInfoDetail.class));
					}
				}
			});
			view.findViewById(R.id.layoutShowName).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					// State 0 opens the volunteer application and state 1 opens the detail page.
					// bindUserInfo never leaves any other value, but a parse failure is first set
					// to -1 and then changed to 0.
					if(isVolunteer==0){
						mContext.startActivity(new Intent(mContext,UserVolunteerApply.class));
					}else if(isVolunteer==1){
						mContext.startActivity(new Intent(mContext,UserInfoDetail.class));
					}
				}
			});

			view.findViewById(R.id.layoutVolunteerCode).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					if(isVolunteer==0){
						mContext.startActivity(new Intent(mContext,UserVolunteerApply.class));
					}else if(isVolunteer==1){
						mContext.startActivity(new Intent(mContext,UserInfoDetail.class));
					}
				}
			});			
			
			view.findViewById(R.id.imgSetting).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					mContext.startActivity(new Intent(mContext,Setting.class));
				}
			});

			view.findViewById(R.id.layoutUserCommonwealJob).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					mContext.startActivity(new Intent(mContext,UserCommonwealJob.class));
				}
			});

			view.findViewById(R.id.layoutVounteerValue).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					mContext.startActivity(new Intent(mContext,UserVolunteerValue.class));
				}
			});

			view.findViewById(R.id.layoutUserMoney).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					mContext.startActivity(new Intent(mContext,UserMoney.class));
				}
			});

			view.findViewById(R.id.layoutUserConcernCompany).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					mContext.startActivity(new Intent(mContext,UserCompany.class));
				}
			});

			view.findViewById(R.id.layoutUserEnterprise).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					mContext.startActivity(new Intent(mContext,UserEnterpriseEdit.class));
				}
			});
			tvUserEnterprise = (TextView) view.findViewById(R.id.tvUserEnterprise);
			view.findViewById(R.id.layoutMyActivity1).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					mContext.startActivity(new Intent(mContext,UserCommonwealJob3.class));
				}
			});

			view.findViewById(R.id.layoutMyActivity2).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					Intent intent = new Intent(mContext,UserActivity.class);
					intent.putExtra("TYPE", "2");
					mContext.startActivity(intent);
				}
			});
			
			view.findViewById(R.id.layoutMyPrize).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					Intent intent = new Intent(mContext,UserPrize.class);
					mContext.startActivity(intent);
				}
			});

			view.findViewById(R.id.layoutMyGift).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					Intent intent = new Intent(mContext,UserGiftOrder.class);
					mContext.startActivity(intent);
				}
			});

			view.findViewById(R.id.layoutMyGoods).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					Intent intent = new Intent(mContext,UserOrder.class);
					intent.putExtra("OrderType", "1");
					mContext.startActivity(intent);
				}
			});

			view.findViewById(R.id.layoutMyFavorites).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					mContext.startActivity(new Intent(mContext,UserFavorites.class));
				}
			});

			view.findViewById(R.id.layoutMyLevel).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					mContext.startActivity(new Intent(mContext,UserLevel.class));
				}
			});

			view.findViewById(R.id.layoutCommonwealCertificate).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					Intent intent = new Intent(mContext,UserCommonwealCertificate.class);
					intent.putExtra("HeadImage", headImage);
					mContext.startActivity(intent);
				}
			});

			view.findViewById(R.id.tvLogout).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					// Asks for confirmation first; only a sure answer clears the session.
					new AlertDialogCustom(mContext, mContext.getResources().getString(R.string.prompt), mContext.getResources().getString(R.string.sure_logout), 
							mContext.getResources().getString(R.string.sure), mContext.getResources().getString(R.string.cancel), true,
							new AlertDialogCustom.OnDialogButtonClickListener() {
								@Override
								public void onDialogButtonClick(boolean isSure) {
									if(isSure){
										// The stored user is cleared before the login screen
										// starts, so any read of the login user by this fragment
										// sees nobody logged in.
										new SharedPreferencesUtil(mContext).clearLoginUser();//清除保存的用户信息
										// Started from the fragment rather than from mContext, so
										// the result comes back to this fragment's
										// onActivityResult with TO_USER_LOGIN.
										startActivityForResult(new Intent(mContext,UserLogin.class),TO_USER_LOGIN);//转到用户登录界面
										BaseApplication.finishExeptMain();
										Main.instance.reloadAllTabData();										
									}
								}
							}).show();					
				}
			});

			view.findViewById(R.id.tvLogoff).setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					new AlertDialogCustom(mContext, mContext.getResources().getString(R.string.prompt), "确定注销义工时间吗？",
							mContext.getResources().getString(R.string.sure), mContext.getResources().getString(R.string.cancel), true,
							new AlertDialogCustom.OnDialogButtonClickListener() {
								@Override
								public void onDialogButtonClick(boolean isSure) {
									if(isSure){
										// A second confirmation spells out what deletion removes;
										// the request is sent only if the user confirms both
										// dialogs.
										new AlertDialogCustom(mContext, mContext.getResources().getString(R.string.prompt), "注销后，您的个人信息将全部删除，您的V积分将会清零，" +
												"如您义工钱包内有未提现的金额将会全部清零，注销义工时间APP，将同时注销义工时间公众号帐号信息，确定继续注销义工时间吗？",
												mContext.getResources().getString(R.string.sure), mContext.getResources().getString(R.string.cancel), true,
												new AlertDialogCustom.OnDialogButtonClickListener() {
													@Override
													public void onDialogButtonClick(boolean isSure) {
														if(isSure){
															// The loading dialog is shown after the thread
															// starts; this is fine because the reply is handled
															// on the main thread and cannot run before this
															// click handler returns.
															new Thread(new UserLogoffThread()).start();
															CommonUtil.showLoadingDialog(mContext, "正在注销，请稍候...");
														}
													}
												}).show();
									}
								}
							}).show();
				}
			});

			// Loads only when someone is logged in, so a logged-out user sees no loading dialog.
			if(sputil == null){
				sputil = new SharedPreferencesUtil(mContext);
			}
			if(sputil != null){
				nowUser = sputil.getLoginUser();
			}
			if(nowUser != null){
				loadUserInfo();
			}
		}
		return view;
	}

	
	/*
	 * 读取用户详情 
	 * */
	private void loadUserInfo(){
		// Re-reads the user before starting the threads, since both runnables read nowUser for the
		// user id. The dialog shown here is hidden by the user-info handler on success, on
		// failure, or when no user is logged in.
		if(sputil != null){
			nowUser = sputil.getLoginUser();
			new Thread(new LoadUserInfoThread()).start();
			new Thread(new LoadMessageCountThread()).start();
			CommonUtil.showLoadingDialog(mContext, mContext.getResources().getString(R.string.wait_loading));
		}
	}

	/*
	 * 重新加载需要登录后才能查看的数据
	 * */
	public void reloadData(){
		// Entry point for callers outside the fragment after the login state changes.
		loadUserInfo();		
	}
	
	private class LoadUserInfoThread implements Runnable {
		/**
		 * Created as a field when the runnable is constructed, which happens on the main thread,
		 * so the Handler is bound to the main looper and its callback may touch views.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String infoStr = (String)msg.obj;
				// An empty reply counts as a load failure: a toast is shown and the old values
				// stay in the views.
				if (!infoStr.equals("")){
					UserInfoModel nowUserTemp = FastJsonUtil.getJsonBean(infoStr,UserInfoModel.class);
					if(nowUserTemp != null){
						// The fresh model replaces the stored user, and nowUser is read back from
						// storage so both agree; if parsing fails, the previous nowUser is kept.
						sputil.saveLoginUser(nowUserTemp); //保存获取的用户信息
						nowUser = sputil.getLoginUser();
					}
					Map<String, Object> userMap = FastJsonUtil.getJsonToMap(infoStr);
					// Binding uses the raw map parsed from the same reply, so keys that the model
					// may not carry, such as IsVolunteer, are still read.
					bindUserInfo(userMap);
				} else {
					CommonUtil.showToast(mContext,mContext.getResources().getString(R.string.loaddataerror));
				}
				CommonUtil.hideLoadingDialog();
				pullRefreshView.finishRefresh();
				// Returning false lets the Handler's own handleMessage run as well.
				return false;
			}
		});

		public void run() {
			// With no user logged in, only the loading dialog and the refresh are ended.
			if(nowUser != null){
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("userid", nowUser.getUserID());
				String result = HttpUtil.getJSONArrayByPost("GET_USERINFO", paramsMap, EnumUtil.AuthenticationType.普通认证);
				Message message = Message.obtain();
				message.obj = result;
				handler.sendMessage(message);
			} else {
				// Posted to the main-thread handler because the dialog and the refresh view must
				// be changed on the UI thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						CommonUtil.hideLoadingDialog();
						pullRefreshView.finishRefresh();
					}
				});
			}
		}
	}

	private class LoadMessageCountThread implements Runnable {
		/**
		 * Also bound to the main looper, for the same reason as the user-info handler.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String result = (String)msg.obj;
				// An empty or failed reply leaves the badges as they were; this handler never ends
				// the refresh or hides the dialog.
				if (!result.equals("")){
					Map<String, Object> userMap = FastJsonUtil.getJsonToMap(result);
					if(userMap.size()>0){
						int NewCommonMessageCount = 0;
						try{
							// A missing key makes toString throw, and a non-numeric value makes
							// parseInt throw; both are caught and the count stays 0, so the dot is
							// hidden.
							NewCommonMessageCount = Integer.parseInt(userMap.get("NewCommonMessageCount").toString());
						}catch(Exception e){	}		
						if(NewCommonMessageCount>0){
							viewCommonMessageDot.setVisibility(View.VISIBLE);
						}else{
							viewCommonMessageDot.setVisibility(View.GONE);
						}
						int NewCompanyMessageCount = 0;
						try{
							NewCompanyMessageCount = Integer.parseInt(userMap.get("NewCompanyMessageCount").toString());
						}catch(Exception e){	}	

						if(NewCompanyMessageCount>0){
							layoutNewCompanyMessageCount.setVisibility(View.VISIBLE);
							// The count is shown as text only when positive: a value of "3" shows
							// the badge with 3, while 0 or a missing key hides it.
							tvNewCompanyMessageCount.setText(String.valueOf(NewCompanyMessageCount));
						}else{
							layoutNewCompanyMessageCount.setVisibility(View.GONE);
						}

						int NewJobConfirmCount = 0;
						try{
							NewJobConfirmCount = Integer.parseInt(userMap.get("NewJobConfirmCount").toString());
						}catch(Exception e){	}
						if(NewJobConfirmCount>0){
							layoutNewJobConfirmCount.setVisibility(View.VISIBLE);
							tvNewJobConfirmCount.setText(String.valueOf(NewJobConfirmCount));
						}else{
							layoutNewJobConfirmCount.setVisibility(View.GONE);
						}
					}						
				}
				return false;
			}
		});

		public void run() {
			// With no user, nothing is posted and the badges keep their current state.
			if(nowUser != null){
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("userid", nowUser.getUserID());
				String result = HttpUtil.getJSONArrayByPost("GET_USER_NEW_MESSAGE_COUNT", paramsMap, EnumUtil.AuthenticationType.普通认证);
				Message message = Message.obtain();
				message.obj = result;
				handler.sendMessage(message);
			}
		}
	}

	private void bindUserInfo(Map<String,Object> userInfo){
		if(userInfo!=null && userInfo.size()>0){
			// mapValue turns a missing key into an empty string, so each check here compares
			// strings and never meets null.
			headImage = mapValue(userInfo, "HeadImage");
			if(!headImage.equals("")){
				String imageUrlHead = "http://img.example/UploadFiles/User/" + headImage;
                ImageManager.displayImage(imgHeadImage, imageUrlHead, R.mipmap.nohead);
			}
			if(!mapValue(userInfo, "PartyImage").equals("")){
				String imageUrlParty = "http://img.example/UploadFiles/Party/" + mapValue(userInfo, "PartyImage");
				ImageManager.displayImage(imgPartyImage, imageUrlParty, R.mipmap.no_img);
			}
			// Falls back to the login name when the nickname is missing or empty.
			if(!mapValue(userInfo, "Nickname").equals("")){
				tvShowName.setText(mapValue(userInfo, "Nickname"));
			}else{
				tvShowName.setText(mapValue(userInfo, "LoginName"));
			}
			// Reset first so that a missing or unparseable IsVolunteer does not keep the value
			// from the previous load.
			isVolunteer=-1;
			try{
				isVolunteer = Integer.parseInt(userInfo.get("IsVolunteer").toString());
			}catch(Exception e){}
			if(isVolunteer==1){
				// The level name comes from the stored user model, not from the reply map.
				tvLevelName.setText(nowUser.getLevelName());
				tvVolunteerCode.setText(mContext.getResources().getString(R.string.volunteer_code) + ": " + mapValue(userInfo, "VolunteerCode"));
				layoutLevel.setVisibility(View.VISIBLE);
			}else{
				tvVolunteerCode.setText("申请成为义工");
				layoutLevel.setVisibility(View.GONE);
				// Any value other than 1, such as -1 from a failed parse, is stored as 0 so the
				// click handlers show the apply screen.
				isVolunteer=0;
			}
			tvUserEnterprise.setText(mapValue(userInfo, "EnterpriseName"));
		}
	}

	/**
	 * Returns the value's toString, or "" for a missing key or a null value; for example, a
	 * missing Nickname gives "".
	 */
	private static String mapValue(Map<String,Object> map, String key){
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}

	/*
		结果返回
	 */
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// After a successful login, the new user is read from storage and the profile and counts
		// are fetched again.
		if(resultCode==Activity.RESULT_OK){
			//用户登录
			if (requestCode == TO_USER_LOGIN) {
				nowUser = sputil.getLoginUser();
				loadUserInfo();//登录成功后回调重新设置需要登录才能显示的内容
			}
		}else if (resultCode == Activity.RESULT_CANCELED) {
			//用户登录
			if (requestCode == TO_USER_LOGIN) {
				// Cancelling the login that followed a logout or account deletion sends the app to
				// the home page instead of leaving an empty profile tab.
				Main.instance.goHomePage();	//用户取消了登录，转到首页
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class UserLogoffThread implements Runnable {
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// The dialog is hidden before either branch, so it closes on both success and
				// failure.
				CommonUtil.hideLoadingDialog();
				String result = (String)msg.obj;
				int resultCode = msg.arg1;
				//注销成功
				if(resultCode==-1){
					new SharedPreferencesUtil(mContext).clearLoginUser();//清除保存的用户信息
					startActivityForResult(new Intent(mContext,UserLogin.class),TO_USER_LOGIN);//转到用户登录界面
					BaseApplication.finishExeptMain();
					// Same sequence as a manual logout: the stored user is cleared, login is
					// started for result, the other activities are finished, and the tabs are
					// reloaded.
					Main.instance.reloadAllTabData();
				}else{
					CommonUtil.showPromptDialog(mContext, getResources().getString(R.string.prompt), result);
				}
				return false;
			}
		});

		public void run() {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("userid", nowUser.getUserID());
			Message message = Message.obtain();
			// Preset to the load-error text, so an empty reply or one that cannot be parsed still
			// shows a message with arg1 left at 0.
			message.obj = mContext.getResources().getString(R.string.loaddataerror);
			String jsonArrayResult = HttpUtil.getJSONArrayByPost("USER_LOGOFF", paramsMap, EnumUtil.AuthenticationType.普通认证);
			if(!jsonArrayResult.equals("")){
				ErrorMessageModel errorMessageModel = FastJsonUtil.getJsonBean(jsonArrayResult, ErrorMessageModel.class);
				if(errorMessageModel!=null){
					// The server's error text and type replace the defaults only when the reply
					// parses into ErrorMessageModel.
					message.obj = errorMessageModel.getErrorInfo();
					message.arg1 = errorMessageModel.getErrorType();
				}
			}						
			handler.sendMessage(message);
		}
	}
}
