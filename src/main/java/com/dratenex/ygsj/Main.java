/*
 * Runs the app's four-tab main screen and its background work. The tabs are home, conversation,
 * goods and user-center fragments in a ViewPager, driven by bottom indicators. A location listener
 * stores each fix and may switch the selected city. An IM client logs in and delivers message
 * events. A polling thread uploads the stored location and turns server messages into
 * notifications. Startup fetches a polling interval on a worker thread, and its main-thread
 * handler then starts the polling loop, which reads whatever fix the listener last saved through
 * the location DAO. Clicks, page changes and login results all share currTabIndex and
 * lastTabIndex, so a cancelled login or a declined prompt can return to the previous tab.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.dao.IMConversationDao;
import com.dratenex.ygsj.dao.LocationDao;
import com.dratenex.ygsj.dao.RegionCityDao;
import com.dratenex.ygsj.dao.RegionProvinceDao;
import com.dratenex.ygsj.idao.IIMConversationDao;
import com.dratenex.ygsj.idao.ILocationDao;
import com.dratenex.ygsj.idao.IRegionCityDao;
import com.dratenex.ygsj.idao.IRegionProvinceDao;
import com.dratenex.ygsj.model.IMConversationModel;
import com.dratenex.ygsj.model.LocationInfoModel;
import com.dratenex.ygsj.model.RegionCityModel;
import com.dratenex.ygsj.model.RegionProvinceModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.tabhost.ConversationFragment;
import com.dratenex.ygsj.tabhost.GoodsFragment;
import com.dratenex.ygsj.tabhost.HomeFragment;
import com.dratenex.ygsj.tabhost.ShadeView;
import com.dratenex.ygsj.tabhost.UserCenterFragment;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.NotificationUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;
import com.dratenex.ygsj.utils.permission.EasyPermission;
import com.dratenex.ygsj.utils.permission.PermissionResultCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页面
 */
public class Main extends BaseAppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,PermissionResultCallBack {
    /**
     * Request code passed when UserLogin is started from onPageSelected; onActivityResult matches
     * on it to decide whether to go back a tab.
     */
    public static final int TO_USER_LOGIN = 10001;//跳转到登录页
	/**
	 * Set in onCreate before anything else. It serves as the Context for DAOs, dialogs and
	 * notifications, and dialog callbacks reach the activity through it.
	 */
	public static Main instance;
	/**
	 * Position in this list is the tab index used everywhere else: 0 home, 1 conversation, 2
	 * goods, 3 user center. It must stay in the same order as tabIndicators.
	 */
	private List<Fragment> tabFragments;
	private HomeFragment tabHome;
	private ConversationFragment tabConversation;
	private GoodsFragment tabGoods;
	private UserCenterFragment tabUserCenter;
	private ViewPager viewPager;
	private List<ShadeView> tabIndicators;
	/**
	 * Index of the tab now shown. onClick, onPageSelected and goHomePage update it, and the
	 * polling handler and IM events read it to decide whether to show the unread dot.
	 */
	private int currTabIndex = 0;
	/**
	 * Tab to fall back to when a login is cancelled or the volunteer prompt is declined. It is set
	 * to the old currTabIndex each time the tab changes.
	 */
	private int lastTabIndex = 0;
	/**
	 * Unread marker on the conversation tab. It is shown through handlerShowTab1NewMessage and
	 * hidden when the conversation indicator is clicked.
	 */
	private RelativeLayout layoutTab1NewMessage;
	/**
	 * Polling interval in seconds. It starts at 60 and may be replaced by the server value. The
	 * loop multiplies it by 1000, so 60 means a 60000 ms sleep.
	 */
	private int RefreshTime;
	/**
	 * Re-read from preferences in onResume, reloadAllTabData and onActivityResult. The polling
	 * thread reads it from another thread.
	 */
	private UserInfoModel nowUser;
	private ILocationDao locDao;
	private IRegionProvinceDao provinceDao;
    private IIMConversationDao imDao;
    private List<RegionCityModel> regionCityList;
	private LocationClient mLocClient;//百度sdk
	private SharedPreferencesUtil sputil;
	/**
	 * Time in ms of the back press that showed the exit toast; zero until the first press.
	 */
	private long ExitTime;//记录退出的时间
	/**
	 * isInitIM turns true only after a successful IM login, and onResume retries while it is
	 * false. permissionDialogIsShow keeps the settings dialog from opening twice in one permission
	 * round.
	 */
	private boolean isInitIM,permissionDialogIsShow;
	/**
	 * Volatile because onDestroy writes it on the main thread while the polling thread and the
	 * init handler read it.
	 */
	private volatile boolean timerStopped;
	/**
	 * Kept so that onDestroy can interrupt the thread while it sleeps.
	 */
	private Thread timerThread;

	/** 从系统初始化信息获取到的实时通讯秒数 */
	private class LoadInitInfoThread implements Runnable {
		@Override
		public void run() {
			// Blocking request made on the worker thread. The result string is handed to the
			// handler, because the Runnable cannot touch activity state here.
			String jsonStr = HttpUtil.getJSONArrayByPost("GET_SYS_INIT_INFO", null, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = jsonStr;
			handler.sendMessage(msg);
		}

		/**
		 * The Runnable is constructed in onCreate, so this handler binds to the main thread's
		 * looper and its callback runs there rather than on the worker.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String msgStr = msg.obj.toString();
				// An empty response, a missing RefreshTime or a value that is not a number leaves
				// the interval at its current value, 60 from onCreate. Parse errors are swallowed.
				if(!msgStr.equals("")){
					try {
						Map jsonMap = FastJsonUtil.getJsonToMap(msgStr);
						RefreshTime = Integer.parseInt(jsonMap.get("RefreshTime").toString());
					} catch (Exception e) {
					}
				}
				// Polling starts only after the init request returns, whether or not it succeeded.
				// The check skips starting it if onDestroy ran while the request was in flight.
				if(!timerStopped){
					timerThread = new Thread(new TimerActionThread());
					timerThread.start();
				}
				return false;
			}
		});
	}

	/** 定时器操作线程 */
	private class TimerActionThread implements Runnable {
		
		@Override
		public void run() {
			// The loop ends once the activity is destroyed. It polls only
			// while a user with a non-empty ID is logged in, but it sleeps on every pass either
			// way.
			while(!timerStopped){
				// Copied into a local so that a reassignment on the main thread cannot swap the
				// user between the checks and the request.
				UserInfoModel user = nowUser;
				if(user != null){
					if(!user.getUserID().equals("")){
						// Reads the fix last written by MyLocationListenner. When none is stored,
						// the zero and empty defaults below are sent and isuploadlocation stays 0.
						LocationInfoModel locInfo = locDao.getModel();
						int isUserLocation = 0;
						int locType = 0;
						double latitude = 0;
						double longitude = 0;
						int hasRadius = 0;
						float radius = 0;
						String addrStr = "";
						String provinceName = "";
						String cityName = "";
						String districtName = "";
						int hasPoi = 0;
						String poi = "";
						float direction = 0;
						float speed = 0;
						int satelliteNumber = 0;
						int provinceRegionID = 0;
						String provinceRegionName = "";
						int cityRegionID = 0;
						String cityRegionName = "";
						if (locInfo != null) {
							// A value of 1 tells the server that the fields that follow come from
							// a stored fix.
							isUserLocation = 1;
							locType = locInfo.getLocType();
							latitude = locInfo.getLatitude();
							longitude = locInfo.getLongitude();
							// Booleans are sent as 1 or 0 instead of true or false.
							hasRadius = locInfo.isHasRadius()?1:0;
							radius = locInfo.getRadius();
							addrStr = locInfo.getAddrStr();
							provinceName = locInfo.getProvince();
							cityName = locInfo.getCity();
							districtName = locInfo.getDistrict();
							hasPoi = locInfo.isHasPoi()?1:0;
							poi = locInfo.getPoi();
							direction = locInfo.getDirection();
							speed = locInfo.getSpeed();
							satelliteNumber = locInfo.getSatelliteNumber();
							provinceRegionID = locInfo.getProvinceRegionID();
							provinceRegionName = locInfo.getProvinceRegionName();
							cityRegionID = locInfo.getCityRegionID();
							cityRegionName = locInfo.getCityRegionName();
						}
						
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("userid", user.getUserID());
						params.put("isuploadlocation",isUserLocation);
						params.put("loctype",locType);
						params.put("latitude",latitude);
						params.put("longitude",longitude);
						params.put("hasradius",hasRadius);
						params.put("radius",radius);
						params.put("addrstr",addrStr);
						params.put("province",provinceName);
						params.put("city",cityName);
						params.put("district",districtName);
						params.put("haspoi",hasPoi);
						params.put("poi",poi);
						params.put("direction",direction);
						params.put("speed",speed);
						params.put("satellitenumber",satelliteNumber);
						params.put("provinceregionid",provinceRegionID);
						params.put("provinceregionname",provinceRegionName);
						params.put("cityregionid",cityRegionID);
						params.put("cityregionname",cityRegionName);
						// Blocking call on this background thread. The reply, read by the handler
						// as a JSON array of messages, goes to the main-thread handler below.
						String jsonStr = HttpUtil.getJSONArrayByPost("TIMER_COMMUNICATE_SERVER", params, EnumUtil.AuthenticationType.不认证);
						
						Message msg = Message.obtain();
						msg.obj = jsonStr;
						handler.sendMessage(msg);
					}
				}
				try {
					// RefreshTime is read again on every pass, so a value set later by the init
					// handler takes effect on the next sleep; a value of 30 gives 30000 ms. The
					// interrupt from onDestroy ends the sleep early so the loop condition is
					// checked again.
					Thread.sleep(1000 * RefreshTime);
				} catch (InterruptedException e) {
				}
			}
		}

		/**
		 * This Runnable is created inside the init handler's callback on the main thread, so this
		 * handler also runs on the main thread. doMessage relies on that to call fragments and
		 * show notifications.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String msgStr = msg.obj.toString();
				if(!msgStr.equals("")){
					try {
						List<Map<String, Object>> jsonList = FastJsonUtil.getJsonToListMap(msgStr);
						// Only a non-empty list reaches doMessage. Unparsable replies are dropped
						// without notice.
						if(jsonList != null && jsonList.size() > 0){
							doMessage(jsonList);
						}						
					} catch (Exception e) {
					}
				}
				return false;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Must come first, because the preference helper, the DAOs, the location client and the
		// handlers all take instance as their Context.
		instance = this;
		sputil = new SharedPreferencesUtil(instance);
		nowUser = sputil.getLoginUser();
		// Default interval used until LoadInitInfoThread's handler replaces it.
		RefreshTime = 60;
		locDao = new LocationDao(instance);
		IRegionCityDao cityDao = new RegionCityDao(instance);
		provinceDao = new RegionProvinceDao(instance);
        imDao = new IMConversationDao(instance);
        isInitIM = false;
        // Builds the fragments before initIM and initBaidu, whose callbacks call into
        // tabConversation, tabHome and tabGoods.
        initViews();
        initIM();
		initBaidu();
		new Thread(new LoadInitInfoThread()).start();
		// Region list that the location listener matches located city names against, both for the
		// selected city and for the stored region IDs.
		regionCityList = cityDao.getAllModelList();
	}

	@Override
	protected void onResume() {
		// Closes every other activity, so resuming Main always leaves it alone on top.
		BaseApplication.finishExeptMain();//关闭所有Activity(除了Main界面)
		UserInfoModel tempUser = sputil.getLoginUser();
		nowUser = tempUser;
		if(nowUser != null){
			// A logged-in user whose isVolunteer is not 1 is moved off the conversation tab back
			// to lastTabIndex.
			if(nowUser.getIsVolunteer() != 1){
				if(currTabIndex == 1){
					goLastPage();
				}
			}
		}

		// Retries the IM login on each resume until one succeeds and sets isInitIM.
		if(!isInitIM){
            initIM();
        }
		super.onResume();

		// Pending app link kept in preferences. A type of "goodsdetail" with a non-empty ID opens
		// GoodsDetail for that goods ID.
		String appLinkType = sputil.getAppLinkType();
		String appLinkTypeID = sputil.getAppLinkTypeID();
		if(appLinkType != null && appLinkType.equals("goodsdetail")){
			if(appLinkTypeID != null && !appLinkTypeID.equals("")){
				Intent intent = new Intent(instance, GoodsDetail.class);
                intent.putExtra("GoodsID", appLinkTypeID);
                startActivity(intent);
			}
		}
		// Cleared on every resume whether or not it was used, so a link is acted on at most once.
		sputil.setAppLinkType("");
		sputil.setAppLinkTypeID("");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/** 记录当前页码 */
	public void setPageIndex(){
		lastTabIndex = currTabIndex;
	}
	
	/** 跳转到上一个节点选项页 */
	public void goLastPage(){
		// Clicks the previous indicator, so onClick resets the icons, moves the pager and records
		// the tab being left as the new lastTabIndex.
		tabIndicators.get(lastTabIndex).callOnClick();
	}
	
	/** 跳转到首页选项页 */
	public void goHomePage(){
		// Both indexes are zeroed first, so the click records home as the previous tab as well.
		currTabIndex = 0;
		lastTabIndex = 0;
		tabIndicators.get(currTabIndex).callOnClick();
	}

	/** 仅重新加载用户中心选项页数据 */
	public void reloadUserTabData(){
		// Reloads only while the user-center tab is the one shown.
		if(currTabIndex == 3){
			if(tabUserCenter != null){
				tabUserCenter.reloadData();
			}
		}
	}

	/** 重新加载所有窗口的数据 */
	public void reloadAllTabData(){
	    // The user is re-read before initIM so that the login uses the current IM credentials.
	    nowUser = sputil.getLoginUser();
	    initIM();
		if(tabHome != null){
			tabHome.reloadData();
		}
		if(tabConversation != null){
			tabConversation.reshowData();
		}
		if(tabGoods != null){
			tabGoods.reloadData();
		}
		if(tabUserCenter != null){
			tabUserCenter.reloadData();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String businessInfo = intent.getStringExtra("BusinessInfo");
		// BusinessInfo is split on commas and only the first field is checked. For example,
		// "JOB_CONFIRM,42" selects the user-center tab (index 3) and closes the other activities.
		if(businessInfo != null && !businessInfo.equals("")){
			String businessType = businessInfo.split(",")[0];
			if(businessType != null && businessType.equals("JOB_CONFIRM")){
				tabIndicators.get(3).callOnClick();
				BaseApplication.finishExeptMain();
			}
		}
	}

	private void initViews() {
		tabFragments = new ArrayList<Fragment>();
		tabIndicators = new ArrayList<ShadeView>();

		tabHome = new HomeFragment();
		tabFragments.add(tabHome);
		tabConversation = new ConversationFragment();
		tabFragments.add(tabConversation);
		tabGoods = new GoodsFragment();
		tabFragments.add(tabGoods);
		tabUserCenter = new UserCenterFragment();
		tabFragments.add(tabUserCenter);

		// Returns the prebuilt fragments from tabFragments, so the page count and positions follow
		// that list.
		FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount(){
				return tabFragments.size();
			}
			@Override
			public Fragment getItem(int position){
				return tabFragments.get(position);
			}
		};
		
		initTabIndicator();

		viewPager = (ViewPager) findViewById(R.id.id_viewpager);
		viewPager.setAdapter(mAdapter);
		viewPager.addOnPageChangeListener(this);

		layoutTab1NewMessage = (RelativeLayout) findViewById(R.id.layoutTab1NewMessage);

		// At startup, tab 0 is shown with a fully opaque icon.
		tabIndicators.get(currTabIndex).setIconAlpha(1.0f);
		viewPager.setCurrentItem(currTabIndex, false);
	}

	@SuppressWarnings("deprecation")
	private void initTabIndicator() {
		// Indicators one to four are added in order, so list positions 0 to 3 match the fragment
		// positions.
		ShadeView one = (ShadeView) findViewById(R.id.id_indicator_one);
		ShadeView two = (ShadeView) findViewById(R.id.id_indicator_two);
		ShadeView three = (ShadeView) findViewById(R.id.id_indicator_three);
		ShadeView four = (ShadeView) findViewById(R.id.id_indicator_four);

		tabIndicators.add(one);
		tabIndicators.add(two);
		tabIndicators.add(three);
		tabIndicators.add(four);

		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every icon is set back to normal and transparent before one is highlighted.
		resetTabsStatus();
		lastTabIndex = currTabIndex;
		switch (v.getId()) {
		case R.id.id_indicator_one:
			tabIndicators.get(0).setIconAlpha(1.0f);
			tabIndicators.get(0).setIconBitmap(instance, R.mipmap.tab_home_pressed);
			// setCurrentItem fires onPageSelected when the page changes, which runs the login and
			// volunteer checks and updates both indexes.
			viewPager.setCurrentItem(0, false);
			currTabIndex = 0;
			break;
		case R.id.id_indicator_two:
			tabIndicators.get(1).setIconAlpha(1.0f);
			tabIndicators.get(1).setIconBitmap(instance, R.mipmap.tab_im_pressed);
			viewPager.setCurrentItem(1, false);
			// Opening the conversation tab hides its unread dot.
			layoutTab1NewMessage.setVisibility(View.GONE);
			currTabIndex = 1;
			break;
		case R.id.id_indicator_three:
			tabIndicators.get(2).setIconAlpha(1.0f);
			tabIndicators.get(2).setIconBitmap(instance, R.mipmap.tab_goods_pressed);
			viewPager.setCurrentItem(2, false);
			currTabIndex = 2;
			break;
		case R.id.id_indicator_four:
			tabIndicators.get(3).setIconAlpha(1.0f);
			tabIndicators.get(3).setIconBitmap(instance, R.mipmap.tab_usercenter_pressed);
			viewPager.setCurrentItem(3, false);
			currTabIndex = 3;
			break;

		}
		// Re-applies the highlight for currTabIndex. If the view id matches no case, the current
		// tab, just cleared by resetTabsStatus, is lit again.
		tabIndicators.get(currTabIndex).setIconAlpha(1.0f);
		viewPager.setCurrentItem(currTabIndex, false);
	}

	@SuppressWarnings("deprecation")
	private void resetTabsStatus() {
		tabIndicators.get(0).setIconBitmap(instance, R.mipmap.tab_home_normal);
		tabIndicators.get(1).setIconBitmap(instance, R.mipmap.tab_im_normal);
		tabIndicators.get(2).setIconBitmap(instance, R.mipmap.tab_goods_normal);
		tabIndicators.get(3).setIconBitmap(instance, R.mipmap.tab_usercenter_normal);

		tabIndicators.get(0).setIconAlpha(0f);
		tabIndicators.get(1).setIconAlpha(0f);
		tabIndicators.get(2).setIconAlpha(0f);
		tabIndicators.get(3).setIconAlpha(0f);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Cross-fades the two icons during a swipe. At an offset of 0.3, the left icon gets alpha
		// 0.7 and the right icon 0.3.
		if (positionOffset > 0) {
			ShadeView left = tabIndicators.get(position);
			ShadeView right = tabIndicators.get(position + 1);

			left.setIconAlpha(1 - positionOffset);
			right.setIconAlpha(positionOffset);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPageSelected(int position) {
		resetTabsStatus();
		if(position == 0){
			tabIndicators.get(position).setIconBitmap(instance, R.mipmap.tab_home_pressed);
		}else if(position == 1){
			tabIndicators.get(position).setIconBitmap(instance, R.mipmap.tab_im_pressed);
			// The conversation tab needs a login. With no user or an empty ID, UserLogin opens,
			// and onActivityResult goes back to lastTabIndex if the login is cancelled.
			if(nowUser ==null
					|| nowUser.getUserID() == null
					|| nowUser.getUserID().equals("")){
				startActivityForResult(new Intent(instance, UserLogin.class), TO_USER_LOGIN);
			}else{
				// A logged-in non-volunteer gets a prompt. Confirming opens the volunteer
				// application, and declining returns to the previous tab through goLastPage.
				if(nowUser.getIsVolunteer() != 1){
					AlertDialogCustom mAlertDialogCustom = new AlertDialogCustom(instance, getResources().getString(R.string.prompt),
	        				getResources().getString(R.string.apply_to_volunteer),
							getResources().getString(R.string.apply_now),
							getResources().getString(R.string.later_cancel),
							false, new AlertDialogCustom.OnDialogButtonClickListener() {
								public void onDialogButtonClick(boolean confirm) {
									if(confirm){
										startActivity(new Intent(Main.instance, UserVolunteerApply.class));
									}else{
										goLastPage();
									}
								}
							});
					mAlertDialogCustom.show();
				}
			}
		}else if(position == 2){
			tabIndicators.get(position).setIconBitmap(instance, R.mipmap.tab_goods_pressed);
		}else if(position == 3){
			tabIndicators.get(position).setIconBitmap(instance, R.mipmap.tab_usercenter_pressed);
			// The user-center tab also requires login but has no volunteer check.
			if(nowUser ==null
					|| nowUser.getUserID() == null
					|| nowUser.getUserID().equals("")){
				startActivityForResult(new Intent(instance, UserLogin.class), TO_USER_LOGIN);
			}
		}
		// The indexes are updated after the checks. The dialog callback runs later, so its
		// goLastPage sees the tab that was left.
		lastTabIndex = currTabIndex;
		currTabIndex = position;
	}
	
	/**
	 * Created when the activity is constructed, so it is bound to that thread's looper. IM events
	 * and doMessage post here to change the view's visibility.
	 */
	private Handler handlerShowTab1NewMessage = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			layoutTab1NewMessage.setVisibility(View.VISIBLE);
			return false;
		}
	});

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only GPS, network and offline fixes are processed; any other result type is ignored.
			if (location == null)
				return;
			int locType = location.getLocType();
			if(locType == BDLocation.TypeGpsLocation
					|| locType == BDLocation.TypeNetWorkLocation
					|| locType == BDLocation.TypeOffLineLocation){
				try {
					// Updates stop while this fix is processed and are started again at the end.
					mLocClient.stop();
					double latitude = location.getLatitude();
					double longitude = location.getLongitude();
					String cityName = location.getCity();
					// The city is switched automatically only if the user has never picked one by
					// hand.
					if(!sputil.getIsSelectCity()){	//未手动选择过城市
						if(cityName != null && !cityName.equals("")){
							boolean needChangeCityInfo = true;
							String tempCityName = sputil.getCityName();
							if(!tempCityName.equals("")){ //之前选择过城市
								// Containment, not equality, is the test. A stored name "X" with a
								// located city of "X City" counts as the same city, so no change
								// is made.
								if(cityName.contains(tempCityName)){
									needChangeCityInfo = false;
								}
							}
							if(needChangeCityInfo){
                                boolean changeCity = false;
                                // The first region whose name is contained in the located city
                                // wins. Its ID and name become the selected city.
                                if(regionCityList.size() > 0){
                                    for(RegionCityModel rcm:regionCityList){
                                        String tempRegionID = rcm.getRegionID().toString();
                                        String tempRegionName = rcm.getRegionName();
                                        if(tempRegionName != null && !tempRegionName.equals("")){
                                            if(cityName.contains(tempRegionName)){
                                                changeCity = true;
                                                sputil.setCityID(tempRegionID);
                                                sputil.setCityName(tempRegionName);
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Home and goods reload only when the selected city actually
                                // changed.
                                if(changeCity){
                                    if(tabHome != null){
                                        tabHome.reloadData();
                                    }
                                    if(tabGoods != null){
                                        tabGoods.reloadData();
                                    }
                                }
                            }
						}
					}

					String locTime = location.getTime();
					boolean hasRadius = location.hasRadius();
					float radius = 0;
					// Radius is stored only when the fix reports one; otherwise it stays 0.
					if(hasRadius){
						radius = location.getRadius();//获得定位精度，默认值0.0f
					}
					String addrStr = "";
					float direction = location.getDerect();//获取方向信息
					float speed = 0;//获取高速 驾车 信息
					int satelliteNumber = 0;//卫星数
					// Speed and satellite count are filled only for GPS fixes, and the address
					// only for network fixes. Offline fixes keep all three defaults.
					if(locType == BDLocation.TypeGpsLocation){ //GPS定位结果
						speed = location.getSpeed();
						satelliteNumber = location.getSatelliteNumber();
					} else if (locType == BDLocation.TypeNetWorkLocation){ //网络连接结果
						addrStr = location.getAddrStr();
					}
					
					String locProvince = location.getProvince();
					String locCity = cityName;
					String locDistrict = location.getDistrict();

					LocationInfoModel locInfo = new LocationInfoModel();
					locInfo.setLocType(locType);
					locInfo.setLocTime(locTime);
					locInfo.setLongitude(longitude);
					locInfo.setLatitude(latitude);
					locInfo.setHasRadius(hasRadius);
					locInfo.setRadius(radius);
					locInfo.setDirection(direction);
					locInfo.setSpeed(speed);
					locInfo.setSatelliteNumber(satelliteNumber);
					locInfo.setAddrStr(addrStr);
					// POI data is never stored; each saved fix has hasPoi false and an empty POI
					// string.
					locInfo.setHasPoi(false);
					locInfo.setPoi("");
					locInfo.setProvince(locProvince);
					locInfo.setCity(locCity);
					locInfo.setDistrict(locDistrict);
					
					RegionProvinceModel provinceModel;
					boolean needLoadCityRegion = true;
					try {
						//检查还原之前存储的城市字典信息
						LocationInfoModel oldlocInfo = locDao.getModel();
						if(oldlocInfo != null){
							String oldCityName = oldlocInfo.getCity();
							// The region IDs and names from the previous fix are reused when the
							// city name is the same and both IDs are positive, which skips the
							// lookup below.
							if(oldCityName.equals(locCity) && oldlocInfo.getProvinceRegionID() > 0 && oldlocInfo.getCityRegionID() > 0){
								needLoadCityRegion = false;
								locInfo.setProvinceRegionID(oldlocInfo.getProvinceRegionID());
								locInfo.setProvinceRegionName(oldlocInfo.getProvinceRegionName());
								locInfo.setCityRegionID(oldlocInfo.getCityRegionID());
								locInfo.setCityRegionName(oldlocInfo.getCityRegionName());
							}
						}
						// Matching uses containment, as above. The province ID is taken from the
						// city's parent ID, and the province name is looked up by that ID.
						if(needLoadCityRegion){	//重新加载城市字典信息
							if(regionCityList.size() > 0){
								for(RegionCityModel rcm:regionCityList){
									String regionName = rcm.getRegionName();
									if(regionName != null && !regionName.equals("")){
										if(locCity.contains(regionName)){
											locInfo.setCityRegionID(rcm.getRegionID());
											locInfo.setCityRegionName(regionName);
											locInfo.setProvinceRegionID(rcm.getParentID());
											provinceModel = provinceDao.getModelByID(rcm.getParentID());
											if(provinceModel != null){
												locInfo.setProvinceRegionName(provinceModel.getRegionName());
											}
											break;
										}
									}
								}
							}
						}
					} catch (Exception ex) {
						// Region errors are only logged. The fix is still saved below, with
						// whatever region fields were set.
						System.out.println("locInfo===ex 1 =" + ex.getMessage());
					}
					
					// Deleting before adding leaves this fix as the only one written on this path,
					// so locDao.getModel gives the polling thread the latest location.
					locDao.deleteAll();
					locDao.add(locInfo.toArray());
					// Resumes the periodic requests stopped at the top.
					mLocClient.start();
				} catch (Exception ex) {
					System.out.println("locInfo===ex 2 =" + ex.getMessage());
				}
			}
		}
	}
	
	private void initBaidu() {
		mLocClient = new LocationClient(instance);
		MyLocationListenner myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		// Requests bd09ll coordinates every 30 s, with address, location description and POI list,
		// and keeps the location process alive across stop calls.
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000 * 30);// 设置发起定位请求的间隔时间为30s
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setIsNeedLocationDescribe(true);// 返回的定位结果包含地址描述信息
		option.setNeedDeviceDirect(false);// 不需要返回手机机头的方向
		option.setLocationNotify(false);// 不按固定频率输出GPS结果
		option.setIgnoreKillProcess(true);// stop的时候不杀死定位进程
		option.setIsNeedLocationDescribe(true);// 返回的定位结果包含地址描述信息
		option.setIsNeedLocationPoiList(true);// 设置是否需要返回位置的poi结果
		option.SetIgnoreCacheException(false);// 不忽略缓存异常
		mLocClient.setLocOption(option);
		// Started right away; onBasicPermissionSuccess starts it again after a permission grant.
		mLocClient.start();
	}

	/**
	 * 初始化IM
	 */
	private void initIM() {
	    // Skipped when there is no user or the IM user name is empty. isInitIM then stays false
	    // and onResume will try again.
	    if(nowUser != null && !nowUser.getIMUserName().equals("")){
			// Registration is what makes the onEvent methods below receive IM events.
			JMessageClient.registerEventReceiver(instance);//注册消息事件通知
			JMessageClient.setNotificationFlag(1); //设置通知栏提醒方式
			JMessageClient.login(nowUser.getIMUserName(), nowUser.getIMPassword(), new BasicCallback() {
				@Override
				public void gotResult(int responseCode, String LoginDesc) {
					// Response code 0 means success. Only then is isInitIM set and the
					// conversation tab told. Any other code is just logged.
					if (responseCode == 0) {
						if(tabConversation != null){
							tabConversation.JMLoginSuccess();
						}
						isInitIM = true;
					} else {
						System.out.println("-->登录失败, responseCode = "+responseCode+" ; LoginDesc = " + LoginDesc);
					}
				}
			});
		}
	}

	public void onEvent(MessageEvent messageEvent) {
		cn.jpush.im.android.api.model.Message message = messageEvent.getMessage();
		// Only single-user chats change the conversation list; other target types only trigger the
		// unread dot.
		if (message.getTargetType() == ConversationType.single) {
			String targetID;
			String fromName;
			UserInfo mUserInfo = (UserInfo) message.getTargetInfo();
			fromName = mUserInfo.getUserName();
			targetID = mUserInfo.getAppKey();
			// A known sender refreshes the list. An unknown sender gets a new model with its user
			// name and app key, and the conversation tab is asked to fetch its user info.
			IMConversationModel mIM = imDao.getModelByIMUserName(fromName);
			if(mIM != null){
				if (tabConversation != null) {
					tabConversation.reshowData();
				}
			} else {
				// 会话列表没有此人的会话，先获取其用户信息
				mIM = new IMConversationModel();
				mIM.setIMUserName(fromName);
				mIM.setIMAppKey(targetID);
				if (tabConversation != null) {
					List<IMConversationModel> needGetUserList = new ArrayList<IMConversationModel>();
					needGetUserList.add(mIM);
					tabConversation.getIMUserInfo(needGetUserList);
				}
			}
		}
		if(currTabIndex != 1){ //如果当前不在IM页面需要显示一个红色的点提示有未读消息
			Message msg = Message.obtain();
			handlerShowTab1NewMessage.sendMessage(msg);
		}
	}

	public void onEvent(OfflineMessageEvent offlineMessageEvent) {
		List<cn.jpush.im.android.api.model.Message> messageList = offlineMessageEvent.getOfflineMessageList();
		if (messageList != null && messageList.size() > 0) {
			String targetID;
			String fromName;
			// Cleared as soon as any sender is unknown, because the user-info fetch is requested
			// for those senders instead.
			boolean needRefresh = true;
			List<IMConversationModel> needGetUserList = new ArrayList<IMConversationModel>();
			for (cn.jpush.im.android.api.model.Message message : messageList) {
				if (message.getTargetType() == ConversationType.single) {
					UserInfo mUserInfo = (UserInfo) message.getTargetInfo();
					fromName = mUserInfo.getUserName();
					targetID = mUserInfo.getAppKey();
					IMConversationModel mIM = imDao.getModelByIMUserName(fromName);
					if(mIM == null){//此时会话列表没有此人的会话
						mIM = new IMConversationModel();
						mIM.setIMUserName(fromName);
						mIM.setIMAppKey(targetID);
						needGetUserList.add(mIM);
						needRefresh = false;
					}
				}
			}
			if(needGetUserList.size() > 0){
			    if(tabConversation != null){
				    tabConversation.getIMUserInfo(needGetUserList);
                }
			}
			if(needRefresh){
                if (tabConversation != null) {
					tabConversation.reshowData();
				}
            }
		}
        // Runs even when the offline list is null or empty.
        if (tabConversation != null) {
			tabConversation.reshowData();

		}
		if(currTabIndex != 1){ //如果当前不在IM页面需要显示一个红色的点提示有未读消息
			Message msg = Message.obtain();
			handlerShowTab1NewMessage.sendMessage(msg);
		}
	}

	public void onEvent(ConversationRefreshEvent event) {
		if (tabConversation != null) {
			tabConversation.reshowData();
		}
	}
	
	/**
	 * 逻辑业务：消息处理
	 */
	private void doMessage(List<Map<String, Object>> array) {

		// For each category, the loop keeps a count plus the text and business ID of the last
		// matching item. With two job-confirm items, the count is 2 and the notification uses the
		// second item's text.
		String JOB_CONFIRM_Message = "";
		String FOLLOW_JOB_Message = "";
		String FOLLOW_NOTICE_Message = "";
		String FRIEND_APPLY_Message = "";
		String FRIEND_RESULT_Message = "";
		// 各类消息各自记录最后读取到的业务ID
		String JOB_CONFIRM_BusinessID = "";
		String FOLLOW_JOB_BusinessID = "";
		String FOLLOW_NOTICE_BusinessID = "";
		String FRIEND_APPLY_BusinessID = "";
		String FRIEND_RESULT_BusinessID = "";

		int JOB_CONFIRM_Count = 0;
		int FOLLOW_JOB_Count = 0;
		int FOLLOW_NOTICE_Count = 0;
		int FRIEND_APPLY_Count = 0;
		int FRIEND_RESULT_Count = 0;
		try {
			for (int i = 0; i < array.size(); i++) {
				// Stays 0 when TypeID is missing or not a number.
				int typeId = 0;
				try {
					typeId = Integer.parseInt(array.get(i).get("TypeID").toString());
				} catch (Exception ex) {}

				if (typeId == EnumUtil.Message_Type.用户关注公益机构的公益工作) { // 用户关注公益机构的公益工作
					FOLLOW_JOB_Count++;
					FOLLOW_JOB_Message = array.get(i).get("MessageName").toString();
					FOLLOW_JOB_BusinessID = array.get(i).get("BusinessID").toString();
				} else if (typeId == EnumUtil.Message_Type.用户关注公益机构的活动通知
						|| typeId == EnumUtil.Message_Type.用户关注公益机构的紧急通知
						|| typeId == EnumUtil.Message_Type.用户关注公益机构的捐赠信息) {
					FOLLOW_NOTICE_Count++;
					FOLLOW_NOTICE_Message = array.get(i).get("MessageName").toString();
					FOLLOW_NOTICE_BusinessID = array.get(i).get("BusinessID").toString();
				} else if (typeId == EnumUtil.Message_Type.工作确认通知) { // 工作确认通知
					JOB_CONFIRM_Count++;
					JOB_CONFIRM_Message = array.get(i).get("MessageName").toString();
					JOB_CONFIRM_BusinessID = array.get(i).get("BusinessID").toString();
				} else if (typeId == EnumUtil.Message_Type.用户收取申请加好友消息) { // 用户收取申请加好友消息
					FRIEND_APPLY_Count++;
					FRIEND_APPLY_Message = array.get(i).get("MessageName").toString();
					// For friend-apply and friend-result items, a null BusinessID becomes an empty
					// string.
					Object applyID = array.get(i).get("BusinessID");
					FRIEND_APPLY_BusinessID = applyID == null ? "" : applyID.toString();
					if(currTabIndex != 1){ //如果当前不在IM页面需要显示一个红色的点提示有未读消息
						Message msg = Message.obtain();
						handlerShowTab1NewMessage.sendMessage(msg);
					}
					// A friend request also updates the conversation tab's message count as soon
					// as it is seen.
					tabConversation.loadMessageCount();
				} else if (typeId == EnumUtil.Message_Type.用户加好友验证结果消息) { // 用户加好友验证结果消息
					FRIEND_RESULT_Count++;
					FRIEND_RESULT_Message = array.get(i).get("MessageName").toString();
					Object resultID = array.get(i).get("BusinessID");
					FRIEND_RESULT_BusinessID = resultID == null ? "" : resultID.toString();
				}
			}
		} catch (Exception ex) {
		}
		
		// The "JOB_CONFIRM," prefix gives the business info the form that onNewIntent splits on
		// commas.
		if (JOB_CONFIRM_Count > 0) {
			NotificationUtil.showNotification(instance, JOB_CONFIRM_Message, "", UserCommonwealJob.class, 
					"JOB_CONFIRM,"+JOB_CONFIRM_BusinessID);
		}
		if (FOLLOW_JOB_Count > 0) {
			NotificationUtil.showNotification(instance, FOLLOW_JOB_Message, "", UserCompany.class, 
					FOLLOW_JOB_BusinessID);
		}
		if (FOLLOW_NOTICE_Count > 0) {
			NotificationUtil.showNotification(instance, FOLLOW_NOTICE_Message, "", UserCompany.class, 
					FOLLOW_NOTICE_BusinessID);
		}
		if (FRIEND_APPLY_Count > 0) {
			// Looks at the top activity of the current task. If it is UserMessageApply, that
			// screen reloads its data, and the notification is still shown.
			ActivityManager manager = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);
			String shortClassName = info.topActivity.getClassName(); // 完整类名
			if (shortClassName.equals("com.dratenex.ygsj.UserMessageApply")) {
				if (UserMessageApply.instance != null) {
					UserMessageApply.instance.reLoadData();
				}
			}
			NotificationUtil.showNotification(instance, FRIEND_APPLY_Message, "", UserMessageApply.class, FRIEND_APPLY_BusinessID);
		}
		if (FRIEND_RESULT_Count > 0) {
			// Same top-activity check and reload as for friend requests, then the result
			// notification.
			ActivityManager manager = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);
			String shortClassName = info.topActivity.getClassName(); // 完整类名
			if (shortClassName.equals("com.dratenex.ygsj.UserMessageApply")) {
				if (UserMessageApply.instance != null) {
					UserMessageApply.instance.reLoadData();
				}
			}
			NotificationUtil.showNotification(instance, FRIEND_RESULT_Message, "", UserMessageApply.class, FRIEND_RESULT_BusinessID);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful login that still leaves no user ID returns to the previous tab, as a cancel
		// does.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == TO_USER_LOGIN){
				nowUser = sputil.getLoginUser();
				if(nowUser ==null
						|| nowUser.getUserID() == null
						|| nowUser.getUserID().equals("")){
					tabIndicators.get(lastTabIndex).callOnClick();
				}
			}
		}else if(resultCode == Activity.RESULT_CANCELED){
			if(requestCode == TO_USER_LOGIN){
				tabIndicators.get(lastTabIndex).callOnClick();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms exit. A press at t shows the toast, a press at
			// t+1500 exits, and a press at t+2500 shows the toast again.
			if (System.currentTimeMillis() - ExitTime > 2000) {
				CommonUtil.showToastBottom(instance, getResources().getString(R.string.exit_tip));
				ExitTime = System.currentTimeMillis();
			} else {
				this.finish();
				// Ends the whole process after finishing the activity.
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops location updates, detaches the IM receiver and ends polling. The interrupt wakes
		// the thread so that it sees timerStopped.
		mLocClient.stop();
		JMessageClient.unRegisterEventReceiver(instance);
		timerStopped = true;
		if(timerThread != null){
			timerThread.interrupt();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

    private void requestPermission(){
        // Starts a new request round, so the settings dialog may appear once again.
        permissionDialogIsShow = false;
        String[] permissions = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"};
        EasyPermission.with(this).permissions(permissions).request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to EasyPermission so it can report through the
        // PermissionResultCallBack methods below.
        EasyPermission.handleResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBasicPermissionSuccess() {
        //开始定位
        mLocClient.start();
    }

    @Override
    public void onBasicPermissionFailed() {
        // The dialog is shown at most once until requestPermission resets the flag.
        if(!permissionDialogIsShow){
            showPermissionDialog();
        }
    }

    @Override
    public void onBasicPermissionFailedNeedRational() {
        if(!permissionDialogIsShow){
            showPermissionDialog();
        }
    }

    private void showPermissionDialog(){
        permissionDialogIsShow = true;
        String title = getResources().getString(R.string.prompt);
        String msg = "请前往应用授权设置中添加授权";
        String positiveText = "去授权";
        String cancelText = getResources().getString(R.string.cancel);
        AlertDialogCustom mAlertDialogCustom = new AlertDialogCustom(instance, title, msg, positiveText, cancelText,
                false, new AlertDialogCustom.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(boolean confirm) {
                if(confirm){
                    // Confirming opens this app's system details page with request code 1, which
                    // onActivityResult does not handle.
                    Intent intent= new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 1);
                }
            }
        });
        mAlertDialogCustom.show();
    }

}
