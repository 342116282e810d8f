/*
 * Runs the app's main screen: a four-page ViewPager (home, conversations, goods, user centre),
 * each page driven by a loader object, plus background work that feeds it. At creation it reads
 * the logged-in user from preferences, logs that user into JMessage, starts Baidu location updates
 * and starts a thread that fetches the polling interval, which in turn starts a polling thread.
 * Location fixes are saved through locDao as one record. The polling thread posts that record with
 * the user ID to the server and hands the JSON reply to doMessage on the main thread, which raises
 * notifications and the conversation badge. JMessage events and activity results refresh the
 * loaders, and the shared currIndex decides which page counts as current.
 */
package com.dratenex.ygsj;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.dratenex.ygsj.tabhost.___TabConversationLoader;
import com.dratenex.ygsj.tabhost.___TabGoodsLoader;
import com.dratenex.ygsj.tabhost.___TabHomeLoader;
import com.dratenex.ygsj.tabhost.___TabUserCenterLoader;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:程序主界面
 */
public class Main2 extends BaseActivity implements PermissionResultCallBack {
    /**
     * Request code for the region picker; a RESULT_OK reply carries RegionID and RegionName
     * extras, which onActivityResult saves as a city chosen by hand.
     */
    public static final int TO_SELECT_REGION = 10000;//选择地区
    /**
     * Request code for login; its result only re-reads the saved user, which the polling thread
     * then picks up on its next pass.
     */
    public static final int TO_USER_LOGIN = 10001;//用户登录
    /**
     * Request code whose RESULT_OK reply reloads every tab whose loader has been built.
     */
    public static final int TO_EDIT_COMMONWEAL_JOB_TYPE = 10002;//公益工作类型

    /**
     * Set in onCreate to the running activity and used as the Context for the DAOs, loaders,
     * notifications and dialogs throughout this class.
     */
    public static Main2 instance = null;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private long ExitTime;
    private SharedPreferencesUtil sputil;
    /**
     * Logged-in user read from preferences; null when nobody is logged in, which skips the IM
     * login and makes the polling thread send nothing.
     */
    private UserInfoModel nowUser;
    /**
     * Becomes true only after a JMessage login reports code 0; while it is false, every onResume
     * calls initIM again.
     */
    private boolean isInitIM;
    /**
     * City regions loaded once in onCreate; the location listener matches the reported city name
     * against these by substring.
     */
    private List<RegionCityModel> regionCityList;
    /**
     * Polling interval in seconds: 60 until the init reply supplies RefreshTime, and read by the
     * polling thread before each sleep.
     */
    private int RefreshTime;
    /**
     * Volatile because onDestroy sets it on the main thread while the polling thread reads it as
     * its loop condition.
     */
    private volatile boolean isDestroyed;

    private ILocationDao locDao;
    private IRegionCityDao cityDao;
    private IRegionProvinceDao provinceDao;
    private IIMConversationDao imDao;

    /**
     * Created in initBaidu; the listener stops it on each accepted fix and starts it again after
     * the fix is saved.
     */
    private LocationClient mLocClient;

    private ViewPager pagerTab;
    /**
     * layoutTab1NewMessage is the badge on the conversation tab: shown through
     * handlerShowTab1NewMessage and hidden whenever page 1 is selected.
     */
    private RelativeLayout mainTab0, mainTab1, mainTab2, mainTab3, layoutTab1NewMessage;
    /**
     * Updated by onPageSelected; onResume, reloadTabData, doMessage and the IM events read it to
     * tell whether page 1 is on screen.
     */
    private int currIndex = 0;//当前选中索引
    private ImageView imgTab0, imgTab1, imgTab2, imgTab3;
    private TextView tvTab0, tvTab1, tvTab2, tvTab3;
    private View viewTab0, viewTab1, viewTab2, viewTab3;
    /**
     * Set once a page's loader has been built, so returning to that page reuses the loader instead
     * of constructing another.
     */
    private boolean isTab1Click, isTab2Click, isTab3Click;

    /**
     * homeLoader is built in onCreate; the other three stay null until their page is first
     * selected, so every use of them checks for null first.
     */
    private ___TabHomeLoader homeLoader;
    private ___TabConversationLoader conversationLoader;
    private ___TabGoodsLoader goodsLoader;
    private ___TabUserCenterLoader userCenterLoader;

    /**
     * The Handler is created with the activity, so its callback runs on the main looper even when
     * the message is sent from an IM event callback.
     */
    private Handler handlerShowTab1NewMessage = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            layoutTab1NewMessage.setVisibility(View.VISIBLE);
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main2);
        // instance must be set before the DAOs, the preferences helper and the loaders below,
        // which all receive it as their Context.
        instance = this;

        sputil = new SharedPreferencesUtil(instance);
        nowUser = sputil.getLoginUser();

        RefreshTime = 60;

        locDao = new LocationDao(instance);
        cityDao = new RegionCityDao(instance);
        provinceDao = new RegionProvinceDao(instance);
        imDao = new IMConversationDao(instance);
        isInitIM = false;
        // initTab inflates viewTab0 to viewTab3 and binds every tab widget, so it has to run
        // before homeLoader is built from viewTab0 and before any page change can style the tabs.
        initTab();
        // initIM does nothing unless a user with a non-empty IM user name is saved; onResume tries
        // again later.
        initIM();
        initBaidu();

        // The Runnable is constructed here on the main thread, so the Handler created in its field
        // initializer delivers the reply on the main thread while the network call runs on the new
        // Thread.
        LoadInitInfoThread loadinfothread = new LoadInitInfoThread();
        new Thread(loadinfothread).start();

        regionCityList = cityDao.getAllModelList();

        homeLoader = new ___TabHomeLoader(instance, viewTab0);

        isTab1Click = false;
        isTab2Click = false;
        isTab3Click = false;

        // Asks for storage and location permissions; a grant starts the location client again
        // through onBasicPermissionSuccess.
        requestPermission();
    }

    @Override
    protected void onResume() {
        BaseApplication.finishExeptMain();
        // Re-reading the saved user picks up any login change made while this activity was in the
        // background; a user whose IsVolunteer is not 1 while page 1 is current leads to
        // goLastPage.
        nowUser = sputil.getLoginUser();
        if (nowUser != null) {
            if (nowUser.getIsVolunteer().intValue() != 1) {
                if (currIndex == 1) {
                    goLastPage();
                }
            }
        }

        // Keeps retrying the IM login on each resume until one succeeds.
        if (!isInitIM) {
            initIM();
        }
        super.onResume();

        // A saved link of type goodsdetail with a non-empty ID opens GoodsDetail; for example ID
        // 42 starts it with the extra GoodsID set to 42.
        String linkType = sputil.getAppLinkType();
        String linkID = sputil.getAppLinkTypeID();
        if (linkType != null && linkType.equals("goodsdetail")) {
            if (linkID != null && !linkID.equals("")) {
                Intent intent = new Intent(instance, GoodsDetail.class);
                intent.putExtra("GoodsID", linkID);
                startActivity(intent);
            }
        }
        // Both link values are cleared whether or not a screen was opened, so each saved link is
        // acted on at most once.
        sputil.setAppLinkType("");
        sputil.setAppLinkTypeID("");
    }

    /**
     * Refreshes only the current page's loader; the conversation page uses reshowData while the
     * other three use reloadData.
     */
    private void reloadTabData() {
        if (currIndex == 0 && homeLoader != null) {
            homeLoader.reloadData();
        }
        if (currIndex == 1 && conversationLoader != null) {
            conversationLoader.reshowData();
        }
        if (currIndex == 2 && goodsLoader != null) {
            goodsLoader.reloadData();
        }
        if (currIndex == 3 && userCenterLoader != null) {
            userCenterLoader.reloadData();
        }
    }

    /**
     * Re-reads the user and repeats the IM login before refreshing every loader built so far;
     * pages never opened have no loader yet and load fresh on first selection.
     */
    public void reloadAllTabData() {
        nowUser = sputil.getLoginUser();
        initIM();
        if (homeLoader != null) {
            homeLoader.reloadData();
        }
        if (conversationLoader != null) {
            conversationLoader.reshowData();
        }
        if (goodsLoader != null) {
            goodsLoader.reloadData();
        }
        if (userCenterLoader != null) {
            userCenterLoader.reloadData();
        }
    }

    /**
     * Refreshes the user-centre page only while page 3 is current.
     */
    public void reloadUserTabData() {
        if (currIndex == 3 && userCenterLoader != null) {
            userCenterLoader.reloadData();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // BusinessInfo is a comma-separated value whose first part is the business type;
        // JOB_CONFIRM,7 splits into JOB_CONFIRM and 7, and only the first part is read here.
        String businessInfo = intent.getStringExtra("BusinessInfo");
        if (businessInfo != null && !businessInfo.equals("")) {
            String[] arrBusiness = businessInfo.split(",");
            String businessType = arrBusiness[0];//业务类型
            if (businessType != null) {
                // The three group types switch to the conversation page; JOB_CONFIRM switches to
                // the user-centre page; any other type changes nothing.
                if (businessType.equals("GROUP_MESSAGE") || businessType.equals("GROUP_JOB") || businessType.equals("GROUP_ACTIVITY")) {
                    mainTab1.performClick();
                } else if (businessType.equals("JOB_CONFIRM")) {
                    // performClick runs the tab's MyOnClickListener, which moves the pager; the
                    // page change then restyles the tabs and builds the loader if needed.
                    mainTab3.performClick();
                    BaseApplication.finishExeptMain();
                }
            }
        }
    }

    public void goHomePage() {
    }

    public void goLastPage() {
    }

    /**
     * 初始化所有选项卡
     */
    private void initTab() {
        // The icon, label and container of each tab get their own listener with the same index, so
        // a tap on any part of a tab selects the same page.
        imgTab0 = (ImageView) findViewById(R.id.imgTab0);
        imgTab1 = (ImageView) findViewById(R.id.imgTab1);
        imgTab2 = (ImageView) findViewById(R.id.imgTab2);
        imgTab3 = (ImageView) findViewById(R.id.imgTab3);
        imgTab0.setOnClickListener(new MyOnClickListener(0));
        imgTab1.setOnClickListener(new MyOnClickListener(1));
        imgTab2.setOnClickListener(new MyOnClickListener(2));
        imgTab3.setOnClickListener(new MyOnClickListener(3));

        tvTab0 = (TextView) findViewById(R.id.tvTab0);
        tvTab1 = (TextView) findViewById(R.id.tvTab1);
        tvTab2 = (TextView) findViewById(R.id.tvTab2);
        tvTab3 = (TextView) findViewById(R.id.tvTab3);
        tvTab0.setOnClickListener(new MyOnClickListener(0));
        tvTab1.setOnClickListener(new MyOnClickListener(1));
        tvTab2.setOnClickListener(new MyOnClickListener(2));
        tvTab3.setOnClickListener(new MyOnClickListener(3));

        mainTab0 = (RelativeLayout) findViewById(R.id.mainTab0);
        mainTab1 = (RelativeLayout) findViewById(R.id.mainTab1);
        mainTab2 = (RelativeLayout) findViewById(R.id.mainTab2);
        mainTab3 = (RelativeLayout) findViewById(R.id.mainTab3);
        mainTab0.setOnClickListener(new MyOnClickListener(0));
        mainTab1.setOnClickListener(new MyOnClickListener(1));
        mainTab2.setOnClickListener(new MyOnClickListener(2));
        mainTab3.setOnClickListener(new MyOnClickListener(3));

        layoutTab1NewMessage = (RelativeLayout) findViewById(R.id.layoutTab1NewMessage);

        //以下是ViewPager
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Each page view is inflated once and kept in views; the adapter re-adds these same
        // instances, so whatever the loaders put on them survives when the pager removes and later
        // restores a page.
        viewTab0 = inflater.inflate(R.layout.tab_home, null);//首页
        viewTab1 = inflater.inflate(R.layout.tab_conversation, null);//消息
        viewTab2 = inflater.inflate(R.layout.tab_goods, null);//商品
        viewTab3 = inflater.inflate(R.layout.tab_user_center, null);//用户中心
        final ArrayList<View> views = new ArrayList<View>();

        views.add(viewTab0);
        views.add(viewTab1);
        views.add(viewTab2);
        views.add(viewTab3);
        //定义页卡适配器
        PagerAdapter mPagerAdapter = new PagerAdapter() {
            // Always four pages, in the order they were added to views.
            public int getCount() {
                return views.size();
            }

            // instantiateItem returns the page View itself as its key, so identity comparison is
            // enough to match a page to its key.
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            // Only detaches the view from the pager; the instance stays in views for reuse.
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(views.get(position));
            }

            public Object instantiateItem(View arg0, int arg1) {
                ((ViewPager) arg0).addView(views.get(arg1));
                return views.get(arg1);
            }
        };
        pagerTab = (ViewPager) findViewById(R.id.pagerTab);
        // Tab styling, lazy loader creation and currIndex updates all live in this listener, so
        // taps, swipes and performClick all take the same path.
        pagerTab.setOnPageChangeListener(new MyOnPageChangeListener());
        pagerTab.setAdapter(mPagerAdapter);
    }

    /**
     * 选项卡点击事件
     */
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Page index this listener moves the pager to, 0 to 3.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            // The pager reports onPageSelected only when this index differs from the current page,
            // so tapping the current tab does nothing.
            pagerTab.setCurrentItem(index);
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Marks the chosen tab with its pressed icon and bar_blue text and the other three with
         * normal icons and bar_gray text; pages 1 to 3 also build their loader on first selection.
         */
        public void onPageSelected(int arg0) {
            switch (arg0) {
                case 0:
                    imgTab0.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.tab_home_pressed));
                    tvTab0.setTextColor(ContextCompat.getColor(instance, R.color.bar_blue));
                    imgTab1.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.tab_im_normal));
                    tvTab1.setTextColor(ContextCompat.getColor(instance, R.color.bar_gray));
                    imgTab2.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.tab_goods_normal));
                    tvTab2.setTextColor(ContextCompat.getColor(instance, R.color.bar_gray));
                    imgTab3.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.tab_usercenter_normal));
                    tvTab3.setTextColor(ContextCompat.getColor(instance, R.color.bar_gray));

                    currIndex = 0;
                    break;
                case 1:
                    imgTab0.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.tab_home_normal));
                    tvTab0.setTextColor(ContextCompat.getColor(instance, R.color.bar_gray));
                    imgTab1.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.tab_im_pressed));
                    tvTab1.setTextColor(ContextCompat.getColor(instance, R.color.bar_blue));
                    imgTab2.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.tab_goods_normal));
                    tvTab2.setTextColor(ContextCompat.getColor(instance, R.color.bar_gray));
                    imgTab3.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.tab_usercenter_normal));
                    tvTab3.setTextColor(ContextCompat.getColor(instance, R.color.bar_gray));

                    currIndex = 1;
                    // The flag, not a null check, guards construction, so the loader is built only
                    // on the first visit to this page.
                    if (!isTab1Click) {
                        conversationLoader = new ___TabConversationLoader(instance, viewTab1);
                        isTab1Click = true;
                    }

                    // Opening the conversation page clears the new-message badge.
                    layoutTab1NewMessage.setVisibility(View.GONE);
                    break;
                case 2:
                    imgTab0.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.tab_home_normal));
                    tvTab0.setTextColor(ContextCompat.getColor(instance, R.color.bar_gray));
                    imgTab1.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.tab_im_normal));
                    tvTab1.setTextColor(ContextCompat.getColor(instance, R.color.bar_gray));
                    imgTab2.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.tab_goods_pressed));
                    tvTab2.setTextColor(ContextCompat.getColor(instance, R.color.bar_blue));
                    imgTab3.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.tab_usercenter_normal));
                    tvTab3.setTextColor(ContextCompat.getColor(instance, R.color.bar_gray));

                    currIndex = 2;
                    if (!isTab2Click) {
                        goodsLoader = new ___TabGoodsLoader(instance, viewTab2);
                        isTab2Click = true;
                    }
                    break;
                case 3:
                    imgTab0.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.tab_home_normal));
                    tvTab0.setTextColor(ContextCompat.getColor(instance, R.color.bar_gray));
                    imgTab1.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.tab_im_normal));
                    tvTab1.setTextColor(ContextCompat.getColor(instance, R.color.bar_gray));
                    imgTab2.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.tab_goods_normal));
                    tvTab2.setTextColor(ContextCompat.getColor(instance, R.color.bar_gray));
                    imgTab3.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.tab_usercenter_pressed));
                    tvTab3.setTextColor(ContextCompat.getColor(instance, R.color.bar_blue));

                    currIndex = 3;
                    if (!isTab3Click) {
                        userCenterLoader = new ___TabUserCenterLoader(instance, viewTab3);
                        isTab3Click = true;
                    }
                    break;
            }
            // Also sets currIndex for an index outside 0 to 3, which matches no case and leaves
            // the tab styles unchanged.
            currIndex = arg0;
        }
    }

    public void setPageIndex() {

    }

    /**
     * 状态字符串分解
     *
     * @param statusinfo
     */
    private void doMessage(final List<Map<String, Object>> statusinfo) {
        // Each item is a map with TypeID, MessageName and BusinessID. At most one notification
        // goes out per kind, however many items of that kind arrive, and it shows the name of the
        // last such item with that item's ID. businessID holds whichever item set it last.
        // For example, a job confirm with BusinessID 7 followed by a job with BusinessID 9 sends
        // the job confirm with 7 and the job with 9.
        int iMessageTypeID = 0;
        // Only whether each count is above zero is used below; the counts decide which
        // notifications go out.
        int jobConfirmCount = 0;
        int jobCount = 0;
        int activityCount = 0;
        int messageApplyCount = 0;
        int messageVerifyCount = 0;
        String jobConfirm = "";
        String job = "";
        String activity = "";
        String messageApply = "";
        String messageVerify = "";
        String businessID = "";//各类消息共用的业务ID
        String jobConfirmID = "", jobID = "", activityID = "";
        //出错时停止解析，已统计的消息仍然提醒
        try {
            for (int i = 0; i < statusinfo.size(); i++) {
                try {
                    // A missing or non-numeric TypeID becomes 0 and is then compared with the type
                    // constants like any other value.
                    iMessageTypeID = Integer.parseInt(statusinfo.get(i).get("TypeID").toString());
                } catch (Exception ex) {
                    iMessageTypeID = 0;
                }
                // The four followed-organisation types share this branch: the job type is counted
                // as a job, while the other three are all counted and shown as activity.
                if (iMessageTypeID == EnumUtil.Message_Type.用户关注公益机构的公益工作 ||
                        iMessageTypeID == EnumUtil.Message_Type.用户关注公益机构的活动通知 ||
                        iMessageTypeID == EnumUtil.Message_Type.用户关注公益机构的紧急通知 ||
                        iMessageTypeID == EnumUtil.Message_Type.用户关注公益机构的捐赠信息) {
                    if (iMessageTypeID == EnumUtil.Message_Type.用户关注公益机构的公益工作) {
                        jobCount++;
                        job = statusinfo.get(i).get("MessageName").toString();
                        businessID = jobID = statusinfo.get(i).get("BusinessID").toString();
                    } else {
                        activityCount++;
                        activity = statusinfo.get(i).get("MessageName").toString();
                        businessID = activityID = statusinfo.get(i).get("BusinessID").toString();
                    }
                } else if (iMessageTypeID == EnumUtil.Message_Type.工作确认通知) {
                    jobConfirmCount++;
                    jobConfirm = statusinfo.get(i).get("MessageName").toString();
                    businessID = jobConfirmID = statusinfo.get(i).get("BusinessID").toString();
                } else if (iMessageTypeID == EnumUtil.Message_Type.用户收取申请加好友消息) {
                    // Friend-apply items leave businessID unchanged, so the apply notification
                    // carries the ID of the last job, activity or job-confirm item in the batch,
                    // or an empty string if none came.
                    messageApplyCount++;
                    messageApply = statusinfo.get(i).get("MessageName").toString();
                    // This runs for each friend-apply item, not only the last: the badge is shown
                    // unless page 1 is current, and the conversation loader, if built, reloads its
                    // count.
                    if (currIndex != 1) {
                        Message msg = Message.obtain();
                        handlerShowTab1NewMessage.sendMessage(msg);
                    }
                    if (conversationLoader != null) {
                        conversationLoader.loadMessageCount();
                    }
                } else if (iMessageTypeID == EnumUtil.Message_Type.用户加好友验证结果消息) {
                    // Verification items also leave businessID unchanged, so their notification
                    // uses the same shared ID as the apply notification.
                    messageVerifyCount++;
                    messageVerify = statusinfo.get(i).get("MessageName").toString();
                }
            }
        } catch (Exception ex) {
        }
        if (jobConfirmCount > 0) {
            // The job-confirm extra is JOB_CONFIRM, a comma and the ID, e.g. JOB_CONFIRM,7; job
            // and activity notifications pass only the bare ID to UserCompany.
            NotificationUtil.showNotification(instance, jobConfirm, "", UserCommonwealJob.class, "JOB_CONFIRM," + jobConfirmID);
        }
        if (jobCount > 0) {
            NotificationUtil.showNotification(instance, job, "", UserCompany.class, jobID);
        }
        if (activityCount > 0) {
            NotificationUtil.showNotification(instance, activity, "", UserCompany.class, activityID);
        }
        if (messageApplyCount > 0) {
            //判断是否在对应的界面，是则刷新
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // getRunningTasks(1) gives the foreground task; only when its top activity is
            // UserMessageApply is that screen's list reloaded, and the notification is shown
            // either way.
            String topActivityClassName = am.getRunningTasks(1).get(0).topActivity.getClassName();
            if (topActivityClassName.equals("com.dratenex.ygsj.UserMessageApply")) {
                if (UserMessageApply.instance != null) {
                    UserMessageApply.instance.reLoadData();
                }
            }
            NotificationUtil.showNotification(instance, messageApply, "", UserMessageApply.class, businessID);
        }
        if (messageVerifyCount > 0) {
            //判断是否在对应的界面，是则刷新
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Same check as for applies, so a verification result also refreshes an open
            // UserMessageApply screen.
            String topActivityClassName = am.getRunningTasks(1).get(0).topActivity.getClassName();
            if (topActivityClassName.equals("com.dratenex.ygsj.UserMessageApply")) {
                if (UserMessageApply.instance != null) {
                    UserMessageApply.instance.reLoadData();
                }
            }
            NotificationUtil.showNotification(instance, messageVerify, "", UserMessageApply.class, businessID);
        }
    }

    /**
     * 初始化百度定位
     */
    private void initBaidu() {
        mLocClient = new LocationClient(instance);
        // The listener registered here receives every fix; it stops and restarts this same client
        // around each one it accepts.
        MyLocationListenner myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(30000);
        // Address and location description are requested because the listener reads city,
        // province, district and address text from each fix.
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setNeedDeviceDirect(false);
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.SetIgnoreCacheException(false);
        mLocClient.setLocOption(option);
        // Started here before permissions are known; onBasicPermissionSuccess starts it again once
        // they are granted.
        mLocClient.start();
    }

    /**
     * 百度获取位置监听器
     */
    public class MyLocationListenner implements BDLocationListener {
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored and the client keeps running.
            if (location == null) {
                return;
            }

            int errorCode = location.getLocType();
            // Only location types 61, 161 and 66 are handled; any other type is dropped unsaved,
            // and the client keeps running because stop is never reached.
            if ((errorCode == 61) || (errorCode == 161) || (errorCode == 66)) {
                try {
                    // The client is stopped while the fix is processed and started again at the
                    // end; if anything throws before that restart, the outer catch logs it and the
                    // client stays stopped.
                    mLocClient.stop();

                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    String city = location.getCity();//获取当前市

                    boolean isCurrCity = true;//当前市是否是已经选中的市

                    // Automatic city switching applies only while the user has never picked a city
                    // by hand (set by the region picker result) and the fix carries a city name.
                    if (!sputil.getIsSelectCity() && city != null && !city.equals("")) {//没有手动选过地区的
                        String selCity = sputil.getCityName();
                        // Substring test: a reported city of Hangzhou City contains a saved name
                        // of Hangzhou, so the saved city is kept and no search runs.
                        if (!selCity.equals("") && city.contains(selCity)) {
                            isCurrCity = false;
                        }
                        if (isCurrCity && regionCityList.size() > 0) {
                            // Takes the first region whose non-empty name is contained in the
                            // reported city, saves its ID and name, and reloads the home and goods
                            // loaders if they exist.
                            for (RegionCityModel regionCity : regionCityList) {
                                String cityID = regionCity.getRegionID().toString();
                                String cityName = regionCity.getRegionName();
                                if (cityName != null && !cityName.equals("") && city.contains(cityName)) {
                                    sputil.setCityID(cityID);
                                    sputil.setCityName(cityName);
                                    if (homeLoader != null) {
                                        homeLoader.reloadData();
                                    }
                                    if (goodsLoader != null) {
                                        goodsLoader.reloadData();
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    String strTime = location.getTime();
                    boolean isBluetooth = location.hasRadius();
                    float direction = location.getDerect();

                    String addrStr = "";
                    float bluetoothRadius = 0.0f;
                    float speed = 0.0f;
                    int satelliteNumber = 0;
                    // Radius is copied only when the fix has one; speed and satellite count only
                    // for type 61 and the address only for type 161, so the other fields stay 0 or
                    // empty.
                    if (isBluetooth) {
                        bluetoothRadius = location.getRadius();
                    }
                    if (errorCode == 61) {  // mLocType == BDLocation.TypeGpsLocation
                        speed = location.getSpeed();
                        satelliteNumber = location.getSatelliteNumber();
                    } else if (errorCode == 161) { //  mLocType == BDLocation.TypeNetWorkLocation
                        addrStr = location.getAddrStr();// 位置
                    }
                    String province = location.getProvince();//获取当前省
                    String district = location.getDistrict();//获取当前区

                    LocationInfoModel locModel = new LocationInfoModel();
                    locModel.setLocType(errorCode);
                    locModel.setLocTime(strTime);
                    locModel.setLongitude(longitude);
                    locModel.setLatitude(latitude);
                    locModel.setHasRadius(isBluetooth);
                    locModel.setRadius(bluetoothRadius);
                    locModel.setDirection(direction);
                    locModel.setSpeed(speed);
                    locModel.setSatelliteNumber(satelliteNumber);
                    locModel.setAddrStr(addrStr);
                    // POI fields are always saved as absent and empty.
                    locModel.setHasPoi(false);
                    locModel.setPoi("");
                    locModel.setProvince(province);
                    locModel.setCity(city);
                    locModel.setDistrict(district);

                    //读取地区
                    try {
                        // If the saved record is for the same city and already holds positive
                        // province and city region IDs, those IDs and names are copied over;
                        // otherwise they are looked up again below.
                        LocationInfoModel locInfo = locDao.getModel();
                        boolean isNewRegion = true;
                        if (locInfo != null && locInfo.getCity().equals(city)) {
                            if (locInfo.getProvinceRegionID() > 0 && locInfo.getCityRegionID() > 0) {
                                isNewRegion = false;
                                locModel.setProvinceRegionID(locInfo.getProvinceRegionID());
                                locModel.setProvinceRegionName(locInfo.getProvinceRegionName());
                                locModel.setCityRegionID(locInfo.getCityRegionID());
                                locModel.setCityRegionName(locInfo.getCityRegionName());
                            }
                        }
                        if (isNewRegion && regionCityList.size() > 0) {
                            // Takes the first region whose name the reported city contains, uses
                            // its parent ID as the province ID and fetches that province's name;
                            // if nothing matches, the region fields are left unset.
                            for (RegionCityModel regionCity : regionCityList) {
                                String cityName = regionCity.getRegionName();
                                if (cityName != null && !cityName.equals("") && city.contains(cityName)) {
                                    locModel.setCityRegionID(regionCity.getRegionID());
                                    locModel.setCityRegionName(cityName);
                                    locModel.setProvinceRegionID(regionCity.getParentID());

                                    RegionProvinceModel regionPro = provinceDao.getModelByID(regionCity.getParentID());
                                    if (regionPro != null) {
                                        locModel.setProvinceRegionName(regionPro.getRegionName());
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // A failed region lookup is only logged, and the fix is still saved below.
                        System.out.println("locInfo===ex 1 =" + ex.getMessage());
                    }

                    // Deleting before adding keeps one saved fix, the one the polling thread reads
                    // through getModel.
                    locDao.deleteAll();
                    locDao.add(locModel.toArray());
                    mLocClient.start();
                } catch (Exception ex) {
                    System.out.println("locInfo===ex 2 =" + ex.getMessage());
                }
            }
        }
    }

    private class TimerActionThread implements Runnable {
        /**
         * Built when the timer object is constructed inside LoadInitInfoThread's main-thread
         * callback, so replies are parsed and handed to doMessage on the main thread.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                String strJson = msg.obj.toString();
                // An empty reply, one that does not parse as a list of maps, or an empty list is
                // dropped without notice.
                if (!strJson.equals("")) {
                    try {
                        List<Map<String, Object>> statusinfo = FastJsonUtil.getJsonToListMap(strJson);
                        if (statusinfo != null && statusinfo.size() > 0) {
                            doMessage(statusinfo);
                        }
                    } catch (Exception ex) {
                    }
                }
                return false;
            }
        });

        /**
         * Polls until the activity is destroyed. nowUser and
         * RefreshTime are re-read on every pass, so a new login or a new interval applies from the
         * next cycle.
         */
        public void run() {
            while (!isDestroyed) {
                // Copying nowUser into a local keeps the null check and getUserID on the same
                // object even if the main thread replaces the field meanwhile.
                UserInfoModel user = nowUser;
                if (user != null) {
                    String userid = user.getUserID();
                    // A user with an empty ID sends nothing, but the loop still sleeps and checks
                    // again.
                    if (!userid.equals("")) {
                        boolean isuploadlocation = false;
                        int loctype = 0;//定位类型
                        double latitude = 0.0;//维度
                        double longitude = 0.0;//经度
                        boolean hasradius = false;
                        float radius = 0.0f;
                        String addrstr = "";
                        String province = "";
                        String city = "";
                        String district = "";//街道
                        boolean haspoi = false;
                        String poi = "";
                        float direction = 0.0f;//当前手机的方向，360°的范围
                        float speed = 0.0f;//当前速度，单位：m/s
                        int satellitenumber = 0;//卫星数
                        int provinceregionid = 0;
                        String provinceregionname = "";
                        int cityregionid = 0;
                        String cityregionname = "";

                        // With no saved fix, isuploadlocation is sent as 0 and every location
                        // field keeps its zero or empty default; the boolean fields go out as 1 or
                        // 0.
                        LocationInfoModel locModel = locDao.getModel();
                        if (locModel != null) {
                            isuploadlocation = true;
                            loctype = locModel.getLocType();
                            latitude = locModel.getLatitude();
                            longitude = locModel.getLongitude();
                            hasradius = locModel.isHasRadius();
                            radius = locModel.getRadius();
                            addrstr = locModel.getAddrStr();
                            province = locModel.getProvince();
                            city = locModel.getCity();
                            district = locModel.getDistrict();
                            haspoi = locModel.isHasPoi();
                            poi = locModel.getPoi();
                            direction = locModel.getDirection();//当前手机的方向，360°的范围
                            speed = locModel.getSpeed();//当前速度，单位：m/s
                            satellitenumber = locModel.getSatelliteNumber();//卫星数
                            provinceregionid = locModel.getProvinceRegionID();
                            provinceregionname = locModel.getProvinceRegionName();
                            cityregionid = locModel.getCityRegionID();
                            cityregionname = locModel.getCityRegionName();
                        }

                        Map<String, Object> param = new HashMap<String, Object>();
                        param.put("userid", userid);
                        param.put("isuploadlocation", (isuploadlocation ? 1 : 0));
                        param.put("loctype", loctype);//定位类型
                        param.put("latitude", latitude);//维度
                        param.put("longitude", longitude);//经度
                        param.put("hasradius", (hasradius ? 1 : 0));
                        param.put("radius", radius);
                        param.put("addrstr", addrstr);
                        param.put("province", province);
                        param.put("city", city);
                        param.put("district", district);//街道
                        param.put("haspoi", (haspoi ? 1 : 0));
                        param.put("poi", poi);
                        param.put("direction", direction);//当前手机的方向，360°的范围
                        param.put("speed", speed);//当前速度，单位：m/s
                        param.put("satellitenumber", satellitenumber);//卫星数
                        param.put("provinceregionid", provinceregionid);
                        param.put("provinceregionname", provinceregionname);
                        param.put("cityregionid", cityregionid);
                        param.put("cityregionname", cityregionname);

                        // The request blocks this thread; its reply string goes to the Handler, so
                        // parsing and notifications happen on the main thread.
                        String strJson = HttpUtil.getJSONArrayByPost("TIMER_COMMUNICATE_SERVER", param, EnumUtil.AuthenticationType.不认证);
                        Message msg = Message.obtain();
                        msg.obj = strJson;
                        handler.sendMessage(msg);

                    }
                }
                try {
                    // RefreshTime is in seconds: the default 60 gives a 60000 ms sleep and a
                    // server value of 30 gives 30000 ms. An interrupt only ends the sleep early,
                    // and isDestroyed is checked after each sleep, so the loop ends up to one
                    // interval after onDestroy.
                    Thread.sleep(RefreshTime * 1000);
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    /**
     * 加载初始化信息的线程
     */
    private class LoadInitInfoThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                String strJson = msg.obj.toString();
                if (!strJson.equals("")) {
                    try {
                        Map<String, Object> statusinfo = FastJsonUtil.getJsonToMap(strJson);
                        // A reply such as {"RefreshTime":"30"} sets a 30-second interval; an empty
                        // reply, a missing key or a bad number leaves the default 60.
                        RefreshTime = Integer.parseInt(statusinfo.get("RefreshTime").toString());
                    } catch (Exception ex) {
                    }
                }

                // The polling thread starts only after this step, on every path, so its first
                // sleep already uses the server interval when one was received.
                TimerActionThread timerthread = new TimerActionThread();
                new Thread(timerthread).start();

                return false;
            }
        });

        public void run() {
            // With no logged-in user at creation nothing is fetched, and the polling thread
            // starts with the default interval.
            if (nowUser != null) {
                // Sent with the 普通认证 type, while the polling request uses 不认证.
                String strJson = HttpUtil.getJSONArrayByPost("GET_SYS_INIT_INFO", null, EnumUtil.AuthenticationType.普通认证);
                Message msg = Message.obtain();
                msg.obj = strJson;
                handler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.obj = "";
                handler.sendMessage(msg);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == TO_SELECT_REGION) {
                // A reply without RegionID yields -1, which is saved as the string -1.
                int cityID = data.getIntExtra("RegionID", -1);
                String cityName = data.getStringExtra("RegionName");
                sputil.setCityID(String.valueOf(cityID));
                sputil.setCityName(cityName);
                // Marking the city as chosen by hand stops the location listener from switching
                // cities on its own.
                sputil.setIsSelectCity(true);

                reloadAllTabData();
            } else if (requestCode == TO_USER_LOGIN) {
                // The new user reaches the polling thread on its next pass.
                nowUser = sputil.getLoginUser();
                if (nowUser != null) {
                    String userID = nowUser.getUserID();
                    if (userID != null && !userID.equals("")) {
                    }
                }
            } else if (requestCode == TO_EDIT_COMMONWEAL_JOB_TYPE) {
                reloadAllTabData();
            }
        }
        // Any other request code, including 1 from the settings dialog, reaches only the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms exit: a press at t shows the toast, a second at
            // t+1500 exits, but one at t+2500 shows the toast again and restarts the window.
            if ((System.currentTimeMillis() - ExitTime) > 2000) {
                CommonUtil.showToastBottom(instance, getResources().getString(R.string.exit_tip));
                ExitTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit also ends the polling thread.
                System.exit(0);
            }
            // The back press is consumed in both branches, so the superclass never handles it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onDestroy() {
        super.onDestroy();
        // Ends the polling loop once its current sleep finishes; the location client is stopped
        // and the IM receiver registered in initIM is removed.
        isDestroyed = true;
        mLocClient.stop();
        JMessageClient.unRegisterEventReceiver(instance);
    }

    /**
     * Keeps the two failure callbacks from opening a second settings dialog; it is reset only when
     * permissions are requested.
     */
    private boolean permissionDialogIsShow;

    private void requestPermission() {
        permissionDialogIsShow = false;

        // Storage read and write plus fine and coarse location, requested together in one call.
        String[] params = {
                Manifest.permission.READ_EXTERNAL_STORAGE,//读取SD卡
                Manifest.permission.WRITE_EXTERNAL_STORAGE,//写SD卡
                Manifest.permission.ACCESS_FINE_LOCATION,//获取精确位置
                Manifest.permission.ACCESS_COARSE_LOCATION//获取粗略位置
        };

        //注意，这里调用库里面的申请权限接口
        EasyPermission.with(this).permissions(params).request();
    }

    //回调
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to EasyPermission with this activity, which implements
        // PermissionResultCallBack and provides the three outcome methods below.
        EasyPermission.handleResult(this, requestCode, permissions, grantResults);
    }

    //成功
    public void onBasicPermissionSuccess() {
        // Starting the client again after a grant lets location updates run now that the
        // permission exists.
        mLocClient.start();
    }

    //失败
    public void onBasicPermissionFailed() {
        if (!permissionDialogIsShow) {
            showPermissionDialog();
        }
    }

    //失败 有不再提醒按钮
    public void onBasicPermissionFailedNeedRational() {
        if (!permissionDialogIsShow) {
            showPermissionDialog();
        }
    }

    private void showPermissionDialog() {
        // Set before the dialog is shown, so a failure callback arriving while it is open does not
        // open another.
        permissionDialogIsShow = true;
        new AlertDialogCustom(instance, instance.getResources().getString(R.string.prompt), "请前往应用授权设置中添加授权", "去授权", instance.getResources().getString(R.string.cancel), false, new AlertDialogCustom.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(boolean isPositiveButton) {
                if (isPositiveButton) {
                    // The positive button opens this app's details page in system settings, built
                    // from the package name.
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", instance.getPackageName(), null);
                    intent.setData(uri);
                    // Request code 1 matches none of the codes onActivityResult handles.
                    startActivityForResult(intent, 1);
                }
            }
        }).show();
    }

    private void initIM() {
        // Needs a saved user with a non-empty IM user name; registering this activity as the event
        // receiver routes IM events to the onEvent methods below.
        if (nowUser != null && !nowUser.getIMUserName().equals("")) {
            JMessageClient.registerEventReceiver(instance);
            JMessageClient.setNotificationFlag(1);

            JMessageClient.login(nowUser.getIMUserName(), nowUser.getIMPassword(), new BasicCallback() {
                public void gotResult(int responseCode, String LoginDesc) {
                    // Code 0 is success: the conversation loader, if built, is told of the login
                    // and isInitIM stops onResume from retrying; any other code is logged and left
                    // for the next retry.
                    if (responseCode == 0) {
                        if (conversationLoader != null) {
                            conversationLoader.JMLoginSuccess();
                        }
                        isInitIM = true;
                    } else {
                        System.out.println("-->登录失败, responseCode = " + responseCode + " ; LoginDesc = " + LoginDesc);
                    }
                }
            });
        }
    }

    public void onEvent(MessageEvent event) {//MessageEvent 是收到了消息，但消息的监听与其它事件的监听不同的是，SDK 是只接受了消息的事件，但是并没有处理，需要应用层手动的处理,
        final cn.jpush.im.android.api.model.Message msg = event.getMessage();

        // For single chats the sender's local conversation record decides the action: a known user
        // just redraws the list, while an unknown one goes to getIMUserInfo as a one-element list.
        // Group messages get no handling here.
        if (msg.getTargetType() == ConversationType.single) {
            UserInfo targetInfo = (UserInfo) msg.getTargetInfo();
            String IMUserName = targetInfo.getUserName();
            String IMAppKey = targetInfo.getAppKey();

            IMConversationModel lastmodel = imDao.getModelByIMUserName(IMUserName);
            if (lastmodel != null) {
                if (conversationLoader != null) {
                    conversationLoader.reshowData();
                }
            } else {
                IMConversationModel imModel = new IMConversationModel();
                imModel.setIMUserName(IMUserName);
                imModel.setIMAppKey(IMAppKey);
                if (conversationLoader != null) {
                    List<IMConversationModel> modelList = new ArrayList<IMConversationModel>();
                    modelList.add(imModel);
                    conversationLoader.getIMUserInfo(modelList);
                }
            }
        } else if (msg.getTargetType() == ConversationType.group) {

        }

        // The badge is raised through the main-thread handler unless page 1 is current, for every
        // message, group ones included.
        if (currIndex != 1) {
            Message message = Message.obtain();
            handlerShowTab1NewMessage.sendMessage(message);
        }
    }

    //离线消息事件
    public void onEvent(OfflineMessageEvent event) {
        // Collects every single-chat sender without a local record; isRefresh stays true only when
        // each such sender is already known.
        List<cn.jpush.im.android.api.model.Message> msgList = event.getOfflineMessageList();
        if (msgList != null && msgList.size() > 0) {
            boolean isRefresh = true;
            List<IMConversationModel> imModelList = new ArrayList<IMConversationModel>();
            for (cn.jpush.im.android.api.model.Message msg : msgList) {
                if (msg.getTargetType() == ConversationType.single) {
                    UserInfo targetInfo = (UserInfo) msg.getTargetInfo();
                    String IMUserName = targetInfo.getUserName();
                    String IMAppKey = targetInfo.getAppKey();

                    IMConversationModel lastmodel = imDao.getModelByIMUserName(IMUserName);
                    if (lastmodel == null) {
                        isRefresh = false;
                        IMConversationModel imModel = new IMConversationModel();
                        imModel.setIMUserName(IMUserName);
                        imModel.setIMAppKey(IMAppKey);
                        imModelList.add(imModel);
                    }
                } else if (msg.getTargetType() == ConversationType.group) {

                }
            }
            // All new senders from the batch are fetched together in one getIMUserInfo call.
            if (imModelList.size() > 0) {
                if (conversationLoader != null) {
                    conversationLoader.getIMUserInfo(imModelList);
                }
            }
            if (isRefresh) {
                if (conversationLoader != null) {
                    conversationLoader.reshowData();
                }
            }
        }
        // The list is redrawn for every offline event, including one with a null or empty message
        // list.
        if (conversationLoader != null) {
            conversationLoader.reshowData();
        }

        if (currIndex != 1) {
            Message message = Message.obtain();
            handlerShowTab1NewMessage.sendMessage(message);
        }
    }

    //会话刷新事件
    public void onEvent(ConversationRefreshEvent event) {
        // Only redraws an already-built conversation page; before page 1 is first opened this
        // event has no effect.
        if (conversationLoader != null) {
            conversationLoader.reshowData();
        }
    }
}
