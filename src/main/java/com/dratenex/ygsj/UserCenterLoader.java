/*
 * Wires up the user-center tab. It finds the header views and menu rows inside a tab view supplied
 * by the caller, attaches click handlers that open the matching screens, and later fills the
 * header from the logged-in user. The user is read from SharedPreferencesUtil once, in the
 * constructor. That same snapshot drives both the volunteer row's click branch and the header
 * text, so a later change in login state is not seen by this loader. Callers construct the loader
 * and then call initUserCenterInfo to show the user's details.
 */
package com.dratenex.ygsj;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratenex.model.UserInfo;
import com.dratenex.utils.ImageManager;
import com.dratenex.utils.SharedPreferencesUtil;

public class UserCenterLoader {
	private Context mContext;
	private View mTabView;
	/**
	 * Logged-in user captured in initControls. It may be null when nobody is logged in, which both
	 * the volunteer click handler and initUserCenterInfo check before using it.
	 */
	private UserInfo nowUser;

	private ImageView imgHeadImage;
	private TextView tvShowName;
	private TextView tvVolunteer;
	private RelativeLayout layoutVolunteer;
	private RelativeLayout layoutMyInfo;
	private RelativeLayout layoutMyCommonweal;
	private RelativeLayout layoutMyActivity;
	private RelativeLayout layoutMyTrain;
	private RelativeLayout layoutMyCompanyGoods;
	private RelativeLayout layoutPayPassword;
	private RelativeLayout layoutUserAddress;
	private RelativeLayout layoutLogout;
	
	/**
	 * All listeners are attached here, so tabView must already contain every id looked up in
	 * initControls; each row is used with setOnClickListener right after its lookup.
	 */
	public UserCenterLoader(Context context,View tabView)
	{
		mContext = context;
		mTabView = tabView;
		initControls();
		
	}
	
	private void initControls()
	{
		SharedPreferencesUtil sputil = new SharedPreferencesUtil(mContext);
		nowUser = sputil.getLoginUser();
		imgHeadImage = (ImageView)mTabView.findViewById(R.id.imgHeadImage);
		tvShowName = (TextView)mTabView.findViewById(R.id.tvShowName);
		tvVolunteer = (TextView)mTabView.findViewById(R.id.tvVolunteer);
		layoutVolunteer = (RelativeLayout)mTabView.findViewById(R.id.layoutVolunteer);
		layoutVolunteer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A user whose volunteer flag is exactly 1 goes to job check; a null user or any
				// other value, for example 0, goes to the application screen. initUserCenterInfo
				// applies the same test to pick the row's label, so text and destination match.
				if(nowUser != null && nowUser.getIsVolunteer() == 1) //已是志愿者
				{
					
					mContext.startActivity(new Intent(mContext,CommonwealJobCheck.class));
					
				}
				else //未注册志愿者
				{
					
					mContext.startActivity(new Intent(mContext,UserVolunteerApply.class));
					
				}
				
			}
		});
		layoutMyInfo = (RelativeLayout)mTabView.findViewById(R.id.layoutMyInfo);
		layoutMyInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,UserInfoDetail.class));
				
			}
		});
		layoutMyCommonweal = (RelativeLayout)mTabView.findViewById(R.id.layoutMyCommonweal);
		layoutMyCommonweal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mContext.startActivity(new Intent(mContext,UserCommonwealJob.class));
				
			}
		});
		layoutMyActivity = (RelativeLayout)mTabView.findViewById(R.id.layoutMyActivity);
		layoutMyActivity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mContext.startActivity(new Intent(mContext,UserActivityInfo.class));
				
			}
		});
		layoutMyTrain = (RelativeLayout)mTabView.findViewById(R.id.layoutMyTrain);
		layoutMyTrain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mContext.startActivity(new Intent(mContext,UserTrainClassroom.class));
				
			}
		});
		layoutMyCompanyGoods = (RelativeLayout)mTabView.findViewById(R.id.layoutMyCompanyGoods);
		layoutMyCompanyGoods.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mContext.startActivity(new Intent(mContext,UserGoodsOrder.class));
				
			}
		});
		layoutPayPassword = (RelativeLayout)mTabView.findViewById(R.id.layoutPayPassword);
		layoutPayPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mContext.startActivity(new Intent(mContext,UserSetPayPassword.class));
				
			}
		});
		layoutUserAddress = (RelativeLayout)mTabView.findViewById(R.id.layoutUserAddress);
		layoutUserAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mContext.startActivity(new Intent(mContext,UserAddress.class));
				
			}
		});
		layoutLogout = (RelativeLayout)mTabView.findViewById(R.id.layoutLogout);
		layoutLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Logout asks for confirmation first; only the positive button changes any state,
				// while the negative button just closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(mContext.getResources().getString(R.string.prompt));
				builder.setMessage(mContext.getResources().getString(R.string.sure_logout));
				builder.setPositiveButton(mContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
					  @Override
					  public void onClick(DialogInterface dialog, int which) {
						  dialog.dismiss();
						  // The stored login is cleared before the relaunch, so the restarted app
						  // finds no saved user.
						  SharedPreferencesUtil spUtil = new SharedPreferencesUtil(mContext);
						  spUtil.clearLoginUser();
						  // Closes the activity held in Main.instance so it does not stay
						  // behind the relaunched one.
						  Main.instance.finish();
						  // Relaunches the app through its launcher entry. With
						  // FLAG_ACTIVITY_CLEAR_TOP, an existing instance of that activity in the
						  // task drops the activities above it instead of a new copy being stacked
						  // on top.
						  Intent intent = mContext.getPackageManager()
				                  .getLaunchIntentForPackage(mContext.getPackageName());
				          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				          mContext.startActivity(intent);

					  }
					});
					builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					  @Override
					  public void onClick(DialogInterface dialog, int which) {
						  dialog.dismiss();
					  }
					});
					Dialog noticeDialog = builder.create();
					noticeDialog.show();
			}
		});
	}
	
	public void initUserCenterInfo()
	{
		// With no user or an empty user ID, nothing is set and the header keeps its layout
		// defaults.
		if(nowUser != null && ! nowUser.getUserID().equals(""))
		{
			// The stored head image is a file name appended to a fixed upload folder URL, and
			// ImageManager is given the nohead drawable as the placeholder; an empty name skips
			// loading entirely.
			if(! nowUser.getHeadImage().equals(""))
			{
				String url = "http://img.sample-host.example/UploadFiles/User/" + nowUser.getHeadImage();
				ImageManager.from(mContext).displayImage(imgHeadImage, url, R.drawable.nohead);
			}
			// The display name falls back to the login name when the nickname is empty. For
			// example, nickname "" with login name "user01" shows "user01".
			if(! nowUser.getNickname().equals(""))
			{
				tvShowName.setText(nowUser.getNickname());
			}
			else
			{
				tvShowName.setText(nowUser.getLoginName());
			}
			if(nowUser.getIsVolunteer() == 1) //已是志愿者
				tvVolunteer.setText(mContext.getResources().getString(R.string.commonweal_jobcheck));
			else //未注册志愿者
				tvVolunteer.setText(mContext.getResources().getString(R.string.volunteer_apply));
			
		}
	}

}
