/*
 * Shows the logged-in user's record of one charity job: the header, the list of work periods and,
 * where the job needs submitted material, the state of that submission. initControls reads the job
 * fields from the launch intent, fills the header and wires the buttons and list rows. onResume
 * then calls loadInfo every time the screen is shown, which opens a loading dialog and starts
 * LoadFromServerThread. That thread fetches the work list and, only when IsNeedSubmit is 1, the
 * submission details. It then posts to a Handler that sets the list adapter, chooses which
 * submission sections to show and hides the dialog. SubmitState, set by that handler, is what the
 * submit button passes on.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.UserCommonwealJobDetailAdapter;
import com.dratenex.ygsj.controls.ListViewForScrollView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCommonwealJobDetail extends BaseActivity {

    //当前对象
    public static UserCommonwealJobDetail instance = null;

    //公益活动工作ID
    private String JobUserID;
    //公益活动ID
    private String JobID;
    //公益活动名称
    private String JobName;
    //公益活动的标题图片
    private String TitleImage;
    //公益活动的补助
    private String SubsidyWorkJob;
    //组件
    private ListViewForScrollView lvCommonwealJobDetail;
    //报名确认、提交资料、上传图片的标记
    private int IsSignUpConfirm, IsNeedSubmit, IsUploadImage;
    /**
     * layoutSubmitInfo and layoutSubmitFailReason are hidden at the start of each load, and only
     * the handler shows them again, according to SubmitState.
     */
    private RelativeLayout layoutSubmitInfo, layoutSubmitFailReason;
    private LinearLayout layoutSubmitedInfo, layoutSubmitImages;
    private TextView tvSubmitContent, tvSubmitFailReason;
    //提交状态
    private int SubmitState;
    //资料填写的Json
    private String jsonSubmitInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_commonweal_job_detail);
        instance = this;

        initControls();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because loading happens in onResume rather than onCreate, the list and submission state
        // are fetched again whenever the user comes back, for example from the submit screen.
        loadInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing only when instance still points to this activity keeps an older activity's
        // later destroy from wiping a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    //初始化组件
    private void initControls() {
        Intent intent = getIntent();
        JobUserID = intent.getStringExtra("JobUserID");
        JobID = intent.getStringExtra("JobID");
        JobName = intent.getStringExtra("JobName");
        TitleImage = intent.getStringExtra("TitleImage");
        String VolunteerValue = intent.getStringExtra("VolunteerValue");
        SubsidyWorkJob = intent.getStringExtra("SubsidyWork");
        String State = intent.getStringExtra("State");
        // Missing flag extras default to 0, which can never match the IsNeedSubmit == 1 and
        // IsSignUpConfirm == 2 test in the handler, so no submission section appears.
        IsSignUpConfirm = intent.getIntExtra("IsSignUpConfirm", 0);
        IsNeedSubmit = intent.getIntExtra("IsNeedSubmit", 0);
        IsUploadImage = intent.getIntExtra("IsUploadImage", 0);
        // SubmitState starts at 0 and is replaced only when the server returns a value that parses
        // as a number.
        SubmitState = 0;

        //获取控件
        TextView tvJobName = findViewById(R.id.tvJobName);
        TextView tvVolunteerValue = findViewById(R.id.tvVolunteerValue);
        TextView tvState = findViewById(R.id.tvState);
        ImageView imgTitleImage = findViewById(R.id.imgTitleImage);
        layoutSubmitedInfo = findViewById(R.id.layoutSubmitedInfo);
        layoutSubmitImages = findViewById(R.id.layoutSubmitImages);
        tvSubmitContent = findViewById(R.id.tvSubmitContent);
        layoutSubmitFailReason = findViewById(R.id.layoutSubmitFailReason);
        tvSubmitFailReason = findViewById(R.id.tvSubmitFailReason);
        layoutSubmitInfo = findViewById(R.id.layoutSubmitInfo);

        //去提交
        findViewById(R.id.btnGoSubmit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(UserCommonwealJobDetail.this, UserCommonwealJobSubmit.class);
                intent.putExtra("JobUserID", JobUserID);
                intent.putExtra("JobID", JobID);
                intent.putExtra("JobName", JobName);
                intent.putExtra("IsUploadImage", IsUploadImage);
                // The value passed here comes from the last completed load; before the first load
                // finishes it is still 0.
                intent.putExtra("SubmitState", SubmitState);
                UserCommonwealJobDetail.this.startActivity(intent);
            }
        });

        //设置个人领取的公益列表
        lvCommonwealJobDetail = findViewById(R.id.lvCommonwealJobDetail);
        lvCommonwealJobDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row opens only when CommonUtil.isNotFastClick allows it. Its work data is read
                // back from the row's text views by ID and forwarded unchanged to the
                // confirm-detail screen.
                if (CommonUtil.isNotFastClick()) {
                    //获取控件
                    TextView tvWorkID = view.findViewById(R.id.tvWorkID);
                    TextView tvVolunteerValue = view.findViewById(R.id.tvVolunteerValue);
                    TextView tvVolunteerHour = view.findViewById(R.id.tvVolunteerHour);
                    TextView tvBeginTimeJob = view.findViewById(R.id.tvBeginTimeJob);
                    TextView tvEndTimeJob = view.findViewById(R.id.tvEndTimeJob);
                    TextView tvPraiseCompany = view.findViewById(R.id.tvPraiseCompany);
                    TextView tvReplyContentCompany = view.findViewById(R.id.tvReplyContentCompany);
                    TextView tvIsReplyVolunteer = view.findViewById(R.id.tvIsReplyVolunteer);
                    TextView tvPraiseTrueVolunteer = view.findViewById(R.id.tvPraiseTrueVolunteer);
                    TextView tvPraiseTimeVolunteer = view.findViewById(R.id.tvPraiseTimeVolunteer);
                    TextView tvPraiseReasonableVolunteer = view.findViewById(R.id.tvPraiseReasonableVolunteer);
                    TextView tvPraiseVolunteer = view.findViewById(R.id.tvPraiseVolunteer);
                    TextView tvReplyContentVolunteer = view.findViewById(R.id.tvReplyContentVolunteer);
                    TextView tvOtherImagesVolunteer = view.findViewById(R.id.tvOtherImagesVolunteer);
                    TextView tvIsSubsidyWork = view.findViewById(R.id.tvIsSubsidyWork);
                    TextView tvSubsidyType = view.findViewById(R.id.tvSubsidyType);
                    TextView tvSubsidyWork = view.findViewById(R.id.tvSubsidyWork);
                    TextView tvSubsidyRemarks = view.findViewById(R.id.tvSubsidyRemarks);
                    TextView tvIsPrize = view.findViewById(R.id.tvIsPrize);
                    TextView tvPrizeDistributeID = view.findViewById(R.id.tvPrizeDistributeID);
                    TextView tvPrizeType = view.findViewById(R.id.tvPrizeType);
                    TextView tvPrizeID = view.findViewById(R.id.tvPrizeID);
                    TextView tvPrizeName = view.findViewById(R.id.tvPrizeName);
                    TextView tvPrizeRemarks = view.findViewById(R.id.tvPrizeRemarks);
                    //获取控件里面的内容
                    int IsSubsidyWork = 0;
                    try {
                        // Empty or non-numeric text makes parseInt throw, and the exception is
                        // swallowed so the value stays 0; for example, blank IsSubsidyWork text is
                        // sent as 0.
                        IsSubsidyWork = Integer.parseInt(tvIsSubsidyWork.getText().toString());
                    } catch (Exception ex) {
                    }
                    int SubsidyType = 0;
                    try {
                        SubsidyType = Integer.parseInt(tvSubsidyType.getText().toString());
                    } catch (Exception ex) {
                    }
                    String SubsidyWork = tvSubsidyWork.getText().toString();
                    String SubsidyRemarks = tvSubsidyRemarks.getText().toString();

                    int IsPrize = 0;
                    try {
                        IsPrize = Integer.parseInt(tvIsPrize.getText().toString());
                    } catch (Exception ex) {
                    }
                    String PrizeDistributeID = tvPrizeDistributeID.getText().toString();
                    int PrizeType = 0;
                    try {
                        PrizeType = Integer.parseInt(tvPrizeType.getText().toString());
                    } catch (Exception ex) {
                    }
                    String PrizeID = tvPrizeID.getText().toString();
                    String PrizeName = tvPrizeName.getText().toString();
                    String PrizeRemarks = tvPrizeRemarks.getText().toString();

                    //打开公益工作详情界面
                    Intent intent = new Intent(UserCommonwealJobDetail.this, UserCommonwealJobConfirmDetail.class);
                    // These values are passed as the CharSequence returned by getText, while the
                    // four numeric fields parsed above are passed as ints.
                    intent.putExtra("WorkID", tvWorkID.getText());
                    intent.putExtra("JobID", JobID);
                    intent.putExtra("JobName", JobName);
                    intent.putExtra("TitleImage", TitleImage);
                    intent.putExtra("VolunteerValue", tvVolunteerValue.getText());
                    intent.putExtra("VolunteerHour", tvVolunteerHour.getText());
                    intent.putExtra("BeginTimeJob", tvBeginTimeJob.getText());
                    intent.putExtra("EndTimeJob", tvEndTimeJob.getText());
                    intent.putExtra("PraiseCompany", tvPraiseCompany.getText());
                    intent.putExtra("ReplyContentCompany", tvReplyContentCompany.getText());
                    intent.putExtra("IsReplyVolunteer", tvIsReplyVolunteer.getText());
                    intent.putExtra("PraiseTrueVolunteer", tvPraiseTrueVolunteer.getText());
                    intent.putExtra("PraiseTimeVolunteer", tvPraiseTimeVolunteer.getText());
                    intent.putExtra("PraiseReasonableVolunteer", tvPraiseReasonableVolunteer.getText());
                    intent.putExtra("PraiseVolunteer", tvPraiseVolunteer.getText());
                    intent.putExtra("ReplyContentVolunteer", tvReplyContentVolunteer.getText());
                    intent.putExtra("OtherImagesVolunteer", tvOtherImagesVolunteer.getText());
                    intent.putExtra("IsSubsidyWork", IsSubsidyWork);
                    intent.putExtra("SubsidyType", SubsidyType);
                    intent.putExtra("SubsidyWork", SubsidyWork);
                    intent.putExtra("SubsidyRemarks", SubsidyRemarks);
                    // SubsidyWorkJob is the job-level subsidy from this screen's own intent. It is
                    // sent alongside the row's own SubsidyWork value.
                    intent.putExtra("SubsidyWorkJob", SubsidyWorkJob);
                    intent.putExtra("IsPrize", IsPrize);
                    intent.putExtra("PrizeDistributeID", PrizeDistributeID);
                    intent.putExtra("PrizeType", PrizeType);
                    intent.putExtra("PrizeID", PrizeID);
                    intent.putExtra("PrizeName", PrizeName);
                    intent.putExtra("PrizeRemarks", PrizeRemarks);
                    UserCommonwealJobDetail.this.startActivity(intent);
                }
            }
        });

        //公益活动信息
        findViewById(R.id.layoutJobInfo).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(UserCommonwealJobDetail.this, CommonwealJobDetail.class);
                intent.putExtra("JobID", JobID);
                UserCommonwealJobDetail.this.startActivity(intent);
            }
        });

        //返回按钮
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                UserCommonwealJobDetail.this.finish();
            }
        });

        //显示公益活动信息
        tvJobName.setText(JobName);
        tvVolunteerValue.setText(VolunteerValue);
        tvState.setText(State);
        // A missing or empty TitleImage shows the no_img placeholder; otherwise the file name is
        // appended to the charity upload folder, with no_img as the loader's fallback.
        if (null != TitleImage && !TitleImage.equals("")) {
            ImageManager.displayImage(imgTitleImage, "http://img.charity-portal.example/UploadFiles/Commonweal/" + TitleImage, R.mipmap.no_img);
        } else {
            imgTitleImage.setImageResource(R.mipmap.no_img);
        }
    }

    //加载信息
    private void loadInfo() {
        // Both sections are hidden before each load so a state shown by an earlier load does not
        // linger. The request then runs on a new thread, and the dialog opened below is hidden
        // only at the end of the handler callback.
        layoutSubmitFailReason.setVisibility(View.GONE);
        layoutSubmitInfo.setVisibility(View.GONE);

        //显示等待对话框
        CommonUtil.showLoadingDialog(UserCommonwealJobDetail.this, getResources().getString(R.string.wait_loading));
        //后台服务去获取，不阻塞UI
        new Thread(new LoadFromServerThread()).start();
    }

    //因为用到了Http请求，开一个子线程，不阻塞UI
    private class LoadFromServerThread implements Runnable {

        //本次加载的提交资料Json
        private String submitInfo = "";

        //处理返回的数据
        private Handler handler = new Handler(new Handler.Callback() {
            // The Handler is created when LoadFromServerThread is constructed inside loadInfo on
            // the UI thread, so it is bound to the main looper and this callback may update views.
            @Override
            public boolean handleMessage(Message msg) {
                //取出返回的数据
                String jsonReturn = msg.obj.toString();
                // submitInfo was assigned in run before sendMessage, so this copies this load's
                // submission data, or an empty string when IsNeedSubmit is not 1.
                jsonSubmitInfo = submitInfo;
                //如果返回的值不为空，将数据反馈成List，然后显示到简单列表里面去
                if (!jsonReturn.equals("")) {
                    List<Map<String, Object>> result = FastJsonUtil.getJsonToListMap(jsonReturn);
                    //显示出来
                    UserCommonwealJobDetailAdapter adapter = new UserCommonwealJobDetailAdapter(UserCommonwealJobDetail.this, result);
                    lvCommonwealJobDetail.setAdapter(adapter);
                } else {
                    CommonUtil.showToast(UserCommonwealJobDetail.this, getResources().getString(R.string.loaddataerror));
                }

                //加载提交资料操作的详情
                if (!jsonSubmitInfo.equals("")) {
                    Map<String, Object> mapResult = FastJsonUtil.getJsonToMap(jsonSubmitInfo);
                    if (null != mapResult && mapResult.size() > 0) {
                        try {
                            // If SubmitState is missing or not a number, the exception is ignored
                            // and the value from the previous load, or the initial 0, stays in
                            // place.
                            SubmitState = Integer.parseInt(mapResult.get("SubmitState").toString());
                        } catch (Exception ex) {
                        }
                        // Submission sections apply only when the job needs submitted material and
                        // IsSignUpConfirm is 2; otherwise neither section is shown.
                        if (IsNeedSubmit == 1 && IsSignUpConfirm == 2) {
                            // States 1 to 4 show the submitted content. State 4 also shows the
                            // failure reason and the submit section again. Any other state, such
                            // as 0, shows only the submit section.
                            if (SubmitState == 1 || SubmitState == 2 || SubmitState == 3 || SubmitState == 4) {
                                layoutSubmitedInfo.setVisibility(View.VISIBLE);
                                //提交失败的原因
                                if (SubmitState == 4) {
                                    layoutSubmitFailReason.setVisibility(View.VISIBLE);
                                    layoutSubmitInfo.setVisibility(View.VISIBLE);
                                    // In states 1 to 4, SubmitContent and SubmitImages are read
                                    // with toString, and so is SubmitFailReason in state 4. Each
                                    // of these keys must therefore be present in the server map.
                                    tvSubmitFailReason.setText(mapResult.get("SubmitFailReason").toString());
                                }
                                //提交的内容
                                tvSubmitContent.setText(mapResult.get("SubmitContent").toString());
                                //图片
                                String SubmitImages = mapResult.get("SubmitImages").toString();
                                if (!SubmitImages.equals("")) {
                                    layoutSubmitImages.setVisibility(View.VISIBLE);
                                    // Old images are removed first because this handler runs on
                                    // every resume and would otherwise append duplicates.
                                    layoutSubmitImages.removeAllViews();
                                    // SubmitImages is a comma-separated list of file names.
                                    // getImageUrls turns the same array into full addresses in the
                                    // same order, so a position in images is also a position in
                                    // imageUrls.
                                    String[] images = SubmitImages.split(",");
                                    final ArrayList<String> imageUrls = getImageUrls(images);
                                    for (int i = 0; i < images.length; i++) {
                                        // Each image is a square whose side equals the container's
                                        // layout height, and every image after the first gets a
                                        // left margin of a fifth of that side. For example, a
                                        // 100-pixel height gives 100 by 100 images spaced 20
                                        // pixels apart.
                                        int imageSize = layoutSubmitImages.getLayoutParams().height;
                                        //线性布局里的子布局
                                        LinearLayout.LayoutParams imageLinearParams = new LinearLayout.LayoutParams(imageSize, imageSize);
                                        imageLinearParams.gravity = Gravity.CENTER_HORIZONTAL;
                                        if (i > 0)
                                            imageLinearParams.leftMargin = imageSize / 5;

                                        //创建ImageView
                                        ImageView imageView = new ImageView(UserCommonwealJobDetail.this);
                                        imageView.setLayoutParams(imageLinearParams);
                                        ImageManager.displayImage(imageView, "http://img.charity-portal.example/UploadFiles/Commonweal/" + images[i], R.mipmap.no_img);
                                        //设置点击事件
                                        imageView.setTag(i);
                                        // The tag set above holds the image's position, so a click
                                        // opens PhotoView on that image within the full address
                                        // list.
                                        imageView.setOnClickListener(new NoDoubleClickListener() {
                                            @Override
                                            public void onNoDoubleClick(View v) {
                                                //打开相册
                                                Intent intent = new Intent(UserCommonwealJobDetail.this, PhotoView.class);
                                                intent.putExtra("Image_Urls", imageUrls);
                                                intent.putExtra("Image_Index", Integer.parseInt(v.getTag().toString()));
                                                UserCommonwealJobDetail.this.startActivity(intent);
                                            }
                                        });
                                        //往父布局里面添加图片
                                        layoutSubmitImages.addView(imageView);
                                    }
                                }
                            } else {
                                //提交审核
                                layoutSubmitInfo.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                // The dialog is hidden on every path, including when the list request returned an
                // empty string.
                CommonUtil.hideLoadingDialog();

                // Returning false lets the Handler's own handleMessage run as well; that method
                // does nothing here because the Handler is not subclassed.
                return false;
            }
        });

        @Override
        public void run() {
            //在线程里面请求服务器数据,获取个人领取的公益列表
            Map<String, Object> params = new HashMap<>();
            params.put("jobuserid", JobUserID);
            // Both requests share this params map, which holds only the jobuserid key, and both
            // use the same authentication type.
            String jsonReturn = HttpUtil.getJSONArrayByPost("GET_USER_COMMONWEAL_JOB_DETAIL", params, EnumUtil.AuthenticationType.普通认证);

            // submitInfo is reset on each run, so a run that skips the second request leaves it
            // empty.
            submitInfo = "";
            if (IsNeedSubmit == 1) {
                //加载提交资料操作的详情
                submitInfo = HttpUtil.getJSONArrayByPost("GET_USER_COMMONWEAL_JOB", params, EnumUtil.AuthenticationType.普通认证);
            }

            //获取返回的数据并发送给handler，传递的数据要封装到Message对象的obj中
            Message handlerMsg = Message.obtain();
            // Only the list response travels in the message; the submission response reaches the
            // handler through the submitInfo field.
            handlerMsg.obj = jsonReturn;
            handler.sendMessage(handlerMsg);
        }
    }

    /**
     * Prefixes each file name with the charity upload folder, keeping the order and count of the
     * input. For example, a two-name array yields two addresses whose indexes match the image
     * tags.
     */
    public ArrayList<String> getImageUrls(String[] images) {
        ArrayList<String> imageUrls = new ArrayList<>();
        for (int i = 0; i < images.length; i++) {
            imageUrls.add("http://img.charity-portal.example/UploadFiles/Commonweal/" + images[i]);
        }
        return imageUrls;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and simply closes the activity.
            UserCommonwealJobDetail.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
