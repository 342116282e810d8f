/*
 * Shows the signed-in user's profile, lets the user open screens that edit parts of it, and
 * uploads a new head image. onCreate binds the views, reads the stored login user, and then calls
 * loadUserInfo, which fetches the profile on a worker thread. The reply comes back through a
 * Handler to bindUserInfo, which copies values into fields and views; the Handler also stores the
 * reply as the login user. Edit screens and the photo picker report back through onActivityResult,
 * which reloads the profile or starts an upload that ends in another reload.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import java.util.UUID;

public class UserInfoDetail extends BaseActivity {

	/**
	 * Set to the newest created screen in onCreate; the click listeners, dialogs and backMain use
	 * it as this screen's context.
	 */
	public static UserInfoDetail instance = null;
	private TextView tvMobilePhone;
	private TextView tvMobilePhoneState;
	private TextView tvVolunteerCode;
	private TextView tvUserEnterprise;
	private TextView tvUserParty;
	private TextView tvIMApplyState;
	private TextView tvNickname;
	private TextView tvUserName;
	private TextView tvUserSex;
	private TextView tvBirthdayDate;
	private TextView tvRegion;
	
	/**
	 * Key/value map parsed from the last non-empty profile reply; bindUserInfo reads every key it
	 * needs from it.
	 */
	private Map<String, Object> userMap;
	private String nickname;
	private String userName;
	private Integer userSex;
	private String birthdayDate;
	private String partyId;
	private Integer provinceId;
	private String provinceName;
	private Integer cityId;
	private String cityName;
	private Bitmap bitmapHeadImage;
	private String photoName;
	private ImageView imgHeadImage;
	private ImageView imgTimeline;
	/**
	 * The last known state codes, passed as extras to the screens that change them; bindUserInfo
	 * coerces both into the range 1 to 3.
	 */
	private int imApplyState;
	private int mobileState;
	
	private UserInfoModel nowUser;
	private SharedPreferencesUtil sputil;
	
	/**
	 * Request codes that onActivityResult tells apart; every edit screen shares TO_EDIT_USERINFO,
	 * so a RESULT_OK from any of them triggers the same reload.
	 */
	private static final int TO_SELECT_PHOTO = 1;
	private static final int TO_EDIT_USERINFO = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.user_info_detail);
        // instance must be set before initControls, because the SharedPreferencesUtil and every
        // Intent built there use it as their context.
        instance = this;
        
        // initControls also loads nowUser, and the worker started by loadUserInfo reads the user
        // ID from it, so this order is required.
        initControls();
        loadUserInfo();
	}
	
	private void initControls()
	{
		imgHeadImage = (ImageView) this.findViewById(R.id.imgHeadImage);
		imgTimeline = (ImageView) this.findViewById(R.id.imgTimeline);
		tvMobilePhone = (TextView) this.findViewById(R.id.tvMobilePhone);
		tvMobilePhoneState = (TextView) this.findViewById(R.id.tvMobilePhoneState);
		tvVolunteerCode = (TextView) this.findViewById(R.id.tvVolunteerCode);
		tvUserEnterprise = (TextView) this.findViewById(R.id.tvUserEnterprise);
		tvUserParty = (TextView) this.findViewById(R.id.tvUserParty);
		tvIMApplyState = (TextView) this.findViewById(R.id.tvIMApplyState);
		tvNickname = (TextView) this.findViewById(R.id.tvNickname);
		tvUserName = (TextView) this.findViewById(R.id.tvUserName);
		tvUserSex = (TextView) this.findViewById(R.id.tvUserSex);
		tvBirthdayDate = (TextView) this.findViewById(R.id.tvBirthdayDate);
		tvRegion = (TextView) this.findViewById(R.id.tvRegion);
		
		View layoutHeadImage = (View) this.findViewById(R.id.layoutHeadImage);
		// Asks PhotoTaker for a cropped picture; the result comes back to onActivityResult under
		// TO_SELECT_PHOTO.
		layoutHeadImage.setOnClickListener(new NoDoubleClickListener() {			
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(UserInfoDetail.instance, PhotoTaker.class);
				intent.putExtra("IsCrop", 1);
				UserInfoDetail.this.startActivityForResult(intent, TO_SELECT_PHOTO);			
			}
		});
		
		View layoutTimeline = (View) this.findViewById(R.id.layoutTimeline);
		layoutTimeline.setOnClickListener(new NoDoubleClickListener() {			
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(UserInfoDetail.instance, TimelineListUser.class);
				startActivity(intent);			
			}
		});
		
		View layoutMobilePhone = (View) this.findViewById(R.id.layoutMobilePhone);
		layoutMobilePhone.setOnClickListener(new NoDoubleClickListener() {			
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(UserInfoDetail.instance, UserMobileChange.class);
				UserInfoDetail.this.startActivityForResult(intent, TO_EDIT_USERINFO);
			}
		});
		
		View layoutMobilePhoneState = (View) this.findViewById(R.id.layoutMobilePhoneState);
		layoutMobilePhoneState.setOnClickListener(new NoDoubleClickListener() {			
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(UserInfoDetail.instance, UserMobileStateChange.class);
				intent.putExtra("MobileState", mobileState);
				UserInfoDetail.this.startActivityForResult(intent, TO_EDIT_USERINFO);
			}
		});
		
		View layoutUserEnterprise = (View) this.findViewById(R.id.layoutUserEnterprise);
		layoutUserEnterprise.setOnClickListener(new NoDoubleClickListener() {			
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(UserInfoDetail.instance, UserEnterpriseEdit.class);
				UserInfoDetail.this.startActivityForResult(intent, TO_EDIT_USERINFO);			
			}
		});
		
		View layoutUserParty = (View) this.findViewById(R.id.layoutUserParty);
		layoutUserParty.setOnClickListener(new NoDoubleClickListener() {			
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(UserInfoDetail.instance, UserPartyEdit.class);
				intent.putExtra("PartyID", partyId);
				UserInfoDetail.this.startActivityForResult(intent, TO_EDIT_USERINFO);			
			}
		});
		
		View layoutIMApplyState = (View) this.findViewById(R.id.layoutIMApplyState);
		layoutIMApplyState.setOnClickListener(new NoDoubleClickListener() {			
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(UserInfoDetail.instance, UserApplyState.class);
				intent.putExtra("IMApplyState", imApplyState);
				UserInfoDetail.this.startActivityForResult(intent, TO_EDIT_USERINFO);		
			}
		});		
		
		View layoutEditInfo = (View) this.findViewById(R.id.layoutEditInfo);
		layoutEditInfo.setOnClickListener(new NoDoubleClickListener() {			
			@Override
			public void onNoDoubleClick(View v) {
				// Hands the current profile values to the edit screen so it starts prefilled; they
				// are the values bindUserInfo copied from the last reply.
				Intent intent = new Intent(UserInfoDetail.instance, UserInfoEdit.class);
				intent.putExtra("nickname", nickname);
				intent.putExtra("user_name", userName);
				intent.putExtra("user_sex", userSex);
				intent.putExtra("birthday_date", birthdayDate);
				intent.putExtra("provinces_id", provinceId);
				intent.putExtra("provinces_name", provinceName);
				intent.putExtra("city_id", cityId);
				intent.putExtra("city_name", cityName);
				UserInfoDetail.this.startActivityForResult(intent, TO_EDIT_USERINFO);
			}
		});
		
		View btnBack = (View) this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new NoDoubleClickListener(){
            @Override
            public void onNoDoubleClick(View v){
                backMain();
            }
        });
        
        sputil = new SharedPreferencesUtil(instance);
		nowUser = sputil.getLoginUser();
	}	
	
	private void loadUserInfo()
	{
		// The LoadUserInfoThread is built here on the calling (UI) thread, so its Handler posts
		// results back to that thread, where bindUserInfo may touch views. The loading dialog is
		// closed by that Handler.
		Thread thread = new Thread(new LoadUserInfoThread());
		thread.start();
		
		CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.wait_loading));
	}
	
	/**
	 * Requires every read key to be present in userMap, because each value has toString called on
	 * it directly. Numeric fields that fail to parse fall back to 0, which shows the no-sex label;
	 * for example, a UserSex of "abc" gives 0.
	 */
	private void bindUserInfo()
	{
		nickname = userMap.get("Nickname").toString();
		userName = userMap.get("UserName").toString();
		userSex = 0; 
		try
		{
			userSex = Integer.parseInt(userMap.get("UserSex").toString());
		}catch(Exception ex){}
		
		birthdayDate = userMap.get("BirthdayDate").toString();
		
		partyId = userMap.get("PartyID").toString();
		
		provinceId = 0;
		try
		{
			provinceId = Integer.parseInt(userMap.get("ProvinceRegionID").toString());
		}catch(Exception ex){}
		provinceName = userMap.get("ProvinceName").toString();
		
		cityId = 0;
		try
		{
			cityId = Integer.parseInt(userMap.get("CityRegionID").toString());
		}catch(Exception ex){}
		cityName = userMap.get("CityName").toString();
			
		// An empty HeadImage name shows the no-head placeholder; otherwise the name is appended to
		// the user upload folder and loaded with the same placeholder as the fallback.
		if (!userMap.get("HeadImage").toString().equals(""))
		{	
			String imgUrl = "http://img.appserver.example/UploadFiles/User/" + userMap.get("HeadImage").toString();
			ImageManager.displayImage(imgHeadImage, imgUrl, R.mipmap.nohead);
		}
		else
			imgHeadImage.setImageResource(R.mipmap.nohead);
		
		// An empty timeline image leaves the view as it is, with no placeholder set.
		if (!userMap.get("TimelineTitleImage").toString().equals(""))
		{	
			String imgUrl = "http://img.appserver.example/UploadFiles/Timeline/" + userMap.get("TimelineTitleImage").toString();
			ImageManager.displayImage(imgTimeline, imgUrl, R.mipmap.no_img);
		}
		
		tvMobilePhone.setText(userMap.get("MobilePhone").toString());
		
		// The volunteer code is shown only when IsVolunteer is exactly the string "1"; any other
		// value shows the not-a-volunteer text.
		if (userMap.get("IsVolunteer").toString().equals("1"))
			tvVolunteerCode.setText(userMap.get("VolunteerCode").toString());
		else
			tvVolunteerCode.setText(getResources().getString(R.string.volunteer_no));
		
		tvUserEnterprise.setText(userMap.get("EnterpriseName").toString());
		tvUserParty.setText(userMap.get("PartyName").toString());
		
		tvNickname.setText(nickname);
		
		tvUserName.setText(userName);
		
		if (userSex.intValue() == 1)
			tvUserSex.setText(getResources().getString(R.string.sex_male));
		else if (userSex.intValue() == 2)
			tvUserSex.setText(getResources().getString(R.string.sex_female));
		else
			tvUserSex.setText(getResources().getString(R.string.sex_none));
		
		tvBirthdayDate.setText(birthdayDate);
		
		// The region text changes only when both names are non-empty; otherwise the view keeps
		// whatever it showed before.
		if (!provinceName.equals("") && !cityName.equals(""))
			tvRegion.setText(provinceName + " - " + cityName);

		// On a parse failure the previous state is kept
		try
		{
			imApplyState = Integer.parseInt(userMap.get("IMApplyState").toString());
		}catch(Exception ex){}
		// Any code outside 1 to 3 is rewritten to 2, so the field and the value later sent to
		// UserApplyState stay in step with the label. For example, a reply of 0 shows and stores
		// state 2.
		if (imApplyState == 1)
			tvIMApplyState.setText(instance.getResources().getString(R.string.user_apply_state1));
		else if (imApplyState == 2)
			tvIMApplyState.setText(instance.getResources().getString(R.string.user_apply_state2));
		else if (imApplyState == 3)
			tvIMApplyState.setText(instance.getResources().getString(R.string.user_apply_state3));
		else
		{
			imApplyState = 2;
			tvIMApplyState.setText(instance.getResources().getString(R.string.user_apply_state2));
		}
		
		try
		{
			mobileState = Integer.parseInt(userMap.get("MobilePhoneState").toString());
		}catch(Exception ex){}
		// Same coercion for phone visibility: an unknown code becomes 3 and shows the same label
		// as 3.
		if (mobileState == 1)
			tvMobilePhoneState.setText("公开");
		else if (mobileState == 2)
			tvMobilePhoneState.setText("关注机构可见");
		else if (mobileState == 3)
			tvMobilePhoneState.setText("保密");
		else
		{
			mobileState = 3;
			tvMobilePhoneState.setText("保密");
		}
	}	
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data){  
		// Only RESULT_OK is handled; a cancelled picker or edit screen changes nothing.
		if(resultCode == Activity.RESULT_OK) { 
			if (requestCode == TO_SELECT_PHOTO)
			{ 
				try
				{
					// The picker's "output" extra is the Uri of the cropped image. A missing extra
					// or missing data throws, and the outer catch ignores it, so no upload starts.
					Bundle extras = data.getExtras();
					Uri outputUri = (Uri) extras.get("output");
					try
					{
						bitmapHeadImage = MediaStore.Images.Media.getBitmap(instance.getContentResolver(), outputUri);
						
					}catch(Exception e){ bitmapHeadImage = null; }
					
					if (bitmapHeadImage != null)
					{	
						// A random UUID gives each upload its own file name, for example
						// "<uuid>.png".
						this.photoName = UUID.randomUUID().toString() + ".png";
						
		    			// photoName and bitmapHeadImage are set before the thread starts, because
		    			// the upload worker reads both fields.
		    			Thread connectNet = new Thread(new UploadHeadImageThread());
						connectNet.start();
						
						CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_upload_headimage));
					}
					}catch(Exception ex){}
			}
			else if (requestCode == TO_EDIT_USERINFO)
			{
				// Refetches the profile and asks the main screen to refresh its user tab, so both
				// show what the edit screen saved.
				this.loadUserInfo();
				Main.instance.reloadUserTabData();
			}
		}
        super.onActivityResult(requestCode, resultCode, data);  
    }  
	
	private class LoadUserInfoThread implements Runnable
	{		
		private Handler handler = new Handler(new Handler.Callback(){

			@Override
			public boolean handleMessage(Message msg) {				
				
				String json = (String)msg.obj;
				// An empty reply shows a load-error toast and leaves the fields and views as they
				// were.
				if (!json.equals(""))
				{					
					userMap = FastJsonUtil.getJsonToMap(json);
					if ((userMap != null) && (userMap.size() > 0)){
						bindUserInfo();
					}					
					
					// The same JSON is also parsed as a UserInfoModel and saved as the login user.
					// nowUser is then reread, so the next request uses the stored user's ID.
					UserInfoModel userModel = FastJsonUtil.getJsonBean(json, UserInfoModel.class);
					if (userModel != null)
					{
						sputil.saveLoginUser(userModel);
						nowUser = sputil.getLoginUser();
					}
				}
				else
					CommonUtil.showToast(instance, instance.getResources().getString(R.string.loaddataerror));	
				
				// Runs on both the empty and the non-empty path, so the dialog shown by
				// loadUserInfo is always closed.
				CommonUtil.hideLoadingDialog();
				
				return false;
			}					
		});
		
		public void run() {	
			
			Map<String, Object> mapParams = new HashMap<String, Object>();
							
			mapParams.put("userid", nowUser.getUserID());
			
			// Blocking network call made off the UI thread; the raw reply text goes to the Handler
			// unchanged.
			String jsonUserInfo = HttpUtil.getJSONArrayByPost("GET_USERINFO", mapParams, EnumUtil.AuthenticationType.普通认证);
			
			Message handlerMsg = Message.obtain();
			handlerMsg.obj = jsonUserInfo;
			handler.sendMessage(handlerMsg);
		}
		
	}
	
	
	private class UploadHeadImageThread implements Runnable {		
		/**
		 * Created when the uploader is constructed in onActivityResult on the UI thread, so the
		 * callback can show dialogs and reload the profile.
		 */
		private Handler handler = new Handler(new Handler.Callback(){

			@Override
			public boolean handleMessage(Message msg) {
				
				CommonUtil.hideLoadingDialog();
				String errorInfo = (String)msg.obj;
				// arg1 == -1 means the upload succeeded
				if (msg.arg1 == -1)
				{
					loadUserInfo();
					
					// Success refetches this screen's profile, and also refreshes the main
					// screen's user tab when that screen exists.
					if (Main.instance != null) {
						Main.instance.reloadUserTabData();
					}
				}
				else
				{
					CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), errorInfo);
				}
									
				return false;
			}					
		});
		
		public void run() {	
			
			Map<String, Object> mapParams = new HashMap<String, Object>();
							
			mapParams.put("userid", nowUser.getUserID());			
			mapParams.put("headimage", photoName);
			// Image is sent as Base64 text
			mapParams.put("headimagedata", CommonUtil.bitmap2StringByBase64(bitmapHeadImage));
				
			// If the reply is empty or does not parse, arg1 stays 0 and obj keeps the load-error
			// text, so the handler takes the error branch with that message.
			Message handlerMsg = Message.obtain();
			handlerMsg.obj = getResources().getString(R.string.loaddataerror);
			String jsonTemp = HttpUtil.getJSONArrayByPost("UPDATE_HEADIMAGE", mapParams, EnumUtil.AuthenticationType.普通认证);
			
			if (!jsonTemp.equals(""))
			{		
				ErrorMessageModel errorModel = FastJsonUtil.getJsonBean(jsonTemp, ErrorMessageModel.class);
				if (errorModel != null)
				{
					// On a parsed reply, the server's error type becomes arg1 and its text
					// replaces the default message.
					handlerMsg.obj = errorModel.getErrorInfo();
					handlerMsg.arg1 = errorModel.getErrorType();
				}
			}
			handler.sendMessage(handlerMsg);
		}
		
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to backMain and returns true, so the default handling of the key is
		// skipped.
		if(keyCode == KeyEvent.KEYCODE_BACK){ 
			backMain();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	
	private void backMain()
	{
		// Finishes through instance, which is the most recently created screen of this class.
		instance.finish();
	}
}
