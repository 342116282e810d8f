/*
 * Shows the detail page of one commonweal job, identified by the "JobID" intent extra. From it the
 * user can share the job, follow its organisation, contact it, give a gift, sign up and go to
 * check-in. Each onResume starts LoadCommonwealJobThread, which makes the job-detail request and
 * the confirmed-volunteer request off the UI thread and then signals its Handler; the Handler
 * calls bindJobInfo, which in turn calls bindVolunteerInfo. Sign-up and follow toggling work the
 * same way: a Runnable calls HttpUtil in the background and its Handler reads the
 * ErrorMessageModel outcome from the Message. Click listeners read fields that bindJobInfo fills,
 * so before the first load they see the empty strings, nulls or zeros left by initControls and the
 * field defaults.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.controls.AlertDialogSuccess;
import com.dratenex.ygsj.controls.CircleImageView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detail screen for one job. All network work runs in the three inner Runnables, and all view
 * updates happen in their Handlers.
 */
public class CommonwealJobDetail3 extends BaseActivity {
    /**
     * Set in onCreate and used as the Context by the listeners, Handlers and dialogs below; it
     * points at the most recently created instance of this screen.
     */
    public static CommonwealJobDetail3 instance = null; // 单例

    /**
     * Read once from the "JobID" extra in initControls. It is sent as "jobid" in every request
     * here and forwarded to the user list, user map, gift, check-in and share screens.
     */
    private String JobID; // 接收传递过来的信息
    /**
     * Re-read from SharedPreferencesUtil on every reloadData, so a login done on another screen
     * takes effect when this one resumes. A null value is treated as not logged in by the click
     * listeners.
     */
    private UserInfoModel nowUser; // 当前登录用户信息

    // 从详细信息中获取到的内容变量
    private String JobName; // 活动名称
    /**
     * Image file name from the detail JSON. It is joined to the upload path for both the header
     * image and the share image.
     */
    private String TitleImage; // 活动标题图片
    /**
     * Set from "InfoContentForShare" near the end of bindJobInfo. The share click cuts it to 64
     * characters.
     */
    private String InfoContentForShare; // 用于分享的内容简述
    /**
     * Set in bindJobInfo and sent as "companyid" by UpdateCompanyConcernThread. It is also passed
     * to CompanyDetail and GiftTaker.
     */
    private String CompanyID; // 机构ID
    private String CompanyName; // 机构名称
    private String CompanyTitleImage; // 机构标题图片
    /**
     * An empty value makes the contact button show a toast instead of opening IMChat. It starts as
     * "" in initControls, so the equals check is valid before the first load.
     */
    private String CompanyIMUserName; // 机构官方账号IM用户名字
    /**
     * Kept as strings exactly as received. tvAddressPosition parses them to doubles for MapTaker,
     * while the user-map screen receives the raw strings.
     */
    private String ChildLongitude; // 项目点经度
    private String ChildLatitude; // 项目点纬度
    /**
     * Falls back to ChildAddress when the server sends it empty. See bindJobInfo.
     */
    private String ChildAddressPosition; // 项目所在地址坐标

    // 所需控件
    private ImageView imgTitleImage;
    private TextView tvJobName;
    private TextView tvBeginTimeJobDay;
    private TextView tvSignUpMax;
    private TextView tvSignUpNumber;
    private LinearLayout layoutSubsidyWork;
    private TextView tvSubsidyWork;
    private LinearLayout layoutPrize;
    private TextView tvPrizeName;
    private TextView tvGetPrizeStep;
    private TextView tvCompanyName;
    private TextView tvCompanyConcern;
    private TextView tvBeginTimeJob;
    private TextView tvEndTimeJob;
    private TextView tvUserName;
    private TextView tvMobilePhone;
    private TextView tvAddress;
    private TextView tvAddressPosition;
    private TextView tvSignUpNumberTitle;
    private WebView wvInfoContent;
    private LinearLayout layoutUserList;
    private LinearLayout layoutOtherImages;
    private RelativeLayout layoutShare;
    private LinearLayout layoutSignUpNow;
    private LinearLayout layoutSignUpTip;
    private TextView tvSignUpTip;

    /**
     * Written by the loader thread and read by the Handler on the UI thread once the message
     * arrives. An empty string is treated as a load failure.
     */
    private String jobJsonInfo; // 活动详细信息返回结果
    /**
     * Confirmed sign-ups JSON (first page of 5). An empty string hides the avatar row.
     */
    private String userJsonInfo; // 已确认报名人员返回结果

    /**
     * 1 means the current user follows the organisation. UpdateCompanyConcernThread sends the
     * opposite value and flips this field only on success.
     */
    private int IsCompanyConcern;
    /**
     * 1 changes both the signed-up tip in bindJobInfo and the success text after sign-up. It keeps
     * its previous value if the field cannot be parsed.
     */
    private int NeedSignUpConfirm;

    /**
     * The three check-in settings stay 0 until parsed in bindJobInfo, and are forwarded unchanged
     * to CommonwealJobCheck.
     */
    private int checkType; // 签到方式
    private int isCheckRange; // 是否验证签到地址范围
    private int checkRange; // 签到范围半径

    /**
     * Sets up the title-less layout and wires the controls once. Data is not loaded here because
     * onResume, which always follows onCreate, does the loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.commonweal_job_detail_3);
        // Must be assigned before initControls, because the listeners created there use instance
        // as their Context.
        instance = this;
        initControls();
    }

    /**
     * Reloads on every resume, so returning from login, sign-up, volunteer application or check-in
     * shows fresh state and the right buttons.
     */
    @Override
    protected void onResume() {
        reloadData();
        super.onResume();
    }

    /**
     * Refreshes the user, then starts the background load. The loading dialog opened here is
     * closed by LoadCommonwealJobThread's Handler whether or not the load succeeded.
     */
    private void reloadData() {
        nowUser = new SharedPreferencesUtil(instance).getLoginUser();
        // The Runnable is constructed here on the UI thread, so its Handler binds to the main
        // Looper and bindJobInfo runs on the UI thread.
        new Thread(new LoadCommonwealJobThread()).start();
        CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_loading));
    }

    /**
     * Looks up the views and attaches every click listener. Listeners read fields at click time,
     * not at setup time, so they always use the latest values bound by bindJobInfo.
     */
    private void initControls() {
        JobID = getIntent().getStringExtra("JobID");
        // Starts the share and company fields as empty strings, so a click before the first
        // successful load passes "" rather than null.
        JobName = "";
        TitleImage = "";
        InfoContentForShare = "";
        CompanyID = "";
        CompanyName = "";
        CompanyTitleImage = "";
        CompanyIMUserName = "";

        imgTitleImage = (ImageView) findViewById(R.id.imgTitleImage);
        tvJobName = (TextView) findViewById(R.id.tvJobName);
        tvBeginTimeJobDay = (TextView) findViewById(R.id.tvBeginTimeJobDay);
        tvSignUpMax = (TextView) findViewById(R.id.tvSignUpMax);
        tvSignUpNumber = (TextView) findViewById(R.id.tvSignUpNumber);
        layoutSubsidyWork = (LinearLayout) findViewById(R.id.layoutSubsidyWork);
        tvSubsidyWork = (TextView) findViewById(R.id.tvSubsidyWork);
        layoutPrize = (LinearLayout) findViewById(R.id.layoutPrize);
        tvPrizeName = (TextView) findViewById(R.id.tvPrizeName);
        tvGetPrizeStep = (TextView) findViewById(R.id.tvGetPrizeStep);
        tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
        // Opens the organisation page using the CompanyID, CompanyName and CompanyTitleImage
        // captured at the last bind.
        tvCompanyName.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(CommonwealJobDetail3.instance, CompanyDetail.class);
                intent.putExtra("CompanyID", CompanyID);
                intent.putExtra("CompanyName", CompanyName);
                intent.putExtra("TitleImage", CompanyTitleImage);
                startActivity(intent);
            }
        });
        tvCompanyConcern = (TextView) findViewById(R.id.tvCompanyConcern);
        // Toggles following for a logged-in user and sends anyone else to login. This check only
        // tests nowUser for null, while most other buttons also require a non-empty user ID.
        tvCompanyConcern.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (nowUser != null) {
                    new Thread(new UpdateCompanyConcernThread()).start();
                } else {
                    startActivity(new Intent(CommonwealJobDetail3.instance, UserLogin.class));
                }
            }
        });
        tvBeginTimeJob = (TextView) findViewById(R.id.tvBeginTimeJob);
        tvEndTimeJob = (TextView) findViewById(R.id.tvEndTimeJob);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvMobilePhone = (TextView) findViewById(R.id.tvMobilePhone);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvAddressPosition = (TextView) findViewById(R.id.tvAddressPosition);
        // Opens the map only when both coordinates are non-empty. The strings are parsed with
        // Double.parseDouble, so they must be numeric text such as "116.39".
        tvAddressPosition.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (ChildLongitude == null || ChildLatitude == null || ChildLongitude.equals("") || ChildLatitude.equals("")) {
                    return;
                }
                Intent intent = new Intent(CommonwealJobDetail3.instance, MapTaker.class);
                intent.putExtra("AddressPosition", ChildAddressPosition);
                intent.putExtra("Longitude", Double.parseDouble(ChildLongitude));
                intent.putExtra("Latitude", Double.parseDouble(ChildLatitude));
                startActivity(intent);
            }
        });
        tvSignUpNumberTitle = (TextView) findViewById(R.id.tvSignUpNumberTitle);

        // Opens the full confirmed-user list for a logged-in user; otherwise it opens login.
        findViewById(R.id.btnCommonwealJobUserMore).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (nowUser != null && nowUser.getUserID() != null && !nowUser.getUserID().equals("")) {
                    Intent intent = new Intent(CommonwealJobDetail3.instance, CommonwealJobUser.class);
                    intent.putExtra("JobID", JobID);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(CommonwealJobDetail3.instance, UserLogin.class));
                }
            }
        });

        // Login is checked first, then the volunteer flag. Only volunteers (flag 1) see the user
        // map, which gets BusinessType 3 and the job coordinates; other users get a dialog
        // offering UserVolunteerApply.
        findViewById(R.id.layoutCommonwealJobUserMap).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (nowUser != null && nowUser.getUserID() != null && !nowUser.getUserID().equals("")) {
                    if (nowUser.getIsVolunteer() == 1) {
                        Intent intent = new Intent(CommonwealJobDetail3.instance, CommonwealJobUserMap.class);
                        intent.putExtra("JobID", JobID);
                        intent.putExtra("BusinessType", 3);
                        intent.putExtra("ChildLongitude", ChildLongitude);
                        intent.putExtra("ChildLatitude", ChildLatitude);
                        startActivity(intent);
                    } else {
                        new AlertDialogCustom(CommonwealJobDetail3.instance,
                                CommonwealJobDetail3.instance.getResources().getString(R.string.prompt),
                                CommonwealJobDetail3.instance.getResources().getString(R.string.apply_to_volunteer),
                                CommonwealJobDetail3.instance.getResources().getString(R.string.apply_now),
                                CommonwealJobDetail3.instance.getResources().getString(R.string.later_cancel),
                                true,
                                new AlertDialogCustom.OnDialogButtonClickListener() {
                                    @Override
                                    public void onDialogButtonClick(boolean sure) {
                                        if (sure) {
                                            startActivity(new Intent(CommonwealJobDetail3.instance, UserVolunteerApply.class));
                                        }
                                    }
                                }).show();
                    }
                } else {
                    startActivity(new Intent(CommonwealJobDetail3.instance, UserLogin.class));
                }
            }
        });

        // Long clicks are consumed by returning true, so the WebView's own long-press handling
        // does not run on the description.
        wvInfoContent = (WebView) findViewById(R.id.wvInfoContent);
        wvInfoContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        // Keeps link clicks inside the description from navigating; see MyWebviewClient.
        wvInfoContent.setWebViewClient(new MyWebviewClient());

        layoutUserList = (LinearLayout) findViewById(R.id.layoutUserList);
        layoutOtherImages = (LinearLayout) findViewById(R.id.layoutOtherImages);

        layoutShare = (RelativeLayout) findViewById(R.id.layoutShare);
        // Builds the share payload from the last bound values. It uses the job's title image or a
        // default logo, the job name, at most 64 characters of the summary (a 100-character
        // summary sends its first 64), and a mobile page address carrying the job id.
        layoutShare.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String ShareImageUrl, ShareTitle, ShareDescription, WebPageUrl;
                if (TitleImage != null && !TitleImage.equals("")) {
                    ShareImageUrl = "http://img.service-host.example/UploadFiles/Commonweal/" + TitleImage;
                } else {
                    ShareImageUrl = "http://img.service-host.example/UploadFiles/Share/logo.png";
                }
                ShareTitle = JobName;
                ShareDescription = InfoContentForShare;
                if (ShareDescription.length() > 64) {
                    ShareDescription = ShareDescription.substring(0,64);
                }
                WebPageUrl = "http://m.service-host.example/Commonweal/CommonwealJob3?jobid=" + JobID;
                Intent intent = new Intent(CommonwealJobDetail3.instance, ShareTaker.class);
                intent.putExtra("ShareImageUrl", ShareImageUrl);
                intent.putExtra("ShareTitle", ShareTitle);
                intent.putExtra("ShareDescription", ShareDescription);
                intent.putExtra("WebPageUrl", WebPageUrl);
                startActivity(intent);
            }
        });

        // Gift giving needs a logged-in user and passes both the organisation and the job.
        findViewById(R.id.layoutGiveGift).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (nowUser != null && nowUser.getUserID() != null && !nowUser.getUserID().equals("")) {
                    Intent intent = new Intent(CommonwealJobDetail3.instance, GiftTaker.class);
                    intent.putExtra("CompanyID", CompanyID);
                    intent.putExtra("JobID", JobID);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(CommonwealJobDetail3.instance, UserLogin.class));
                }
            }
        });

        // Three gates in order: logged in, volunteer flag 1, and a non-empty organisation IM user
        // name. Failing the last gate shows a toast; a non-volunteer gets the apply-to-volunteer
        // dialog.
        findViewById(R.id.layoutContactCompany).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (nowUser != null && nowUser.getUserID() != null && !nowUser.getUserID().equals("")) {
                    if (nowUser.getIsVolunteer() == 1) {
                        if (!CompanyIMUserName.equals("")) {
                            Intent intent = new Intent(CommonwealJobDetail3.instance, IMChat.class);
                            intent.putExtra("ConvTitle", CompanyName);
                            intent.putExtra("TargetUserName", CompanyIMUserName);
                            // The target app key comes from the logged-in user's data, not from
                            // the job.
                            intent.putExtra("TargetAppKey", nowUser.getIMCompanyAppKey());
                            instance.startActivity(intent);
                        } else {
                            CommonUtil.showToast(instance, getString(R.string.company_no_im_tip));
                        }
                    } else {
                        new AlertDialogCustom(CommonwealJobDetail3.instance,
                                CommonwealJobDetail3.instance.getResources().getString(R.string.prompt),
                                CommonwealJobDetail3.instance.getResources().getString(R.string.apply_to_volunteer),
                                CommonwealJobDetail3.instance.getResources().getString(R.string.apply_now),
                                CommonwealJobDetail3.instance.getResources().getString(R.string.later_cancel),
                                true,
                                new AlertDialogCustom.OnDialogButtonClickListener() {
                                    @Override
                                    public void onDialogButtonClick(boolean sure) {
                                        if (sure) {
                                            startActivity(new Intent(CommonwealJobDetail3.instance, UserVolunteerApply.class));
                                        }
                                    }
                                }).show();
                    }
                } else {
                    startActivity(new Intent(CommonwealJobDetail3.instance, UserLogin.class));
                }
            }
        });

        layoutSignUpNow = (LinearLayout) findViewById(R.id.layoutSignUpNow);
        // Visible only when bindJobInfo decides the user may still sign up. A logged-in user
        // confirms in a dialog and then reaches signUpJob, which checks the volunteer flag; anyone
        // else goes to login.
        layoutSignUpNow.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (nowUser != null && nowUser.getUserID() != null && !nowUser.getUserID().equals("")) {
                    new AlertDialogCustom(CommonwealJobDetail3.instance,
                            CommonwealJobDetail3.instance.getResources().getString(R.string.prompt),
                            CommonwealJobDetail3.instance.getResources().getString(R.string.sure_signup_now),
                            CommonwealJobDetail3.instance.getResources().getString(R.string.sure),
                            CommonwealJobDetail3.instance.getResources().getString(R.string.cancel),
                            true,
                            new AlertDialogCustom.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClick(boolean sure) {
                                    if (sure) {
                                        signUpJob();
                                    }
                                }
                            }).show();
                } else {
                    startActivity(new Intent(CommonwealJobDetail3.instance, UserLogin.class));
                }
            }
        });

        layoutSignUpTip = (LinearLayout) findViewById(R.id.layoutSignUpTip);
        tvSignUpTip = (TextView) findViewById(R.id.tvSignUpTip);

        // Check-in needs no login check here and forwards the check type, range flag and radius
        // parsed in bindJobInfo.
        findViewById(R.id.btnGoCheck).setOnClickListener(new NoDoubleClickListener() { // 前往签到
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(CommonwealJobDetail3.instance, CommonwealJobCheck.class);
                intent.putExtra("JobID", JobID);
                intent.putExtra("JobName", JobName);
                intent.putExtra("CheckType", checkType);
                intent.putExtra("IsCheckRange", isCheckRange);
                intent.putExtra("CheckRange", checkRange);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    /**
     * Returning true from shouldOverrideUrlLoading tells the WebView that the app handled the URL.
     * Because nothing else is done with it, clicked links in the description never load.
     */
    class MyWebviewClient extends WebViewClient {
        // 拦截网页内链接点击，不做跳转
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    }

    /**
     * Loads the job detail and its first confirmed volunteers in a single background pass, then
     * notifies the UI-thread Handler. Both results are kept in fields rather than in the Message.
     */
    private class LoadCommonwealJobThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only the detail result decides success; an empty volunteer result still binds
                // the job and just hides the avatar row.
                if (!jobJsonInfo.equals("")) {
                    bindJobInfo();
                } else {
                    CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
                }
                // Always closes the dialog opened in reloadData, on success and on failure.
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            // 获取活动详细信息
            Map<String, Object> dicParams = new HashMap<>();
            // An anonymous user sends an empty userid, so per-user flags such as UserIsSignUp and
            // IsCompanyConcern come back for nobody.
            dicParams.put("jobid", JobID);
            if (nowUser != null) {
                dicParams.put("userid", nowUser.getUserID());
            } else {
                dicParams.put("userid", "");
            }

            jobJsonInfo = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB", dicParams, EnumUtil.AuthenticationType.普通认证);

            // 获取已确认报名志愿者信息
            dicParams = new HashMap<>();
            dicParams.put("jobid", JobID);
            // Asks for the first page of 5 confirmed users, which matches the mWidth / 5 slot
            // width used in bindVolunteerInfo.
            dicParams.put("pagesize", 5);
            dicParams.put("startindex", 1);
            dicParams.put("startid", "");
            userJsonInfo = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_SIGNUP_USER_CONFIRM", dicParams, EnumUtil.AuthenticationType.普通认证);

            // The empty Message is only a signal; handleMessage reads jobJsonInfo and userJsonInfo
            // directly.
            Message msg = Message.obtain();
            handler.sendMessage(msg);
        }
    }

    /**
     * Copies the detail map into views and fields. It also decides the visibility of the subsidy,
     * prize, sign-up and share areas, and whether volunteer avatars and extra images are drawn. If
     * the map is null or empty, only the share button is hidden and everything else keeps its
     * earlier state.
     */
    private void bindJobInfo() {
        Map<String, Object> resultMap = FastJsonUtil.getJsonToMap(jobJsonInfo);
        if (resultMap != null && resultMap.size() > 0) {
            if (resultMap.get("TitleImage") != null) {
                TitleImage = resultMap.get("TitleImage").toString();
                if (!TitleImage.equals("")) {
                    String url = "http://img.service-host.example/UploadFiles/Commonweal/" + TitleImage;
                    ImageManager.displayImage(imgTitleImage, url, R.mipmap.no_img);
                }
            }
            if (resultMap.get("JobName") != null) {
                JobName = resultMap.get("JobName").toString();
                tvJobName.setText(JobName);
            }
            if (resultMap.get("BeginTimeSignUpDay") != null) {
                tvBeginTimeJobDay.setText(resultMap.get("BeginTimeSignUpDay").toString());
            }
            // Number fields are parsed in try blocks, so a missing or non-numeric value leaves the
            // default. Here a default of 0 hides the required-count label.
            int SignUpMax = 0;
            try {
                SignUpMax = Integer.parseInt(resultMap.get("SignUpMax").toString());
            } catch (Exception e) {
            }
            if (SignUpMax > 0) {
                tvSignUpMax.setText("所需：" + resultMap.get("SignUpMax").toString() + "人");
            } else {
                tvSignUpMax.setVisibility(View.GONE);
            }
            // The same confirmed count feeds both the short "signed up" label and the heading of
            // the avatar list.
            if (resultMap.get("SignUpConfirmNumber") != null && !resultMap.get("SignUpConfirmNumber").toString().equals("")) {
                tvSignUpNumber.setText("已报名：" + resultMap.get("SignUpConfirmNumber").toString() + "人");
                tvSignUpNumberTitle.setText("报名通过人员（" + resultMap.get("SignUpConfirmNumber").toString() + "）");
            }

            // 活动补贴
            int IsSubsidyWork = 0;
            try {
                IsSubsidyWork = Integer.parseInt(resultMap.get("IsSubsidyWork").toString());
            } catch (Exception e) {
            }
            double SubsidyWork = 0;
            try {
                SubsidyWork = Double.parseDouble(resultMap.get("SubsidyWork").toString());
            } catch (Exception e) {
            }
            // Rounds the subsidy to two decimals half-up, for example 20.126 becomes 20.13. The
            // double is then printed by string concatenation, so 20 shows as "20.0".
            BigDecimal decimal = new BigDecimal(SubsidyWork);
            SubsidyWork = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            // The subsidy row is shown only when the flag is 1 and the rounded amount is positive;
            // the row is never hidden again here.
            if (IsSubsidyWork == 1 && SubsidyWork > 0) {
                tvSubsidyWork.setText("活动补贴 " + SubsidyWork + " " + getResources().getString(R.string.yuan));
                layoutSubsidyWork.setVisibility(View.VISIBLE);
            }

            // 有无奖品
            int IsPrize = 0;
            try {
                IsPrize = Integer.parseInt(resultMap.get("IsPrize").toString());
            } catch (Exception e) {
            }
            // With a prize flag of 1, both PrizeName and GetPrizeStepName are read with toString,
            // so the response must contain them.
            if (IsPrize == 1) {
                // 奖品名称
                String PrizeName = resultMap.get("PrizeName").toString();
                tvPrizeName.setText("奖品: " + PrizeName);
                // 领取奖品步骤
                String GetPrizeStepName = resultMap.get("GetPrizeStepName").toString();
                tvGetPrizeStep.setText(GetPrizeStepName);
                layoutPrize.setVisibility(View.VISIBLE);
            }

            // 报名是否需要管理员确认
            try {
                // There is no catch default: an unparsable value keeps NeedSignUpConfirm's
                // previous value, which is 0 on the first load.
                NeedSignUpConfirm = Integer.parseInt(resultMap.get("NeedSignUpConfirm").toString());
            } catch (Exception e) {
            }

            // 机构名称、ID
            tvCompanyName.setText(resultMap.get("CompanyName").toString());
            CompanyID = resultMap.get("CompanyID").toString();
            // 登录用户是否关注机构
            try {
                // The follow label reflects the server's view of this user. The toggle handler
                // later keeps this field in sync with the label.
                IsCompanyConcern = Integer.parseInt(resultMap.get("IsCompanyConcern").toString());
            } catch (Exception e) {
            }

            if (IsCompanyConcern == 1) {
                tvCompanyConcern.setText(getResources().getString(R.string.cancel_concern));
            } else {
                tvCompanyConcern.setText(getResources().getString(R.string.click_concern));
            }

            // 活动时间
            tvBeginTimeJob.setText(resultMap.get("BeginTimeJob").toString());
            tvEndTimeJob.setText(resultMap.get("EndTimeJob").toString());

            // 联系人信息、地址
            tvUserName.setText(resultMap.get("ChildUserName").toString());
            tvMobilePhone.setText(resultMap.get("ChildMobilePhone").toString());
            // The coordinates stored here are what the address click and the user-map button read
            // later.
            ChildLongitude = resultMap.get("ChildLongitude").toString();
            ChildLatitude = resultMap.get("ChildLatitude").toString();
            ChildAddressPosition = resultMap.get("ChildAddressPosition").toString();
            String ChildAddress = resultMap.get("ChildAddress").toString();
            // Example: if the position is "" and the address is "12 River Rd", both become "12
            // River Rd" and the plain address line is hidden so it is not shown twice.
            if (ChildAddressPosition.equals("")) {
                ChildAddressPosition = ChildAddress;
            }
            if (ChildAddress.equals(ChildAddressPosition)) {
                tvAddress.setVisibility(View.GONE);
            }
            tvAddress.setText(ChildAddress);
            tvAddressPosition.setText(ChildAddressPosition);

            // 详细信息内容
            if (resultMap.get("InfoContent") != null) {
                // Only the text settings are changed here; the WebView keeps the link-blocking
                // client set in initControls.
                String InfoContent = resultMap.get("InfoContent").toString();
                WebSettings settings = wvInfoContent.getSettings();
                settings.setJavaScriptEnabled(true);
                // The appended style block sets a grey text colour and allows long words to break
                // inside the narrow view.
                String content = InfoContent + "<style>body{color:#666666;word-break:break-all;}</style>";
                // A null base URL with inline HTML means relative links in the content have no
                // page to resolve against.
                wvInfoContent.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }

            // 人员头像（除非没人参加）
            if (!userJsonInfo.equals("")) {
                // Volunteers are bound inside bindJobInfo, so they appear only when the job detail
                // itself loaded.
                bindVolunteerInfo();
            } else {
                layoutUserList.setVisibility(View.GONE);
            }

            // 用于分享的信息简述
            InfoContentForShare = resultMap.get("InfoContentForShare").toString();

            // 多张图片集合
            String OtherImages = resultMap.get("OtherImages").toString();
            // Expects a comma-separated list of file names. Existing views are removed first, so
            // repeated resumes do not stack duplicate images; "a.jpg,b.jpg" gives two full-width
            // images, each with a 20 px bottom margin.
            if (!OtherImages.equals("")) {
                layoutOtherImages.removeAllViews();
                String[] imgNames = OtherImages.split(",");
                for (String item : imgNames) {
                    ImageView imageView;
                    String url;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.bottomMargin = 20;
                    imageView = new ImageView(instance);
                    imageView.setLayoutParams(params);
                    url = "http://img.service-host.example/UploadFiles/Commonweal/" + item;
                    ImageManager.displayImage(imageView, url, R.mipmap.no_img);
                    layoutOtherImages.addView(imageView);
                }
            }

            // The check-in values keep their previous values when missing, because these catch
            // blocks assign nothing.
            try {
                checkType = Integer.parseInt(resultMap.get("CheckType").toString());
            } catch (Exception e) {
            }
            try {
                isCheckRange = Integer.parseInt(resultMap.get("IsCheckRange").toString());
            } catch (Exception e) {
            }
            try {
                checkRange = Integer.parseInt(resultMap.get("CheckRange").toString());
            } catch (Exception e) {
            }

            // These four flags choose the sign-up area below. Unparsable values default to IsEnd
            // 1, IsSignUp 1, UserIsSignUp 0 and IsSignUpConfirm 0, which shows the sign-up button.
            int IsEnd, IsSignUp, UserIsSignUp, IsSignUpConfirm;
            try {
                IsEnd = Integer.parseInt(resultMap.get("IsEnd").toString());
            } catch (Exception e) {
                IsEnd = 1;
            }
            try {
                IsSignUp = Integer.parseInt(resultMap.get("IsSignUp").toString());
            } catch (Exception e) {
                IsSignUp = 1;
            }
            try {
                UserIsSignUp = Integer.parseInt(resultMap.get("UserIsSignUp").toString());
            } catch (Exception e) {
                UserIsSignUp = 0;
            }
            try {
                IsSignUpConfirm = Integer.parseInt(resultMap.get("IsSignUpConfirm").toString());
            } catch (Exception e) {
                IsSignUpConfirm = 0;
            }

            // Decision order: if IsEnd is not 1, the activity-ended tip is shown. Otherwise, if
            // IsSignUp is not 1, the sign-up-closed tip is shown. Otherwise a user who has already
            // signed up sees a status tip, and anyone else sees the sign-up button.
            if (IsEnd == 1) {
                if (IsSignUp == 1) {
                    if (UserIsSignUp == 1) {
                        layoutSignUpNow.setVisibility(View.GONE);
                        layoutSignUpTip.setVisibility(View.VISIBLE);
                        // When confirmation is required, IsSignUpConfirm 1, 2 and 3 select the
                        // waiting, confirmed and rejected texts; any other value falls back to the
                        // generic signed-up string.
                        if (NeedSignUpConfirm == 1) {
                            if (IsSignUpConfirm == 1) {
                                tvSignUpTip.setText("报名等待确认");
                            } else if (IsSignUpConfirm == 2) {
                                tvSignUpTip.setText("报名已确认");
                            } else if (IsSignUpConfirm == 3) {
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
                } else {
                    layoutSignUpNow.setVisibility(View.GONE);
                    layoutSignUpTip.setVisibility(View.VISIBLE);
                    tvSignUpTip.setText("报名已结束");
                }
            } else {
                layoutSignUpNow.setVisibility(View.GONE);
                layoutSignUpTip.setVisibility(View.VISIBLE);
                tvSignUpTip.setText("活动已结束");
            }

            // These fields are set only after the volunteers and images are bound, and they are
            // what the company, gift and contact listeners read at click time.
            CompanyName = resultMap.get("CompanyName").toString();
            CompanyTitleImage = resultMap.get("CompanyTitleImage").toString();
            CompanyIMUserName = resultMap.get("CompanyIMUserName").toString();
        } else {
            // Without detail data there is nothing to share, so the share entry is hidden.
            layoutShare.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the confirmed-volunteer avatar row from userJsonInfo. Each item shows a nickname or
     * user name and a head image, and opens IMFriendInfo for logged-in users. The old views are
     * removed even when the new list is empty; in that case the row keeps its current visibility.
     */
    private void bindVolunteerInfo() {
        List<Map<String, Object>> listMap = FastJsonUtil.getJsonToListMap(userJsonInfo);
        layoutUserList.removeAllViews();
        if (listMap != null && listMap.size() > 0) {
            // One shared LayoutParams sizes every item to a fifth of mWidth.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (Map<String, Object> map : listMap) {
                View view = LayoutInflater.from(instance).inflate(R.layout.commonweal_job_user_photo_item, null);
                view.setLayoutParams(params);

                TextView textView = (TextView) view.findViewById(R.id.tvUserName);
                String UserName = map.get("Nickname").toString();
                // An empty Nickname falls back to UserName, so both keys are expected in each
                // entry.
                if (UserName.equals("")) {
                    UserName = map.get("UserName").toString();
                }
                textView.setText(UserName);
                CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.ivUserPhoto);
                // Without a HeadImage name the layout's own image stays in place; the default
                // avatar is only the placeholder passed to ImageManager for a URL that is set.
                if (map.get("HeadImage") != null) {
                    String HeadImage = map.get("HeadImage").toString();
                    if (!HeadImage.equals("")) {
                        String url = "http://img.service-host.example/UploadFiles/User/" + HeadImage;
                        ImageManager.displayImage(circleImageView, url, R.mipmap.default_useravatar);
                    }
                }
                // Copied into locals so that each item's click listener keeps its own user's IDs.
                String UserID = map.get("UserID").toString();
                String IMUserID = map.get("IMUserID").toString();
                String IMUserName = map.get("IMUserName").toString();
                view.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (nowUser != null && nowUser.getUserID() != null && !nowUser.getUserID().equals("")) {
                            Intent intent = new Intent(CommonwealJobDetail3.instance, IMFriendInfo.class);
                            intent.putExtra("UserIDFriend", UserID);
                            intent.putExtra("IMUserIDFriend", IMUserID);
                            intent.putExtra("IMUserName", IMUserName);
                            instance.startActivity(intent);
                        } else {
                            startActivity(new Intent(CommonwealJobDetail3.instance, UserLogin.class));
                        }
                    }
                });

                layoutUserList.addView(view);
            }

            layoutUserList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached only from the confirm dialog after the login check, so nowUser is non-null here.
     * Only volunteers (flag 1) submit; others are offered the volunteer application instead.
     */
    protected void signUpJob() {
        if (nowUser.getIsVolunteer() == 1) {
            new Thread(new CommonwealJobSignUpThread()).start();
            // The dialog shown here is closed first thing in CommonwealJobSignUpThread's Handler.
            CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_submit));
        } else {
            new AlertDialogCustom(CommonwealJobDetail3.instance,
                    CommonwealJobDetail3.instance.getResources().getString(R.string.prompt),
                    CommonwealJobDetail3.instance.getResources().getString(R.string.apply_to_volunteer),
                    CommonwealJobDetail3.instance.getResources().getString(R.string.apply_now),
                    CommonwealJobDetail3.instance.getResources().getString(R.string.later_cancel),
                    true,
                    new AlertDialogCustom.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(boolean sure) {
                            if (sure) {
                                startActivity(new Intent(CommonwealJobDetail3.instance, UserVolunteerApply.class));
                            }
                        }
                    }).show();
        }
    }

    /**
     * Posts the sign-up for the current user and job. arg1 and obj carry the server's error type
     * and error info back to the UI thread.
     */
    private class CommonwealJobSignUpThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                CommonUtil.hideLoadingDialog();
                String msg_error = (String) msg.obj;
                // An error type of -1 is the success path. Any other value, including the 0 left
                // in an unfilled Message when the request or parse fails, shows a failure prompt.
                if (msg.arg1 == -1) {
                    String tip = "";
                    String url = "";
                    String pvUrl = "";
                    // On success the error-info string is itself parsed as JSON, to look for prize
                    // details.
                    if (!msg_error.equals("")) {
                        Map<String, Object> resultMap = FastJsonUtil.getJsonToMap(msg_error);
                        if (resultMap != null) {
                            int GetPrizeStep = 0;
                            try {
                                GetPrizeStep = Integer.parseInt(resultMap.get("GetPrizeStep").toString());
                            } catch (Exception e) {
                            }
                            // A GetPrizeStep of 1 builds a prize tip, the prize image URL and the
                            // link text shown in the success dialog; otherwise the tip stays empty
                            // and is filled below.
                            if (GetPrizeStep == 1) {
                                tip = "恭喜您获得奖品：" + resultMap.get("PrizeName").toString();
                                url = "http://img.service-host.example/UploadFiles/Goods/" + resultMap.get("PrizeImageName").toString();
                                pvUrl = "前往\"我的奖品\"查看";
                            }
                        }
                    }
                    // A plain success gets one of two texts, depending on whether the organisation
                    // must confirm sign-ups.
                    if (tip.equals("")) {
                        if (NeedSignUpConfirm == 1) {
                            tip = "您已经成功报名该活动，请等待确认";
                        } else {
                            tip = "您已经成功报名该活动";
                        }
                    }
                    new AlertDialogSuccess(CommonwealJobDetail3.instance, "报名成功", tip, url, pvUrl, false,
                            new AlertDialogSuccess.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClick(int buttonType) {
                                    // Every button reloads the page so that the sign-up area
                                    // switches to the signed-up tip; button type 1 also opens
                                    // UserPrize.
                                    reloadData();
                                    if (buttonType == 1) {
                                        startActivity(new Intent(CommonwealJobDetail3.instance, UserPrize.class));
                                    }
                                }
                            }).show();
                } else {
                    // A null or empty error, such as from an empty response, is replaced by a
                    // generic retry message.
                    if (msg_error == null || msg_error.equals("")) {
                        msg_error = "报名失败，请稍后重试";
                    }
                    CommonUtil.showPromptDialog(CommonwealJobDetail3.instance,
                            CommonwealJobDetail3.this.getResources().getString(R.string.prompt), msg_error);
                }
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> dicParams = new HashMap<>();
            dicParams.put("jobid", JobID);
            dicParams.put("userid", nowUser.getUserID());

            // Obtained before the request so that a failed call still sends a Message, with arg1 0
            // and obj null.
            Message msg = Message.obtain();
            String result = HttpUtil.getJSONArrayByPost("COMMONWEAL_JOB_SIGNUP", dicParams, EnumUtil.AuthenticationType.普通认证);
            if (!result.equals("")) {
                ErrorMessageModel msgModel = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
                if (msgModel != null) {
                    msg.obj = msgModel.getErrorInfo(); // 错误信息保存在obj中
                    msg.arg1 = msgModel.getErrorType(); // 错误类型记录在arg1中
                }
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Follows or unfollows the organisation by sending the inverse of IsCompanyConcern. The local
     * flag and label are flipped only after the server reports success.
     */
    private class UpdateCompanyConcernThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String msg_error = (String) msg.obj;
                if (msg.arg1 == -1) {
                    // Example: with IsCompanyConcern 1 the request sent isconcern 0, so on success
                    // the label goes back to the follow text and the flag becomes 0.
                    if (IsCompanyConcern == 1) {
                        tvCompanyConcern.setText(getResources().getString(R.string.click_concern));
                        IsCompanyConcern = 0;
                    } else {
                        tvCompanyConcern.setText(getResources().getString(R.string.cancel_concern));
                        IsCompanyConcern = 1;
                    }
                } else {
                    if (msg_error == null || msg_error.equals("")) {
                        msg_error = getResources().getString(R.string.loaddataerror);
                    }
                    CommonUtil.showPromptDialog(CommonwealJobDetail3.instance,
                            CommonwealJobDetail3.this.getResources().getString(R.string.prompt), msg_error);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            // 提交关注或取消关注机构
            Map<String, Object> dicParams = new HashMap<>();
            dicParams.put("companyid", CompanyID);
            dicParams.put("userid", nowUser.getUserID());
            // Reads IsCompanyConcern on the background thread; a second toggle before the first
            // completes would read the unflipped value.
            if (IsCompanyConcern == 1) {
                dicParams.put("isconcern", 0);
            } else {
                dicParams.put("isconcern", 1);
            }

            Message msg = Message.obtain();
            String result = HttpUtil.getJSONArrayByPost("COMMONWEAL_COMPANY_UPDATE_CONCERN", dicParams, EnumUtil.AuthenticationType.普通认证);
            if (!result.equals("")) {
                ErrorMessageModel msgModel = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
                if (msgModel != null) {
                    msg.obj = msgModel.getErrorInfo(); // 错误信息保存在obj中
                    msg.arg1 = msgModel.getErrorType(); // 错误类型记录在arg1中
                }
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * The Back key finishes this activity directly and reports the event as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
