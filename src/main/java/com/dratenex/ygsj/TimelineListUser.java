/*
 * Shows the logged-in user's timeline posts in a scrolling list and handles praising, commenting
 * on and deleting them, publishing new posts and changing the header background image. Pages of
 * ten posts come from a server on a background thread and are delivered to a main-thread Handler,
 * which turns the JSON rows into TimelineModel objects in mList, the list the adapter displays.
 * The activity is the adapter's TimelineListener, so row taps come back here; each server action
 * runs in its own Runnable, whose Handler, created when the Runnable is built on the main thread,
 * applies the reply to mList and calls notifyDataSetChanged. Paging depends on startIndex and
 * startId, and CurrentCircleID links the comment bar and delete dialog to one post.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.ygsj.adapter.TimelineListAdapter;
import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.controls.PasteEditText;
import com.dratenex.ygsj.controls.timeline.CustomProgressDrawable;
import com.dratenex.ygsj.controls.timeline.CustomSwipeRefreshLayout;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.model.timeline.TimelineCommentModel;
import com.dratenex.ygsj.model.timeline.TimelineModel;
import com.dratenex.ygsj.model.timeline.TimelinePraiseModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements TimelineListener so the adapter's praise, comment, delete and header long-press
 * callbacks arrive in this activity.
 */
public class TimelineListUser extends AppCompatActivity implements TimelineListener {

    //新增时间线
    public static final int TO_PUBLISH_TIMELINE = 10000;

    /**
     * Request code for PhotoTaker; the result's "output" extra is decoded into the new header
     * background.
     */
    private static final int TO_SELECT_PHOTO = 10001;

    /**
     * Set in onCreate and used as the Context in listeners, dialogs and worker Handlers; it always
     * refers to the most recently created activity.
     */
    public static TimelineListUser instance = null;
    /**
     * Values of msg.what for list responses, telling the list handler whether to replace mList or
     * append to it.
     */
    private static final int UPDATE_GRIDVIEW_REFESH = 0;
    private static final int UPDATE_GRIDVIEW_LOAD_MORE = 1;

    /**
     * Re-read from SharedPreferencesUtil in onResume; the adapter keeps the instance it was given
     * in initControls.
     */
    private UserInfoModel nowUser;//当前用户

    //用来存储数据列表
    private List<TimelineModel> mList = new ArrayList<TimelineModel>();

    //顶部标题相关
    private View viewTopBG;
    private TextView tvTimelineTitle;
    /**
     * Scroll distance over which the top bar fades in; the 500 default is replaced by the header
     * image's layout height in initControls, and it is the divisor in the scroll listener.
     */
    private int fadingHeight = 500;// 所有需要渐变顶部的高度
    /**
     * Running scroll total, changed by subtracting oldScrollY on each scroll event.
     */
    private int fadingTotalY = 0;// 总共的滚动偏移量
    private SharedPreferencesUtil sputil;


    private TimelineListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private CustomSwipeRefreshLayout mRefreshLayout;
    private RelativeLayout layoutBottomBar;
    /**
     * Comment input inside layoutBottomBar; its text becomes CommentInput when sent.
     */
    private PasteEditText etCommentInput;
    //评论用
    private String CurrentCircleID;

    /**
     * Trimmed text of the last comment sent; the comment thread posts it and resetListComment adds
     * it locally, so both read whatever was sent most recently.
     */
    private String CommentInput;

    /**
     * Set in onActivityResult and read by UploadTimelineBGImageThread; photoName is also read by
     * its handler on success.
     */
    private Bitmap bitmapTimelineBGImage;
    private String photoName;


    //访问服务器分页参数
    private String startId;
    /**
     * One-based position of the first row requested; 1 on refresh, advanced by pageSize on
     * load-more.
     */
    private Integer startIndex;
    /**
     * Page size sent to the server and the step used to advance and roll back startIndex.
     */
    private final Integer pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overlay feature and the layout flags below let the header image draw under the
        // status and navigation bars, which start transparent.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.timeline_list_user);

        //当前activity为全屏，不占用状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Must be assigned before SharedPreferencesUtil and initControls, which use it as their
        // Context.
        instance = this;
        sputil = new SharedPreferencesUtil(instance);
        this.nowUser = this.sputil.getLoginUser();

        //初始化界面控件
        this.initControls();
        // Loads the first page as soon as the screen is built.
        this.dataRefresh();
    }

    @Override
    protected void onResume() {
        // Reloads the user so that changes saved while another screen was open, such as a
        // volunteer application, are seen when returning.
        this.nowUser = this.sputil.getLoginUser();
        super.onResume();
    }

    //初始化界面控件
    private void initControls() {
        findViewById(R.id.btnTimelineCamera).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Only volunteers (IsVolunteer == 1) may publish; others get a dialog whose left
                // button opens the volunteer application.
                if (nowUser.getIsVolunteer() == 1) {
                    startActivityForResult(new Intent(instance, TimelinePublish.class), TO_PUBLISH_TIMELINE);
                } else {


                    AlertDialogCustom alertDialog =
                            new AlertDialogCustom(instance, getResources().getString(R.string.prompt),
                                    getResources().getString(R.string.apply_to_volunteer), getResources().getString(R.string.apply_now),
                                    getResources().getString(R.string.later_cancel), true, new AlertDialogCustom.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClick(boolean isLeftButtonClick) {
                                    if (isLeftButtonClick) {
                                        startActivity(new Intent(instance, UserVolunteerApply.class));
                                    }
                                }
                            });
                    alertDialog.show();
                }
            }
        });

        mRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        tvTimelineTitle = (TextView) findViewById(R.id.tvTimelineTitle);
        viewTopBG = (View) findViewById(R.id.viewTopBG);
        // Top bar starts fully transparent; the scroll listener raises its alpha.
        viewTopBG.setAlpha(0);

        //初始化
        mAdapter = new TimelineListAdapter(mList, this, this, nowUser);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        //添加header view,获取背景图片高度
        View headerView = LayoutInflater.from(this).inflate(R.layout.timeline_head_item, mRecyclerView, false);
        ImageView imgview = (ImageView) headerView.findViewById(R.id.imgTimelineBG);
        // The fade distance matches the header image height, e.g. 600 px means the bar becomes
        // opaque after 600 px of scrolling.
        fadingHeight = imgview.getLayoutParams().height;
        mAdapter.setHeaderView(headerView);

        //添加footer view
        View footerView = LayoutInflater.from(this).inflate(R.layout.timeline_footer_item, mRecyclerView, false);
        mAdapter.setFooterView(footerView);

        //滑动事件隐藏键盘
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInput();
                return false;
            }
        });
        mRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Alpha is clamped: above fadingHeight it is 1, at 30 or below it is 0, otherwise
                // the ratio; with fadingHeight 500, a total of 250 gives 0.5, 20 gives 0 and 800
                // gives 1.
                fadingTotalY = fadingTotalY - oldScrollY;
                float alpha = 0;
                if (fadingTotalY > fadingHeight) {
                    alpha = fadingHeight;
                } else {
                    if (fadingTotalY > 30) {
                        alpha = fadingTotalY;
                    }
                }
                System.out.println("alpha===fading=" + alpha);
                alpha = alpha / fadingHeight;
                updateActionBarAlpha(alpha);
            }
        });
        // Replaces the refresh spinner with a drawable that shows the loading_img bitmap.
        CustomProgressDrawable drawer = new CustomProgressDrawable(this, mRefreshLayout);

        drawer.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.loading_img));
        mRefreshLayout.setProgressView(drawer);

        mRefreshLayout.setBackgroundColor(ContextCompat.getColor(instance, R.color.text_999));
        mRefreshLayout.setProgressBackgroundColorSchemeColor(Color.TRANSPARENT);

        mRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //数据刷新
                dataRefresh();
            }
        });

        mRefreshLayout.setOnLoadListener(new CustomSwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Puts the footer in its loading state before the request; the list handler takes
                // it out of that state on success or failure.
                mAdapter.setFooterLoading();

                System.out.println("mRefreshLayout==onLoad1000001");
                dataLoadMore();
            }
        });


        // Comment bar shown by onClickComment and hidden by hideInput or after a successful
        // comment.
        layoutBottomBar = (RelativeLayout) findViewById(R.id.layout_bottombar);
        etCommentInput = (PasteEditText) findViewById(R.id.etCommentInput);
        findViewById(R.id.btnSendComment).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                sendComment();
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    /**
     * Resets paging to the first page; mList is cleared only when the reply arrives, so the old
     * rows stay visible during the request.
     */
    public void dataRefresh() {
        startIndex = 1;
        startId = "";
        loadData(UPDATE_GRIDVIEW_REFESH);
    }

    public void dataLoadMore() {
        // Advances before requesting, e.g. 1 to 11 to 21; the list handler moves it back if the
        // request fails.
        startIndex += pageSize;
        loadData(UPDATE_GRIDVIEW_LOAD_MORE);
    }

    /**
     * Main-thread receiver for loadData results; an empty result string is treated as a failed
     * request, any other string is parsed as a JSON array.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (!result.equals("")) {
                // Parsed before the switch so load-more can check whether the page came back
                // empty.
                List list = FastJsonUtil.getJsonToListMap(result);
                switch (msg.what) {

                    case UPDATE_GRIDVIEW_REFESH:
                        // A refresh replaces the whole list, then stops the spinner and re-enables
                        // the footer.
                        mList.clear();

                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setFooterLoadEnd(false);
                        break;
                    case UPDATE_GRIDVIEW_LOAD_MORE:
                        // An empty load-more page marks the footer as ended; a non-empty one keeps
                        // it open for further loading.
                        if (list != null && list.size() > 0) {
                            mAdapter.setFooterLoadEnd(false);
                        } else {
                            mAdapter.setFooterLoadEnd(true);
                        }
                        mRefreshLayout.setLoading(false, true);
                        System.out.println("OnLoadListenerScroll==1000002");
                        break;
                }

                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        TimelineModel item = new TimelineModel();
                        // Each row must carry every key read below, since each value is
                        // dereferenced with toString without a check.
                        item.setCircleID(((Map) list.get(i)).get("CircleID").toString());
                        item.setUserID(((Map) list.get(i)).get("UserID").toString());
                        item.setNickname(((Map) list.get(i)).get("ShowName").toString());
                        // The HeadImage value is appended to a fixed image base path to form the
                        // full avatar address.
                        item.setHeadImage("http://img.service.example/UploadFiles/User/" + ((Map) list.get(i)).get("HeadImage").toString());
                        item.setShareContent(((Map) list.get(i)).get("ShareContent").toString());
                        item.setCreatTime(((Map) list.get(i)).get("ShortTime").toString());
                        String images = ((Map) list.get(i)).get("TitleImages").toString();
                        item.setTitleImages(images);
                        // The same image string is used for titles and thumbnail; an empty string
                        // makes the post type 1, anything else type 2.
                        item.setThumbnail(images);
                        //时间线类型
                        if (images.equals("")) {
                            item.setType(1);
                        } else {
                            item.setType(2);
                        }
                        //是否点赞
                        int isPraise = 0;
                        try {
                            // A missing or non-numeric IsPraise is treated as 0, not praised.
                            isPraise = Integer.parseInt(((Map) list.get(i)).get("IsPraise").toString());
                        } catch (Exception e) {
                            isPraise = 0;
                        }
                        item.setIsPraise(isPraise);
                        item.setIMUserID(((Map) list.get(i)).get("IMUserID").toString());
                        item.setIMUserName(((Map) list.get(i)).get("IMUserName").toString());
                        //点赞列表
                        List<TimelinePraiseModel> praiseList = new ArrayList<>();
                        String timelinePraise = ((Map) list.get(i)).get("TimelinePraise").toString();
                        // Nested praise and comment arrays arrive as JSON strings; "" or "[]"
                        // skips parsing and leaves an empty list, so each model gets a list, never
                        // null.
                        if (!timelinePraise.equals("") && !timelinePraise.equals("[]")) {
                            List listPraise = FastJsonUtil.getJsonToListMap(timelinePraise);
                            for (int j = 0; j < listPraise.size(); j++) {
                                TimelinePraiseModel praise = new TimelinePraiseModel();
                                praise.setUserID(((Map) listPraise.get(j)).get("UserID").toString());
                                praise.setUserNickname(((Map) listPraise.get(j)).get("ShowName").toString());
                                praiseList.add(praise);
                            }
                        }
                        item.setPraiseList(praiseList);

                        //评论列表
                        List<TimelineCommentModel> commentList = new ArrayList<>();
                        String timelineComments = ((Map) list.get(i)).get("TimelineComments").toString();
                        if (!timelineComments.equals("") && !timelineComments.equals("[]")) {
                            List listComment = FastJsonUtil.getJsonToListMap(timelineComments);
                            for (int k = 0; k < listComment.size(); k++) {
                                TimelineCommentModel comment = new TimelineCommentModel();
                                comment.setUserID(((Map) listComment.get(k)).get("ComUserID").toString());
                                comment.setUserNickname(((Map) listComment.get(k)).get("ComUserName").toString());
                                comment.setComment(((Map) listComment.get(k)).get("Comment").toString());
                                commentList.add(comment);
                            }
                        }
                        item.setCommentList(commentList);

                        mList.add(item);
                    }
                }

                mAdapter.notifyDataSetChanged();

                //把刚刷新数据的第一条里面的数据保存到Id中
                if (startIndex == 1) {
                    if (list != null && list.size() > 0) {
                        startId = ((Map) list.get(0)).get("CircleID").toString();
                    }
                }
            } else {
                if (msg.what == UPDATE_GRIDVIEW_LOAD_MORE) {
                    // Rolls back the advance made by dataLoadMore, e.g. 11 returns to 1, so the
                    // next load-more asks for the same page again.
                    startIndex -= pageSize;
                    mAdapter.setFooterLoadEnd(false);
                    mRefreshLayout.setLoading(false, true);
                } else {
                    // A failed refresh only stops the spinner; mList keeps its previous rows.
                    mRefreshLayout.setRefreshing(false);
                }
                CommonUtil.showToast(instance, instance.getResources().getString(R.string.loaddataerror));
            }
            return false;
        }
    });


    // 联网请求，获取数据线程
    private void loadData(final int flag) {


        new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, Object> parms = new HashMap();
                // startIndex and startId are read when the thread runs, not when loadData is
                // called.
                parms.put("userid", nowUser.getUserID());
                parms.put("startindex", startIndex);
                parms.put("startid", startId);
                parms.put("pagesize", pageSize);

                String result = HttpUtil.getJSONArrayByPost("GET_TIMELINE_LIST_USER", parms, EnumUtil.AuthenticationType.普通认证);
                Message msg = handler.obtainMessage();
                msg.what = flag;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();

    }

    //点赞或取消点赞，改变列表点赞状态
    private void resetListPraise(String circleId, int n) {
        for (int i = 0; i < mList.size(); i++) {
            if (!mList.get(i).getCircleID().equals(circleId)) continue;
            List<TimelinePraiseModel> list = mList.get(i).getPraiseList();
            if (n < 0) {//取消点赞
                mList.get(i).setIsPraise(0);
                List<TimelinePraiseModel> listTem = new ArrayList<>();
                for (int j = 0; j < list.size(); j++) {
                    if (!list.get(j).getUserID().equals(nowUser.getUserID())) {
                        listTem.add(list.get(j));
                    }
                }
                mList.get(i).setPraiseList(listTem);
            } else if (n > 0) {//点赞
                mList.get(i).setIsPraise(1);
                // Display name falls back from nickname, to the user name passed through
                // replaceLastWord, to the first seven characters of the login name followed by
                // "****".
                String nickName = "";
                if (!nowUser.getNickname().equals("")) {
                    nickName = nowUser.getNickname();
                } else if (!nowUser.getUserName().equals("")) {
                    nickName = CommonUtil.replaceLastWord(nowUser.getUserName());
                } else {
                    nickName = nowUser.getLoginName().substring(0, 7) + "****";
                }
                TimelinePraiseModel praise = new TimelinePraiseModel();
                praise.setUserID(nowUser.getUserID());
                praise.setUserNickname(nickName);
                mList.get(i).getPraiseList().add(praise);
            }
            break;
        }
        mAdapter.notifyDataSetChanged();
    }


    //刷新评论列表
    public void resetListComment(String circleId) {

        for (int i = 0; i < mList.size(); i++) {
            if (!mList.get(i).getCircleID().equals(circleId)) continue;
            List<TimelineCommentModel> list = mList.get(i).getCommentList();
            String nickName = "";
            if (!nowUser.getNickname().equals("")) {
                nickName = nowUser.getNickname();
            } else if (!nowUser.getUserName().equals("")) {
                nickName = CommonUtil.replaceLastWord(nowUser.getUserName());
            } else {
                nickName = nowUser.getLoginName().substring(0, 7) + "****";
            }
            TimelineCommentModel comment = new TimelineCommentModel();
            comment.setUserID(nowUser.getUserID());
            comment.setUserNickname(nickName);
            comment.setComment(CommentInput);
            // The list is changed in place; setCommentList hands the same list back to the model.
            list.add(comment);
            mList.get(i).setCommentList(list);
            break;
        }

        mAdapter.notifyDataSetChanged();
    }

    //返回数据代码
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Exceptions anywhere below, such as a null data Intent, are caught and ignored, so a
        // failed result simply leaves the screen unchanged.
        Uri photoUri = null;
        try {
            if (resultCode == this.RESULT_OK) {
                if (requestCode == TO_PUBLISH_TIMELINE) {//新增时间线
                    // A successful publish reloads from the first page so the new post appears.
                    dataRefresh();
                    //更换时间线背景图片
                } else if (requestCode == TO_SELECT_PHOTO) {
                    // PhotoTaker returns the image location in the "output" extra; if the bitmap
                    // cannot be decoded it stays null and no upload starts.
                    photoUri = (Uri) data.getExtras().get("output");//然后拿到图片路径
                    bitmapTimelineBGImage = null;
                    try {
                        bitmapTimelineBGImage = MediaStore.Images.Media.getBitmap(instance.getContentResolver(), photoUri);
                    } catch (Exception ex) {
                    }
                    if (bitmapTimelineBGImage != null) {
                        // A random UUID file name is set before the upload thread starts, because
                        // the thread sends it and its handler saves it on success.
                        photoName = UUID.randomUUID().toString() + ".png";
                        new Thread(new UploadTimelineBGImageThread()).start();
                        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_uploadimg));
                    }
                }
            }
        } catch (Exception e) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * No action for tapping a user in this list.
     */
    @Override
    public void onClickUser(String userid, String nickname, String IMUserID) {

    }

    @Override
    public void onlongclickBG(View view) {
        // IsCrop = 1 is passed to PhotoTaker; the chosen image comes back through TO_SELECT_PHOTO.
        Intent intent = new Intent(instance, PhotoTaker.class);
        intent.putExtra("IsCrop", 1);
        startActivityForResult(intent, TO_SELECT_PHOTO);
    }

    @Override
    public void imageOnclick() {

    }

    @Override
    public void videoOnclick(String videourl, String pictureurl) {

    }

    @Override
    public void onClickPraise(View v, int position) {
        // The praise thread takes its entry here. CurrentCircleID holds the entry selected for a
        // comment or delete; those threads copy it when they are created, and each clears it after
        // success only if it still holds that entry.
        new Thread(new TimelinePraiseThread(mList.get(position).getCircleID())).start();
    }

    @Override
    public void onClickComment(View v, int position) {
        // Records the target post before showing the bar, so TimelineCommentThread can copy it
        // when the comment is sent.
        this.CurrentCircleID = mList.get(position).getCircleID();
        int y = getCoordinateY(v) + v.getHeight();

        // Shows the comment bar, focuses the input, sets the hint, opens the keyboard and clears
        // any leftover text.
        layoutBottomBar.setVisibility(View.VISIBLE);
        etCommentInput.requestFocus();
        etCommentInput.setHint("说点什么");
        CommonUtil.showSoftInput(this, etCommentInput);
        etCommentInput.setText("");
    }


    /**
     * Sends a praise toggle for one post; the server's reply says whether a praise was added or
     * removed.
     */
    private class TimelinePraiseThread implements Runnable {
        private final String circleId;

        TimelinePraiseThread(String circleId) {
            this.circleId = circleId;
        }

        @Override
        public void run() {
            Map<String, Object> parms = new HashMap();
            parms.put("circleid", circleId);
            parms.put("userid", nowUser.getUserID());

            // Message.obtain leaves arg2 at 0, so an empty reply or an unparsable body keeps the
            // default error text and counts as failure.
            String result = HttpUtil.getJSONArrayByPost("TIMELINE_PRAISE", parms, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = getResources().getString(R.string.loaddataerror);
            if (!result.equals("")) {
                ErrorMessageModel error = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
                if (error != null) {
                    msg.obj = error.getErrorInfo();
                    msg.arg2 = error.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }

        private Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                String result = (String) msg.obj;
                // Only error type -1 counts as success; its ErrorInfo is parsed as an int for
                // resetListPraise, e.g. "1" adds a praise, "-1" removes one and non-numeric text
                // gives 0, which changes nothing.
                if (msg.arg2 != -1) {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), result);
                } else {//点赞成功
                    int ret = 0;
                    try {
                        ret = Integer.parseInt(result);
                    } catch (Exception e) {
                        ret = 0;
                    }
                    resetListPraise(circleId, ret);
                }

                return false;
            }
        });
    }

    //发布评论
    private void sendComment() {

        // Stored in a field because the comment thread and resetListComment both read it after the
        // request returns.
        CommentInput = etCommentInput.getText().toString().trim();
        if (CommentInput.equals("")) {
            CommonUtil.showToast(instance, getResources().getString(R.string.input_reply_content));
            return;
        }

        //发布评论
        new Thread(new TimelineCommentThread()).start();

    }

    private class TimelineCommentThread implements Runnable {
        /**
         * Copies CurrentCircleID when the Runnable is built in sendComment on the main thread, so
         * the reply applies to the post commented on.
         */
        private final String circleId = CurrentCircleID;

        @Override
        public void run() {
            Map<String, Object> parms = new HashMap();
            parms.put("circleid", circleId);
            parms.put("userid", nowUser.getUserID());
            parms.put("comment", CommentInput);

            String result = HttpUtil.getJSONArrayByPost("TIMELINE_COMMENT", parms, EnumUtil.AuthenticationType.普通认证);
            // Unlike the other threads, no default text is set; an empty or unparsable reply
            // leaves arg2 at 0 and the handler shows nothing.
            Message msg = Message.obtain();
            if (!result.equals("")) {
                ErrorMessageModel error = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
                if (error != null) {
                    msg.obj = error.getErrorInfo();
                    msg.arg2 = error.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }

        private Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // On failure the bar stays open with the text still in it, so the user can send
                // again.
                if (msg.arg2 == -1) {//发布成功
                    resetListComment(circleId);
                    if (circleId.equals(CurrentCircleID)) {
                        CurrentCircleID = "";
                    }
                    etCommentInput.setText("");
                    layoutBottomBar.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }


    //获取某个控件Y轴在屏幕的坐标
    private int getCoordinateY(View v) {
        // Index 1 of getLocationOnScreen is the view's top edge in screen pixels.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[1];
    }


    //删除时间线
    @Override
    public void deleteTimeline(String circleId) {
        // Stored before the dialog so TimelineDeleteThread, built when the left button is pressed,
        // copies this post; this replaces any target set by onClickComment, and cancelling clears
        // it.
        CurrentCircleID = circleId;
        AlertDialogCustom alertDialog =
                new AlertDialogCustom(instance, getResources().getString(R.string.prompt), "确定删除该时刻吗",
                        getResources().getString(R.string.sure), getResources().getString(R.string.cancel),
                        true, new AlertDialogCustom.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(boolean isLeftButtonClick) {
                        if (isLeftButtonClick) {
                            new Thread(new TimelineDeleteThread()).start();
                        } else {
                            CurrentCircleID = "";
                        }
                    }
                });
        alertDialog.show();
    }

    /**
     * Deletes one post by CircleID; on success the first matching row is removed from mList,
     * otherwise the server's error text or a load-error message is shown.
     */
    private class TimelineDeleteThread implements Runnable {
        private final String circleId = CurrentCircleID;

        @Override
        public void run() {
            Map<String, Object> parms = new HashMap();
            // Only the post id is sent; unlike praise and comment, no user id is added.
            parms.put("circleid", circleId);

            String result = HttpUtil.getJSONArrayByPost("TIMELINE_DELETE", parms, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = getResources().getString(R.string.loaddataerror);
            if (!result.equals("")) {
                ErrorMessageModel error = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
                if (error != null) {
                    msg.obj = error.getErrorInfo();
                    msg.arg2 = error.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }

        private Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                String resultInfo = (String) msg.obj;
                if (msg.arg2 == -1) {//删除成功
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).getCircleID().equals(circleId)) {
                            mList.remove(i);
                            break;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    if (circleId.equals(CurrentCircleID)) {
                        CurrentCircleID = "";
                    }
                } else {//删除失败
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), resultInfo);
                }
                return false;
            }
        });
    }

    @Override
    public void deleteMyComment(String circleId, TimelineCommentModel commentModel) {

    }

    @Override
    public void onCommentEdit(View view, String circleID, String userID, String userName) {

    }

    /**
     * 隐藏输入法键盘
     */
    public void hideInput() {
        layoutBottomBar.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etCommentInput.getWindowToken(), 0);
    }

    /**
     * 动态更新主题
     * 1. 状态栏颜色
     * 2. 标题栏标题显示
     * 3. 标题栏背景透明度
     */
    void updateActionBarAlpha(float percent) {
        try {
            viewTopBG.setAlpha(percent);
            if (percent == 0) {
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
            if (percent == 1) {
                // 完全显示的时间
                getWindow().setNavigationBarColor(Color.DKGRAY);
                getWindow().setStatusBarColor(Color.DKGRAY);

                tvTimelineTitle.setVisibility(View.VISIBLE);
            } else {
                tvTimelineTitle.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the chosen header image as Base64 with its generated name; this thread reports the
     * error type in arg1, not arg2 as the others do.
     */
    private class UploadTimelineBGImageThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> parms = new HashMap();
            parms.put("userid", nowUser.getUserID());
            parms.put("timelinebgimage", photoName);
            parms.put("timelinebgimagedata", CommonUtil.bitmap2StringByBase64(bitmapTimelineBGImage));

            Message msg = Message.obtain();
            msg.obj = getResources().getString(R.string.loaddataerror);
            String result = HttpUtil.getJSONArrayByPost("UPDATE_TIMELINE_BG_IMAGE", parms, EnumUtil.AuthenticationType.普通认证);
            if (!result.equals("")) {
                ErrorMessageModel error = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
                if (error != null) {
                    msg.obj = error.getErrorInfo();
                    msg.arg1 = error.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }

        private Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                // The loading dialog opened in onActivityResult is closed on both success and
                // failure.
                CommonUtil.hideLoadingDialog();
                String resultInfo = (String) message.obj;
                if (message.arg1 == -1) {//上传成功
                    //保存到内存中
                    nowUser.setTimelineBGImage(photoName);
                    sputil.saveLoginUser(nowUser);

                    //更新顶部背景图片
                    mAdapter.setTimelineBGImage(photoName);
                    mAdapter.notifyDataSetChanged();
                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), resultInfo);
                }
                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes this screen at once and the event is consumed; every other key gets
                // default handling.
                instance.finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
