/*
 * Drives the home tab: it inflates the layout, sets up tap targets that open other screens, and
 * fills the volunteer summary, two recommended job lists, the user's type tags and the news list
 * with server data. onCreateView calls getViews and then reloadData. reloadData reads the saved
 * city and login user, updates the region label and volunteer panels, and starts a LoadDataThread
 * behind a loading dialog; pull-to-refresh starts the same thread without the dialog. Each
 * LoadDataThread fetches all sections off the main thread, then posts to a Handler that binds the
 * results unless a newer load has started since. Returning from the city picker or the type editor
 * runs reloadData again.
 */
package com.dratenex.ygsj.tabhost;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dratenex.ygsj.ActivityMap;
import com.dratenex.ygsj.CityPicker;
import com.dratenex.ygsj.CommonwealJobDetail;
import com.dratenex.ygsj.CommonwealJobDetail3;
import com.dratenex.ygsj.CommonwealJobMap;
import com.dratenex.ygsj.CommonwealJobMap3;
import com.dratenex.ygsj.CommonwealJobSearch;
import com.dratenex.ygsj.Company;
import com.dratenex.ygsj.Main;
import com.dratenex.ygsj.NewsInfoDetail;
import com.dratenex.ygsj.Questionnaire;
import com.dratenex.ygsj.R;
import com.dratenex.ygsj.ShakeShake;
import com.dratenex.ygsj.ShareTaker;
import com.dratenex.ygsj.TimelineList;
import com.dratenex.ygsj.UserCommonwealCertificate;
import com.dratenex.ygsj.UserCommonwealJobForCheck;
import com.dratenex.ygsj.UserCommonwealJobTypeEdit;
import com.dratenex.ygsj.UserInfoDetail;
import com.dratenex.ygsj.UserLogin;
import com.dratenex.ygsj.UserVolunteerApply;
import com.dratenex.ygsj.adapter.CommonwealJobHomeAdapter;
import com.dratenex.ygsj.adapter.CommonwealJobHomeAdapter3;
import com.dratenex.ygsj.adapter.NewsAdapter;
import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.controls.ListViewForScrollView;
import com.dratenex.ygsj.controls.NiceImageView;
import com.dratenex.ygsj.controls.WordWrapView;
import com.dratenex.ygsj.controls.autoscrollview.AutoScrollViewPager;
import com.dratenex.ygsj.controls.autoscrollview.CirclePageIndicator;
import com.dratenex.ygsj.controls.autoscrollview.ImagePagerAdapter;
import com.dratenex.ygsj.controls.pullrefresh.PullRefreshElasticImp;
import com.dratenex.ygsj.controls.pullrefresh.PullRefreshView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.ImageManager;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页 资料库
 */
public class HomeFragment extends Fragment{
	
	/**
	 * 常量：  启动 选择城市 RequestCode
	 */
	public static final int TO_SELECT_REGION = 10000;
	
	/**
	 * 常量：  启动 用户登录 RequestCode
	 */
	public static final int TO_USER_LOGIN = 10001;
	
	/**
	 * 常量：  启动 编辑资料库类型 RequestCode
	 */
	public static final int TO_EDIT_COMMONWEAL_JOB_TYPE = 10002;
	
	/** 页面容器 下拉刷新 */
	private PullRefreshView pullRefreshView;
	
	/**
	 * Taken from Main.instance, not from the attached activity. When it is null, sputil is never
	 * created and onCreateView skips all setup, returning the bare layout.
	 */
	private Context mContext;
	/** 本地化存储 */
	private SharedPreferencesUtil sputil;
	
	/** 用来承载轮播图片布局容器 */
	private RelativeLayout layoutBannerContainer;
	/** 轮播新闻布局 */
	private RelativeLayout layoutBanner;
	/** 轮播新闻底部背景布局 */
	private RelativeLayout layoutBannerBottomBG;
	/** 首页资料库 图片轮转 */
	private AutoScrollViewPager viewPagerBanner;
	/** 首页资料库 图片轮转 指示器 */
	private CirclePageIndicator indicatorBanner;
	
	/** 资料库 */
	private LinearLayout layoutRecommend;
	/** 发现 */
	private LinearLayout layoutDiscover;
	
	/** 首页滑动布局 */
	private ScrollView mScrollView;
	
	/** 义工天数 */
	private LinearLayout layoutVolunteerDays;
	/** 义工天数 显示文本框 */
	private TextView tvVolunteerDays;
	
	/** 义工小时 */
	private LinearLayout layoutVolunteerHour;
	/** 义工小时 显示文本框 */
	private TextView tvVolunteerHour;
	
	/** 申请成为义工 */
	private TextView btnVolunteerApply;
	/** 头像 */
	private ImageView imgHeadImage;
	/** 头像 */
	private String headImage;
	
	/** 地区ID */
	private Integer currentRegionId;
	/** 选择地区 */
	private TextView tvRegion;
	
	/** 推荐岗位 */
	private ListViewForScrollView lvCommonwealJobRecommend;
	
	/** 推荐公益新闻 */
	private ListViewForScrollView lvRecommendNews;
	
	/** 推荐岗位3 */
	private ListViewForScrollView lvCommonwealJobRecommend3;
	
	/** 用户资料库网格布局 */
	private WordWrapView wwvUserCommonwealType;
	
	/** 推荐 */
	private TextView tvRecommend;
	/** 资料库 */
	private boolean isRecommendShow;
	/** 发现 */
	private TextView tvDiscover;
	/** 发现 */
	private boolean isDiscoverShow;
	
	/** 用户信息对象 */
	private UserInfoModel nowUser;
	
	/** 申请成为义工布局 */
	private RelativeLayout layoutVolunteerApply;
	/** 义工申请审核布局 */
	private RelativeLayout layoutVolunteerCheck;
	/** 问卷 */
	private Button btnQuestionnaire;
    
	/** 从网络获得的数据，轮播图片 */
	private String jsonBanner;
	/** 最近一次启动的加载序号 */
	private int loadSeq;
	
	
	/**
	 * Reads the saved login user early so that click handlers have a user to check even before
	 * onCreateView reloads it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = Main.instance;
		if(mContext != null){
			sputil = new SharedPreferencesUtil(mContext);
		}
		
		if(sputil != null) nowUser = sputil.getLoginUser();// 获取用户信息
	}
    
	/**
	 * Reads the login user again on every resume, so a login made in another screen is seen by the
	 * click checks. The panels and lists are not rebound here; that only happens through
	 * reloadData or pull-to-refresh.
	 */
	@Override
	public void onResume() {
		if(mContext != null && sputil == null) sputil = new SharedPreferencesUtil(mContext);
		
		if(sputil != null) nowUser = sputil.getLoginUser();// 获取用户信息
		super.onResume();
	}

	// 创建页面视图
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// 获取布局
			View view_home = inflater.inflate(R.layout.tab_home, null);
			// Every later step touches views or storage, so a null context leaves the fragment as
			// a plain, unwired layout.
			if(mContext != null){
			    //  获取页面控件
			    getViews(view_home,inflater);
			    
			    // Kept as a fallback in case onCreate ran while Main.instance was still null.
			    if(sputil == null) sputil = new SharedPreferencesUtil(mContext);
				
				if(sputil != null) nowUser = sputil.getLoginUser();// 获取用户信息
				
				// 进入首页事件
			    reloadData();
			    
			    // These flags are set after reloadData and match the layout's starting state: the
			    // recommend section is shown and the discover section is hidden. Because
			    // isRecommendShow starts true, tapping the recommend tab before switching tabs
			    // does nothing.
			    isRecommendShow = true;
			    isDiscoverShow = false;
			    
			    // reloadData only starts the background load, so this reset happens before
			    // bindUserInfo runs. bindUserInfo later overwrites headImage with the server
			    // value.
			    headImage = "";
			}
		    return view_home;
	}
	
	/**
	 * 方法名：		getViews
	 * 功能：		获取控件
	 */
		private void getViews(View view,LayoutInflater inflater){
			//  获取 页面容器 下拉刷新 控件
		    pullRefreshView = (PullRefreshView) view
					.findViewById(R.id.pullRefreshView);
			// 下拉刷新监听器
			pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
				@Override
				public void onRefresh(PullRefreshView view) {
					// The pull-to-refresh path shows no loading dialog, but the handler still
					// calls hideLoadingDialog and finishRefresh whichever path started the load.
					// 加载地区
					loadRegionCity();
					
					// 加载用户信息
					loadUserInfo();
					
					// A new LoadDataThread takes its loading number, region and user when it is
					// constructed. That is why loadRegionCity and loadUserInfo must run before
					// this line, or the request would use the old city or user.
					new Thread(new LoadDataThread()).start();
				}
			});
			// 显示拉动图像
			pullRefreshView.setPullDownElastic(new PullRefreshElasticImp(mContext));
			
			// 获取 资料库 控件
			layoutRecommend = (LinearLayout) view
					.findViewById(R.id.layoutRecommend);
			// 获取 发现 控件
			layoutDiscover = (LinearLayout) view
					.findViewById(R.id.layoutDiscover);
			// 获取 首页滑动布局 控件
			mScrollView = (ScrollView) view
					.findViewById(R.id.mScrollView);
			// 获取 义工天数 控件
			layoutVolunteerDays = (LinearLayout) view
					.findViewById(R.id.layoutVolunteerDays);
			// 获取 义工天数 显示文本框 控件
			tvVolunteerDays = (TextView) view
					.findViewById(R.id.tvVolunteerDays);
			// 绑定点击监听事件为 获取 义工天数 控件
			layoutVolunteerDays.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					// 动态加载 调起 公益证书
					Intent intent = new Intent(mContext, UserCommonwealCertificate.class);
					// The certificate screen gets whatever headImage holds now. Before the first
					// user-info response it is the empty string set in onCreateView.
					intent.putExtra("HeadImage", headImage);
					startActivity(intent);
				}
			});
			// 获取 义工小时 控件
			layoutVolunteerHour = (LinearLayout) view
					.findViewById(R.id.layoutVolunteerHour);
			// 获取 义工小时 显示文本框 控件
			tvVolunteerHour = (TextView) view
					.findViewById(R.id.tvVolunteerHour);
			// 绑定点击监听事件为 获取 义工小时 控件
			layoutVolunteerHour.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					// 动态加载 调起 公益证书
					Intent intent = new Intent(mContext, UserCommonwealCertificate.class);
					// Same behaviour as the days panel above: both summary panels open the
					// certificate screen with the current head image.
					intent.putExtra("HeadImage", headImage);
					startActivity(intent);
				}
			});
			// 获取 申请成为义工 控件
			btnVolunteerApply = (TextView) view
					.findViewById(R.id.btnVolunteerApply);
			// 绑定点击监听事件为 获取 申请成为义工 控件
			btnVolunteerApply.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					// No login check here. This button is only made visible by bindUserInfo, which
					// needs a logged-in user's data to run.
					Intent intent = new Intent(mContext, UserVolunteerApply.class);
					startActivity(intent);
				}
			});
			// 获取 头像 控件
			imgHeadImage = (ImageView) view
					.findViewById(R.id.imgHeadImage);
			// 绑定点击监听事件为 获取 头像 控件
			imgHeadImage.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					// A user counts as logged out when there is no user object, no user ID, or an
					// empty ID. This three-part test is repeated in each handler that requires
					// login.
					if (nowUser == null || nowUser.getUserID() == null
							|| nowUser.getUserID().equals("")) {
						// Main.instance.setPageIndex() is called before the login screen opens.
						// The result comes back with TO_USER_LOGIN, which onActivityResult does
						// not act on; the new user is picked up in onResume instead.
						Main.instance.setPageIndex();
						Intent intentLogin = new Intent(mContext, UserLogin.class);
						startActivityForResult(intentLogin, TO_USER_LOGIN);
					}else {
						Intent intent = new Intent(mContext, UserInfoDetail.class);
						// Started through the context rather than the fragment, so no result comes
						// back to onActivityResult.
						mContext.startActivity(intent);
					}
				}
			});
			// 获取 资料 显示文本框 控件
			tvRecommend = (TextView) view
					.findViewById(R.id.tvRecommend);
			// 绑定点击监听事件为 获取 资料 控件
			tvRecommend.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					// Through NoDoubleClickListener, rapid repeat taps are filtered before
					// recommendClick runs.
					recommendClick();
				}
			});
			// 获取 发现 显示文本框 控件
			tvDiscover = (TextView) view
					.findViewById(R.id.tvDiscover);
			// 绑定点击监听事件为 获取 发现 控件
			tvDiscover.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					discoverClick();
				}
			});
			// 获取 搜索 控件
			view.findViewById(R.id.btnSearch)
					.setOnClickListener(new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							mContext.startActivity(new Intent(mContext,
									CommonwealJobSearch.class));
						}
					});
			// 获取 招聘单位 控件
			view.findViewById(R.id.layoutCommonwealCompany).setOnClickListener(
					new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							mContext.startActivity(new Intent(mContext, Company.class));
						}
					});
			// 获取 招聘岗位 控件
			view.findViewById(R.id.layoutCommonwealJob).setOnClickListener(
					new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							Intent intent = new Intent(mContext, CommonwealJobMap.class);
							// The "JOB" extra tells the map screen which entry point opened it;
							// the "More" button below sends the same value.
							intent.putExtra("TYPE", "JOB"); // 说明是从招聘岗位按钮点击的
							mContext.startActivity(intent);
						}
					});
			// 获取 活动1 控件
			view.findViewById(R.id.layoutActivity1).setOnClickListener(
					new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							Intent intent = new Intent(mContext, CommonwealJobMap3.class);
							mContext.startActivity(intent);
						}
					});
			// 获取 活动2 控件
			view.findViewById(R.id.layoutActivity2).setOnClickListener(
					new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							Intent intent = new Intent(mContext, ActivityMap.class);
							// The same screen opens from the second and third activity tiles; only
							// the "TYPE" extra ("2" or "3") tells them apart.
							intent.putExtra("TYPE", "2");
							mContext.startActivity(intent);
						}
					});
			// 获取 活动3 控件
			view.findViewById(R.id.layoutActivity3).setOnClickListener(
					new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							Intent intent = new Intent(mContext, ActivityMap.class);
							intent.putExtra("TYPE", "3");
							mContext.startActivity(intent);
						}
					});
			
			// 获取 申请成为义工布局 控件
			layoutVolunteerApply = (RelativeLayout) view
					.findViewById(R.id.layoutVolunteerApply);
			// 绑定点击监听事件为 申请成为义工布局 控件
			layoutVolunteerApply
					.setOnClickListener(new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							// Logged-out users are sent to login first. Logged-in users open the
							// volunteer application screen.
							if (nowUser == null || nowUser.getUserID() == null
									|| nowUser.getUserID().equals("")) {
								Main.instance.setPageIndex();
								Intent intentLogin = new Intent(mContext, UserLogin.class);
								startActivityForResult(intentLogin, TO_USER_LOGIN);
							}else {
								// 动态加载 调起 申请成为义工
								Intent intent = new Intent(mContext, UserVolunteerApply.class);
								startActivity(intent);
							}
						}
					});
			// 获取 义工申请审核布局 控件
			layoutVolunteerCheck = (RelativeLayout) view
					.findViewById(R.id.layoutVolunteerCheck);
			// 绑定点击监听事件为 义工申请审核布局 控件
			layoutVolunteerCheck
					.setOnClickListener(new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							// This panel is shown by loadUserInfo only for volunteers. The login
							// check still runs because nowUser may have changed since the panel
							// was shown.
							if (nowUser == null || nowUser.getUserID() == null
									|| nowUser.getUserID().equals("")) {
								Main.instance.setPageIndex();
								Intent intentLogin = new Intent(mContext, UserLogin.class);
								startActivityForResult(intentLogin, TO_USER_LOGIN);
							}else {
								// 动态加载 用户公益岗位审核页面
								Intent intent = new Intent(mContext, UserCommonwealJobForCheck.class);
								mContext.startActivity(intent);
							}
						}
					});
			// 获取 摇一摇 控件
			view.findViewById(R.id.layoutShake).setOnClickListener(
					new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							mContext.startActivity(new Intent(mContext, ShakeShake.class));
						}
					});
			//  获取 招聘动态 控件
		    view.findViewById(R.id.layoutTimeline)
				.setOnClickListener(new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						// Same logged-out test as the other handlers, written on one line.
						if(nowUser == null || nowUser.getUserID() == null || nowUser.getUserID().equals("")){
							Main.instance.setPageIndex();
							Intent intent = new Intent(mContext,UserLogin.class);
							startActivityForResult(intent, TO_USER_LOGIN);
						}else{
							mContext.startActivity(new Intent(mContext, TimelineList.class));
						}
					}
				});
		    
		    // 获取 分享 控件
			view.findViewById(R.id.btnShare).setOnClickListener(
					new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							// 调起 app分享页面
							Intent intent=new Intent(mContext, ShareTaker.class);
							// The share screen gets fixed values: image, title, description and
							// page link are constants, not data from the server.
							intent.putExtra("ShareImageUrl", "http://img.sample-site.example/UploadFiles/Share/logo.png");
							intent.putExtra("ShareTitle", "义工时间（Voluntime）");
							intent.putExtra("ShareDescription", "通过移动互联网，将公益组织的志愿服务需求与广大企业和个人志愿者进行准确对接的应用平台。");
							intent.putExtra("WebPageUrl", "http://m.sample-site.example/");
							mContext.startActivity(intent);
						}
					});
		    
		    // 获取 招聘岗位 查看更多 控件
			view.findViewById(R.id.btnCommonwealJobMore).setOnClickListener(
					new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							Intent intent = new Intent(mContext, CommonwealJobMap.class);
							intent.putExtra("TYPE", "JOB"); // 说明是从招聘岗位按钮点击的
							mContext.startActivity(intent);
						}
					});
			// 获取 推荐岗位3 查看更多 控件
			view.findViewById(R.id.btnCommonwealJob3More).setOnClickListener(
					new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							Intent intent = new Intent(mContext, CommonwealJobMap3.class);
							mContext.startActivity(intent);
						}
					});
			// 获取 编辑岗位资料库 控件
			view.findViewById(R.id.btnEditCommonwealJobType).setOnClickListener(
					new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							// Editing types requires login. The editor is started for a result so
							// that onActivityResult can reload the home data when it returns
							// RESULT_OK.
							if (nowUser == null || nowUser.getUserID() == null
									|| nowUser.getUserID().equals("")) {
								Main.instance.setPageIndex();
								Intent intentLogin = new Intent(mContext, UserLogin.class);
								startActivityForResult(intentLogin, TO_USER_LOGIN);
							}else {
								Intent intent = new Intent(mContext, UserCommonwealJobTypeEdit.class);
								startActivityForResult(intent, TO_EDIT_COMMONWEAL_JOB_TYPE);
							}
						}
					});
			// 获取 按钮 问卷 控件
			btnQuestionnaire = (Button) view
					.findViewById(R.id.btnQuestionnaire);
			// 绑定点击监听事件为 问卷 控件
			btnQuestionnaire
					.setOnClickListener(new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							if (nowUser == null || nowUser.getUserID() == null
									|| nowUser.getUserID().equals("")) {
								Main.instance.setPageIndex();
								Intent intentLogin = new Intent(mContext, UserLogin.class);
								startActivityForResult(intentLogin, TO_USER_LOGIN);
							}else {
								// Only an IsVolunteer value of exactly 1 opens the questionnaire.
								// Any other value shows a dialog offering the volunteer
								// application.
								if(nowUser.getIsVolunteer() == 1){
									// 动态加载 调起 问卷
									Intent intent = new Intent(mContext, Questionnaire.class);
									startActivity(intent);
								}else{
									AlertDialogCustom myDlg = new AlertDialogCustom(mContext,
											mContext.getResources().getString(R.string.prompt), 
											mContext.getResources().getString(R.string.apply_to_volunteer),
											mContext.getResources().getString(R.string.apply_now),
											mContext.getResources().getString(R.string.later_cancel), 
											true, 
											new AlertDialogCustom.OnDialogButtonClickListener() {
												@Override
												public void onDialogButtonClick(boolean sure) {
													// The dialog passes true for the confirm button.
													// Cancelling just closes it without starting
													// anything.
													if (sure) {
														// 动态加载 调起 申请成为义工
														Intent intent = new Intent(mContext, UserVolunteerApply.class);
														startActivity(intent);
													}
												}
											});
									// The questionnaire button itself is only visible when the
									// last load got a non-empty questionnaire response, as set in
									// the handler.
									myDlg.show();
								}
							}
						}
					});
			// 获取 页面 地区 控件
			tvRegion = (TextView) view.findViewById(R.id.tvRegion);
			// 选择城市
			view.findViewById(R.id.layoutRegion).setOnClickListener(
					new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							Intent intent = new Intent(mContext, CityPicker.class);
							// CityPicker returns RegionID and RegionName, which onActivityResult
							// saves before reloading.
							startActivityForResult(intent, TO_SELECT_REGION);// 启动 选择城市
						}
					});
			// 获取 用户资料库网格布局 控件
			wwvUserCommonwealType = (WordWrapView) view.findViewById(R.id.wwvUserCommonwealType);
		    // 推荐岗位 列表控件
		    lvCommonwealJobRecommend = (ListViewForScrollView) view.findViewById(R.id.lvCommonwealJobRecommend);
		    // 推荐岗位 事件
		    lvCommonwealJobRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// CommonUtil.isNotFastClick filters rapid repeat taps. The job ID is read from
					// the row's tvJobID text view rather than looked up by position, so rows
					// without that view are ignored.
					if(CommonUtil.isNotFastClick()){
						TextView tvJobID = (TextView) view.findViewById(R.id.tvJobID);
				    	if(tvJobID != null){
				    		Intent intent = new Intent(mContext, CommonwealJobDetail.class);
				    		intent.putExtra("JobID", tvJobID.getText());
				    		mContext.startActivity(intent);
				    	}
					}
				}
			});
		    // 推荐岗位3 列表控件
		    lvCommonwealJobRecommend3 = (ListViewForScrollView) view.findViewById(R.id.lvCommonwealJobRecommend3);
		    // 推荐岗位3 列表 事件
		    lvCommonwealJobRecommend3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(CommonUtil.isNotFastClick()){
						TextView tvJobID = (TextView) view.findViewById(R.id.tvJobID);
				    	if(tvJobID != null){
				    		// Same pattern as the first list, but it opens the detail screen for
				    		// the third job type.
				    		Intent intent = new Intent(mContext, CommonwealJobDetail3.class);
				    		intent.putExtra("JobID", tvJobID.getText());
				    		mContext.startActivity(intent);
				    	}
					}
				}
			});
		    
		    // 推荐新闻 列表控件
		    lvRecommendNews = (ListViewForScrollView) view.findViewById(R.id.lvRecommendNews);
		    // 推荐新闻 事件
		    lvRecommendNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(CommonUtil.isNotFastClick()){
						TextView tvInfoID = (TextView) view.findViewById(R.id.tvInfoID);
				    	if(tvInfoID != null){
				    		Intent intent = new Intent(mContext, NewsInfoDetail.class);
				    		intent.putExtra("InfoID", tvInfoID.getText());
				    		// NewsType "1" marks a news item opened from the recommended list.
				    		// Banner images send "2" instead.
				    		intent.putExtra("NewsType", "1");
				    		startActivity(intent);
				    	}
					}
				}
			});
		    
		    //  获取 轮播图片布局容器 控件
		    layoutBanner = (RelativeLayout) view
					.findViewById(R.id.layoutBanner);
		    //  获取 用来承载轮播图片布局容器 控件
		    layoutBannerContainer = (RelativeLayout) view
					.findViewById(R.id.layoutBannerContainer);
		    //  获取 轮播图片底部背景布局 控件
		    layoutBannerBottomBG = (RelativeLayout) view
					.findViewById(R.id.layoutBannerBottomBG);
		    // 首页资料库 图片轮转 控件
		    viewPagerBanner = (AutoScrollViewPager) view.findViewById(R.id.viewPagerBanner);
		    // 首页资料库 图片轮转 指示器 控件
		    indicatorBanner = (CirclePageIndicator) view.findViewById(R.id.indicatorBanner);
		}
		
	/**
	 * 方法名：		recommendClick
	 * 功能：		点击资料库时的事件
	 */
		private void recommendClick(){
			// The guard makes repeat taps on the active tab no-ops. The two flags are always set
			// as a pair, so exactly one section is marked as shown.
			if(!isRecommendShow){
				layoutRecommend.setVisibility(View.VISIBLE);
				layoutDiscover.setVisibility(View.GONE);
				tvRecommend.setTextColor(ContextCompat.getColor(mContext,R.color.bar_title));
				tvDiscover.setTextColor(ContextCompat.getColor(mContext,R.color.text_999));
				isRecommendShow = true;
				isDiscoverShow = false;
			}
		}

	/**
	 * 方法名：		discoverClick
	 * 功能：		点击发现时的事件
	 */
		private void discoverClick(){
			// Mirror of recommendClick: it swaps visibility and text colours the other way and
			// flips both flags.
			if(!isDiscoverShow){
				layoutRecommend.setVisibility(View.GONE);
				layoutDiscover.setVisibility(View.VISIBLE);
				tvRecommend.setTextColor(ContextCompat.getColor(mContext,R.color.text_999));
				tvDiscover.setTextColor(ContextCompat.getColor(mContext,R.color.bar_title));
				isRecommendShow = false;
				isDiscoverShow = true;
			}
		}
		
		/**
		 *  功能：加载地区
		 */
		private void loadRegionCity() {
			// Set first so that a missing or non-numeric saved city ID, which makes parseInt
			// throw, leaves this default in place.
			currentRegionId = 1001;// 默认北京市
			try {
				currentRegionId = Integer.parseInt(sputil.getCityID());
			} catch (Exception e) {
			}
			// An empty or missing city name resets both ID and name to the default pair and saves
			// them. The next load then finds valid values.
			String cityName = sputil.getCityName();
			if (cityName != null && !cityName.equals("")) {
				tvRegion.setText(cityName);
			} else {
				currentRegionId = 1001;// 默认北京市
				tvRegion.setText("北京");
				sputil.setCityID("1001");
				sputil.setCityName("北京");
			}
		}
		
		/**
		 * 方法名：		loadUserInfo
		 * 功能：		加载用户义工信息
		 */
		private void loadUserInfo(){
			// Reads the user from storage rather than using the field, so a login or logout since
			// the last read decides which panel shows.
			nowUser = sputil.getLoginUser();// 获取用户信息
			if (nowUser == null || nowUser.getUserID() == null
					|| nowUser.getUserID().equals("")) {
				// 动态加载 实例化 申请成为义工
				layoutVolunteerApply.setVisibility(View.VISIBLE);
				layoutVolunteerCheck.setVisibility(View.GONE);
			} else {
				// Exactly one of the two panels is visible afterwards. Volunteers (IsVolunteer ==
				// 1) see the check panel; logged-out users and non-volunteers see the apply panel.
				if (nowUser.getIsVolunteer() == 1) {
					// 动态加载 实例化 义工申请审核区
					layoutVolunteerApply.setVisibility(View.GONE);
					layoutVolunteerCheck.setVisibility(View.VISIBLE);
				}else {
					// 动态加载 实例化 申请成为义工
					layoutVolunteerApply.setVisibility(View.VISIBLE);
					layoutVolunteerCheck.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * 方法名：		bindBannerImages
		 * 功能：		绑定轮播新闻图片
		 */
		private void bindBannerImages(List<Map<String, Object>> lstBanner) {
			// Banner height is a third of the screen width plus 40; for example, 1080 wide gives
			// 360 + 40 = 400. The bottom background takes the lower half: 200 high, starting 200
			// from the top.
			int screenWidth = CommonUtil.getScreenWidth(mContext);// 获取屏幕宽度
			int screenHeight = screenWidth / 3 + 40;
			layoutBanner.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight));
			final RelativeLayout.LayoutParams layoutBannerBottom_Params = new RelativeLayout.LayoutParams(
					screenWidth, screenHeight/2);
			layoutBannerBottom_Params.topMargin = screenHeight/2;
			layoutBannerBottomBG.setLayoutParams(layoutBannerBottom_Params);
			// The image container is kept at a 3:1 ratio of its current width and centred in the
			// banner. For a 1000-wide container on the 1080/400 banner: height 333, left margin
			// 40, top margin (400 - 333) / 2 = 33.
			final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					layoutBannerContainer.getWidth(), layoutBannerContainer.getWidth()/3);
			layoutParams.leftMargin = (screenWidth - layoutBannerContainer.getWidth() ) / 2;
			layoutParams.topMargin = (screenHeight - layoutBannerContainer.getWidth()/3)/2;
			layoutBannerContainer.setLayoutParams(layoutParams);
			// 动态加载 获取 图片轮转控件 广告图片
			List<ImageView> imgList = new ArrayList<>();
			for (Map<String, Object> banner : lstBanner) {
				NiceImageView imageView = new NiceImageView(mContext);
				final ActionBar.LayoutParams layoutImgParams = new ActionBar.LayoutParams(
						layoutBannerContainer.getWidth(), layoutBannerContainer.getWidth()/3);
				imageView.setLayoutParams(layoutImgParams);
				String logoUrl = "http://img.sample-site.example/UploadFiles/News/" + 
								banner.get("TitleImage");
				ImageManager.displayImage(imageView,
						logoUrl,
						R.mipmap.no_img);// 更新资料库轮播图片
				// Each image captures its own InfoID so that a tap opens the matching news item.
				// This line needs InfoID in every banner entry.
				final String infoId = banner.get("InfoID").toString();
				imageView.setOnClickListener(new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						Intent intent = new Intent(mContext, NewsInfoDetail.class);
			    		intent.putExtra("InfoID", infoId);
			    		intent.putExtra("NewsType", "2");
			    		startActivity(intent);
					}
				});
				imageView.setCornerTopRightRadius(5);
				imageView.setCornerTopLeftRadius(5);
				imageView.setCornerBottomRightRadius(5);
				imageView.setCornerBottomLeftRadius(5);
				imgList.add(imageView);
			}
			ImagePagerAdapter adapter = new ImagePagerAdapter(imgList);
			// The indicator is attached after the adapter is set, so it can read the page count
			// from the pager.
			viewPagerBanner.setAdapter(adapter);// 更新资料库轮播图片
			indicatorBanner.setViewPager(viewPagerBanner);
			// 开始轮播
			indicatorBanner.setRadius(5);// 设置圆点半径
			indicatorBanner.setOrientation(0);// 设置圆点排列方式
			indicatorBanner.setStrokeWidth(1);// 设置圆点描边宽度
			indicatorBanner.setSnap(true);
			
			viewPagerBanner.setInterval(5000);//设置轮播时间
			viewPagerBanner.setSlideBorderMode(0);
			viewPagerBanner.setCycle(true);
			viewPagerBanner.setBorderAnimation(true);
			// Auto-scroll starts only after the interval (5000 ms) and cycle options are set, so
			// the first page turn already uses them.
			viewPagerBanner.startAutoScroll();
		}
		
		/**
		 * 方法名：		bindUserInfo
		 * 功能：		用户信息绑定到UI
		 */
		private void bindUserInfo(Map<String, Object> map){
			// A null or empty map leaves all volunteer views and the head image as they were.
			if (map != null && map.size() > 0) {
				int isVolunteer = 0;
				// Missing or non-numeric IsVolunteer and VolunteerMinuteSum values fall back to 0.
				// A bad IsVolunteer therefore shows the apply button and hides the day and hour
				// panels.
				try {
					isVolunteer = Integer.parseInt(map.get("IsVolunteer")
							.toString());
				} catch (Exception e) {
				}
				int volunteerMinuteSum = 0;
				try {
					volunteerMinuteSum = Integer.parseInt(map.get(
							"VolunteerMinuteSum").toString());// 服务分钟
				} catch (Exception e) {
				}
				// A missing or null HeadImage counts as no head image.
				headImage = map.get("HeadImage") == null ? "" : map.get("HeadImage").toString();
				if (isVolunteer == 1) {
					// 动态加载 绑定义工信息 服务天数
					layoutVolunteerDays.setVisibility(View.VISIBLE);
					layoutVolunteerHour.setVisibility(View.VISIBLE);
					btnVolunteerApply.setVisibility(View.GONE);
					tvVolunteerDays.setText(map.get("VolunteerDays") == null ? "" : map.get("VolunteerDays")
							.toString()); //获取服务天数
					// 动态加载 绑定义工信息 服务小时
					int volunteerHour = volunteerMinuteSum / 60;
					tvVolunteerHour.setText(String.valueOf(volunteerHour)); //获取服务小时
				} else {
					// 动态加载 绑定义工信息 服务天数
					layoutVolunteerDays.setVisibility(View.GONE);
					layoutVolunteerHour.setVisibility(View.GONE);
					btnVolunteerApply.setVisibility(View.VISIBLE);
				}
				// With no head image, the view keeps its current picture. The placeholder is
				// passed only for a non-empty name whose image is still loading or fails.
				if (!headImage.equals("")) {
					String imgUrl = "http://img.sample-site.example/UploadFiles/User/"
							+ headImage;
					ImageManager.displayImage(imgHeadImage,
							imgUrl, R.mipmap.nohead_2);
				}
			}
		}
		
		/**
		 * 方法名：		loadData
		 * 功能：		启动线程加载首页数据
		 */
			private void loadData() {
				// 显示进度条对话框
				CommonUtil.showLoadingDialog(mContext,
						mContext.getResources().getString(R.string.wait_loading));
				// The dialog is shown before the thread starts. The handler hides it when results
				// arrive.
				new Thread(new LoadDataThread()).start();// 子线程加载数据
			}
			
			/**
			 * 刷新页面
			 */
			public void reloadData(){
				// 加载地区
				loadRegionCity();
				// 加载用户信息
				loadUserInfo();
				// 启动线程获取 首页数据
				loadData();
			}
		
		/**
		 * 异步加载首页数据
		 */
			private class LoadDataThread implements Runnable {
				// 构造时（主线程）记录的加载序号、地区和用户，以及本次加载自己的数据
				private final int seq = ++loadSeq;
				/**
				 * The region and user are copied at construction, so later changes to the fields
				 * cannot change the requests of a load already running.
				 */
				private final Integer currentRegionId = HomeFragment.this.currentRegionId;
				private final UserInfoModel nowUser = HomeFragment.this.nowUser;
				private String jsonUserInfo;
				private String jsonCommonwealJobType;
				private String jsonCommonwealJobRecommend;
				private String jsonCommonwealJobRecommend3;
				private String jsonNews;
				private String jsonQuestionnaire;
				// 通过Handler.Callback()参数创建一个Handler，用于更新页面显示
				private Handler handler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						// 已有更新的加载时，忽略本次结果
						if (seq != loadSeq) {
							// A dropped result skips both the dialog hide and finishRefresh. The
							// newer load that replaced it does both.
							return false;
						}
						// 更新用户资料
						if (!jsonUserInfo.equals("")) {
							Map<String, Object> mapUserInfo = FastJsonUtil
									.getJsonToMap(jsonUserInfo);
							if (mapUserInfo != null && mapUserInfo.size() > 0) {
								bindUserInfo(mapUserInfo);
							}
						}
						// 更新推荐岗位
						if (!jsonCommonwealJobRecommend.equals("")) {
							List<Map<String, Object>> lstCommonwealJobRecommend = FastJsonUtil
									.getJsonToListMap(jsonCommonwealJobRecommend);
							bindCommonwealJobRecommend(lstCommonwealJobRecommend);
						}
						// 更新用户资料库类型
						if (!jsonCommonwealJobType.equals("")) {
							List<Map<String, Object>> lstUserCommonwealType = FastJsonUtil
									.getJsonToListMap(jsonCommonwealJobType);
							bindCommonwealJobType(lstUserCommonwealType);
						}
						// 更新推荐岗位3
						if (!jsonCommonwealJobRecommend3.equals("")) {
							List<Map<String, Object>> lstCommonwealJobRecommend3 = FastJsonUtil
									.getJsonToListMap(jsonCommonwealJobRecommend3);
							bindCommonwealJobRecommend3(lstCommonwealJobRecommend3);
						}
						// 更新新闻
						if (!jsonNews.equals("")) {
							List<Map<String, Object>> lstNews = FastJsonUtil
									.getJsonToListMap(jsonNews);
							bindNews(lstNews);
						}
						// 更新问卷
						if(!jsonQuestionnaire.equals("")){
							Map<String, Object> mapQuestionnaire = FastJsonUtil.getJsonToMap(jsonQuestionnaire);
							if(mapQuestionnaire != null && mapQuestionnaire.size() > 0){
								btnQuestionnaire.setVisibility(View.VISIBLE);
							}else{
								btnQuestionnaire.setVisibility(View.GONE);
							}
						}else{
							btnQuestionnaire.setVisibility(View.GONE);
						}
						// These run on every accepted result, whether the load came from loadData,
						// which showed the dialog, or from pull-to-refresh, which did not.
						CommonUtil.hideLoadingDialog();// 隐藏进度条对话框
						pullRefreshView.finishRefresh();// 完成刷新
						return false;
					}
				});
				
				@Override
				public void run() {
					// A logged-out user gives an empty userId. That skips the user-info and type
					// requests, leaving their JSON empty so the handler does not rebind them.
					String userId = "";
					if (nowUser != null && nowUser.getUserID() != null && !nowUser.getUserID().equals("")){
						userId = nowUser.getUserID();
					}
					// 加载 首页资料库 信息
					// 用户信息
					jsonUserInfo = "";
					if(!userId.equals("")){
						Map<String, Object> params = new HashMap<>();
						params.put("userid", userId);
						jsonUserInfo = HttpUtil.getJSONArrayByPost(
								"GET_USERINFO", params,
								EnumUtil.AuthenticationType.普通认证);
					}
					// 用户资料库
					jsonCommonwealJobType = "";
					if(!userId.equals("")){
						Map<String, Object> params = new HashMap<>();
						params.put("userid", userId);
						jsonCommonwealJobType = HttpUtil.getJSONArrayByPost(
								"GET_USER_COMMONWEAL_JOB_TYPE",
								params, EnumUtil.AuthenticationType.普通认证);
					}
					// 推荐岗位
					Map<String, Object> params = new HashMap<>();
					// The recommended-jobs request is always sent, even with an empty userid, so
					// logged-out users still get recommendations for their region.
					params.put("regionid", currentRegionId);
					params.put("userid", userId);
					jsonCommonwealJobRecommend = HttpUtil.getJSONArrayByPost(
							"GET_COMMONWEAL_JOB_RECOMMEND", params,
							EnumUtil.AuthenticationType.普通认证);
					// 推荐岗位3
					Map<String, Object> params3 = new HashMap<>();
					params3.put("regionid", currentRegionId);
					jsonCommonwealJobRecommend3 = HttpUtil.getJSONArrayByPost(
							"GET_COMMONWEAL_JOB_RECOMMEND3", params3,
							EnumUtil.AuthenticationType.普通认证);
					// 推荐新闻
					Map<String, Object> params_1 = new HashMap<>();
					// The news request always asks for typeid 1, independent of the region and the
					// user.
					params_1.put("typeid", 1);
					jsonNews = HttpUtil.getJSONArrayByPost(
							"GET_NEWS_RECOMMEND", params_1,
							EnumUtil.AuthenticationType.普通认证);
					// 问卷
					jsonQuestionnaire = HttpUtil.getJSONArrayByPost(
							"GET_QUESTIONNAIRE", null,
							EnumUtil.AuthenticationType.普通认证);
					Message msg = Message.obtain();
					// The message has no content. The handler reads the results from this
					// instance's fields, which were all written before the message was sent.
					handler.sendMessage(msg);
				}
			}
			
			/**
			 * 绑定推荐岗位
			 */
			private void bindCommonwealJobRecommend(
					List<Map<String, Object>> lstCommonwealJobRecommend) {
				// A new adapter is built on each load and replaces the old one. The third
				// argument, 0, is passed through to CommonwealJobHomeAdapter as is.
				CommonwealJobHomeAdapter jobRecommendAdapter = new CommonwealJobHomeAdapter(
						mContext, lstCommonwealJobRecommend, 0);
				lvCommonwealJobRecommend.setAdapter(jobRecommendAdapter);
			}

		/**
		 * 方法名：		bindCommonwealJobType
		 * 功能：		绑定 加载的数据到 控件 用户资料库
		 */
			private void bindCommonwealJobType(
					List<Map<String, Object>> lstUserCommonwealType) {
				// Old tags are cleared first, so a null or empty list leaves the tag area empty
				// instead of keeping stale entries.
				wwvUserCommonwealType.removeAllViews();
				if (lstUserCommonwealType != null && lstUserCommonwealType.size() > 0) {
					for (Map<String, Object> mapType : lstUserCommonwealType) {
						View v = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_type_home_item, null);// 加载自定义的布局文件
						v.setBackground(ContextCompat.getDrawable(mContext,R.drawable.layout_round_bg_blue_gray));
						TextView tvTypeName = (TextView) v.findViewById(R.id.tvTypeName);
						// Each entry must contain TypeName. One tag view is inflated per entry and
						// added in list order.
						tvTypeName.setText(mapType.get("TypeName").toString());
						wwvUserCommonwealType.addView(v);
					}
				}
			}
			
			/**
			 * 绑定推荐岗位3
			 */
			private void bindCommonwealJobRecommend3(
					List<Map<String, Object>> lstCommonwealJobRecommend3) {
				// The third recommended list uses its own adapter type, rebuilt on each load like
				// the first list.
				CommonwealJobHomeAdapter3 jobRecommend3Adapter = new CommonwealJobHomeAdapter3(
						mContext, lstCommonwealJobRecommend3);
				lvCommonwealJobRecommend3.setAdapter(jobRecommend3Adapter);
			}
			
			/**
			 * 绑定推荐新闻
			 */
			private void bindNews(
					List<Map<String, Object>> lstNews) {
				// The news list adapter is replaced each time, just like the job lists.
				NewsAdapter newsRecommendAdapter = new NewsAdapter(
						mContext, lstNews);
				lvRecommendNews.setAdapter(newsRecommendAdapter);
			}
			
			@Override
			public void onActivityResult(int arg0, int arg1, Intent arg2) {
				// Cancelled results and the TO_USER_LOGIN result cause no reload here.
				if(arg1 == Activity.RESULT_OK){
					if(arg0 == TO_SELECT_REGION){// 选择了城市
						// If RegionID is missing, -1 is saved as "-1". loadRegionCity then parses
						// it to -1, not to its default, because the value is numeric.
						int regionID = arg2.getIntExtra("RegionID", -1);
			    		String regionName = arg2.getStringExtra("RegionName");
			    		sputil.setCityID(String.valueOf(regionID));
			    		sputil.setCityName(regionName);
			    		// The saved city name comes from the picker. If it is null or empty,
			    		// loadRegionCity in reloadData falls back to the default city.
			    		sputil.setIsSelectCity(true);
			    		reloadData();
					}else if(arg0 == TO_EDIT_COMMONWEAL_JOB_TYPE){// 编辑了资料库
						// After the type editor returns, a full reload (with loading dialog)
						// refreshes the type tags along with every other section.
						reloadData();
					}
				}
				super.onActivityResult(arg0, arg1, arg2);
			}
}
