/*
 * Shows a paged feed of timeline posts in a RecyclerView, with an inflated header holding a
 * background image and a footer that shows loading or end-of-data. Every network call runs on a
 * new thread and posts its result to a Handler built on the main thread; those handlers turn JSON
 * into TimelineModel entries in mList, or patch existing entries, and then notify the adapter. The
 * paging fields startIndex and startId are shared by dataRefresh, dataLoadMore and the list
 * handler, and refresh must run before any load-more because only refresh sets startIndex to 1.
 * nowUser is read from preferences in onCreate and onResume, and it supplies the user id for
 * requests and the local praise and comment entries. Scrolling fades in the top bar, and a layout
 * listener shifts the root layout when the soft keyboard opens.
 */
package com.dratenex.ygsj;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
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

public class TimelineList extends AppCompatActivity implements TimelineListener{
    /**
     * Set in onCreate and used as the Context for toasts, dialogs and intents, including from
     * handlers that run after a background request finishes.
     */
    public static TimelineList instance;
    private SharedPreferencesUtil sputil;

    private CustomSwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TextView tvTimelineTitle, tvTitle;

    private View viewTopBG;
    /**
     * Overwritten in initControls with the header image's layout height; it is the divisor that
     * turns scroll distance into the top bar's alpha.
     */
    private int fadingHeight = 500;    //渐变总高度
    /**
     * Running scroll total, changed by subtracting oldScrollY on each scroll event; it is clamped
     * only when converted to alpha.
     */
    private int fadingTotalY;
    private TimelineListAdapter mAdapter;
    /**
     * Placed in Message.what so the list handler knows whether to replace the list (refresh) or
     * append to it (load more).
     */
    private static final int UPDATE_GRIDVIEW_REFESH = 0;
    private static final int UPDATE_GRIDVIEW_LOAD_MORE = 1;
    /**
     * 1-based index of the first item requested; refresh sets 1 and each load-more adds pageSize,
     * so pages begin at 1, 11, 21 and so on.
     */
    private Integer startIndex;
    /**
     * CircleID of the first post from the latest refresh, sent as "startid" with later pages; it
     * is empty while a refresh is running.
     */
    private String startId;
    private final Integer pageSize = 10;
    /**
     * Request code for TimelinePublish; a RESULT_OK reply triggers a full refresh in
     * onActivityResult.
     */
    public static final int TO_PUBLISH_TIMELINE = 10000;
    private static final int TO_SELECT_PHOTO = 10001;
    private List<TimelineModel> mList = new ArrayList<>();

    private UserInfoModel nowUser;
    private Bitmap bitmapTimelineBGImage;
    private String photoName;

    private RelativeLayout layoutBottomBar;
    private PasteEditText etCommentInput;
    private RelativeLayout rootLayout;

    /**
     * Post targeted by the open comment bar or the pending delete dialog; it is reset to "" after
     * a comment succeeds or a delete is cancelled.
     */
    private String CurrentCircleID;  //当前操作的时间线ID
    /**
     * Trimmed comment text that sendComment stores before it starts the thread; both the request
     * and resetListComment read it, so it has to stay unchanged until the reply arrives.
     */
    private String CommentInput;

    /**
     * Built while the Activity is constructed on the main thread, so its callback runs there and
     * may touch views and mList that the loader threads must not touch.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            //加载
            String jsonStr = (String)msg.obj;
            // HttpUtil returns an empty string when the request fails, which sends control to the
            // error branch below.
            if(!jsonStr.equals("")) {
                List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(jsonStr);

                switch (msg.what) {
                    // A refresh empties mList before rows are appended, so the first page replaces
                    // the whole feed instead of being added after stale posts.
                    case UPDATE_GRIDVIEW_REFESH:
                        mList.clear();
                        mRefreshLayout.setRefreshing(false);
                        //上滑加载的布局恢复初始状态
                        mAdapter.setFooterLoadEnd(false);
                        break;
                    case UPDATE_GRIDVIEW_LOAD_MORE:
                        // A null or empty page on load-more marks the footer as end-of-data; any
                        // rows reset it to its normal state.
                        if (list != null && list.size() > 0) {
                            mAdapter.setFooterLoadEnd(false);
                        } else {
                            //已经到末尾，没有数据了
                            mAdapter.setFooterLoadEnd(true);
                        }
                        //加载完成，停止加载
                        mRefreshLayout.setLoading(false, true);
                        System.out.println("OnLoadListenerScroll==1000002");
                        break;
                }

                // Each row map becomes one TimelineModel, and every field is read through
                // toString.
                if (list != null && list.size() > 0) {
                    TimelineModel timeline;
                    for (int i = 0; i < list.size(); i++) {
                        timeline = new TimelineModel();
                        timeline.setCircleID(list.get(i).get("CircleID").toString());
                        timeline.setUserID(list.get(i).get("UserID").toString());
                        timeline.setNickname(list.get(i).get("ShowName").toString());
                        // HeadImage holds only a file name, so the fixed upload folder address is
                        // prepended to make a loadable URL.
                        timeline.setHeadImage("http://img.example/UploadFiles/User/" + list.get(i).get("HeadImage").toString());
                        timeline.setShareContent(list.get(i).get("ShareContent").toString());
                        timeline.setCreatTime(list.get(i).get("ShortTime").toString());

                        String thumbnail = list.get(i).get("TitleImages").toString();
                        timeline.setTitleImages(thumbnail);
                        timeline.setThumbnail(thumbnail);
                        // The same TitleImages string fills both the title images and the
                        // thumbnail; an empty value gives type 1 and anything else gives type 2.
                        if(thumbnail.equals("")) {
                            timeline.setType(1);
                        } else {
                            timeline.setType(2);
                        }

                        // An IsPraise value that cannot be parsed falls back to 0.
                        int isPraise = 0;
                        try {
                            isPraise = Integer.parseInt(list.get(i).get("IsPraise").toString());
                        } catch (Exception ex) {}
                        timeline.setIsPraise(isPraise);
                        timeline.setIMUserID(list.get(i).get("IMUserID").toString());
                        timeline.setIMUserName(list.get(i).get("IMUserName").toString());

                        List<TimelinePraiseModel> listPraise = new ArrayList<>();
                        String strPraise = list.get(i).get("TimelinePraise").toString();
                        // TimelinePraise holds a nested JSON array as a string; "" or "[]" skips
                        // parsing and leaves an empty praise list.
                        if(!strPraise.equals("") && !strPraise.equals("[]")) {
                            List<Map<String, Object>> listPraiseSource = FastJsonUtil.getJsonToListMap(strPraise);
                            TimelinePraiseModel praise;
                            for (int m = 0; m < listPraiseSource.size(); m++) {
                                praise = new TimelinePraiseModel();
                                praise.setUserID(listPraiseSource.get(m).get("UserID").toString());
                                praise.setUserNickname(listPraiseSource.get(m).get("ShowName").toString());
                                listPraise.add(praise);
                            }
                        }
                        timeline.setPraiseList(listPraise);

                        List<TimelineCommentModel> listComment = new ArrayList<>();
                        String strComment = list.get(i).get("TimelineComments").toString();
                        // Comments come as a nested JSON string too, and here the author fields
                        // are named ComUserID and ComUserName instead of UserID and ShowName.
                        if(!strComment.equals("") && !strComment.equals("[]")) {
                            List<Map<String, Object>> listCommentSource = FastJsonUtil.getJsonToListMap(strComment);
                            TimelineCommentModel comment;
                            for (int m = 0; m < listCommentSource.size(); m++) {
                                comment = new TimelineCommentModel();
                                comment.setUserID(listCommentSource.get(m).get("ComUserID").toString());
                                comment.setUserNickname(listCommentSource.get(m).get("ComUserName").toString());
                                comment.setComment(listCommentSource.get(m).get("Comment").toString());
                                listComment.add(comment);
                            }
                        }
                        timeline.setCommentList(listComment);

                        mList.add(timeline);
                    }
                }

                // The background image is taken from nowUser on each load, because onResume may
                // have reloaded the user after it was changed elsewhere.
                mAdapter.setTimelineBGImage(nowUser.getTimelineBGImage());
                mAdapter.notifyDataSetChanged();

                //如果刷新，设置起始ID
                if (startIndex == 1 && list!=null && list.size()>0) {
                    startId = list.get(0).get("CircleID").toString();
                }
            } else {
                // A failed refresh only stops the spinner. A failed load-more moves startIndex
                // back by pageSize, so the retry asks for the same page: 11 becomes 1, and the
                // next load-more requests 11 again.
                if (msg.what == UPDATE_GRIDVIEW_REFESH) {
                    mRefreshLayout.setRefreshing(false);
                } else {
                    startIndex = startIndex - pageSize;
                    mAdapter.setFooterLoadEnd(false);
                    mRefreshLayout.setLoading(false, true);
                }
                CommonUtil.showToast(instance, instance.getResources().getString(R.string.loaddataerror));
            }
            // Returning false lets the Handler's own handleMessage run as well, and the default
            // version does nothing.
            return false;
        }
    });

    //点赞Thread
    private class TimelinePraiseThread implements Runnable {
        private String circleId;

        /**
         * Sends a praise toggle for one post. The server reply decides whether a praise is added
         * or removed.
         */
        TimelinePraiseThread(String circleId) {
            this.circleId = circleId;
        }

        /**
         * Created when the Runnable is constructed in onClickPraise on the main thread, so the
         * reply is handled on the main thread.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                //获取消息
                String jsonValue = (String) msg.obj;
                // An ErrorType of -1 means success, and ErrorInfo then carries the new praise
                // state: a positive number adds the current user's praise, a negative one removes
                // it, and 0 changes nothing.
                if (msg.arg2 == -1) {
                    int isPraise = 0;
                    try {
                        isPraise = Integer.parseInt(jsonValue);
                    }
                    catch (Exception ex){}
                    resetListPraise(circleId, isPraise);
                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), jsonValue);
                }
                return false;
            }
        });

        /**
         * msg.obj starts as the load-error text and arg2 starts at 0, so if there is no response
         * or it cannot be parsed, the handler shows that text in a prompt dialog.
         */
        public void run() {
            //接口使用的参数对象
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("circleid", circleId);
            params.put("userid", nowUser.getUserID());

            String resultJson = HttpUtil.getJSONArrayByPost("TIMELINE_PRAISE", params, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = getResources().getString(R.string.loaddataerror);
            if(!resultJson.equals("")) {
                ErrorMessageModel resultObj = FastJsonUtil.getJsonBean(resultJson, ErrorMessageModel.class);
                if(resultObj!=null) {
                    msg.obj = resultObj.getErrorInfo();
                    msg.arg2 = resultObj.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }
    }

    //评论Thread
    private class TimelineCommentThread implements Runnable {
        private String circleId;

        /**
         * Posts CommentInput to the given post. On success the comment is added locally so the
         * feed does not need reloading.
         */
        TimelineCommentThread(String circleId) {
            this.circleId = circleId;
        }

        private Handler handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                //获取消息
                if (msg.arg2 == -1) {
                    // resetListComment reads CommentInput and the target id, so it runs before the
                    // bar is cleared and hidden. Any result other than -1 leaves the bar and its
                    // text in place.
                    resetListComment(circleId);
                    CurrentCircleID = "";
                    etCommentInput.setText("");
                    layoutBottomBar.setVisibility(View.GONE);
                }
                return false;
            }
        });

        public void run() {
            //接口使用的参数对象
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("circleid", circleId);
            params.put("userid", nowUser.getUserID());
            // CommentInput is read on this worker thread from the Activity field set by
            // sendComment.
            params.put("comment", CommentInput);

            String resultJson = HttpUtil.getJSONArrayByPost("TIMELINE_COMMENT", params, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            if(!resultJson.equals("")) {
                ErrorMessageModel resultObj = FastJsonUtil.getJsonBean(resultJson, ErrorMessageModel.class);
                if(resultObj!=null) {
                    msg.obj = resultObj.getErrorInfo();
                    msg.arg2 = resultObj.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }
    }

    //删除朋友圈Thread
    private class TimelineDeleteThread implements Runnable {
        private String circleId;

        /**
         * Deletes a post on the server and, on success, removes it from mList.
         */
        TimelineDeleteThread(String circleId) {
            this.circleId = circleId;
        }

        private Handler handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                //获取消息
                String jsonValue = (String) msg.obj;
                if (msg.arg2 == -1) {
                    // Only the first entry with a matching CircleID is removed, and the loop stops
                    // there so removal does not disturb the iteration.
                    for(int i=0; i<mList.size(); i++) {
                        if(mList.get(i).getCircleID().equals(circleId)) {
                            mList.remove(i);
                            break;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), jsonValue);
                }
                return false;
            }
        });

        public void run() {
            //接口使用的参数对象
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("circleid", circleId);

            String resultJson = HttpUtil.getJSONArrayByPost("TIMELINE_DELETE", params, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            // As in the praise thread, the load-error text is the fallback message when the
            // request or its parsing fails.
            msg.obj = getResources().getString(R.string.loaddataerror);
            if(!resultJson.equals("")) {
                ErrorMessageModel resultObj = FastJsonUtil.getJsonBean(resultJson, ErrorMessageModel.class);
                if(resultObj!=null) {
                    msg.obj = resultObj.getErrorInfo();
                    msg.arg2 = resultObj.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Uploads bitmapTimelineBGImage under photoName. Both fields must be set in onActivityResult
     * before this thread starts.
     */
    private class UploadTimelineBGImageThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                //获取消息
                CommonUtil.hideLoadingDialog();
                String jsonValue = (String) msg.obj;
                // This reply's result is carried in arg1, not arg2 as in the other threads.
                if (msg.arg1 == -1) {
                    // On success the new image name is saved in the stored login user and passed
                    // to the adapter, so the header keeps it after onResume reloads the user.
                    nowUser.setTimelineBGImage(photoName);
                    sputil.saveLoginUser(nowUser);
                    mAdapter.setTimelineBGImage(photoName);
                    mAdapter.notifyDataSetChanged();
                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), jsonValue);
                }
                return false;
            }
        });

        public void run() {
            //接口使用的参数对象
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userid", nowUser.getUserID());
            params.put("timelinebgimage", photoName);
            // The picture is sent inside the request as a Base64 string, along with the file name
            // that will identify it.
            params.put("timelinebgimagedata", CommonUtil.bitmap2StringByBase64(bitmapTimelineBGImage));

            Message msg = Message.obtain();
            msg.obj = getResources().getString(R.string.loaddataerror);
            // This request passes a different AuthenticationType constant from the other calls in
            // this class.
            String jsonResult = HttpUtil.getJSONArrayByPost("UPDATE_TIMELINE_BG_IMAGE", params, EnumUtil.AuthenticationType.不认证);
            if(!jsonResult.equals("")) {
                ErrorMessageModel resultObj = FastJsonUtil.getJsonBean(jsonResult, ErrorMessageModel.class);
                if(resultObj!=null) {
                    msg.obj = resultObj.getErrorInfo();
                    msg.arg1 = resultObj.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }
    }


    public TimelineList() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the overlay feature has to be requested before setContentView, and
        // instance, sputil and nowUser have to be set before initControls builds the adapter and
        // listeners that use them.
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.timeline_list);
        // Lets the layout draw under the status and navigation bars, and makes both bars
        // transparent so the header image reaches the top edge until scrolling fades in the top
        // bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        instance = this;
        sputil = new SharedPreferencesUtil(instance);
        nowUser = sputil.getLoginUser();

        initControls();

        dataRefresh();
    }

    @Override
    protected void onResume() {
        // Reloads the user on every return to this screen, so changes made in other screens, such
        // as volunteer status, affect the checks here.
        nowUser = sputil.getLoginUser();
        super.onResume();
    }

    private void initControls() {
        findViewById(R.id.btnTimelineCamera).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Only users whose IsVolunteer is 1 may publish. Others get a dialog that can open
                // the volunteer application screen.
                if(nowUser.getIsVolunteer()==1) {
                    startActivityForResult(new Intent(instance, TimelinePublish.class), TO_PUBLISH_TIMELINE);
                } else {
                    new AlertDialogCustom(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.apply_to_volunteer),
                            getResources().getString(R.string.apply_now), getResources().getString(R.string.later_cancel), true,
                            new AlertDialogCustom.OnDialogButtonClickListener() {
                                public void onDialogButtonClick(boolean confirm) {
                                    if (confirm) {
                                        startActivity(new Intent(instance, UserVolunteerApply.class));
                                    }
                                }
                            }).show();
                }
            }
        });

        mRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tvTimelineTitle = (TextView)findViewById(R.id.tvTimelineTitle);
        viewTopBG = findViewById(R.id.viewTopBG);
        viewTopBG.setAlpha(0);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setAlpha(0);

        mAdapter = new TimelineListAdapter(mList, this, this, nowUser);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        //添加头部和底部
        View headerView = LayoutInflater.from(this).inflate(R.layout.timeline_head_item, mRecyclerView, false);
        ImageView imgTimelineBG = (ImageView)headerView.findViewById(R.id.imgTimelineBG);
        // The header image's layout height becomes the fade distance, so the bar reaches full
        // opacity when the list has scrolled by about one header image.
        int imgHeight = imgTimelineBG.getLayoutParams().height;
        fadingHeight = imgHeight;
        mAdapter.setHeaderView(headerView);

        View footerView = LayoutInflater.from(this).inflate(R.layout.timeline_footer_item, mRecyclerView, false);
        mAdapter.setFooterView(footerView);

        // Any touch on the list hides the comment bar and keyboard. Returning false lets the
        // RecyclerView still handle the scroll.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideInput();
                return false;
            }
        });

        mRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The fraction is clamped: up to 30 gives 0, above fadingHeight gives 1, and
                // values in between give a linear ratio. With fadingHeight 600 and fadingTotalY
                // 300, the alpha is 0.5.
                fadingTotalY = fadingTotalY - oldScrollY;
                float totalY = 0;
                if(fadingTotalY>fadingHeight) {
                    totalY = fadingHeight;
                } else if(fadingTotalY>30) {
                    totalY = fadingTotalY;
                }
                System.out.println("alpha===fading=" + totalY);
                updateActionBarAlpha(totalY/fadingHeight);
            }
        });

        // The swipe-refresh spinner is replaced by a drawable that shows the loading bitmap, and
        // its circle background color is set to 0 (transparent).
        CustomProgressDrawable progressDrawable = new CustomProgressDrawable(this, mRefreshLayout);
        Bitmap loadingBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.loading_img);
        progressDrawable.setBitmap(loadingBitmap);
        mRefreshLayout.setProgressView(progressDrawable);
        //设置背景色
        mRefreshLayout.setBackgroundColor(ContextCompat.getColor(instance, R.color.text_999));
        mRefreshLayout.setProgressBackgroundColorSchemeColor(0);
        mRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dataRefresh();
            }
        });
        mRefreshLayout.setOnLoadListener(new CustomSwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                //添加上拉正在加载更多的布局
                mAdapter.setFooterLoading();
                System.out.println("mRefreshLayout==onLoad1000001");
                dataLoadMore();
            }
        });


        layoutBottomBar = (RelativeLayout)findViewById(R.id.layout_bottombar);
        etCommentInput = (PasteEditText)findViewById(R.id.etCommentInput);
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

        rootLayout = (RelativeLayout)findViewById(R.id.layout_root);
        // 5dp in pixels, kept as a margin whether the keyboard is open or closed.
        final int paddingHeight = CommonUtil.dip2px(instance, 5);
        ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  //父element监听手机软键盘打开和关闭事件
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootLayout.getRootView().getHeight();
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;
                // More than 100 px of hidden height counts as an open keyboard, and the root is
                // then scrolled up by that height plus padding so the comment bar stays visible.
                // Smaller gaps, such as a navigation bar, count as closed.
                if (keypadHeight > 100) {
                    // keyboard is opened
                    rootLayout.scrollTo(0, keypadHeight + paddingHeight);
                } else {
                    // keyboard is closed
                    rootLayout.scrollTo(0, paddingHeight);
                }
            }
        });
    }

    /**
     * Starts paging from the beginning and clears startId, so the server is not anchored to an
     * earlier first post.
     */
    public void dataRefresh() {
        startIndex = 1;
        startId = "";
        loadData(UPDATE_GRIDVIEW_REFESH);
    }

    /**
     * Moves the window forward by one page before requesting it; the list handler moves it back if
     * the request fails.
     */
    public void dataLoadMore() {
        startIndex = startIndex + pageSize;
        loadData(UPDATE_GRIDVIEW_LOAD_MORE);
    }

    /**
     * The worker reads startIndex and startId when it runs, not when this method is called, and
     * the mode passed in travels to the handler as msg.what.
     */
    private void loadData(final int UpdateGridViewType) {
        //启动后台
        new Thread(new Runnable(){
            public void run(){
                Map<String, Object> params = new HashMap<String, Object>();
                // nowUser is read on the worker thread, so the user must already be loaded when a
                // load starts.
                params.put("userid", nowUser.getUserID());
                params.put("startindex", startIndex);
                params.put("startid", startId);
                params.put("pagesize", pageSize);
                String jsonStr = HttpUtil.getJSONArrayByPost("GET_TIMELINE_LIST", params, EnumUtil.AuthenticationType.普通认证);
                Message msg = handler.obtainMessage();
                msg.what = UpdateGridViewType;
                //消息对象
                msg.obj = jsonStr;
                handler.sendMessage(msg);
            }
        }).start();
    }

    //添加或取消点赞
    private void resetListPraise(String timelineId, int isPraise) {
        // A negative isPraise removes every praise entry by the current user and clears the flag.
        // A positive value sets the flag and adds one entry. A value of 0 changes nothing, but the
        // adapter is still notified.
        for(int i=0; i<mList.size(); i++) {
            if(mList.get(i).getCircleID().equals(timelineId)) {
                List<TimelinePraiseModel> list = mList.get(i).getPraiseList();
                if(isPraise<0) {
                    mList.get(i).setIsPraise(0);
                    //取消赞
                    List<TimelinePraiseModel> listTemp = new ArrayList<>();
                    for(int m=0; m<list.size(); m++) {
                        if(!list.get(m).getUserID().equals(nowUser.getUserID())) {
                            listTemp.add(list.get(m));
                        }
                    }
                    mList.get(i).setPraiseList(listTemp);
                } else if(isPraise>0) {
                    mList.get(i).setIsPraise(1);
                    //增加赞
                    String nickname = "";
                    // The display name falls back in steps: the nickname if it is not empty, then
                    // the user name passed through replaceLastWord, then the first 7 characters of
                    // the login name plus "****", so "abcdefghij" becomes "abcdefg****".
                    if(!nowUser.getNickname().equals("")) {
                        nickname = nowUser.getNickname();
                    } else if(!nowUser.getUserName().equals("")) {
                        nickname = CommonUtil.replaceLastWord(nowUser.getUserName());
                    } else {
                        nickname = nowUser.getLoginName().substring(0, 7) + "****";
                    }
                    TimelinePraiseModel praiseModel = new TimelinePraiseModel();
                    praiseModel.setUserID(nowUser.getUserID());
                    praiseModel.setUserNickname(nickname);
                    mList.get(i).getPraiseList().add(praiseModel);
                }
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    //增加一条评论
    public void resetListComment(String timelineId) {
        // Adds the current user's comment to the matching post, using the same nickname fallback
        // as resetListPraise.
        for(int i=0; i<mList.size(); i++) {
            if(mList.get(i).getCircleID().equals(timelineId)) {
                List<TimelineCommentModel> list = mList.get(i).getCommentList();

                String nickname = "";
                if(!nowUser.getNickname().equals("")) {
                    nickname = nowUser.getNickname();
                } else if(!nowUser.getUserName().equals("")) {
                    nickname = CommonUtil.replaceLastWord(nowUser.getUserName());
                } else {
                    nickname = nowUser.getLoginName().substring(0, 7) + "****";
                }

                TimelineCommentModel commentModel = new TimelineCommentModel();
                commentModel.setUserID(nowUser.getUserID());
                commentModel.setUserNickname(nickname);
                commentModel.setComment(CommentInput);
                // The comment is added to the list object the model already holds, so
                // setCommentList below stores that same list again.
                list.add(commentModel);

                mList.get(i).setCommentList(list);

                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored. Any exception in handling, such as missing
        // extras, is caught and swallowed, and super is called in every case.
        if(resultCode == RESULT_OK){
            try {
                if(requestCode == TO_PUBLISH_TIMELINE) {
                    dataRefresh();
                } else if (requestCode == TO_SELECT_PHOTO) {
                    Bundle extras = data.getExtras();
                    // PhotoTaker returns the image Uri in the "output" extra. If the bitmap cannot
                    // be loaded, nothing is uploaded.
                    Uri imageUri = (Uri) extras.get("output");
                    bitmapTimelineBGImage = null;
                    try {
                        bitmapTimelineBGImage = MediaStore.Images.Media.getBitmap(instance.getContentResolver(), imageUri);
                    }
                    catch (Exception ex){}
                    if(bitmapTimelineBGImage!=null) {
                        // A random UUID with a .png extension names the upload, and the same name
                        // is saved into the user once the upload succeeds.
                        photoName = UUID.randomUUID().toString() + ".png";
                        new Thread(new UploadTimelineBGImageThread()).start();
                        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_uploadimg));
                    }
                }
            }catch (Exception ex){}
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClickUser(String userID, String iMUserID, String iMUserName) {
        // Tapping your own user opens the profile detail screen. Tapping anyone else opens the
        // friend screen, with their user id and IM identifiers passed as extras.
        if(userID.equals(nowUser.getUserID())) {
            startActivity(new Intent(instance, UserInfoDetail.class));
        } else {
            Intent it = new Intent(instance, IMFriendInfo.class);
            it.putExtra("UserIDFriend", userID);
            it.putExtra("IMUserIDFriend", iMUserID);
            it.putExtra("IMUserName", iMUserName);
            startActivity(it);
        }
    }

    @Override
    public void imageOnclick() {

    }

    @Override
    public void onlongclickBG(View v){
        // A long press on the header background opens PhotoTaker with IsCrop set to 1, and its
        // result returns as TO_SELECT_PHOTO.
        Intent it = new Intent(instance, PhotoTaker.class);
        it.putExtra("IsCrop", 1);
        startActivityForResult(it, TO_SELECT_PHOTO);
    }

    @Override
    public void videoOnclick(String url, String imgPath) {

    }

    @Override
    public void deleteTimeline(String circleId) {
        // The id is kept in CurrentCircleID, and the confirm callback reads that field when the
        // user taps confirm, not the circleId parameter.
        CurrentCircleID = circleId;
        new AlertDialogCustom(instance, getResources().getString(R.string.prompt), "确定删除该时刻吗", getResources().getString(R.string.sure),
        getResources().getString(R.string.cancel), true, new AlertDialogCustom.OnDialogButtonClickListener() {
            public void onDialogButtonClick(boolean confirm) {
                    if(confirm) {
                        new Thread(new TimelineDeleteThread(CurrentCircleID)).start();
                    } else {
                        CurrentCircleID = "";
                    }
            }
        }).show();
    }

    @Override
    public void onClickPraise(View v, int position) {
        if(nowUser.getIsVolunteer()==1) {
            // position indexes mList directly, so it must be a data index that already excludes
            // the adapter's header.
            new Thread(new TimelinePraiseThread(mList.get(position).getCircleID())).start();
        } else {
            new AlertDialogCustom(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.apply_to_volunteer),
                    getResources().getString(R.string.apply_now), getResources().getString(R.string.later_cancel), true,
                    new AlertDialogCustom.OnDialogButtonClickListener() {
                        public void onDialogButtonClick(boolean confirm) {
                            if (confirm) {
                                startActivity(new Intent(instance, UserVolunteerApply.class));
                            }
                        }
                    }).show();
        }
    }

    @Override
    public void onClickComment(View v, int position) {
        // Opening the comment bar requires volunteer status, like publishing and praising. The bar
        // becomes visible and focused with the keyboard shown, and its text is cleared.
        if(nowUser.getIsVolunteer()==1) {
            CurrentCircleID = mList.get(position).getCircleID();
            int y1 = getCoordinateY(v);
            int h2 = v.getHeight();

            layoutBottomBar.setVisibility(View.VISIBLE);
            etCommentInput.requestFocus();
            etCommentInput.setHint("说点什么");
            CommonUtil.showSoftInput(this, etCommentInput);
            etCommentInput.setText("");
        } else {
            new AlertDialogCustom(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.apply_to_volunteer),
                    getResources().getString(R.string.apply_now), getResources().getString(R.string.later_cancel), true,
                    new AlertDialogCustom.OnDialogButtonClickListener() {
                        public void onDialogButtonClick(boolean confirm) {
                            if (confirm) {
                                startActivity(new Intent(instance, UserVolunteerApply.class));
                            }
                        }
                    }).show();
        }
    }

    @Override
    public void onCommentEdit(View v, String commentUserId, String commentNickname, String imUserID) {

    }

    @Override
    public void deleteMyComment(String timelineId, TimelineCommentModel timelineComment) {

    }

    private void sendComment() {
        // Input is trimmed first, so a comment of only whitespace triggers the empty-content toast
        // and no request is sent.
        String strComment = etCommentInput.getText().toString().trim();
        if(strComment.equals("")) {
            CommonUtil.showToast(instance, getResources().getString(R.string.input_reply_content));
            return;
        }

        CommentInput = strComment;
        // The thread posts to whatever CurrentCircleID holds now, which is the post set by the
        // last onClickComment.
        new Thread(new TimelineCommentThread(CurrentCircleID)).start();
    }

    //坐标获取，此方法获取到的是绝对坐标，也就是相对于手机屏幕左上角的坐标。无论该view在父视图在怎样弯弯绕绕，它的绝对坐标都只有一个。所以，获取到的 location[0] 和 location[1] 分别表示该view在手机屏幕中的横纵坐标。
    private int getCoordinateY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    public void hideInput() {
        // Hides the bar and keyboard but keeps CurrentCircleID and the typed text, so reopening
        // through onClickComment resets them.
        layoutBottomBar.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etCommentInput.getWindowToken(), 0);
    }

    void updateActionBarAlpha(float fading) {
        try {
            viewTopBG.setAlpha(fading);
            tvTitle.setAlpha(fading);
            // An alpha of exactly 0 makes the system bars transparent again, and exactly 1
            // (reached only through the clamp) turns them dark gray and shows tvTimelineTitle.
            // Values in between hide the title but keep whatever bar color was set last.
            if (fading == 0){
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
            if (fading == 1) {
                getWindow().setNavigationBarColor(Color.DKGRAY);
                getWindow().setStatusBarColor(Color.DKGRAY);
                tvTimelineTitle.setVisibility(View.VISIBLE);
            } else {
                tvTimelineTitle.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
     // Back always finishes this Activity directly, and every other key goes to the default
     // handling.
     switch(keyCode) { //return的时候可以结束当前的Activity
        case KeyEvent.KEYCODE_BACK:
            instance.finish();
            return true;   //表示按下back键的操作中断了，不再处理后面可能的操作
       default:
          return super.onKeyDown(keyCode, event);
       }
     }
}
