/*
 * Shows one job, chosen by the JobID intent extra, and lets the user sign up for it, follow its
 * company, or open related screens. On every resume, reloadData starts LoadCommonwealJobThread. It
 * makes four blocking requests (job, confirmed users, replies, guest book) and stores the raw JSON
 * in fields. Its Handler then binds those strings into the views on the main thread. Click
 * listeners read the fields that bindJobInfo filled (company, coordinates, check settings, skill
 * IDs), so they need one completed load. Sign-up and follow requests run on their own threads and
 * report back through a Message whose arg1 of -1 is handled as success.
 */
package com.dratenex.ygsj;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.adapter.CommonwealJobGuestBookAdapter;
import com.dratenex.ygsj.adapter.CommonwealJobReplyAdapter;
import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.controls.AlertDialogSuccess;
import com.dratenex.ygsj.controls.CircleImageView;
import com.dratenex.ygsj.controls.ListViewForScrollView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.ImageManager;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity: CommonwealJobDetail
 * Description: 公益工作详情
 */
public class CommonwealJobDetail extends BaseActivity {
    /**
     * Set in onCreate to the most recently created activity and used as the Context in listeners
     * and dialogs. Being public and static, it is also reachable from other classes, for example
     * to call resetCommonwealJobGuestBookData.
     */
    public static CommonwealJobDetail instance = null;
    /**
     * Re-read from shared preferences on every resume. Null means nobody is logged in; most
     * listeners also treat an empty or null user ID as logged out.
     */
    private UserInfoModel nowUser;

    /*控件*/
    private TextView tvJobDetail; //工作详情
    private TextView tvJobReply; //评价
    /**
     * Only one of these two containers is visible at a time; jobDetailClick and jobReplyClick
     * switch them.
     */
    private ScrollView viewJobDetail; //工作详情view
    private RelativeLayout viewJobReply; //评价view

    private ImageView imgTitleImage; //摘要图片
    private TextView tvJobName; //工作名称
    private TextView tvBeginTimeSignUpDay; //工作日期
    private TextView tvSignUpMax; //所需人数
    private TextView tvSignUpNumber; //报名人数
    private LinearLayout layoutRedPacket; //红包
    private LinearLayout layoutSubsidyWork; //工作补助
    private TextView tvSubsidyWork;
    private LinearLayout layoutPrize; //奖品
    private TextView tvPrizeName;
    private TextView tvPrizeType;
    private TextView tvGetPrizeStep;

    private TextView tvCompanyName; //企业名称
    private TextView tvCompanyConcern; //关注企业
    private LinearLayout layoutIsCompany; //普通/团体工作
    private TextView tvIsCompany;
    private TextView tvTypeNames; //工作分类
    private TextView tvBeginTimeSignUp; //报名时间
    private TextView tvTimeJob; //上班时间
    private LinearLayout layoutVolunteerHour; //志愿时长
    private TextView tvVolunteerHour;
    private TextView tvUserName; //联系人
    private TextView tvMobilePhone; //联系电话
    private TextView tvAddress; //工作地点
    private TextView tvAddressPosition; //地图位置
    private TextView tvSignUpNumberTitle; //报名人员模块标题
    private WebView wvInfoContent; //工作详情
    private LinearLayout layoutUserList; //参与人员List
    private LinearLayout layoutOtherImages; //其它图片

    private ListView lvJobReply; //评价
    private RelativeLayout layoutShare; //分享
    private LinearLayout layoutSignUpNow; //立即报名Button
    private Button btnGoCheck; //查看认证

    /*评价*/
    private TextView tvJobReplyTab1;
    private TextView tvJobReplyTab2;
    private TextView tvJobReplyTab3;
    private TextView tvJobReplyTab4;
    private RelativeLayout layoutJobReplyTabLine1;
    private RelativeLayout layoutJobReplyTabLine2;
    private RelativeLayout layoutJobReplyTabLine3;
    private RelativeLayout layoutJobReplyTabLine4;
    /**
     * Selects which reply list bindJobReplyData shows: 1 all, 2 scores 4–5, 3 score 3, 4 scores
     * below 3. Tab clicks change it, and it survives reloads.
     */
    private int replyType; //评价类型
    /**
     * Holds the full parsed reply list and may be null when the JSON does not parse. The other
     * three lists are subsets that bindJobReply rebuilds from it on each load.
     */
    private List<Map<String, Object>> listJobReply1; //评价list
    private List<Map<String, Object>> listJobReply2;
    private List<Map<String, Object>> listJobReply3;
    private List<Map<String, Object>> listJobReply4;

    /*留言*/
    private LinearLayout layoutSignUpTip; //报名提示
    private TextView tvSignUpTip;
    private TextView tvGuestBookTitle; //留言标题
    private ListViewForScrollView lvGuestBook; //留言
    private RelativeLayout layoutGuestBookNoData; //留言无数据显示

    /**
     * Both flags start false, so the first click on either tab always applies that tab's
     * visibility and colours.
     */
    private boolean isJobDetailShow; //工作详情显示
    private boolean isJobReplyShow; //工作评价显示

    /*其它*/ private String JobID;
    private String JobName;
    /**
     * Job kind from the job data: 1 ordinary, 2 group. It picks the sign-up branch in bindJobInfo,
     * and any other value leaves the sign-up views untouched.
     */
    private int IsCompany; //工作类型
    private String TitleImage; //摘要图片名称
    private String InfoContentForShare; //分享摘要
    /**
     * Keeps its previous value when the field is missing or not a number, because the parse in
     * bindJobInfo has an empty catch. The sign-up success text also reads it.
     */
    private int NeedSignUpConfirm; //是否需要确认报名，1需要
    /**
     * Comma-separated skill IDs the job requires, checked in signUpJob. It starts empty in
     * initControls and is only overwritten by a non-empty value from the server, so an earlier
     * non-empty value is kept across reloads.
     */
    private String SkillTypeID;
    /**
     * Kept as strings and parsed only when the map is opened; they are also passed unparsed to the
     * volunteer map screen.
     */
    private String ChildLongitude; //经度
    private String ChildLatitude; //纬度
    private String ChildAddressPosition; //地图位置

    private String CompanyID; //企业ID
    private String CompanyName;
    /**
     * Follow state; 1 means followed. UpdateCompanyConcernThread sends its opposite and flips it
     * locally when the request succeeds.
     */
    private int IsCompanyConcern; //是否关注公司，1已关注
    private String CompanyTitleImage;
    private String CompanyIMUserName;

    /**
     * These three check settings are only forwarded to CommonwealJobCheck. When a load lacks them
     * they keep their previous or default 0 values.
     */
    private int checkType; //打卡点验证，1到访+离访，2只到访
    private int isCheckRange; //是否检验范围，1检验，2不检验
    private int checkRange; //检验范围
    /**
     * Defaults to 1 when missing. Value 1 shows the ordinary/group row and the check button; value
     * 2 shows the volunteer-hours row.
     */
    private int businessType; //业务类型，1公益，2志愿

    /**
     * The four JSON strings are written on the loader's worker thread. They are read on the main
     * thread only after the Handler message posted at the end of run.
     */
    private String jobJsonInfo; //工作数据
    private String userJsonInfo; //参与人员数据
    private String jobReplyJsonInfo; //评价
    private String jobGuestBookJsonInfo; //留言
    /**
     * Parsed from jobGuestBookJsonInfo by the loader's Handler, then edited in place by
     * resetCommonwealJobGuestBookData.
     */
    private List<Map<String, Object>> listGuestBook; //留言List

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置为无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 然后再载入无标题的ContentView
        setContentView(R.layout.commonweal_job_detail);

        // Assigned before initControls and before onResume's reloadData, which passes it as the
        // Context to SharedPreferencesUtil.
        instance = this;
        initControls();
    }

    @Override
    protected void onResume() {
        // Reloading on every resume refreshes the page after returning from login, sign-up, the
        // check screen or the guest-book screen. It runs before super.onResume.
        reloadData();
        super.onResume();
    }

    /*********************************************************
     * function: reloadData
     * describe: 重新加载数据
     * param:
     * return: void
     **********************************************************/
    @SuppressWarnings("deprecation")
    @SuppressLint("DefaultLocale")
    private void reloadData() {
        SharedPreferencesUtil spu = new SharedPreferencesUtil(instance);
        // The user is fetched again here so that a login or volunteer change made on another
        // screen is used by the next requests and clicks.
        nowUser = spu.getLoginUser();

        //加载数据
        new Thread(new LoadCommonwealJobThread()).start();
        //显示“加载数据中，请稍侯...”
        CommonUtil.showLoadingDialog(this, this.getResources().getString(R.string.wait_loading));
    }

    /*********************************************************
     * function: resetCommonwealJobGuestBookData
     * describe: 重置留言数据
     * param:
     * return: void
     **********************************************************/
    @SuppressLint("NotifyDataSetChanged")
    public void resetCommonwealJobGuestBookData(String guestBookID, int opretype) {
        // Finds the first guest-book entry whose GuestBookID matches, adjusts its praise data, and
        // rebinds the list. A negative opretype removes a praise, a positive one adds it, and zero
        // changes nothing but still rebinds. If no ID matches, the list is unchanged and is
        // rebound anyway.
        for (int i = 0; i < listGuestBook.size(); i++) {
            if (listGuestBook.get(i).get("GuestBookID").toString().equals(guestBookID)) {
                int PraiseCount = 0;
                try {
                    // A missing or non-numeric PraiseCount is counted as 0 because the catch is
                    // empty.
                    PraiseCount = Integer.parseInt(listGuestBook.get(i).get("PraiseCount").toString());
                } catch (Exception ex) {
                }

                if (opretype < 0) {
                    // The count never goes below zero. For example, 3 becomes 2 and 0 stays 0,
                    // while IsPraise is cleared in both cases.
                    listGuestBook.get(i).put("PraiseCount", (PraiseCount > 0 ? PraiseCount - 1 : PraiseCount));
                    listGuestBook.get(i).put("IsPraise", 0);
                } else if (opretype > 0) {
                    listGuestBook.get(i).put("PraiseCount", (PraiseCount + 1));
                    listGuestBook.get(i).put("IsPraise", 1);
                }
                break;
            }
        }
        // bindJobGuestBook builds a fresh adapter from the edited list, so the changed count shows
        // without a reload.
        bindJobGuestBook();
    }

    /*********************************************************
     * function: initControls
     * describe: 初始化控件
     * param:
     * return: void
     **********************************************************/
    private void initControls() {
        // The job ID is sent with every request and passed to each child screen. Nothing here
        // checks it for null.
        JobID = getIntent().getStringExtra("JobID");
        // These fields start as empty strings so the share, chat and company listeners can run
        // before the first load finishes.
        JobName = "";
        TitleImage = "";
        InfoContentForShare = "";
        IsCompany = 0;
        SkillTypeID = "";

        CompanyID = "";
        CompanyName = "";
        CompanyTitleImage = "";
        CompanyIMUserName = "";

        //查看认证/评价
        replyType = 1;

        //工作详情
        tvJobDetail = findViewById(R.id.tvJobDetail);
        // The two tab labels only switch which container is visible; no data is fetched.
        tvJobDetail.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                jobDetailClick();
            }
        });
        //工作评价
        tvJobReply = findViewById(R.id.tvJobReply);
        tvJobReply.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                jobReplyClick();
            }
        });

        viewJobDetail = findViewById(R.id.viewJobDetail);
        viewJobReply = findViewById(R.id.viewJobReply);

        imgTitleImage = findViewById(R.id.imgTitleImage);
        tvJobName = findViewById(R.id.tvJobName);
        tvBeginTimeSignUpDay = findViewById(R.id.tvBeginTimeSignUpDay);
        tvSignUpMax = findViewById(R.id.tvSignUpMax);
        tvSignUpNumber = findViewById(R.id.tvSignUpNumber);
        layoutRedPacket = findViewById(R.id.layoutRedPacket);
        layoutSubsidyWork = findViewById(R.id.layoutSubsidyWork);
        tvSubsidyWork = findViewById(R.id.tvSubsidyWork);
        layoutPrize = findViewById(R.id.layoutPrize);
        tvPrizeName = findViewById(R.id.tvPrizeName);
        tvPrizeType = findViewById(R.id.tvPrizeType);
        tvGetPrizeStep = findViewById(R.id.tvGetPrizeStep);

        tvCompanyName = findViewById(R.id.tvCompanyName);
        tvCompanyName.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Passes the company fields that bindJobInfo stored; before a load finishes they
                // are still empty strings.
                Intent intent = new Intent(CommonwealJobDetail.instance, CompanyDetail.class);
                intent.putExtra("CompanyID", CompanyID); //企业ID
                intent.putExtra("CompanyName", CompanyName);
                intent.putExtra("TitleImage", CompanyTitleImage);
                startActivity(intent);
            }
        });
        tvCompanyConcern = findViewById(R.id.tvCompanyConcern);
        tvCompanyConcern.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Unlike the other actions, this only checks that a user object exists, not that
                // its ID is non-empty.
                if (nowUser != null) {
                    //更新关注状态
                    new Thread(new UpdateCompanyConcernThread()).start();
                } else {
                    startActivity(new Intent(instance, UserLogin.class));
                }
            }
        });
        layoutIsCompany = findViewById(R.id.layoutIsCompany);
        tvIsCompany = findViewById(R.id.tvIsCompany);
        tvTypeNames = findViewById(R.id.tvTypeNames);
        tvBeginTimeSignUp = findViewById(R.id.tvBeginTimeSignUp);
        tvTimeJob = findViewById(R.id.tvTimeJob);
        layoutVolunteerHour = findViewById(R.id.layoutVolunteerHour);
        tvVolunteerHour = findViewById(R.id.tvVolunteerHour);
        tvUserName = findViewById(R.id.tvUserName);
        tvMobilePhone = findViewById(R.id.tvMobilePhone);
        tvAddress = findViewById(R.id.tvAddress);
        tvAddressPosition = findViewById(R.id.tvAddressPosition);
        tvAddressPosition.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(CommonwealJobDetail.instance, MapTaker.class);
                intent.putExtra("AddressPosition", ChildAddressPosition);
                double longitude;
                double latitude;
                // If either coordinate is null or not a number, the exception returns early and
                // the map screen is not opened.
                try {
                    longitude = Double.parseDouble(ChildLongitude);
                    latitude = Double.parseDouble(ChildLatitude);
                } catch (Exception ex) {
                    return;
                }
                intent.putExtra("Longitude", longitude);
                intent.putExtra("Latitude", latitude);
                startActivity(intent);
            }
        });
        tvSignUpNumberTitle = findViewById(R.id.tvSignUpNumberTitle); //报名人员模块标题
        //查看全部报名人员按钮
        findViewById(R.id.btnCommonwealJobUserMore).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The login test used by most actions: a user object with a non-null, non-empty
                // ID. Otherwise the login screen opens.
                if (nowUser != null && nowUser.getUserID() != null && !nowUser.getUserID().equals("")) {
                    Intent intent = new Intent(CommonwealJobDetail.instance, CommonwealJobUser.class);
                    intent.putExtra("JobID", JobID);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(instance, UserLogin.class));
                }
            }
        });
        //查看志愿者地图按钮
        findViewById(R.id.layoutCommonwealJobUserMap).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (nowUser != null && nowUser.getUserID() != null && !nowUser.getUserID().equals("")) {
                    // Only users whose volunteer flag is 1 see the map. Others get a prompt whose
                    // confirm button opens the volunteer application screen.
                    if (nowUser.getIsVolunteer() == 1) {
                        Intent intent = new Intent(CommonwealJobDetail.instance, CommonwealJobUserMap.class);
                        intent.putExtra("JobID", JobID);
                        intent.putExtra("BusinessType", businessType); //业务类型
                        intent.putExtra("ChildLongitude", ChildLongitude);
                        intent.putExtra("ChildLatitude", ChildLatitude);
                        startActivity(intent);
                    } else {
                        new AlertDialogCustom(CommonwealJobDetail.instance,
                                CommonwealJobDetail.instance.getResources().getString(R.string.prompt),
                                CommonwealJobDetail.instance.getResources().getString(R.string.apply_to_volunteer),
                                CommonwealJobDetail.instance.getResources().getString(R.string.apply_now),
                                CommonwealJobDetail.instance.getResources().getString(R.string.later_cancel),
                                true, new AlertDialogCustom.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(boolean isOk) {
                                if (isOk)
                                    startActivity(new Intent(CommonwealJobDetail.instance, UserVolunteerApply.class));
                            }
                        }).show();
                    }
                } else {
                    startActivity(new Intent(instance, UserLogin.class));
                }
            }
        });

        //工作详情
        wvInfoContent = findViewById(R.id.wvInfoContent);
        //屏蔽长按事件
        wvInfoContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView shows no selection or
                // context menu.
                return true;
            }
        });
        //设置Web视图
        wvInfoContent.setWebViewClient(new MyWebviewClient());
        //参与人员List
        layoutUserList = findViewById(R.id.layoutUserList);
        //其它图片
        layoutOtherImages = findViewById(R.id.layoutOtherImages);

        //查看认证/评价
        //全部
        findViewById(R.id.layoutJobReplyTab1).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Tab clicks only change replyType and rebind from the lists already built in
                // bindJobReply; no request is made.
                replyType = 1;
                bindJobReplyData();
            }
        });
        //好评
        findViewById(R.id.layoutJobReplyTab2).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                replyType = 2;
                bindJobReplyData();
            }
        });
        //中评
        findViewById(R.id.layoutJobReplyTab3).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                replyType = 3;
                bindJobReplyData();
            }
        });
        //差评
        findViewById(R.id.layoutJobReplyTab4).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                replyType = 4;
                bindJobReplyData();
            }
        });

        //Tab下划线标签
        layoutJobReplyTabLine1 = findViewById(R.id.layoutJobReplyTabLine1);
        layoutJobReplyTabLine2 = findViewById(R.id.layoutJobReplyTabLine2);
        layoutJobReplyTabLine3 = findViewById(R.id.layoutJobReplyTabLine3);
        layoutJobReplyTabLine4 = findViewById(R.id.layoutJobReplyTabLine4);
        //Tab文本标签
        tvJobReplyTab1 = findViewById(R.id.tvJobReplyTab1);
        tvJobReplyTab2 = findViewById(R.id.tvJobReplyTab2);
        tvJobReplyTab3 = findViewById(R.id.tvJobReplyTab3);
        tvJobReplyTab4 = findViewById(R.id.tvJobReplyTab4);
        //查看认证/评价信息
        lvJobReply = findViewById(R.id.lvJobReply);
        layoutShare = findViewById(R.id.layoutShare);
        layoutShare.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String shareImageUrl;
                // Uses the job's cover image from the upload folder when one is set; otherwise it
                // uses the shared logo image.
                if (TitleImage != null && !TitleImage.equals(""))
                    shareImageUrl = "http://img.app-host.example/UploadFiles/Commonweal/" + TitleImage;
                else
                    shareImageUrl = "http://img.app-host.example/UploadFiles/Share/logo.png";
                String shareDescription = InfoContentForShare;
                // Caps the share text at 64 characters, so a 100-character summary keeps its first
                // 64.
                if (shareDescription.length() > 64)
                    shareDescription = shareDescription.substring(0, 64);
                Intent intent = new Intent(CommonwealJobDetail.instance, ShareTaker.class);
                intent.putExtra("ShareImageUrl", shareImageUrl);
                intent.putExtra("ShareTitle", JobName);
                intent.putExtra("ShareDescription", shareDescription);
                // The shared page link carries the job ID as a query parameter.
                intent.putExtra("WebPageUrl", "http://m.app-host.example/Commonweal/CommonwealJob?jobid=" + JobID);
                startActivity(intent);
            }
        });

        //赠送礼品
        findViewById(R.id.layoutGiveGift).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (nowUser != null && nowUser.getUserID() != null && !nowUser.getUserID().equals("")) {
                    Intent intent = new Intent(CommonwealJobDetail.instance, GiftTaker.class);
                    intent.putExtra("CompanyID", CompanyID);
                    intent.putExtra("JobID", JobID);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(instance, UserLogin.class));
                }
            }
        });
        //联系企业
        findViewById(R.id.layoutContactCompany).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(final View v) {
                if (nowUser != null && nowUser.getUserID() != null && !nowUser.getUserID().equals("")) {
                    if (nowUser.getIsVolunteer() == 1) {
                        // Chat opens only when the company has an IM account name; otherwise a
                        // toast is shown. The app key comes from the logged-in user.
                        if (!CompanyIMUserName.equals("")) {
                            Intent intent = new Intent(CommonwealJobDetail.instance, IMChat.class);
                            intent.putExtra("ConvTitle", CompanyName);
                            intent.putExtra("TargetUserName", CompanyIMUserName);
                            intent.putExtra("TargetAppKey", nowUser.getIMCompanyAppKey());
                            (CommonwealJobDetail.instance).startActivity(intent);
                        } else {
                            CommonUtil.showToast(CommonwealJobDetail.instance, getString(R.string.company_no_im_tip));
                        }
                    } else {
                        new AlertDialogCustom(CommonwealJobDetail.instance,
                                CommonwealJobDetail.instance.getResources().getString(R.string.prompt),
                                CommonwealJobDetail.instance.getResources().getString(R.string.apply_to_volunteer),
                                CommonwealJobDetail.instance.getResources().getString(R.string.apply_now),
                                CommonwealJobDetail.instance.getResources().getString(R.string.later_cancel),
                                true, new AlertDialogCustom.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(boolean isOk) {
                                if (isOk)
                                    startActivity(new Intent(CommonwealJobDetail.instance, UserVolunteerApply.class));
                            }
                        }).show();
                    }
                } else {
                    startActivity(new Intent(instance, UserLogin.class));
                }
            }
        });
        //报名
        layoutSignUpNow = findViewById(R.id.layoutSignUpNow);
        layoutSignUpNow.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (nowUser != null && nowUser.getUserID() != null && !nowUser.getUserID().equals("")) {
                    // Sign-up needs login and a confirmation dialog. The volunteer and skill
                    // checks happen afterwards in signUpJob.
                    new AlertDialogCustom(CommonwealJobDetail.instance,
                            CommonwealJobDetail.instance.getResources().getString(R.string.prompt),
                            CommonwealJobDetail.instance.getResources().getString(R.string.sure_signup_now),
                            CommonwealJobDetail.instance.getResources().getString(R.string.sure),
                            CommonwealJobDetail.instance.getResources().getString(R.string.cancel),
                            true, new AlertDialogCustom.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(boolean isOk) {
                            if (isOk) signUpJob();
                        }
                    }).show();
                } else {
                    startActivity(new Intent(instance, UserLogin.class));
                }
            }
        });
        layoutSignUpTip = findViewById(R.id.layoutSignUpTip);
        tvSignUpTip = findViewById(R.id.tvSignUpTip);

        //查看认证
        btnGoCheck = findViewById(R.id.btnGoCheck);
        // Opens the check screen with the three check settings parsed in bindJobInfo, for
        // volunteers only.
        btnGoCheck.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (nowUser != null && nowUser.getUserID() != null && !nowUser.getUserID().equals("")) {
                    if (nowUser.getIsVolunteer() == 1) {
                        Intent intent = new Intent(CommonwealJobDetail.instance, CommonwealJobCheck.class);
                        intent.putExtra("JobID", JobID);
                        intent.putExtra("JobName", JobName);
                        intent.putExtra("CheckType", checkType); //打卡点验证，1到访+离访，2只到访
                        intent.putExtra("IsCheckRange", isCheckRange); //是否检验范围，1检验，2不检验
                        intent.putExtra("CheckRange", checkRange); //检验范围
                        startActivity(intent);
                    } else {
                        new AlertDialogCustom(CommonwealJobDetail.instance,
                                CommonwealJobDetail.instance.getResources().getString(R.string.prompt),
                                CommonwealJobDetail.instance.getResources().getString(R.string.apply_to_volunteer),
                                CommonwealJobDetail.instance.getResources().getString(R.string.apply_now),
                                CommonwealJobDetail.instance.getResources().getString(R.string.later_cancel),
                                true, new AlertDialogCustom.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(boolean isOk) {
                                if (isOk)
                                    startActivity(new Intent(CommonwealJobDetail.instance, UserVolunteerApply.class));
                            }
                        }).show();
                    }
                } else {
                    startActivity(new Intent(instance, UserLogin.class));
                }
            }
        });

        //留言模块
        tvGuestBookTitle = findViewById(R.id.tvGuestBookTitle);
        // Writing a guest-book entry has the same login and volunteer gates as the other volunteer
        // actions.
        findViewById(R.id.tvWriteGuestBook).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (nowUser != null && nowUser.getUserID() != null && !nowUser.getUserID().equals("")) {
                    //留言
                    if (nowUser.getIsVolunteer() == 1) {
                        Intent intent = new Intent(CommonwealJobDetail.instance, CommonwealJobWriteGuestBook.class);
                        intent.putExtra("JobID", JobID);
                        intent.putExtra("JobName", JobName);
                        startActivity(intent);
                    } else {
                        new AlertDialogCustom(CommonwealJobDetail.instance,
                                CommonwealJobDetail.instance.getResources().getString(R.string.prompt),
                                CommonwealJobDetail.instance.getResources().getString(R.string.apply_to_volunteer),
                                CommonwealJobDetail.instance.getResources().getString(R.string.apply_now),
                                CommonwealJobDetail.instance.getResources().getString(R.string.later_cancel),
                                true, new AlertDialogCustom.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(boolean isOk) {
                                if (isOk)
                                    startActivity(new Intent(CommonwealJobDetail.instance, UserVolunteerApply.class));
                            }
                        }).show();
                    }
                } else {
                    startActivity(new Intent(instance, UserLogin.class));
                }
            }
        });
        lvGuestBook = findViewById(R.id.lvGuestBook); //留言
        layoutGuestBookNoData = findViewById(R.id.layoutGuestBookNoData); //留言无数据显示

        //返回
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The back button and onKeyDown both just finish the activity.
                finish();
            }
        });

    }

    /*********************************************************
     * function: jobDetailClick
     * describe: 工作详情点击
     * param:
     * return: void
     **********************************************************/
    protected void jobDetailClick() {
        // Does nothing when the detail view is already shown; otherwise it shows the detail view,
        // hides the reply view and swaps the tab colours.
        if (!isJobDetailShow) {
            viewJobDetail.setVisibility(View.VISIBLE);
            viewJobReply.setVisibility(View.GONE);
            tvJobDetail.setTextColor(ContextCompat.getColor(instance, R.color.bar_title));
            tvJobReply.setTextColor(ContextCompat.getColor(instance, R.color.text_999));

            isJobDetailShow = true;
            isJobReplyShow = false;
        }
    }

    /*********************************************************
     * function: jobReplyClick
     * describe: 工作评价点击
     * param:
     * return: void
     **********************************************************/
    protected void jobReplyClick() {
        // Mirror of jobDetailClick for the reply tab.
        if (!isJobReplyShow) {
            viewJobDetail.setVisibility(View.GONE);
            viewJobReply.setVisibility(View.VISIBLE);
            tvJobDetail.setTextColor(ContextCompat.getColor(instance, R.color.text_999));
            tvJobReply.setTextColor(ContextCompat.getColor(instance, R.color.bar_title));

            isJobDetailShow = false;
            isJobReplyShow = true;
        }
    }

    /*********************************************************
     * function: bindJobInfo
     * describe: 绑定工作信息
     * param:
     * return: void
     **********************************************************/
    @SuppressLint({"DefaultLocale", "NewApi"})
    private void bindJobInfo() {
        // A null or empty parse result skips every binding below and only hides the share button.
        // Otherwise each block fills its views from the map, with missing numbers falling back to
        // defaults.
        Map<String, Object> dataS = FastJsonUtil.getJsonToMap(jobJsonInfo);
        if (dataS != null && dataS.size() > 0) {
            try {
                // A missing or non-numeric BusinessType is treated as 1.
                businessType = Integer.parseInt(dataS.get("BusinessType").toString()); //业务类型（1公益工作，2志愿活动）
            } catch (Exception ex) {
                businessType = 1;
            }
            if (dataS.get("TitleImage") != null) {
                TitleImage = dataS.get("TitleImage").toString(); //封面图片
                // An empty cover name leaves the image view as it was; no placeholder is loaded.
                if (!TitleImage.equals("")) {
                    //设置图片
                    String imageUrl = "http://img.app-host.example/UploadFiles/Commonweal/" + TitleImage;
                    ImageManager.displayImage(imgTitleImage, imageUrl, R.mipmap.no_img);
                }
            }
            if (dataS.get("JobName") != null) {
                JobName = dataS.get("JobName").toString();
                tvJobName.setText(JobName);
            }
            if (dataS.get("BeginTimeSignUpDay") != null)
                tvBeginTimeSignUpDay.setText(dataS.get("BeginTimeSignUpDay").toString());

            //所需志愿者
            int SignUpMax = 0;
            try {
                // A missing, non-numeric or non-positive SignUpMax hides the label. For example,
                // 10 shows the required count of 10.
                SignUpMax = Integer.parseInt(dataS.get("SignUpMax").toString());
            } catch (Exception a) {
            }
            if (SignUpMax > 0) {
                tvSignUpMax.setText("所需：" + dataS.get("SignUpMax").toString() + "人");
            } else {
                tvSignUpMax.setVisibility(View.GONE);
            }

            //已报名志愿者
            if (dataS.get("SignUpConfirmNumber") != null && !dataS.get("SignUpConfirmNumber").toString().equals("")) {
                // The same confirmed count fills both the summary label and the participant
                // section title.
                tvSignUpNumber.setText("已报名：" + dataS.get("SignUpConfirmNumber").toString() + "人");
                //报名通过人员
                tvSignUpNumberTitle.setText("报名通过人员（" + dataS.get("SignUpConfirmNumber").toString() + "）");
            }

            int IsRedPacket;
            try {
                IsRedPacket = Integer.parseInt(dataS.get("IsRedPacket").toString());
            } catch (Exception ex) {
                IsRedPacket = 0;
            }
            // The red-packet row is only ever made visible here, never hidden.
            if (IsRedPacket == 1) { //是否开启红包领取
                layoutRedPacket.setVisibility(View.VISIBLE);
            }
            int IsSubsidyWork;
            try {
                IsSubsidyWork = Integer.parseInt(dataS.get("IsSubsidyWork").toString());
            } catch (Exception ex) {
                IsSubsidyWork = 0;
            }
            double SubsidyWork_db;
            try {
                SubsidyWork_db = Double.parseDouble(dataS.get("SubsidyWork").toString());
            } catch (Exception ex) {
                SubsidyWork_db = 0.00;
            }
            //保留二位小数
            BigDecimal SubsidyWork_bg = new BigDecimal(SubsidyWork_db);
            // Rounds half up to two decimals. For example, 12.125 becomes 12.13, and a value of 0
            // or below keeps the subsidy row hidden.
            double SubsidyWork = SubsidyWork_bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            if (IsSubsidyWork == 1 && SubsidyWork > 0) { //是否开启工作补助
                int SubsidyType;
                try {
                    SubsidyType = Integer.parseInt(dataS.get("SubsidyType").toString());
                } catch (Exception e) {
                    SubsidyType = 0;
                }
                // Subsidy type 1 appends a per-time suffix and type 2 a per-hour suffix; any other
                // type appends nothing.
                String subsidyText = (SubsidyType == 1 ? " / " + getResources().getString(R.string.times) : SubsidyType == 2 ? " / " + getResources().getString(R.string.hour) : "");
                tvSubsidyWork.setText(getResources().getString(R.string.subsidy_work) + SubsidyWork + getResources().getString(R.string.yuan) + subsidyText);
                layoutSubsidyWork.setVisibility(View.VISIBLE);
            }

            int IsPrize;
            try {
                IsPrize = Integer.parseInt(dataS.get("IsPrize").toString());
            } catch (Exception e) {
                IsPrize = 0;
            }
            // When IsPrize is 1, PrizeName and GetPrizeStepName are read without null checks. A
            // PrizeType other than 1 or 2 leaves the type label unchanged.
            if (IsPrize == 1) { //是否开启奖品
                //奖品
                String PrizeName = dataS.get("PrizeName").toString();
                tvPrizeName.setText("奖品: " + PrizeName);
                //奖品方式
                int PrizeType;
                try {
                    PrizeType = Integer.parseInt(dataS.get("PrizeType").toString());
                } catch (Exception e) {
                    PrizeType = 0;
                }
                if (PrizeType == 1) {
                    tvPrizeType.setText("方式: 一次性奖励");
                } else if (PrizeType == 2) {
                    tvPrizeType.setText("方式: 每完成一次工作奖励一次");
                }
                //获取步骤
                tvGetPrizeStep.setText(dataS.get("GetPrizeStepName").toString());
                layoutPrize.setVisibility(View.VISIBLE);
            }

            //是否需要确认，1需要
            try {
                // An unparsable value leaves the previous NeedSignUpConfirm in place, because the
                // catch is empty.
                NeedSignUpConfirm = Integer.parseInt(dataS.get("NeedSignUpConfirm").toString());
            } catch (Exception e) {
            }

            tvCompanyName.setText(dataS.get("CompanyName").toString());
            CompanyID = dataS.get("CompanyID").toString(); //企业编号
            //是否关注公司，1已关注
            try {
                // Same empty-catch rule: the follow state keeps its previous value, and the label
                // is then set from whatever it holds.
                IsCompanyConcern = Integer.parseInt(dataS.get("IsCompanyConcern").toString());
            } catch (Exception e) {
            }
            if (IsCompanyConcern == 1) {
                tvCompanyConcern.setText(getResources().getString(R.string.cancel_concern));
            } else {
                tvCompanyConcern.setText(getResources().getString(R.string.click_concern));
            }

            // The ordinary/group row shows only for business type 1. An IsCompany other than 1 or
            // 2 shows the row with its text unchanged.
            if (businessType == 1) {
                //工作类型
                int IsCompany_value;
                try {
                    IsCompany_value = Integer.parseInt(dataS.get("IsCompany").toString());
                } catch (Exception e) {
                    IsCompany_value = 0;
                }
                if (IsCompany_value == 1) {
                    tvIsCompany.setText("普通工作");
                } else if (IsCompany_value == 2) {
                    tvIsCompany.setText("团体工作");
                }
                layoutIsCompany.setVisibility(View.VISIBLE);
            }

            //工作分类
            if (dataS.get("TypeNames") != null && !dataS.get("TypeNames").toString().equals("")) {
                tvTypeNames.setText(dataS.get("TypeNames").toString());
            } else {
                tvTypeNames.setText("无");
            }

            tvBeginTimeSignUp.setText(dataS.get("BeginTimeSignUp").toString());
            tvTimeJob.setText(dataS.get("BeginTimeJob").toString() + " ~ " + dataS.get("EndTimeJob").toString());

            // Volunteer time arrives in minutes. For example, 150 shows 2 hours 30 minutes, 120
            // shows 2 hours, 45 shows 45 minutes, and 0 leaves the text unchanged while the row
            // still appears.
            if (businessType == 2) {
                int VolunteerMinute = 0;
                try {
                    VolunteerMinute = Integer.parseInt(dataS.get("VolunteerMinute").toString());
                } catch (Exception ex) {
                }
                int hour = VolunteerMinute / 60;
                int minute = VolunteerMinute % 60;
                if (hour > 0 && minute > 0) {
                    tvVolunteerHour.setText(hour + " 小时" + minute + " 分");
                } else if (hour > 0) {
                    tvVolunteerHour.setText(hour + " 小时");
                } else if (minute > 0) {
                    tvVolunteerHour.setText(minute + " 分");
                }
                layoutVolunteerHour.setVisibility(View.VISIBLE);
            }

            tvUserName.setText(dataS.get("ChildUserName").toString());
            tvMobilePhone.setText(dataS.get("ChildMobilePhone").toString()); //联系电话

            ChildLongitude = dataS.get("ChildLongitude").toString();
            ChildLatitude = dataS.get("ChildLatitude").toString();
            ChildAddressPosition = dataS.get("ChildAddressPosition").toString();
            String ChildAddress = dataS.get("ChildAddress").toString();
            // An empty map position falls back to the plain address. The address line is hidden
            // when it would repeat the position text.
            if (ChildAddressPosition.equals("")) {
                ChildAddressPosition = ChildAddress;
            }
            if (ChildAddress.equals(ChildAddressPosition)) {
                tvAddress.setVisibility(View.GONE);
            }
            tvAddress.setText(ChildAddress);
            tvAddressPosition.setText(ChildAddressPosition);

            //工作详情
            if (dataS.get("InfoContent") != null) {
                String InfoContent = dataS.get("InfoContent").toString();
                // JavaScript stays off. An inline style for text colour and word breaking is
                // appended, and the content is loaded with no base URL.
                wvInfoContent.getSettings().setJavaScriptEnabled(false);
                wvInfoContent.loadDataWithBaseURL(null, InfoContent + "<style>body{color:#666666;word-break:break-all;}</style>", "text/html", "utf-8", null);
            }

            //参与人员List
            if (!userJsonInfo.equals(""))
                bindVolunteerInfo();
            else {
                //没有参与人员
                layoutUserList.setVisibility(View.GONE);
            }

            InfoContentForShare = dataS.get("InfoContentForShare").toString(); //内容描述文本
            String OtherImages = dataS.get("OtherImages").toString(); //其它图片
            if (!OtherImages.equals("")) {
                layoutOtherImages.removeAllViews();
                // OtherImages is a comma-separated list of file names, each shown in its own
                // ImageView with a 20-pixel bottom margin. The earlier views are removed first so
                // a reload does not duplicate them.
                String[] aryImage = OtherImages.split(",");
                for (String image : aryImage) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.bottomMargin = 20;
                    ImageView imageView = new ImageView(instance);
                    imageView.setLayoutParams(layoutParams);
                    ImageManager.displayImage(imageView, "http://img.app-host.example/UploadFiles/Commonweal/" + image, R.mipmap.no_img);
                    layoutOtherImages.addView(imageView);
                }
            }

            try {
                // These parses keep the previous values on failure, starting from 0 on the first
                // load.
                checkType = Integer.parseInt(dataS.get("CheckType").toString()); //打卡点验证（1到访+离访，2只到访）
            } catch (Exception ex) {
            }
            try {
                isCheckRange = Integer.parseInt(dataS.get("IsCheckRange").toString()); //是否检验范围（1检验，2不检验）
            } catch (Exception ex) {
            }
            try {
                checkRange = Integer.parseInt(dataS.get("CheckRange").toString()); //检验范围
            } catch (Exception ex) {
            }
            try {
                // The IsCompany field that picks the sign-up branch below is stored here. It is
                // separate from the local IsCompany_value used for the label.
                IsCompany = Integer.parseInt(dataS.get("IsCompany").toString()); //工作类型
            } catch (Exception ex) {
            }
            if (dataS.get("SkillTypeID") != null && !dataS.get("SkillTypeID").toString().equals("")) {
                SkillTypeID = dataS.get("SkillTypeID").toString();
            }

            //是否已结束（1进行）
            int IsEnd;
            try {
                IsEnd = Integer.parseInt(dataS.get("IsEnd").toString());
            } catch (Exception e) {
                // When these are missing, the job is treated as running and open for sign-up, and
                // the user as not signed up with no confirm status.
                IsEnd = 1;
            }
            //是否正在报名（1是）
            int IsSignUp;
            try {
                IsSignUp = Integer.parseInt(dataS.get("IsSignUp").toString());
            } catch (Exception e) {
                IsSignUp = 1;
            }
            //是否报名，1是
            int UserIsSignUp;
            try {
                UserIsSignUp = Integer.parseInt(dataS.get("UserIsSignUp").toString());
            } catch (Exception e) {
                UserIsSignUp = 0;
            }
            //报名是否确认（1未确认，2已确认，3已拒绝）
            int IsSignUpConfirm;
            try {
                IsSignUpConfirm = Integer.parseInt(dataS.get("IsSignUpConfirm").toString());
            } catch (Exception e) {
                IsSignUpConfirm = 0;
            }
            // The sign-up area is decided in this order: job ended, then sign-up closed, then job
            // kind. For ordinary jobs, a signed-up user sees a tip with the confirm status (1
            // waiting, 2 confirmed, 3 rejected, other values a generic signed-up text); others see
            // the sign-up button.
            if (IsEnd == 1) { //进行中
                if (IsSignUp == 1) { //报名中
                    if (IsCompany == 1) { //普通工作
                        if (UserIsSignUp == 1) { //已报名
                            layoutSignUpNow.setVisibility(View.GONE);
                            layoutSignUpTip.setVisibility(View.VISIBLE);
                            if (NeedSignUpConfirm == 1) { //需要确认
                                if (IsSignUpConfirm == 1) { //未确认
                                    tvSignUpTip.setText("报名等待确认");
                                } else if (IsSignUpConfirm == 2) { //已确认
                                    tvSignUpTip.setText("报名已确认");
                                } else if (IsSignUpConfirm == 3) { //已拒绝
                                    tvSignUpTip.setText("报名被拒绝");
                                } else {
                                    tvSignUpTip.setText(getResources().getString(R.string.signuped));
                                }
                            } else {
                                tvSignUpTip.setText(getResources().getString(R.string.signuped));
                            }
                        } else {
                            layoutSignUpNow.setVisibility(View.VISIBLE);
                            layoutSignUpTip.setVisibility(View.GONE);
                            tvSignUpTip.setText("");
                        }
                    } else if (IsCompany == 2) { //团体工作
                        // A null user or empty enterprise ID goes to the not-in-company tip;
                        // containsId does the trimmed, comma-split match.
                        String EnterpriseID = dataS.get("EnterpriseID").toString();
                        String userEnterpriseID = nowUser != null ? nowUser.getEnterpriseID() : null;
                        // A group job accepts the user only when the user's enterprise ID is one of
                        // the comma-separated IDs in the job's EnterpriseID text. A logged-out user
                        // has no enterprise ID and gets the "not in company" tip.
                        if (userEnterpriseID != null && !userEnterpriseID.equals("") && containsId(EnterpriseID, userEnterpriseID)) { //用户所在企业在范围内
                            if (UserIsSignUp == 1) { //已报名
                                layoutSignUpNow.setVisibility(View.GONE);
                                layoutSignUpTip.setVisibility(View.VISIBLE);
                                if (NeedSignUpConfirm == 1) { //需要确认
                                    if (IsSignUpConfirm == 1) { //未确认
                                        tvSignUpTip.setText("报名等待确认");
                                    } else if (IsSignUpConfirm == 2) { //已确认
                                        tvSignUpTip.setText("报名已确认");
                                    } else if (IsSignUpConfirm == 3) { //已拒绝
                                        tvSignUpTip.setText("报名被拒绝");
                                    } else {
                                        tvSignUpTip.setText(getResources().getString(R.string.signuped));
                                    }
                                } else {
                                    tvSignUpTip.setText(getResources().getString(R.string.signuped));
                                }
                            } else { //未报名
                                layoutSignUpNow.setVisibility(View.VISIBLE);
                                layoutSignUpTip.setVisibility(View.GONE);
                                tvSignUpTip.setText("");
                            }
                        } else { //用户所在企业不在范围内
                            layoutSignUpNow.setVisibility(View.GONE);
                            layoutSignUpTip.setVisibility(View.VISIBLE);
                            tvSignUpTip.setText(getResources().getString(R.string.user_not_in_company));
                        }
                    }
                } else {
                    // Sign-up is closed while the job is still running, so only the sign-up-ended
                    // tip is shown.
                    layoutSignUpNow.setVisibility(View.GONE);
                    layoutSignUpTip.setVisibility(View.VISIBLE);
                    tvSignUpTip.setText("报名已结束");
                }
            } else {
                layoutSignUpNow.setVisibility(View.GONE);
                layoutSignUpTip.setVisibility(View.VISIBLE);
                tvSignUpTip.setText("工作已结束");
            }

            // These company values are stored last, so the company, chat and gift listeners see
            // them only after a full bind.
            CompanyName = dataS.get("CompanyName").toString();
            CompanyTitleImage = dataS.get("CompanyTitleImage").toString();
            CompanyIMUserName = dataS.get("CompanyIMUserName").toString(); //企业的IM账号

            // The check button is only ever made visible here, for business type 1.
            if (businessType == 1) {
                //查看认证按钮显示
                btnGoCheck.setVisibility(View.VISIBLE);
            }
        } else {
            //分享
            layoutShare.setVisibility(View.GONE);
        }

    }

    /*********************************************************
     * function: bindVolunteerInfo
     * describe: 绑定参与人员信息
     * param:
     * return: void
     **********************************************************/
    @SuppressLint({"DefaultLocale", "NewApi"})
    private void bindVolunteerInfo() {
        //进行字符串转换
        List<Map<String, Object>> dataS = FastJsonUtil.getJsonToListMap(userJsonInfo);
        // The strip is cleared first so reloads do not stack items. If the JSON does not parse or
        // is empty, the strip stays empty and keeps its current visibility.
        layoutUserList.removeAllViews();
        if (dataS != null && dataS.size() > 0) {
            //一行5个图片
            int width = mWidth / 5;
            // Each item gets a fifth of the inherited mWidth; for example, 1080 gives 216 per
            // item. One LayoutParams object is shared by every item.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (Map<String, Object> aDataS : dataS) {
                View view = LayoutInflater.from(instance).inflate(R.layout.commonweal_job_user_photo_item, null);
                view.setLayoutParams(layoutParams);
                TextView tvUserName = view.findViewById(R.id.tvUserName);
                // Shows Nickname when it is non-empty and falls back to UserName otherwise.
                String UserName = aDataS.get("Nickname").toString();
                if (UserName.equals("")) {
                    UserName = aDataS.get("UserName").toString();
                }
                tvUserName.setText(UserName);
                CircleImageView ivUserPhoto = view.findViewById(R.id.ivUserPhoto);
                String headImageName;
                // Without a HeadImage, no image is loaded and the item keeps whatever its layout
                // provides.
                if (aDataS.get("HeadImage") != null && !aDataS.get("HeadImage").toString().equals("")) {
                    headImageName = aDataS.get("HeadImage").toString();
                    ImageManager.displayImage(ivUserPhoto, "http://img.app-host.example/UploadFiles/User/" + headImageName, R.mipmap.default_useravatar);
                }
                // Copied into final locals so each item's listener opens the friend screen for its
                // own user.
                final String userId = aDataS.get("UserID").toString();
                final String imUserId = aDataS.get("IMUserID").toString();
                final String imUserName = aDataS.get("IMUserName").toString();
                view.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (nowUser != null && nowUser.getUserID() != null && !nowUser.getUserID().equals("")) {
                            //好友详情
                            Intent intent = new Intent(CommonwealJobDetail.instance, IMFriendInfo.class);
                            intent.putExtra("UserIDFriend", userId);
                            intent.putExtra("IMUserIDFriend", imUserId);
                            intent.putExtra("IMUserName", imUserName);
                            (CommonwealJobDetail.instance).startActivity(intent);
                        } else {
                            startActivity(new Intent(instance, UserLogin.class));
                        }
                    }
                });
                layoutUserList.addView(view);
            }

            layoutUserList.setVisibility(View.VISIBLE);
        }
    }

    /*********************************************************
     * function: bindJobReply
     * describe: 绑定工作评价
     * param:
     * return: void
     **********************************************************/
    private void bindJobReply() {

        // Splits the replies by their integer PraiseVolunteer score: 4–5 into the good list, 3
        // into the middle list, below 3 into the bad list. For example, scores 5, 3, 1, 4 give
        // counts of 4 all, 2 good, 1 middle and 1 bad. A score above 5 is counted only under all.
        listJobReply1 = FastJsonUtil.getJsonToListMap(jobReplyJsonInfo);

        listJobReply2 = new ArrayList<>();
        listJobReply3 = new ArrayList<>();
        listJobReply4 = new ArrayList<>();
        int count1 = 0;
        int count2 = 0;
        int count3 = 0;
        int count4 = 0;
        if (listJobReply1 != null && listJobReply1.size() > 0) {
            for (Map<String, Object> aListJobReply1 : listJobReply1) {
                // There is no catch around this parse, so a missing or non-integer score throws
                // out of the binding.
                int reply = Integer.parseInt(aListJobReply1.get("PraiseVolunteer").toString()); //评分
                if (reply == 5 || reply == 4) {
                    listJobReply2.add(aListJobReply1);
                } else if (reply == 3) {
                    listJobReply3.add(aListJobReply1);
                } else if (reply < 3) {
                    listJobReply4.add(aListJobReply1);
                }
            }
            count1 = listJobReply1.size();
            count2 = listJobReply2.size();
            count3 = listJobReply3.size();
            count4 = listJobReply4.size();
        }
        //设置文本
        tvJobReplyTab1.setText("全部(" + count1 + ")");
        tvJobReplyTab2.setText("好评(" + count2 + ")");
        tvJobReplyTab3.setText("中评(" + count3 + ")");
        tvJobReplyTab4.setText("差评(" + count4 + ")");

        // Rebinding with the current replyType keeps the selected tab after a reload.
        bindJobReplyData();
    }

    /*********************************************************
     * function: bindJobReplyData
     * describe: 绑定工作评价数据
     * param:
     * return: void
     **********************************************************/
    @SuppressLint("NewApi")
    private void bindJobReplyData() {
        // All four tabs are reset to unselected first, so exactly one underline and one blue label
        // remain after the branch below.
        layoutJobReplyTabLine1.setVisibility(View.INVISIBLE);
        layoutJobReplyTabLine2.setVisibility(View.INVISIBLE);
        layoutJobReplyTabLine3.setVisibility(View.INVISIBLE);
        layoutJobReplyTabLine4.setVisibility(View.INVISIBLE);
        tvJobReplyTab1.setTextColor(ContextCompat.getColor(instance, R.color.text_333));
        tvJobReplyTab2.setTextColor(ContextCompat.getColor(instance, R.color.text_333));
        tvJobReplyTab3.setTextColor(ContextCompat.getColor(instance, R.color.text_333));
        tvJobReplyTab4.setTextColor(ContextCompat.getColor(instance, R.color.text_333));

        CommonwealJobReplyAdapter lvJobReplyAdapter;
        // A new adapter is built on every switch. For tab 1 that is listJobReply1 as parsed, which
        // may be null.
        if (replyType == 1) {
            lvJobReplyAdapter = new CommonwealJobReplyAdapter(instance, listJobReply1);
            lvJobReply.setAdapter(lvJobReplyAdapter);
            layoutJobReplyTabLine1.setVisibility(View.VISIBLE);
            tvJobReplyTab1.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
        } else if (replyType == 2) {
            lvJobReplyAdapter = new CommonwealJobReplyAdapter(instance, listJobReply2);
            lvJobReply.setAdapter(lvJobReplyAdapter);
            layoutJobReplyTabLine2.setVisibility(View.VISIBLE);
            tvJobReplyTab2.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
        } else if (replyType == 3) {
            lvJobReplyAdapter = new CommonwealJobReplyAdapter(instance, listJobReply3);
            lvJobReply.setAdapter(lvJobReplyAdapter);
            layoutJobReplyTabLine3.setVisibility(View.VISIBLE);
            tvJobReplyTab3.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
        } else if (replyType == 4) {
            lvJobReplyAdapter = new CommonwealJobReplyAdapter(instance, listJobReply4);
            lvJobReply.setAdapter(lvJobReplyAdapter);
            layoutJobReplyTabLine4.setVisibility(View.VISIBLE);
            tvJobReplyTab4.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
        }
    }

    /*********************************************************
     * function: bindJobGuestBook
     * describe: 绑定留言信息
     * param:
     * return: void
     **********************************************************/
    private void bindJobGuestBook() {
        // A null or empty list shows the no-data layout and leaves the title text as it was;
        // otherwise the title shows the entry count.
        if (listGuestBook != null && listGuestBook.size() > 0) {
            int count = listGuestBook.size();
            tvGuestBookTitle.setText("评论（" + count + "）");
            //留言显示
            CommonwealJobGuestBookAdapter lvGuestBookAdapter = new CommonwealJobGuestBookAdapter(instance, listGuestBook);
            lvGuestBook.setAdapter(lvGuestBookAdapter);
            lvGuestBook.setVisibility(View.VISIBLE);
            //隐藏没有数据显示
            layoutGuestBookNoData.setVisibility(View.GONE);
        } else {
            lvGuestBook.setVisibility(View.GONE);
            //显示没有数据显示
            layoutGuestBookNoData.setVisibility(View.VISIBLE);
        }
    }

    /*********************************************************
     * function: signUpJob
     * describe: 报名工作
     * param:
     * return: void
     **********************************************************/
    protected void signUpJob() {
        // nowUser must be non-null here; each caller reaches this only through the sign-up
        // button's login check.
        int IsVolunteer = nowUser.getIsVolunteer();
        if (IsVolunteer == 1) {
            if (SkillTypeID != null && !SkillTypeID.equals("")) { //技能验证
                String userSkillTypeID = nowUser.getSkillTypeID();
                // Every comma-separated required skill ID must be one of the comma-separated IDs
                // in the user's SkillTypeID text. For example, a job needing "3,7" is accepted for
                // a user whose list has both. If any ID is missing, a toast is shown instead of
                // signing up.
                String[] skillTypeID = SkillTypeID.split(",");
                //为true表示用户缺少所需技能
                boolean isSkillMissing = false;
                // Stops at the first required ID the user lacks. For example, a job needing "3,9"
                // against a user with "3,7" fails on 9.
                for (String aSkillTypeID : skillTypeID) {
                    // A user with no skill list lacks every required skill.
                    if (userSkillTypeID == null || !containsId(userSkillTypeID, aSkillTypeID)) {
                        isSkillMissing = true;
                        break;
                    }
                }
                if (!isSkillMissing) {
                    //报名
                    new Thread(new CommonwealJobSignUpThread()).start();
                    //显示“数据提交中，请稍侯...”
                    CommonUtil.showLoadingDialog(this, CommonwealJobDetail.this.getResources().getString(R.string.wait_submit));
                } else {
                    //技能不符，提示
                    CommonUtil.showToast(CommonwealJobDetail.instance, CommonwealJobDetail.this.getResources().getString(R.string.no_skill));
                }
            } else {
                //报名
                new Thread(new CommonwealJobSignUpThread()).start();
                //显示“数据提交中，请稍侯...”
                CommonUtil.showLoadingDialog(this, this.getResources().getString(R.string.wait_submit));
            }
        } else {
            // Non-volunteers get the same apply-to-volunteer prompt as the other gated actions,
            // and no request is sent.
            new AlertDialogCustom(CommonwealJobDetail.instance,
                    CommonwealJobDetail.instance.getResources().getString(R.string.prompt),
                    CommonwealJobDetail.instance.getResources().getString(R.string.apply_to_volunteer),
                    CommonwealJobDetail.instance.getResources().getString(R.string.apply_now),
                    CommonwealJobDetail.instance.getResources().getString(R.string.later_cancel),
                    true, new AlertDialogCustom.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(boolean isOk) {
                    if (isOk)
                        startActivity(new Intent(CommonwealJobDetail.instance, UserVolunteerApply.class));
                }
            }).show();
        }
    }

    /**
     * Splits ids on commas and compares each trimmed part with the trimmed id. For example, "3, 7"
     * contains "7". Both arguments must be non-null.
     */
    private static boolean containsId(String ids, String id) {
        for (String s : ids.split(",")) {
            if (s.trim().equals(id.trim())) return true;
        }
        return false;
    }

    /*********************************************************
     * function: onKeyDown
     * describe: 按键监听
     * param:
     * return: boolean
     **********************************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes this screen and returns true, so the key is not passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Class: LoadCommonwealJobThread
     * Description: 加载工作信息
     */
    private class LoadCommonwealJobThread implements Runnable {
        /**
         * The Handler is created when reloadData constructs this Runnable on the main thread, so
         * its callback runs on the main looper and may touch views.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                /*执行更新操作*/
                if (!jobJsonInfo.equals("")) {
                    // Binds in order: job, then replies, then guest book. The loading dialog is
                    // hidden only after all three. An empty job string shows an error toast but
                    // still binds the rest.
                    bindJobInfo();
                } else {
                    CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
                }
                //评价信息
                if (!jobReplyJsonInfo.equals("")) {
                    bindJobReply();
                }
                //留言绑定
                if (!jobGuestBookJsonInfo.equals("")) {
                    // The guest-book list is parsed here rather than in bindJobGuestBook, which
                    // only displays listGuestBook.
                    listGuestBook = FastJsonUtil.getJsonToListMap(jobGuestBookJsonInfo);
                    bindJobGuestBook();
                }
                //取消显示“加载数据中，请稍侯...”
                CommonUtil.hideLoadingDialog();
                // Returning false reports the message as unhandled by the callback; the message
                // carries no data.
                return false;
            }
        });

        /*********************************************************
         * function: run
         * describe: 线程执行方法
         * param:
         * return: void
         **********************************************************/
        public void run() {
            //参数集合
            Map<String, Object> params = new HashMap<>();
            // The four requests run one after another on this worker thread. A logged-out user is
            // sent as an empty user ID.
            params.put("jobid", JobID);
            if (nowUser != null) {
                params.put("userid", nowUser.getUserID());
            } else {
                params.put("userid", "");
            }
            jobJsonInfo = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB", params, EnumUtil.AuthenticationType.普通认证);

            //参与人员List
            Map<String, Object> params_userList = new HashMap<>();
            params_userList.put("jobid", JobID);
            // Asks for the first page of five confirmed users, matching the five-per-row strip in
            // bindVolunteerInfo.
            params_userList.put("pagesize", 5);
            params_userList.put("startindex", 1);
            params_userList.put("startid", "");
            userJsonInfo = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_SIGNUP_USER_CONFIRM", params_userList, EnumUtil.AuthenticationType.普通认证);

            //工作评价
            Map<String, Object> params_jobReply = new HashMap<>();
            params_jobReply.put("jobid", JobID);
            jobReplyJsonInfo = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_REPLY", params_jobReply, EnumUtil.AuthenticationType.普通认证);

            //留言
            Map<String, Object> params_jobGuestBook = new HashMap<>();
            params_jobGuestBook.put("jobid", JobID);
            if (nowUser != null) {
                params_jobGuestBook.put("userid", nowUser.getUserID());
            } else {
                params_jobGuestBook.put("userid", "");
            }
            jobGuestBookJsonInfo = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_GUEST_BOOK", params_jobGuestBook, EnumUtil.AuthenticationType.普通认证);
            //发送消息，修改UI线程中的组件
            Message message = Message.obtain();
            // The message only signals completion; the Handler reads the four JSON fields written
            // above.
            handler.sendMessage(message);
        }
    }

    /**
     * Class: UpdateCompanyConcernThread
     * Description: 更新企业关注状态
     */
    private class UpdateCompanyConcernThread implements Runnable {
        /**
         * arg1 of -1 flips the local follow state and its label. Any other value, including the
         * default 0 when no result was parsed, shows the error text or a generic load error.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                /*执行更新操作*/
                String errorInfo = (String) msg.obj;
                if (msg.arg1 == -1) {
                    if (IsCompanyConcern == 1) {
                        tvCompanyConcern.setText(getResources().getString(R.string.click_concern));
                        IsCompanyConcern = 0;
                    } else {
                        tvCompanyConcern.setText(getResources().getString(R.string.cancel_concern));
                        IsCompanyConcern = 1;
                    }
                } else {
                    if (errorInfo == null || errorInfo.equals("")) {
                        errorInfo = getResources().getString(R.string.loaddataerror);
                    }
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), errorInfo);
                }
                //取消显示“加载数据中，请稍侯...”
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        /*********************************************************
         * function: run
         * describe: 线程执行方法
         * param:
         * return: void
         **********************************************************/
        public void run() {
            //参数集合
            Map<String, Object> params = new HashMap<>();
            // Sends the opposite of the current state: if the company is followed (1), isconcern 0
            // is sent to unfollow.
            params.put("companyid", CompanyID);
            // Needs a non-null user; the follow listener checks that before starting this thread.
            params.put("userid", nowUser.getUserID());
            if (IsCompanyConcern == 1) {
                params.put("isconcern", 0);
            } else {
                params.put("isconcern", 1);
            }
            //修改数据
            Message message = Message.obtain();
            // An empty result leaves arg1 at 0 and obj null, which the Handler treats as failure.
            String sResult = HttpUtil.getJSONArrayByPost("COMMONWEAL_COMPANY_UPDATE_CONCERN", params, EnumUtil.AuthenticationType.普通认证);
            if (!sResult.equals("")) {
                ErrorMessageModel errorM = FastJsonUtil.getJsonBean(sResult, ErrorMessageModel.class);
                if (errorM != null) {
                    message.obj = errorM.getErrorInfo();
                    message.arg1 = errorM.getErrorType();
                }
            }
            //发送消息，修改UI线程中的组件
            handler.sendMessage(message);
        }
    }

    /**
     * Class: CommonwealJobSignUpThread
     * Description: 工作报名
     */
    private class CommonwealJobSignUpThread implements Runnable {
        /**
         * The submit dialog is hidden first so it closes on both success and failure.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                /*执行更新操作*/
                //取消显示“数据提交中，请稍侯...”
                CommonUtil.hideLoadingDialog();
                // obj holds the server's error-info text. On success it is read as JSON that may
                // describe a prize.
                String sResult = (String) msg.obj;
                if (msg.arg1 == -1) {
                    String text = "";
                    String image = "";
                    String textType = "";
                    if (!sResult.equals("")) {
                        Map<String, Object> datas = FastJsonUtil.getJsonToMap(sResult);
                        if (datas != null) {
                            int GetPrizeStep;
                            try {
                                GetPrizeStep = Integer.parseInt(datas.get("GetPrizeStep").toString());
                            } catch (Exception e) {
                                GetPrizeStep = 0;
                            }
                            // Only GetPrizeStep 1 yields the prize text, image and link label;
                            // otherwise the plain success text is used below.
                            if (GetPrizeStep == 1) {
                                text = "恭喜您获得奖品：" + datas.get("PrizeName").toString();
                                image = "http://img.app-host.example/UploadFiles/Goods/" + datas.get("PrizeImageName").toString();
                                textType = "前往\"我的奖品\"查看";
                            }
                        }
                    }
                    if (text.equals("")) {
                        // Adds the wait-for-confirmation note only when the job needs sign-up
                        // confirmation.
                        text = "您已经成功报名该工作" + (NeedSignUpConfirm == 1 ? "，请等待确认" : "");
                    }
                    // Any button reloads the page so the sign-up tip and counts refresh. Code 1
                    // also opens the user's prize screen.
                    new AlertDialogSuccess(CommonwealJobDetail.instance, "报名成功", text,
                            image, textType, false, new AlertDialogSuccess.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(int code) {
                            //重新加载数据
                            CommonwealJobDetail.this.reloadData();
                            //查看我的奖品
                            if (code == 1) {
                                startActivity(new Intent(CommonwealJobDetail.instance, UserPrize.class));
                            }
                        }
                    }).show();
                } else {
                    //报名失败，显示提示信息
                    if (sResult == null || sResult.equals("")) {
                        // Failure with no server text falls back to a generic retry message.
                        sResult = "报名失败，请稍后重试";
                    }
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), sResult);
                }

                return false;
            }
        });

        /*********************************************************
         * function: run
         * describe: 线程执行方法
         * param:
         * return: void
         **********************************************************/
        public void run() {
            //参数集合
            Map<String, Object> params = new HashMap<>();
            params.put("jobid", JobID);
            params.put("userid", nowUser.getUserID());

            Message message = Message.obtain();
            // Same result handling as the follow request: an empty result or unparsed model leaves
            // arg1 0, which the Handler treats as failure.
            String sResult = HttpUtil.getJSONArrayByPost("COMMONWEAL_JOB_SIGNUP", params, EnumUtil.AuthenticationType.普通认证);
            if (!sResult.equals("")) {
                ErrorMessageModel errorM = FastJsonUtil.getJsonBean(sResult, ErrorMessageModel.class);
                if (errorM != null) {
                    message.obj = errorM.getErrorInfo();
                    message.arg1 = errorM.getErrorType();
                }
            }
            //发送消息，修改UI线程中的组件
            handler.sendMessage(message);
        }
    }

    /**
     * Class: LoadCommonwealJobGuestBookThread
     * Description: 加载留言信息
     */
    private class LoadCommonwealJobGuestBookThread implements Runnable {
        /**
         * Fetches only the guest-book JSON into jobGuestBookJsonInfo. Its Handler calls
         * bindJobGuestBook when that string is non-empty and hides the loading dialog.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                /*执行更新操作*/
                if (!jobGuestBookJsonInfo.equals("")) {
                    bindJobGuestBook();
                }
                //取消显示“加载数据中，请稍侯...”
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        /*********************************************************
         * function: run
         * describe: 线程执行方法
         * param:
         * return: void
         **********************************************************/
        public void run() {
            //参数集合
            Map<String, Object> params = new HashMap<>();
            params.put("jobid", JobID);
            // Sends an empty user ID for logged-out users, as the main loader does.
            if (nowUser != null) {
                params.put("userid", nowUser.getUserID());
            } else {
                params.put("userid", "");
            }
            jobGuestBookJsonInfo = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_GUEST_BOOK", params, EnumUtil.AuthenticationType.普通认证);
            //发送消息，修改UI线程中的组件
            Message message = Message.obtain();
            handler.sendMessage(message);
        }
    }

    // 拦截详情内容中的链接跳转
    class MyWebviewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL stops the WebView from navigating, so links inside the
            // job content do nothing.
            return true;
        }
    }

}
