/*
 * Sets up process-wide state once, when the app process starts. It starts image loading, the
 * vibration service, the Baidu map SDK and the JPush IM client with its notification click
 * handling. It then stores the application context in a static field that getContext returns.
 * getResources is overridden so every caller gets resources whose font scale is forced back to 1,
 * which keeps text size independent of the system font setting. finishExeptMain is a static helper
 * that closes every activity it lists through each class's static instance field.
 */
package com.dratenex.ygsj;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Vibrator;

import cn.jpush.im.android.api.JMessageClient;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dratenex.ygsj.im.NotificationClickEventReceiver;

/** 
 * 程序入口管理
 */

public class BaseApplication extends Application {
	/**
	 * Public so other code can reach it through the application object; it stays null until
	 * onCreate has run.
	 */
	public Vibrator mVibrator;  //振动器

	//定义上下文
	private static Context sContext;

	/**
	 * Runs once per process before any activity is created, so the SDK setup below is in place
	 * before any screen uses images, maps or IM.
	 */
	@Override
	public void onCreate() {
		// super.onCreate runs first so the base Application setup is finished before the libraries
		// receive this context.
		super.onCreate();
		
		//设置图片加载
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		// Universal Image Loader must be initialized once before any load or display call, or
		// those calls throw; the default configuration keeps the library's built-in cache and
		// thread settings.
		ImageLoader.getInstance().init(config);

		//初始化震动器
		mVibrator =(Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

		//初始化百度地图
		SDKInitializer.initialize(getApplicationContext());
		
		//初始化极光IM
		JMessageClient.init(getApplicationContext(), true);
		// Integer.MAX_VALUE has all 31 low bits set, so any notification option passed as a single
		// positive bit, such as 1, 2 or 4, is contained in this mask.
		JMessageClient.setNotificationFlag(Integer.MAX_VALUE);
		//注册自定义的通知点击事件接收器
		new NotificationClickEventReceiver(getApplicationContext());

		//设置上下文
		sContext = getApplicationContext();
	}
	
	/**
	 * Only forwards to the base class; nothing is released here when memory runs low.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	/**
	 * Only forwards to the base class; on production devices the system does not call onTerminate,
	 * so cleanup placed here would not run.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Keeps the forced font scale after the user changes the system font size while the app is
	 * running.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The returned Resources is discarded; the call is made only so that the font scale is
		// reset to 1 before the base class handles the change.
		if(newConfig.fontScale != 1)
			getResources();
		// The base class still receives newConfig with its original fontScale, because
		// getResources edits the resources' own configuration, not this object.
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Every call fixes the font scale, so layouts and text sizes read through this application's
	 * resources do not grow or shrink with the system setting.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = res.getConfiguration();
		// For example, a system font set to large gives a scale such as 1.15, which fails this
		// test and is rewritten to 1; at exactly 1 the update is skipped, so repeated calls cost
		// only this comparison.
		if (config.fontScale != 1)//非默认值
		{
			config.fontScale = 1;
			// The change is applied together with the current display metrics, so density and
			// screen size stay as they were and only the font scale changes.
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
		return res;
	}

	/**
	 * Returns the application context stored at the end of onCreate; it is null for any call made
	 * before that point, including calls from the SDK setup steps above.
	 */
	public static Context getContext(){
		return sContext;
	}

	/**
	 * @description 关闭除了主界面之外所有Activity
	 */
	public static void finishExeptMain() {
		// Each block finishes one activity only when its class's static instance field is
		// non-null; the fields are read directly and not cleared here. A new activity is closed by
		// this method only if a matching block is added.
		if (AboutUs.instance != null) {
			AboutUs.instance.finish();
		}
		// A class whose instance field is null is skipped, so the method can be called at any
		// time, even when only some of these screens are open.
		if (ActivityMap.instance != null) {
			ActivityMap.instance.finish();
		}
		if (ActivityDetail.instance != null) {
			ActivityDetail.instance.finish();
		}
		if (ActivitySignUpSuccess.instance != null) {
			ActivitySignUpSuccess.instance.finish();
		}
		if (CountrySelect.instance != null) {
			CountrySelect.instance.finish();
		}
		if (CityPicker.instance != null) {
			CityPicker.instance.finish();
		}
		if (CalendarPicker.instance != null) {
			CalendarPicker.instance.finish();
		}
		if (CompanyDetail.instance != null) {
			CompanyDetail.instance.finish();
		}
		if (CompanyContent.instance != null) {
			CompanyContent.instance.finish();
		}
		if (Company.instance != null) {
			Company.instance.finish();
		}
		if (CompanySearch.instance != null) {
			CompanySearch.instance.finish();
		}
		if (CommonwealJobCheck.instance != null) {
			CommonwealJobCheck.instance.finish();
		}
		if (QRCodeReader.instance != null) {
			QRCodeReader.instance.finish();
		}
		if (CommonwealJobMap.instance != null) {
			CommonwealJobMap.instance.finish();
		}
		if (CommonwealJobMap3.instance != null) {
			CommonwealJobMap3.instance.finish();
		}
		if (CommonwealJobDetail.instance != null) {
			CommonwealJobDetail.instance.finish();
		}
		if (CommonwealJobDetail3.instance != null) {
			CommonwealJobDetail3.instance.finish();
		}
		if (CommonwealJobUser.instance != null) {
			CommonwealJobUser.instance.finish();
		}
		if (CommonwealJobUserMap.instance != null) {
			CommonwealJobUserMap.instance.finish();
		}
		if (CommonwealJobSignUpSuccess.instance != null) {
			CommonwealJobSignUpSuccess.instance.finish();
		}
		if (CommonwealJobSearch.instance != null) {
			CommonwealJobSearch.instance.finish();
		}
		if (GiftTaker.instance != null) {
			GiftTaker.instance.finish();
		}
		if (GiftSender.instance != null) {
			GiftSender.instance.finish();
		}
		if (GiftOrderPay.instance != null) {
			GiftOrderPay.instance.finish();
		}
		if (GiftOrderPaySuccess.instance != null) {
			GiftOrderPaySuccess.instance.finish();
		}
		if (GiftProtocol.instance != null) {
			GiftProtocol.instance.finish();
		}
		if (ContactUs.instance != null) {
			ContactUs.instance.finish();
		}
		if (PhotoCropper.instance != null) {
			PhotoCropper.instance.finish();
		}
		if (PhotoTaker.instance != null) {
			PhotoTaker.instance.finish();
		}
		if (PhotoView.instance != null) {
			PhotoView.instance.finish();
		}
		if (GoodsOrderConfirm.instance != null) {
			GoodsOrderConfirm.instance.finish();
		}
		if (GoodsOrderConfirmUseVolunteerValue.instance != null) {
			GoodsOrderConfirmUseVolunteerValue.instance.finish();
		}
		if (GoodsOrderConfirmUseMoney.instance != null) {
			GoodsOrderConfirmUseMoney.instance.finish();
		}
		if (GoodsOrderConfirmPay.instance != null) {
			GoodsOrderConfirmPay.instance.finish();
		}
		if (GoodsOrderPaySuccess.instance != null) {
			GoodsOrderPaySuccess.instance.finish();
		}
		if (GoodsDetail.instance != null) {
			GoodsDetail.instance.finish();
		}
		if (GoodsList.instance != null) {
			GoodsList.instance.finish();
		}
		if (GoodsSearch.instance != null) {
			GoodsSearch.instance.finish();
		}
		if (GoodsShoppingCart.instance != null) {
			GoodsShoppingCart.instance.finish();
		}
		if (GoodsTypeMore.instance != null) {
			GoodsTypeMore.instance.finish();
		}
		if (NewsInfoDetail.instance != null) {
			NewsInfoDetail.instance.finish();
		}
		if (Partner.instance != null) {
			Partner.instance.finish();
		}
		if (ShakeShake.instance != null) {
			ShakeShake.instance.finish();
		}
		if (Setting.instance != null) {
			Setting.instance.finish();
		}
		if (RedPacketOpen.instance != null) {
			RedPacketOpen.instance.finish();
		}
		if (RedPacketOpenResult.instance != null) {
			RedPacketOpenResult.instance.finish();
		}
		if (UserAddress.instance != null) {
			UserAddress.instance.finish();
		}
		if (UserAddressEdit.instance != null) {
			UserAddressEdit.instance.finish();
		}
		if (UserCredential.instance != null) {
			UserCredential.instance.finish();
		}
		if (UserCredentialEdit.instance != null) {
			UserCredentialEdit.instance.finish();
		}
		if (UserCredentialSelect.instance != null) {
			UserCredentialSelect.instance.finish();
		}
		if (RegionSelect.instance != null) {
			RegionSelect.instance.finish();
		}
		if (UserAddressSelect.instance != null) {
			UserAddressSelect.instance.finish();
		}
		if (UserMessageApply.instance != null) {
			UserMessageApply.instance.finish();
		}
		if (UserMessageApplyDetail.instance != null) {
			UserMessageApplyDetail.instance.finish();
		}
		if (UserMessageApplyRefuse.instance != null) {
			UserMessageApplyRefuse.instance.finish();
		}
		if (UserMessageCommon.instance != null) {
			UserMessageCommon.instance.finish();
		}
		if (UserVolunteerValue.instance != null) {
			UserVolunteerValue.instance.finish();
		}
		if (UserMoney.instance != null) {
			UserMoney.instance.finish();
		}
		if (UserMoneyDetail.instance != null) {
			UserMoneyDetail.instance.finish();
		}
		if (UserApplyCash.instance != null) {
			UserApplyCash.instance.finish();
		}
		if (UserApplyCashApply.instance != null) {
			UserApplyCashApply.instance.finish();
		}
		if (UserApplyCashSuccess.instance != null) {
			UserApplyCashSuccess.instance.finish();
		}
		if (UserApplyCashList.instance != null) {
			UserApplyCashList.instance.finish();
		}
		if (UserApplyCashDetail.instance != null) {
			UserApplyCashDetail.instance.finish();
		}
		if (UserRedPacket.instance != null) {
			UserRedPacket.instance.finish();
		}
		if (UserBank.instance != null) {
			UserBank.instance.finish();
		}
		if (UserBankEdit.instance != null) {
			UserBankEdit.instance.finish();
		}
		if (UserBankSelect.instance != null) {
			UserBankSelect.instance.finish();
		}
		if (UserCheckPayPassword.instance != null) {
			UserCheckPayPassword.instance.finish();
		}
		if (UserActivity.instance != null) {
			UserActivity.instance.finish();
		}
		if (UserCommonwealJob.instance != null) {
			UserCommonwealJob.instance.finish();
		}
		if (UserCommonwealJob3.instance != null) {
			UserCommonwealJob3.instance.finish();
		}
		if (UserCommonwealJobForCheck.instance != null) {
			UserCommonwealJobForCheck.instance.finish();
		}
		if (UserCommonwealJobSubmit.instance != null) {
			UserCommonwealJobSubmit.instance.finish();
		}
		if (UserCommonwealJobDetail.instance != null) {
			UserCommonwealJobDetail.instance.finish();
		}
		if (UserCommonwealJobConfirmDetail.instance != null) {
			UserCommonwealJobConfirmDetail.instance.finish();
		}
		if (UserCommonwealJobConfirmShare.instance != null) {
			UserCommonwealJobConfirmShare.instance.finish();
		}
		if (UserCommonwealJobReply.instance != null) {
			UserCommonwealJobReply.instance.finish();
		}
		if (CommonwealJobWriteGuestBook.instance != null) {
			CommonwealJobWriteGuestBook.instance.finish();
		}
		if (UserCompany.instance != null) {
			UserCompany.instance.finish();
		}
		if (UserCommonwealJobTypeEdit.instance != null) {
			UserCommonwealJobTypeEdit.instance.finish();
		}
		if (UserCommonwealJobTypeWelcome.instance != null) {
			UserCommonwealJobTypeWelcome.instance.finish();
		}
		if (UserGiftOrder.instance != null) {
			UserGiftOrder.instance.finish();
		}
		if (UserGiftOrderDetail.instance != null) {
			UserGiftOrderDetail.instance.finish();
		}
		if (UserOrder.instance != null) {
			UserOrder.instance.finish();
		}
		if (UserOrderDetail.instance != null) {
			UserOrderDetail.instance.finish();
		}
		if (UserOrderEndOrder.instance != null) {
			UserOrderEndOrder.instance.finish();
		}
		if (UserOrderEndSuccess.instance != null) {
			UserOrderEndSuccess.instance.finish();
		}
		if (UserOrderGoodsReply.instance != null) {
			UserOrderGoodsReply.instance.finish();
		}
		if (UserOrderGoodsVirtualDetail.instance != null) {
			UserOrderGoodsVirtualDetail.instance.finish();
		}
		if (UserOrderGoodsVirtualCode.instance != null) {
			UserOrderGoodsVirtualCode.instance.finish();
		}
		if (UserOrderGoodsTicketingDetail.instance != null) {
			UserOrderGoodsTicketingDetail.instance.finish();
		}
		if (UserInfoDetail.instance != null) {
			UserInfoDetail.instance.finish();
		}
		if (UserInfoEdit.instance != null) {
			UserInfoEdit.instance.finish();
		}
		if (UserMobileChange.instance != null) {
			UserMobileChange.instance.finish();
		}
		if (UserMobileStateChange.instance != null) {
			UserMobileStateChange.instance.finish();
		}
		if (UserEnterpriseEdit.instance != null) {
			UserEnterpriseEdit.instance.finish();
		}
		if (UserPartyEdit.instance != null) {
			UserPartyEdit.instance.finish();
		}
		if (UserPartySelect.instance != null) {
			UserPartySelect.instance.finish();
		}
		if (UserFavorites.instance != null) {
			UserFavorites.instance.finish();
		}
		if (UserLevel.instance != null) {
			UserLevel.instance.finish();
		}
		if (UserSetPayPassword.instance != null) {
			UserSetPayPassword.instance.finish();
		}
		if (UserVolunteerApply.instance !=null){
			UserVolunteerApply.instance.finish();
		}
		if (UserVolunteerApplySuccess.instance !=null){
			UserVolunteerApplySuccess.instance.finish();
		}
		if (VoluntimeProtocol.instance !=null){
			VoluntimeProtocol.instance.finish();
		}
		if (UserCommonwealCertificate.instance !=null){
			UserCommonwealCertificate.instance.finish();
		}
		if (UserCommonwealCertificateList.instance !=null){
			UserCommonwealCertificateList.instance.finish();
		}
		if (UserCommonwealCertificateImage.instance !=null){
			UserCommonwealCertificateImage.instance.finish();
		}
		if (UserApplyState.instance !=null){
			UserApplyState.instance.finish();
		}
		// The login screen is in the list too, so after this call it is closed along with the
		// other screens.
		if (UserLogin.instance != null) {
			UserLogin.instance.finish();
		}
		// MapTaker is the last non-IM screen checked; the IM screens follow in their own group
		// below.
		if (MapTaker.instance != null) {
			MapTaker.instance.finish();
		}
		//----------------------------        IM   ---------------------------------
		if (IMChat.instance != null) {
			// The IM screens use the same check-then-finish pattern as the screens above, so they
			// are closed in the same pass.
			IMChat.instance.finish();
		}
		if (IMForward.instance !=null){
			IMForward.instance.finish();
		}
		if (IMPickPictureTotal.instance != null) {
			IMPickPictureTotal.instance.finish();
		}
		if (IMPickPictureDetail.instance != null) {
			IMPickPictureDetail.instance.finish();
		}
		if (IMPickPictureBrowser.instance != null) {
			IMPickPictureBrowser.instance.finish();
		}
		if (IMSendLocation.instance != null) {
			IMSendLocation.instance.finish();
		}
		if (IMSendFile.instance != null) {
			IMSendFile.instance.finish();
		}
		if (IMPlayVideo.instance != null) {
			IMPlayVideo.instance.finish();
		}
		if (IMFriendSearch.instance != null) {
			IMFriendSearch.instance.finish();
		}
		if (IMFriendInfo.instance != null) {
			IMFriendInfo.instance.finish();
		}
		if (IMFriendAdd.instance != null) {
			IMFriendAdd.instance.finish();
		}
		// IMContact is the last screen checked, so once this returns every activity listed in this
		// method has been asked to finish.
		if (IMContact.instance != null) {
			IMContact.instance.finish();
		}
	}
}
