/*
 * Hosts the four-tab main screen and runs its background work. A ViewPager of four fragments is
 * driven both by swipes and by four ShadeView indicators. A JMessage chat login feeds events that
 * refresh the conversation tab, and a Baidu location client stores each accepted fix through
 * LocationDao. A polling thread sends that stored fix to the server and turns the returned message
 * list into notifications. onCreate builds the views, then logs in to chat, then starts location,
 * then starts a thread that fetches the poll interval before the poll loop begins. currTabIndex
 * and lastTabIndex are shared by the click, page and login-result handlers, so a refused tab can
 * fall back to the one shown before it.
 */
package com.dratenex.ygsj;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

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

public class Main1 extends BaseAppCompatActivity implements ViewPager.OnPageChangeListener,View.OnClickListener, PermissionResultCallBack
{
    /**
     * Badge that handlerShowTab1NewMessage makes visible when chat events or friend requests
     * arrive while another tab is selected; clicking the second indicator hides it again.
     */
    private  RelativeLayout layoutTab1NewMessage;

    private ViewPager viewPager;
    /**
     * Index i of tabFragments is page i of the pager and matches indicator i of tabIndicators
     * (home, conversation, goods, user center); onClick, resetTabsStatus and onPageScrolled all
     * rely on this shared order.
     */
    private List<Fragment> tabFragments;
    private List<ShadeView> tabIndicators;

    /**
     * currTabIndex is the page now selected; lastTabIndex is the page to return to when the
     * conversation or user tab is refused, for example after a cancelled login.
     */
    private int currTabIndex = 0;
    private int lastTabIndex = 0;
    /**
     * Request code for the UserLogin screen started from onPageSelected; onActivityResult uses it
     * to decide whether to fall back to lastTabIndex.
     */
    public static final int TO_USER_LOGIN = 10001;
    public static Main1          instance;
    private SharedPreferencesUtil sputil;
    private UserInfoModel         nowUser;

    private HomeFragment           tabHome;
    private ConversationFragment   tabConversation;
    private GoodsFragment          tabGoods;
    private UserCenterFragment     tabUserCenter;
    /**
     * Time in milliseconds of the last back press that showed the exit tip; starts at 0, so the
     * first press always shows the tip.
     */
    private long                   ExitTime;
    private IIMConversationDao     imDao;
    /**
     * Becomes true only in the successful chat-login callback; while it stays false, onResume
     * calls initIM again.
     */
    private boolean                isInitIM;

    /**
     * Seconds between server polls. It starts at 60 and is replaced by the server's RefreshTime
     * value once LoadInitInfoThread gets an answer.
     */
    private int RefreshTime;
    private ILocationDao             locDao;
    private LocationClient           mLocClient;
    /**
     * Cities searched by name, so that a located city string can be mapped to a region ID and a
     * parent province ID.
     */
    private List<RegionCityModel>    regionCityList;
    private IRegionProvinceDao       provinceDao;
    /**
     * Keeps the settings dialog from being stacked by repeated permission failures; only
     * requestPermission clears it.
     */
    private boolean permissionDialogIsShow;
    /**
     * Volatile so that the poll thread sees the value onDestroy writes on the main thread.
     */
    private volatile boolean isDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main1);


        // instance must be set first, because every DAO and util below receives it as its Context.
        instance  = this;
        sputil    = new SharedPreferencesUtil(instance);
        nowUser   = sputil.getLoginUser();
        // Default poll interval, used until the server sends its own value.
        RefreshTime = 60;

        locDao                = new LocationDao(instance);
        IRegionCityDao cityDao= new RegionCityDao(instance);
        provinceDao           = new RegionProvinceDao(instance);
        imDao                 = new IMConversationDao(instance);
        isInitIM              = false;

        // initViews runs before initIM and initBaidu, because their callbacks reach
        // tabConversation, tabHome, tabGoods and tabIndicators.
        initViews();
        initIM();
        initBaidu();

        // Fetches the init info off the main thread; its handler then starts the poll loop.
        Thread t = new Thread(new LoadInitInfoThread());
        t.start();

        regionCityList = cityDao.getAllModelList();
    }

    @Override
    protected void onResume()
    {
        BaseApplication.finishExeptMain();

        // Re-reads the stored user, so that a login or profile change saved while this screen was
        // hidden takes effect here and in the poll thread, which reads nowUser.
        UserInfoModel user = sputil.getLoginUser();
        nowUser = user;


        // A logged-in user whose IsVolunteer is not 1 may not remain on the conversation tab. This
        // happens when they leave the volunteer dialog for UserVolunteerApply, so the previous tab
        // is restored.
        if(nowUser != null &&  nowUser.getIsVolunteer() != 1)
        {
            if(currTabIndex == 1)
            {
                goLastPage();
            }
        }

        // Retries the chat login until one attempt has succeeded.
        if(!isInitIM)
        {
            initIM();
        }

        super.onResume();

        //处理推荐跳转
        String AppLinkType = sputil.getAppLinkType();
        String AppLinkTypeID = sputil.getAppLinkTypeID();
        // Only link type "goodsdetail" with a non-empty ID opens GoodsDetail, passing the ID as
        // the GoodsID extra.
        if(AppLinkType != null && AppLinkType.equals("goodsdetail"))
        {
            if(AppLinkTypeID != null && !AppLinkTypeID.equals(""))
            {
                Intent intent = new Intent(instance, com.dratenex.ygsj.GoodsDetail.class);
                intent.putExtra("GoodsID", AppLinkTypeID);
                startActivity(intent);
            }
        }

        // Both link values are cleared whether or not they were used, so a stored link acts at
        // most once.
        sputil.setAppLinkType("");
        sputil.setAppLinkTypeID("");

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    public void setPageIndex()
    {
        // Records the current tab as the fallback that goLastPage will return to.
        lastTabIndex  = currTabIndex;
    }

    public void goLastPage()
    {
        // Works through a simulated indicator click, so onClick updates the icons, the pager page
        // and both indices.
        tabIndicators.get(lastTabIndex).callOnClick();
    }

    public void goHomePage()
    {
        // Sets both indices to 0 first, so that after the click the fallback tab is also home.
        currTabIndex = 0;
        lastTabIndex = currTabIndex;
        tabIndicators.get(0).callOnClick();
    }

    public void reloadUserTabData()
    {
        // Reloads only while the user center tab is the one shown.
        if(currTabIndex == 3)
        {
            if(tabUserCenter != null)
            {
                tabUserCenter.reloadData();
            }
        }
    }

    public void reloadAllTabData()
    {
        // Picks up the newly stored user and logs in to chat again with its IM account before
        // every tab reloads.
        nowUser = sputil.getLoginUser();
        initIM();

        if(tabHome != null)
        {
            tabHome.reloadData();
        }

        if(tabConversation != null)
        {
            tabConversation.reshowData();
        }

        if(tabGoods != null)
        {
            tabGoods.reloadData();
        }

        if(tabUserCenter != null)
        {
            tabUserCenter.reloadData();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // BusinessInfo is comma-separated, and only its first field is checked. For example,
        // "JOB_CONFIRM,42" splits into ["JOB_CONFIRM","42"] and opens the user center tab. That
        // prefix is the one doMessage puts on job notifications.
        String BusinessInfo = intent.getStringExtra("BusinessInfo");
        if(BusinessInfo != null && !BusinessInfo.equals(""))
        {
            String[] tempArr = BusinessInfo.split(",");
            if(tempArr[0] != null && tempArr[0].equals("JOB_CONFIRM"))
            {
                tabIndicators.get(3).callOnClick();
                BaseApplication.finishExeptMain();
            }
        }
    }

    private void initViews()
    {
        tabFragments  = new ArrayList<>();
        tabIndicators = new ArrayList<>();

        tabHome         = new HomeFragment();
        tabFragments.add(tabHome);
        tabConversation = new ConversationFragment();
        tabFragments.add(tabConversation);
        tabGoods        = new GoodsFragment();
        tabFragments.add(tabGoods);
        tabUserCenter   = new UserCenterFragment();
        tabFragments.add(tabUserCenter);

        // getItem hands out the fragments built above by position, so the tab fields refer to the
        // same objects the pager was given.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public int getCount()
            {
                return tabFragments.size();
            }

            @Override
            public Fragment getItem(int position)
            {
                return tabFragments.get(position);
            }
        };

        // The indicators must exist before the pager gets this activity as its listener, since
        // onPageScrolled and onPageSelected index tabIndicators.
        initTabIndicator();

        viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        layoutTab1NewMessage = (RelativeLayout)findViewById(R.id.layoutTab1NewMessage);
    }

    private void initTabIndicator()
    {
        ShadeView one   = (ShadeView) findViewById(R.id.id_indicator_one);
        ShadeView two   = (ShadeView) findViewById(R.id.id_indicator_two);
        ShadeView three = (ShadeView) findViewById(R.id.id_indicator_three);
        ShadeView four  = (ShadeView) findViewById(R.id.id_indicator_four);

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
    public void onClick(View v)
    {
        // Every icon is first reset to normal, and only the chosen one is set to pressed.
        // lastTabIndex takes the tab being left before the switch changes currTabIndex.
        resetTabsStatus();
        lastTabIndex = currTabIndex;

        switch (v.getId())
        {
            case R.id.id_indicator_four:
                tabIndicators.get(3).setIconBitmap(instance,R.mipmap.tab_usercenter_pressed);
                // setCurrentItem with false jumps without animation and also triggers
                // onPageSelected, which runs the login and volunteer checks for this click. For
                // example, clicking indicator four from home leaves lastTabIndex 0 and
                // currTabIndex 3.
                viewPager.setCurrentItem(3, false);
                currTabIndex = 3;
                break;
            case R.id.id_indicator_one:
                tabIndicators.get(0).setIconBitmap(instance,R.mipmap.tab_home_pressed);
                viewPager.setCurrentItem(0, false);
                currTabIndex = 0;
                break;
            case R.id.id_indicator_three:
                tabIndicators.get(2).setIconBitmap(instance,R.mipmap.tab_goods_pressed);
                viewPager.setCurrentItem(2, false);
                currTabIndex = 2;
                break;
            case R.id.id_indicator_two:
                tabIndicators.get(1).setIconBitmap(instance,R.mipmap.tab_im_pressed);
                viewPager.setCurrentItem(1, false);
                // Opening the conversation tab hides the new-message badge.
                layoutTab1NewMessage.setVisibility(View.GONE);
                currTabIndex = 1;
                break;
            default:
                break;
        }
    }

    private void resetTabsStatus()
    {
        tabIndicators.get(0).setIconBitmap(instance,R.mipmap.tab_home_normal);
        tabIndicators.get(1).setIconBitmap(instance,R.mipmap.tab_im_normal);
        tabIndicators.get(2).setIconBitmap(instance,R.mipmap.tab_goods_normal);
        tabIndicators.get(3).setIconBitmap(instance,R.mipmap.tab_usercenter_normal);

        // Alpha 0 on every indicator clears any blend that a half-finished swipe left behind.
        tabIndicators.get(0).setIconAlpha(0);
        tabIndicators.get(1).setIconAlpha(0);
        tabIndicators.get(2).setIconAlpha(0);
        tabIndicators.get(3).setIconAlpha(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // positionOffset is above 0 only while the pager sits between position and position+1, so
        // position+1 is at most 3. For example, 40% of the way from page 1 to page 2 gives
        // indicator 1 alpha 0.6 and indicator 2 alpha 0.4.
        if (positionOffset > 0)
        {
            ShadeView left = tabIndicators.get(position);
            ShadeView right = tabIndicators.get(position + 1);

            left.setIconAlpha(1 - positionOffset);
            right.setIconAlpha(positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        resetTabsStatus();

        if(position == 0)
        {
            tabIndicators.get(position).setIconBitmap(instance,R.mipmap.tab_home_pressed);
        }
        else if(position == 1)
        {
            tabIndicators.get(position).setIconBitmap(instance,R.mipmap.tab_im_pressed);

            // With no stored user ID, the login screen is opened for a result. onActivityResult
            // returns to lastTabIndex if login is cancelled or still leaves no user.
            if(nowUser == null || nowUser.getUserID() == null || nowUser.getUserID().equals(""))
            {
                startActivityForResult(new Intent(instance, UserLogin.class), TO_USER_LOGIN);
            }
            else
            {
                // A logged-in non-volunteer gets a dialog that cannot be dismissed: confirming
                // opens UserVolunteerApply, and declining goes back to the previous tab.
                if(nowUser.getIsVolunteer() != 1)
                {
                    new AlertDialogCustom(instance,
                            instance.getResources().getString(R.string.prompt),
                            instance.getResources().getString(R.string.apply_to_volunteer),
                            instance.getResources().getString(R.string.apply_now),
                            instance.getResources().getString(R.string.later_cancel),
                            false,
                            new AlertDialogCustom.OnDialogButtonClickListener()
                            {
                                @Override
                                public void onDialogButtonClick(boolean isConfirm)
                                {
                                    if(isConfirm)
                                    {
                                        startActivity(new Intent(instance, UserVolunteerApply.class));
                                    }
                                    else
                                    {
                                        goLastPage();
                                    }
                                }
                            }).show();
                }
            }
        }
        else if(position == 2)
        {
            tabIndicators.get(position).setIconBitmap(instance,R.mipmap.tab_goods_pressed);
        }
        else if(position == 3)
        {
            tabIndicators.get(position).setIconBitmap(instance,R.mipmap.tab_usercenter_pressed);

            // The user center needs a login as well; volunteer status is not checked here.
            if(nowUser == null || nowUser.getUserID() == null || nowUser.getUserID().equals(""))
            {
                startActivityForResult(new Intent(instance, UserLogin.class), TO_USER_LOGIN);
            }
        }

        // The indices change only after the checks above, so a login result that comes back later
        // still finds the right fallback in lastTabIndex.
        lastTabIndex = currTabIndex;
        currTabIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    private void initBaidu()
    {
        mLocClient = new LocationClient(instance);
        // Fixes arrive at MyLocationListenner, which stops the client while it handles a fix and
        // starts it again after saving.
        MyLocationListenner myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Asks for a new fix every 30000 ms; bd09ll is the coordinate type the stored latitude and
        // longitude are in.
        option.setScanSpan(30000);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setNeedDeviceDirect(false);
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.SetIgnoreCacheException(false);
        mLocClient.setLocOption(option);

        // Starts at once; onBasicPermissionSuccess starts the client again after permissions are
        // granted.
        mLocClient.start();


    }

    private void initIM()
    {
        // With no user or an empty IM user name, nothing is registered and isInitIM stays false,
        // so onResume tries again.
        if(nowUser == null || nowUser.getIMUserName().equals(""))
        {
            return;
        }

        // Registers this activity so that the onEvent methods below receive chat events; onDestroy
        // undoes this.
        JMessageClient.registerEventReceiver(instance);
        JMessageClient.setNotificationFlag(1);

        JMessageClient.login(nowUser.getIMUserName(), nowUser.getIMPassword(), new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String LoginDesc)
            {
                // Response code 0 means success. The conversation tab is told first, and only then
                // is isInitIM set.
                if (responseCode == 0)
                {
                    if(tabConversation != null)
                    {
                        tabConversation.JMLoginSuccess();
                    }

                    isInitIM = true;
                }
                else
                {
                    // A failed login is only printed; isInitIM stays false, so the next onResume
                    // retries.
                    System.out.println("-->登录失败, responseCode = " + responseCode + " ; LoginDesc = " + LoginDesc);
                }
            }
        });
    }

    //MessageEvent 消息事件
    public void onEvent(MessageEvent event)
    {
        // Only single chats are handled; group messages change nothing except the badge.
        final cn.jpush.im.android.api.model.Message msg = event.getMessage();

        if (msg.getTargetType() == ConversationType.single)
        {
            UserInfo userinfo = (UserInfo) msg.getTargetInfo();
            String userName = userinfo.getUserName();
            String appKey = userinfo.getAppKey();

            // A sender already stored by imDao just redraws the conversation list. An unknown
            // sender goes to getIMUserInfo in a one-item list, with its user name and app key.
            IMConversationModel model = imDao.getModelByIMUserName(userName);
            if(model != null)
            {
                if (tabConversation != null)
                {
                    tabConversation.reshowData();
                }
            }
            else
            {
                model = new IMConversationModel();
                model.setIMUserName(userName);
                model.setIMAppKey(appKey);

                if (tabConversation != null)
                {
                    List<IMConversationModel> conList = new ArrayList<IMConversationModel>();
                    conList.add(model);

                    tabConversation.getIMUserInfo(conList);
                }
            }
        }
        else if (msg.getTargetType() == ConversationType.group)
        {

        }

        // The badge is shown through the handler, which was created on the main thread, rather
        // than by touching the view here.
        if(currTabIndex != 1)
        {
            Message mes = Message.obtain();
            handlerShowTab1NewMessage.sendMessage(mes);
        }
    }

    //OfflineMessageEvent 离线消息事件
    public void onEvent(OfflineMessageEvent event)
    {
        // isRefresh turns false as soon as one offline message comes from a sender not stored by
        // imDao.
        List<cn.jpush.im.android.api.model.Message> list = event.getOfflineMessageList();
        boolean isRefresh  = true;
        if(list != null && list.size() > 0)
        {
            List<IMConversationModel> conList = new ArrayList<IMConversationModel>();

            for(cn.jpush.im.android.api.model.Message msg : list)
            {
                if (msg.getTargetType() == ConversationType.single)
                {
                    UserInfo userinfo = (UserInfo) msg.getTargetInfo();
                    String userName = userinfo.getUserName();
                    String appKey   = userinfo.getAppKey();

                    // The imDao lookup is made per message, so an unknown sender with three
                    // offline messages appears three times in conList.
                    IMConversationModel model = imDao.getModelByIMUserName(userName);
                    if(model == null)
                    {
                        model = new IMConversationModel();
                        model.setIMUserName(userName);
                        model.setIMAppKey(appKey);

                        conList.add(model);
                        isRefresh = false;
                    }
                }
                else if (msg.getTargetType() == ConversationType.group)
                {

                }
            }

            // All unknown senders are sent to getIMUserInfo in one batch.
            if(conList.size() > 0)
            {
                if(tabConversation != null)
                {
                    tabConversation.getIMUserInfo(conList);
                }
            }

            if(!isRefresh)
            {
                if(tabConversation != null)
                {
                    tabConversation.reshowData();
                }
            }
        }

        // The list is redrawn whether or not offline messages were present.
        if(tabConversation != null)
        {
            tabConversation.reshowData();
        }

        if(currTabIndex != 1)
        {
            Message mes = Message.obtain();
            handlerShowTab1NewMessage.sendMessage(mes);
        }
    }

    //ConversationRefreshEvent 消息未读数变化事件
    public void onEvent(ConversationRefreshEvent event)
    {
        // Fires when unread counts change, so only the conversation list is redrawn.
        if(tabConversation != null)
        {
            tabConversation.reshowData();
        }
    }

    /**
     * Created during field initialisation on the main thread, so its callback runs there no matter
     * which thread sends the message. It returns false and only shows the badge.
     */
    private Handler handlerShowTab1NewMessage = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            layoutTab1NewMessage.setVisibility(View.VISIBLE);
            return false;
        }
    });

    /**
     * Counts the polled entries per kind, keeping the last MessageName and BusinessID of each
     * kind. It then posts at most one notification per kind; the friend-request kind also updates
     * the badge and the message count for each entry.
     */
    private void doMessage(List<Map<String, Object>> jobList)
    {
        String jobMessage      = "";
        // business ID of the last job, company or commonweal message, used by the friend
        // notifications; the job, company and commonweal ones carry their own
        String businessID      = "";
        String jobBusinessID   = "";
        String companyBusinessID   = "";
        String commonwealBusinessID   = "";

        String companyMessage  = "";

        String commonwealMessage  = "";

        String applyMessage  = "";

        String applyResultMessage  = "";

        int jobCount           = 0;
        int companyCount       = 0;
        int CommonwealCount    = 0;
        int applyCount         = 0;
        int applyResultCount   = 0;

        try
        {
            for (int i = 0; i < jobList.size(); i++)
            {
                // An entry whose TypeID is missing or not an integer is treated as type 0.
                int typeID = 0;
                try
                {
                    typeID = Integer.parseInt(jobList.get(i).get("TypeID").toString());
                }
                catch (Exception ex)
                {
                    typeID = 0;
                }

                // Company and commonweal notifications both open UserCompany, each with the
                // BusinessID of the last entry of its own kind.
                if (typeID == EnumUtil.Message_Type.用户关注公益机构的公益工作)
                {
                    companyCount += 1;
                    companyMessage = jobList.get(i).get("MessageName").toString();
                    businessID = jobList.get(i).get("BusinessID").toString();
                    companyBusinessID = businessID;
                }
                else if ((typeID == EnumUtil.Message_Type.用户关注公益机构的活动通知) ||
                        (typeID == EnumUtil.Message_Type.用户关注公益机构的紧急通知) ||
                        (typeID == EnumUtil.Message_Type.用户关注公益机构的捐赠信息))
                {
                    CommonwealCount += 1;
                    commonwealMessage = jobList.get(i).get("MessageName").toString();
                    businessID = jobList.get(i).get("BusinessID").toString();
                    commonwealBusinessID = businessID;
                }
                else
                {
                    // For example, two job entries with BusinessIDs 7 and 9 give jobCount 2 and
                    // one notification reading the second entry's name, with the extra
                    // "JOB_CONFIRM,9".
                    if(typeID == EnumUtil.Message_Type.工作确认通知)
                    {
                        jobCount += 1;
                        jobMessage = jobList.get(i).get("MessageName").toString();
                        businessID = jobList.get(i).get("BusinessID").toString();
                        jobBusinessID = businessID;
                    }
                    else if(typeID == EnumUtil.Message_Type.用户收取申请加好友消息)
                    {
                        applyCount += 1;
                        applyMessage = jobList.get(i).get("MessageName").toString();

                        // Friend requests act per entry, not just once: the badge is shown when
                        // another tab is selected and the conversation tab reloads its message
                        // count.
                        if(currTabIndex != 1)
                        {
                            Message msg = Message.obtain();
                            handlerShowTab1NewMessage.sendMessage(msg);
                        }

                        tabConversation.loadMessageCount();
                    }
                    else if(typeID == EnumUtil.Message_Type.用户加好友验证结果消息)
                    {
                        applyResultCount += 1;
                        applyResultMessage = jobList.get(i).get("MessageName").toString();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // stop reading at the first entry that fails; the messages read so far are still shown
        }

        if (jobCount > 0)
        {
            NotificationUtil.showNotification(instance, jobMessage, "", UserCommonwealJob.class, "JOB_CONFIRM," + jobBusinessID);
        }

        if (companyCount > 0)
        {
            NotificationUtil.showNotification(instance, companyMessage, "", UserCompany.class, companyBusinessID);
        }

        if (CommonwealCount > 0)
        {
            NotificationUtil.showNotification(instance, commonwealMessage, "", UserCompany.class, commonwealBusinessID);
        }

        if (applyCount > 0)
        {
            // Looks only at the top activity of the current task. If UserMessageApply is on top
            // and its static instance is set, it reloads so the new entry shows, and the
            // notification is still posted.
            ActivityManager am = (ActivityManager)instance.getSystemService(ACTIVITY_SERVICE);
            ComponentName cn   = am.getRunningTasks(1).get(0).topActivity;
            String topActicity = cn.getClassName();

            if (topActicity.equals("com.dratenex.ygsj.UserMessageApply") && com.dratenex.ygsj.UserMessageApply.instance != null)
            {
                com.dratenex.ygsj.UserMessageApply.instance.reLoadData();
            }

            NotificationUtil.showNotification(instance, applyMessage, "", UserMessageApply.class, businessID);
        }

        if (applyResultCount > 0)
        {
            ActivityManager am = (ActivityManager) instance.getSystemService(ACTIVITY_SERVICE);
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            String topActicity = cn.getClassName();

            if (topActicity.equals("com.dratenex.ygsj.UserMessageApply") && com.dratenex.ygsj.UserMessageApply.instance != null)
            {
                com.dratenex.ygsj.UserMessageApply.instance.reLoadData();
            }

            NotificationUtil.showNotification(instance, applyResultMessage, "", UserMessageApply.class, businessID);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // On RESULT_OK the stored user is read again, and the previous tab is restored only if
        // there is still no user ID.
        if(resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case TO_USER_LOGIN:
                    nowUser = sputil.getLoginUser();
                    if(nowUser == null || nowUser.getUserID() == null || nowUser.getUserID().equals(""))
                    {
                        tabIndicators.get(lastTabIndex).callOnClick();
                    }
                    break;
            }
        }
        else if(resultCode == RESULT_CANCELED)
        {
            // Cancelling login always returns to the tab shown before. Other request codes, such
            // as 1 from the settings screen, change nothing.
            switch (requestCode)
            {
                case TO_USER_LOGIN:
                    tabIndicators.get(lastTabIndex).callOnClick();
                    break;
            }
        }

        super.onActivityResult(requestCode,resultCode,intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // Two back presses within 2000 ms are needed to exit. For example, a press at time t
            // shows the tip, and a press at t+1500 finishes and ends the process. A press at
            // t+2500 would show the tip again and restart the window.
            if ((System.currentTimeMillis() - ExitTime) > 2000)
            {
                CommonUtil.showToastBottom(instance, getResources().getString(R.string.exit_tip));
                ExitTime = System.currentTimeMillis();
            }
            else
            {
                finish();
                System.exit(0);
            }

            // Returning true keeps the default back action from closing the activity on the first
            // press.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mLocClient.stop();
        // Undoes the registration made in initIM. The polling thread ends after its current wait.
        isDestroyed = true;
        JMessageClient.unRegisterEventReceiver(instance);
    }

    private void requestPermission()
    {
        // Clears the dialog guard so a failure in this new request can show the settings dialog
        // again.
        permissionDialogIsShow = false;

        String[] perms = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};

        // EasyPermission sends its outcome to the three onBasicPermission callbacks below, through
        // onRequestPermissionsResult.
        EasyPermission.with(this)
                .permissions(perms)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the raw result to EasyPermission, which decides which of the callbacks to call.
        EasyPermission.handleResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBasicPermissionSuccess()
    {
        // Starts location updates once the requested permissions are granted.
        mLocClient.start();
    }

    @Override
    public void onBasicPermissionFailed()
    {
        if (!permissionDialogIsShow)
        {
            showPermissionDialog();
        }
    }

    @Override
    public void onBasicPermissionFailedNeedRational()
    {
        if (!permissionDialogIsShow)
        {
            showPermissionDialog();
        }
    }

    private void showPermissionDialog()
    {
        // Set before showing, so both failure callbacks skip further dialogs until
        // requestPermission runs again; cancelling does not clear it.
        permissionDialogIsShow = true;

        new AlertDialogCustom(instance,
                instance.getResources().getString(R.string.prompt),
                "请前往应用授权设置中添加授权",
                "去授权",
                instance.getResources().getString(R.string.cancel),
                false,
                new AlertDialogCustom.OnDialogButtonClickListener()
                {
                    @Override
                    public void onDialogButtonClick(boolean isConfirm)
                    {
                        if(isConfirm)
                        {
                            // Confirming opens this app's details page in system settings, built
                            // from the package name.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", instance.getPackageName(), null));
                            startActivityForResult(intent, 1);
                            return;
                        }
                    }
                }).show();
    }

    public class MyLocationListenner implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // A null fix is ignored. Only loc types 61, 161 and 66 are processed; any other value
            // is dropped without stopping the client.
            if(location == null)
            {
                return;
            }
            int errCode = location.getLocType();
            if(errCode == 61 || errCode == 161 || errCode == 66)
            {
                try
                {
                    // The client is stopped while this fix is handled and started again after the
                    // fix is saved.
                    mLocClient.stop();

                    double latitude  = location.getLatitude();
                    double longitude = location.getLongitude();
                    String city      = location.getCity();

                    // The city is chosen automatically only while sputil.getIsSelectCity() is
                    // false and the fix has a non-empty city name.
                    if(!sputil.getIsSelectCity() && city != null && !city.equals(""))
                    {
                        String oldCityName = sputil.getCityName();

                        // Empty stored name means new. Otherwise the fix counts as new only if the
                        // located string does not contain the stored name, so stored "Hangzhou"
                        // and located "Hangzhou City" keep the current city.
                        boolean isNewCity = oldCityName.equals("") ? true : (city.contains(oldCityName) ? false : true);

                        if(isNewCity && regionCityList.size() > 0)
                        {
                            for(RegionCityModel model : regionCityList)
                            {
                                String cityID   = model.getRegionID().toString();
                                String cityName = model.getRegionName();

                                if(cityName !=null && !cityName.equals(""))
                                {
                                    // The first region whose name is contained in the located
                                    // string wins. Its ID and name are stored, and the home and
                                    // goods tabs reload to match.
                                    if(city.contains(cityName))
                                    {
                                        sputil.setCityID(cityID);
                                        sputil.setCityName(cityName);

                                        if(tabHome != null)
                                        {
                                            tabHome.reloadData();
                                        }

                                        if(tabGoods != null)
                                        {
                                            tabGoods.reloadData();
                                        }

                                        break;
                                    }
                                }
                            }
                        }
                    }

                    String locTime   = location.getTime();
                    boolean hasRadius= location.hasRadius();
                    float radius     = 0;
                    float direction  = 0;
                    float speed      = 0;
                    int satelliteNumber = 0;
                    String addrStr   = "";
                    String province  = "";
                    String district  = "";

                    direction = location.getDerect();
                    if(hasRadius)
                    {
                        radius = location.getRadius();
                    }

                    // Speed and satellite count are read only for type 61, and the address only
                    // for 161; every other type keeps 0 or "".
                    if(errCode == 61)
                    {
                        speed  = location.getSpeed();
                        satelliteNumber  = location.getSatelliteNumber();
                    }
                    else if(errCode == 161)
                    {
                        addrStr = location.getAddrStr();
                    }

                    province = location.getProvince();
                    district = location.getDistrict();

                    LocationInfoModel locInfo = new LocationInfoModel();
                    locInfo.setLocType(errCode);
                    locInfo.setLocTime(locTime);
                    locInfo.setLongitude(longitude);
                    locInfo.setLatitude(latitude);
                    locInfo.setHasRadius(hasRadius);
                    locInfo.setRadius(radius);
                    locInfo.setDirection(direction);
                    locInfo.setSpeed(speed);
                    locInfo.setSatelliteNumber(satelliteNumber);
                    locInfo.setAddrStr(addrStr);
                    // The POI is always stored as absent, even though the option asks for a POI
                    // list.
                    locInfo.setHasPoi(false);
                    locInfo.setPoi("");
                    locInfo.setProvince(province);
                    locInfo.setCity(city);
                    locInfo.setDistrict(district);

                    //设置省ID.市ID
                    try
                    {
                        // Region IDs are reused from the stored record when it has the same city
                        // and both its province and city region IDs are above 0; otherwise they
                        // are looked up again.
                        boolean isNewLoc = true;

                        LocationInfoModel oldLocInfo = locDao.getModel();
                        if(oldLocInfo != null)
                        {
                            String oldcity = oldLocInfo.getCity();
                            if(oldcity.equals(city))
                            {
                                if(oldLocInfo.getProvinceRegionID() > 0 && oldLocInfo.getCityRegionID() > 0)
                                {
                                    isNewLoc = false;

                                    locInfo.setProvinceRegionID(oldLocInfo.getProvinceRegionID());
                                    locInfo.setProvinceRegionName(oldLocInfo.getProvinceRegionName());
                                    locInfo.setCityRegionID(oldLocInfo.getCityRegionID());
                                    locInfo.setCityRegionName(oldLocInfo.getCityRegionName());
                                }
                            }
                        }

                        if (isNewLoc)
                        {
                            if(regionCityList.size() > 0)
                            {
                                // Same containment match as above. The city's ParentID becomes the
                                // province region ID, and the province name is added only if
                                // provinceDao finds that ID. With no match, the region fields are
                                // left as the model sets them.
                                for(RegionCityModel model : regionCityList)
                                {
                                    String cityName = model.getRegionName();
                                    if(cityName !=null && !cityName.equals(""))
                                    {
                                        if(city.contains(cityName))
                                        {
                                            locInfo.setCityRegionID(model.getRegionID());
                                            locInfo.setCityRegionName(cityName);

                                            int parentID = model.getParentID();
                                            locInfo.setProvinceRegionID(parentID);

                                            RegionProvinceModel proModel = provinceDao.getModelByID(parentID);
                                            if(proModel != null)
                                            {
                                                locInfo.setProvinceRegionName(proModel.getRegionName());
                                            }

                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        System.out.println("locInfo===ex 1 =" + ex.getMessage());
                    }

                    //保存定位信息
                    try
                    {
                        // Only one record is kept: the old rows are deleted before the new one is
                        // added, and the poll thread reads that single record through
                        // locDao.getModel.
                        locDao.deleteAll();
                        locDao.add(locInfo.toArray());

                        mLocClient.start();
                    }
                    catch (Exception ex)
                    {
                        System.out.println("locInfo===ex 2 =" + ex.getMessage());
                    }
                }
                catch (Exception ex)
                {
                    System.out.println("locInfo===ex 2 =" + ex.getMessage());
                }
            }
        }
    }

    /**
     * Fetches the init info once, off the main thread. Its handler was created when this runnable
     * was built in onCreate, so it parses the reply on the main thread and then starts the poll
     * loop.
     */
    private class LoadInitInfoThread implements Runnable
    {
        private Handler handler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                String jsonStr = msg.obj.toString();
                // An empty reply, a missing RefreshTime or one that will not parse keeps the
                // 60-second default.
                if(!jsonStr.equals(""))
                {
                    try
                    {
                        Map<String, Object> rtnMap = FastJsonUtil.getJsonToMap(jsonStr);
                        int RefreshTimeForSec = Integer.parseInt(rtnMap.get("RefreshTime").toString());

                        RefreshTime      = RefreshTimeForSec;
                    }
                    catch (Exception ex)
                    {
                    }
                }

                // The poll loop starts whether or not the interval was read, and only from here,
                // so it runs once per onCreate.
                Thread t = new Thread(new TimerActionThread());
                t.start();

                return false;
            }
        });

        public void run()
        {
            String jobStr = HttpUtil.getJSONArrayByPost("GET_SYS_INIT_INFO", null, EnumUtil.AuthenticationType.普通认证);

            Message msg   = Message.obtain();
            msg.obj       = jobStr;
            handler.sendMessage(msg);
        }
    }

    private class TimerActionThread implements Runnable
    {
        /**
         * Built inside the handler above, on the main thread, so doMessage also runs on the main
         * thread.
         */
        private Handler handler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                String jsonStr = msg.obj.toString();
                if(!jsonStr.equals(""))
                {
                    try
                    {
                        List<Map<String, Object>> rtnList = FastJsonUtil.getJsonToListMap(jsonStr);
                        // An empty list, or a reply that will not parse, produces no
                        // notifications.
                        if (rtnList != null && rtnList.size() > 0)
                        {
                            doMessage(rtnList);
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                }

                return false;
            }
        });

        public void run()
        {
            // The loop ends once the activity is destroyed and swallows interrupts. The double
            // back press ends the process with System.exit.
            while ( !isDestroyed)
            {
                // nowUser is read once into a local, so one round uses a single user even if
                // onResume replaces it. With no user ID no request is sent, but the loop still
                // sleeps.
                UserInfoModel user = nowUser;
                if(user != null)
                {
                    String userid = user.getUserID();
                    if(userid != null && !userid.equals(""))
                    {
                        //发送通信
                        int IsUploadLocation = 0;
                        int LocType          = 0;
                        boolean HasRadius    = false;
                        String AddrStr       = "";
                        String Province      = "";
                        String City          = "";
                        String District      = "";
                        boolean HasPoi       = false;
                        String Poi           = "";
                        float Direction      = 0;
                        float Speed          = 0;
                        int SatelliteNumber  = 0;
                        double Latitude      = 0;
                        double Longitude     = 0;
                        float Radius         = 0;

                        int provinceRegionID   = 0;
                        String provinceRegionName = "";
                        int cityRegionID          = 0;
                        String cityRegionName     = "";

                        // Without a stored fix, isuploadlocation is 0 and every location field is
                        // sent as 0 or "".
                        LocationInfoModel locInfo = locDao.getModel();
                        if(locInfo != null)
                        {
                            IsUploadLocation = 1;
                            LocType          = locInfo.getLocType();
                            Latitude         = locInfo.getLatitude();
                            Longitude        = locInfo.getLongitude();
                            HasRadius        = locInfo.isHasRadius();
                            Radius           = locInfo.getRadius();
                            AddrStr          = locInfo.getAddrStr();
                            Province         = locInfo.getProvince();
                            City             = locInfo.getCity();
                            District         = locInfo.getDistrict();
                            HasPoi           = locInfo.isHasPoi();
                            Poi              = locInfo.getPoi();
                            Direction        = locInfo.getDirection();
                            Speed            = locInfo.getSpeed();
                            SatelliteNumber  = locInfo.getSatelliteNumber();
                            provinceRegionID = locInfo.getProvinceRegionID();
                            provinceRegionName = locInfo.getProvinceRegionName();
                            cityRegionID       = locInfo.getCityRegionID();
                            cityRegionName     = locInfo.getCityRegionName();
                        }

                        Map<String, Object> paramMap = new HashMap<String, Object>();
                        paramMap.put("userid",userid);
                        paramMap.put("isuploadlocation", IsUploadLocation);
                        paramMap.put("loctype", LocType);
                        paramMap.put("latitude", Latitude);
                        paramMap.put("longitude", Longitude);
                        // Booleans are sent as 1 or 0.
                        paramMap.put("hasradius", HasRadius ? 1 : 0);
                        paramMap.put("radius", Radius);
                        paramMap.put("addrstr", AddrStr);
                        paramMap.put("province", Province);
                        paramMap.put("city", City);
                        paramMap.put("district", District);
                        paramMap.put("haspoi", HasPoi ? 1 : 0);
                        paramMap.put("poi", Poi);
                        paramMap.put("direction", Direction);
                        paramMap.put("speed", Speed);
                        paramMap.put("satellitenumber", SatelliteNumber);
                        paramMap.put("provinceregionid", provinceRegionID);
                        paramMap.put("provinceregionname", provinceRegionName);
                        paramMap.put("cityregionid", cityRegionID);
                        paramMap.put("cityregionname", cityRegionName);

                        // The request runs on this background thread; its reply string is handed
                        // to the main-thread handler.
                        String jobStr = HttpUtil.getJSONArrayByPost("TIMER_COMMUNICATE_SERVER", paramMap, EnumUtil.AuthenticationType.不认证);

                        Message msg   = Message.obtain();
                        msg.obj       = jobStr;
                        handler.sendMessage(msg);
                    }
                }

                try
                {
                    // RefreshTime is read on every round, so a value loaded later takes effect at
                    // the next sleep: 60 seconds gives 60000 ms.
                    Thread.sleep(RefreshTime * 1000);
                }
                catch (InterruptedException ex)
                {

                }
            }
        }
    }

}
