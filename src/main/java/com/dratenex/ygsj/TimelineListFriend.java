/*
 * Shows one friend's timeline in a scrolling list and lets a volunteer user praise or comment on
 * its entries. onCreate reads the friend's details from the Intent and the login user from
 * preferences, builds the adapter with a header and a footer, then starts the first page load.
 * Each page load runs on a background thread that posts the raw JSON to the activity's handler.
 * That handler rebuilds TimelineModel rows into mList, which the adapter was given. Praise and
 * comment requests run on their own threads, and on success their handlers patch the matching
 * entry in mList locally instead of reloading the page.
 */
package com.dratenex.ygsj;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

/*
 *时间线列表
 *
 */
public class TimelineListFriend extends AppCompatActivity implements TimelineListener {

    private TextView tvTimelineTitle;
    private View viewTopBG;
    /**
     * Running total updated in the scroll listener and compared against fadingHeight to choose how
     * opaque the top background is.
     */
    private int fadingTotalY;
    /**
     * Scroll distance over which the top background fades in; initControls replaces the 500
     * default with the header image's layout height.
     */
    private int fadingHeight = 500;

    private CustomSwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TimelineListAdapter mAdapter;
    /**
     * Passed to the adapter in initControls and never reassigned; the handler and both resetList
     * methods change it in place and then call notifyDataSetChanged.
     */
    private List<TimelineModel> mList = new ArrayList<>();
    /**
     * Message codes for handler: a refresh clears mList before appending the new rows, while a
     * load-more only appends.
     */
    private static final int UPDATE_GRIDVIEW_REFESH = 0;
    private static final int UPDATE_GRIDVIEW_LOAD_MORE = 1;

    /**
     * startIndex goes 1, 11, 21 and so on as pages are loaded; startId is empty on refresh and is
     * set to the first entry's CircleID once a non-empty first page arrives, then sent with every
     * later request.
     */
    private final Integer pageSize = 10;// 每页显示的记录数目
    private String startId;//在开始编号之后的数据
    private Integer startIndex;//起始序号，从 1 开始

    /**
     * Request code for the publish screen; a RESULT_OK with this code triggers a full refresh in
     * onActivityResult.
     */
    public static final int TO_PUBLISH_TIMELINE = 10000;
    /**
     * Static reference to the most recently created instance, set in onCreate and used as the
     * Context for toasts, dialogs and finish().
     */
    public static TimelineListFriend instance;
    private SharedPreferencesUtil sputil;
    private UserInfoModel nowUser;

    private String userIdFriend;
    private String headImageFriend;
    private String timelineBGImageFriend;
    private String imUserIdFriend;
    private String imUserNameFriend;
    private String nickname;
    private String userName;
    private String loginName;

    private RelativeLayout layoutBottomBar;
    private PasteEditText etCommentInput;

    /**
     * CurrentCircleID is the entry whose comment bar is open, set by onClickComment; CommentInput
     * is the trimmed text from sendComment, read by the comment thread and again by
     * resetListComment when the comment is added locally.
     */
    private String CurrentCircleID;
    private String CommentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(9);//操作栏覆盖模式
        setContentView(R.layout.timeline_list_friend);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Must be set before the SharedPreferencesUtil below, which is built from instance.
        instance = this;

        sputil = new SharedPreferencesUtil(instance);
        // nowUser supplies the user ID for every request, the volunteer flag for praise and
        // comment, and the display name for local updates.
        nowUser = sputil.getLoginUser();

        // All friend fields come from these extras; a missing extra leaves its field null, and
        // that null flows into the header's user model and the useridfriend request parameter.
        Intent intent = getIntent();
        userIdFriend = intent.getStringExtra("UserIDFriend");
        headImageFriend = intent.getStringExtra("HeadImageFriend");
        timelineBGImageFriend = intent.getStringExtra("TimelineBGImageFriend");
        imUserIdFriend = intent.getStringExtra("IMUserIDFriend");
        imUserNameFriend = intent.getStringExtra("IMUserNameFriend");
        nickname = intent.getStringExtra("Nickname");
        userName = intent.getStringExtra("UserName");
        loginName = intent.getStringExtra("LoginName");


        // initControls has to run before dataRefresh, because the load's handler writes to
        // mAdapter and mRefreshLayout.
        initControls();
        dataRefresh();
    }

    @Override
    protected void onResume() {
        // Reloaded on every resume, so the volunteer flag checked in onClickComment and
        // onClickPraise matches what preferences hold now.
        nowUser = sputil.getLoginUser();
        super.onResume();
    }

    private void initControls() {
        mRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        tvTimelineTitle = (TextView) findViewById(R.id.tvTimelineTitle);
        viewTopBG = (View) findViewById(R.id.viewTopBG);
        viewTopBG.setAlpha(0);

        // Builds the owner of the timeline shown in the header from the Intent extras; the
        // remaining constructor arguments are filled with empty strings and zeros.
        UserInfoModel timelineUser = new UserInfoModel(userIdFriend, loginName, "", "", nickname, userName, headImageFriend, timelineBGImageFriend, "", 0, "", "", 0, "", imUserIdFriend, imUserNameFriend, "", 0, "", "");

        mAdapter = new TimelineListAdapter(mList, TimelineListFriend.this, TimelineListFriend.this, timelineUser);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        // Inflated against the RecyclerView for its layout params but not attached; setHeaderView
        // hands it to the adapter.
        View headView = LayoutInflater.from(this).inflate(R.layout.timeline_head_item, mRecyclerView, false);

        ImageView imgTimelineBG = (ImageView) headView.findViewById(R.id.imgTimelineBG);
        // The top background reaches full opacity after a scroll total larger than this height.
        fadingHeight = imgTimelineBG.getLayoutParams().height;

        mAdapter.setHeaderView(headView);

        View footView = LayoutInflater.from(this).inflate(R.layout.timeline_footer_item, mRecyclerView, false);
        mAdapter.setFooterView(footView);

        //添加RecyclerView触摸屏幕事件监听器
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list closes the comment bar and the keyboard; returning false
                // lets the list still handle the touch and scroll.
                hideInput();
                return false;
            }

        });

        //RecyclerView滚屏监听事件
        mRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Subtracts the view's reported oldScrollY from the total each time. Example with
                // fadingHeight 600: a total of 300 gives alpha 300 and ratio 0.5, a total of 30 or
                // less gives 0, and any total above 600 is capped at 600, giving ratio 1.
                fadingTotalY = fadingTotalY - oldScrollY;

                float alpha = 0;
                if (fadingTotalY > fadingHeight) {
                    alpha = fadingHeight;
                } else if (fadingTotalY > 30) {
                    alpha = fadingTotalY;
                }

                System.out.println("alpha===fading=" + alpha);
                // updateActionBarAlpha switches bar colours and the title only when this ratio is
                // exactly 0 or exactly 1.
                updateActionBarAlpha((float) alpha / fadingHeight);
            }
        });


        // Replaces the pull-to-refresh spinner with the loading bitmap drawn by the custom
        // drawable.
        CustomProgressDrawable customDrawable = new CustomProgressDrawable(this, mRefreshLayout);
        customDrawable.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.loading_img));
        mRefreshLayout.setProgressView(customDrawable);


        mRefreshLayout.setBackgroundColor(ContextCompat.getColor(instance, R.color.text_999));
        mRefreshLayout.setProgressBackgroundColorSchemeColor(Color.TRANSPARENT);
        mRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dataRefresh();
            }
        });
        mRefreshLayout.setOnLoadListener(new CustomSwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The footer shows its loading state before the request; the handler later resets
                // it through setFooterLoadEnd and setLoading(false, true).
                mAdapter.setFooterLoading();
                System.out.println("mRefreshLayout==onLoad1000001");
                dataLoadMore();
            }
        });

        layoutBottomBar = (RelativeLayout) findViewById(R.id.layout_bottombar);
        etCommentInput = (PasteEditText) findViewById(R.id.etCommentInput);

        (findViewById(R.id.btnSendComment)).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                sendComment();
            }
        });

        (findViewById(R.id.btnBack)).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

    }

    /**
     * Starts over from the first record with no anchor ID; the handler clears mList only when the
     * response is non-empty, so a failed refresh keeps the rows already shown.
     */
    public void dataRefresh() {
        startIndex = 1;
        startId = "";

        loadData(UPDATE_GRIDVIEW_REFESH);
    }

    /**
     * Moves forward before requesting, e.g. 1 becomes 11 with pageSize 10.
     */
    public void dataLoadMore() {
        startIndex += pageSize;
        loadData(UPDATE_GRIDVIEW_LOAD_MORE);
    }

    private void loadData(final int mUpdateType) {
        // The network call runs off the main thread; startIndex and startId are read when the
        // thread runs, and only the handler touches views and mList.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userid", nowUser.getUserID());
                params.put("useridfriend", userIdFriend);
                params.put("startindex", startIndex);
                params.put("startid", startId);
                params.put("pagesize", pageSize);

                // The response comes back as a string; the handler treats an empty string as a
                // failed load.
                String result = HttpUtil.getJSONArrayByPost("GET_TIMELINE_LIST_FRIEND", params, EnumUtil.AuthenticationType.普通认证);

                // obtainMessage ties the message to handler, which was created on the main thread
                // while the activity was constructed, so handleMessage runs there.
                Message update = handler.obtainMessage();
                update.what = mUpdateType;
                update.obj = result;
                handler.sendMessage(update);

            }
        }).start();
    }

    /**
     * Receives every list load on the main thread; msg.what tells refresh from load-more and
     * msg.obj holds the raw JSON string.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //完成主界面更新,拿到数据
            String jsonResult = (String) msg.obj;

            // An empty response leaves the list unchanged, ends the spinner or footer, steps
            // startIndex back after a failed load-more and shows a toast.
            if (!jsonResult.equals("")) {

                // Parses the top-level JSON array; each map is one timeline entry keyed by the
                // server's field names.
                List<Map<String, Object>> jsonArry = FastJsonUtil.getJsonToListMap(jsonResult);

                switch (msg.what) {
                    case UPDATE_GRIDVIEW_REFESH://刷新
                        // On refresh the old rows are dropped only now, after a non-empty
                        // response, and are filled again in the loop below.
                        mList.clear();
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setFooterLoadEnd(false);

                        break;
                    case UPDATE_GRIDVIEW_LOAD_MORE://加载更多
                        // A null or empty page passes true to setFooterLoadEnd; startIndex is not
                        // stepped back here, so the next load-more asks for the page after this
                        // one.
                        if (jsonArry != null && jsonArry.size() > 0) {
                            mAdapter.setFooterLoadEnd(false);

                        } else {
                            mAdapter.setFooterLoadEnd(true);
                        }

                        mRefreshLayout.setLoading(false, true);
                        System.out.println("OnLoadListenerScroll==1000002");


                        break;
                }

                if (jsonArry != null && jsonArry.size() > 0) {
                    // Every key read with get(...).toString() must be present and non-null in each
                    // entry, otherwise toString throws; only the IsPraise read is wrapped in a
                    // try.
                    for (int intf = 0; intf < jsonArry.size(); intf++) {
                        TimelineModel date = new TimelineModel();

                        date.setCircleID(jsonArry.get(intf).get("CircleID").toString());
                        date.setUserID(jsonArry.get(intf).get("UserID").toString());
                        date.setNickname(jsonArry.get(intf).get("ShowName").toString());
                        // HeadImage holds a file name that is appended to a fixed upload folder
                        // URL.
                        date.setHeadImage("http://img.sample-host.example/UploadFiles/User/" + jsonArry.get(intf).get("HeadImage").toString());

                        date.setShareContent(jsonArry.get(intf).get("ShareContent").toString());
                        date.setCreatTime(jsonArry.get(intf).get("ShortTime").toString());

                        String timelineImages = jsonArry.get(intf).get("TitleImages").toString();
                        date.setTitleImages(timelineImages);
                        // The same TitleImages string is stored as both the images and the
                        // thumbnail.
                        date.setThumbnail(timelineImages);

                        // Type 1 when TitleImages is empty, otherwise type 2.
                        if (timelineImages.equals("")) {
                            date.setType(1);
                        } else {
                            date.setType(2);
                        }

                        // A missing or non-numeric IsPraise throws inside the try and leaves
                        // praise at 0.
                        int praise = 0;
                        try {
                            praise = Integer.parseInt(jsonArry.get(intf).get("IsPraise").toString());
                        } catch (Exception e) {
                        }
                        date.setIsPraise(praise);

                        date.setIMUserID(jsonArry.get(intf).get("IMUserID").toString());
                        date.setIMUserName(jsonArry.get(intf).get("IMUserName").toString());

                        //点赞列表
                        List<TimelinePraiseModel> praiseList = new ArrayList<TimelinePraiseModel>();
                        // An empty string or "[]" skips parsing and leaves an empty ArrayList, so
                        // resetListPraise can later add to every entry's praise list.
                        String jsonPraise = jsonArry.get(intf).get("TimelinePraise").toString();
                        if (jsonPraise.equals("") || jsonPraise.equals("[]")) {
                        } else {
                            List<Map<String, Object>> jsonPraiseArry = FastJsonUtil.getJsonToListMap(jsonPraise);
                            for (int prai = 0; prai < jsonPraiseArry.size(); prai++) {
                                TimelinePraiseModel dataPraise = new TimelinePraiseModel();
                                dataPraise.setUserID(jsonPraiseArry.get(prai).get("UserID").toString());
                                dataPraise.setUserNickname(jsonPraiseArry.get(prai).get("ShowName").toString());

                                praiseList.add(dataPraise);
                            }
                        }

                        date.setPraiseList(praiseList);

                        //评论列表
                        List<TimelineCommentModel> commentList = new ArrayList<TimelineCommentModel>();
                        // Comments use ComUserID and ComUserName for the commenter, unlike the
                        // UserID and ShowName keys of praises.
                        String jsonComment = jsonArry.get(intf).get("TimelineComments").toString();
                        if (jsonComment.equals("") || jsonComment.equals("[]")) {
                        } else {
                            List<Map<String, Object>> jsonCommentArry = FastJsonUtil.getJsonToListMap(jsonComment);
                            for (int prai = 0; prai < jsonCommentArry.size(); prai++) {
                                TimelineCommentModel commentData = new TimelineCommentModel();
                                commentData.setUserID(jsonCommentArry.get(prai).get("ComUserID").toString());
                                commentData.setUserNickname(jsonCommentArry.get(prai).get("ComUserName").toString());
                                commentData.setComment(jsonCommentArry.get(prai).get("Comment").toString());

                                commentList.add(commentData);
                            }
                        }

                        date.setCommentList(commentList);

                        mList.add(date);
                    }

                }

                // One full notify covers both refresh and append.
                mAdapter.notifyDataSetChanged();

                // Only a response for index 1 sets startId, to the first entry's CircleID; since
                // dataRefresh empties it first, it follows the most recent first page that had
                // rows.
                if (startIndex == 1) {
                    if (jsonArry != null && jsonArry.size() > 0) {
                        startId = jsonArry.get(0).get("CircleID").toString();
                    }
                }
            } else {
                if (msg.what == UPDATE_GRIDVIEW_LOAD_MORE) {
                    // Example: a failed request for index 21 puts startIndex back to 11, so the
                    // next onLoad asks for 21 again.
                    startIndex -= pageSize;
                    mAdapter.setFooterLoadEnd(false);
                    mRefreshLayout.setLoading(false, true);
                } else {
                    mRefreshLayout.setRefreshing(false);
                }
                CommonUtil.showToast(instance, instance.getResources().getString(R.string.loaddataerror));
            }

            return false;
        }
    });


    /**
     * Applies a praise toggle to the first entry whose CircleID matches: a negative isPraise
     * clears the flag and removes every praise by the current user, a positive one sets the flag
     * and appends the user under a display name, and 0 changes nothing. The adapter is notified
     * even when no entry matches.
     */
    private void resetListPraise(String circleID, Integer isPraise) {
        for (int intf = 0; intf < mList.size(); intf++) {
            if (mList.get(intf).getCircleID().equals(circleID)) {

                List<TimelinePraiseModel> praiseList = mList.get(intf).getPraiseList();

                if (isPraise < 0) {
                    mList.get(intf).setIsPraise(0);

                    List<TimelinePraiseModel> newPraiseList = new ArrayList<TimelinePraiseModel>();
                    for (int pra = 0; pra < praiseList.size(); pra++) {
                        TimelinePraiseModel model = praiseList.get(pra);
                        if (!model.getUserID().equals(nowUser.getUserID())) {
                            newPraiseList.add(model);
                        }
                    }
                    mList.get(intf).setPraiseList(newPraiseList);
                } else if (isPraise > 0) {
                    mList.get(intf).setIsPraise(1);

                    // Display name order: nickname, then the user name passed through
                    // replaceLastWord, then the first seven characters of the login name plus four
                    // asterisks; substring(0, 7) needs a login name of at least seven characters.
                    String showName = "";
                    if (!nowUser.getNickname().equals("")) {
                        showName = nowUser.getNickname();
                    } else {
                        if (!nowUser.getUserName().equals("")) {
                            showName = CommonUtil.replaceLastWord(nowUser.getUserName());
                        } else {
                            showName = nowUser.getLoginName().substring(0, 7) + "****";
                        }
                    }

                    TimelinePraiseModel newPraise = new TimelinePraiseModel();
                    newPraise.setUserID(nowUser.getUserID());
                    newPraise.setUserNickname(showName);

                    // Adds to the entry's current list in place; lists built by the handler or the
                    // removal branch are ArrayLists, so add is supported.
                    mList.get(intf).getPraiseList().add(newPraise);
                }

                break;
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Appends CommentInput as a new comment by the current user to the matching entry, using the
     * same display-name order as resetListPraise; it relies on CommentInput still holding the text
     * that was sent.
     */
    public void resetListComment(String circleID) {
        for (int intf = 0; intf < mList.size(); intf++) {
            if (mList.get(intf).getCircleID().equals(circleID)) {

                List<TimelineCommentModel> commentList = mList.get(intf).getCommentList();

                String showName = "";
                if (!nowUser.getNickname().equals("")) {
                    showName = nowUser.getNickname();
                } else {
                    if (!nowUser.getUserName().equals("")) {
                        showName = CommonUtil.replaceLastWord(nowUser.getUserName());
                    } else {
                        showName = nowUser.getLoginName().substring(0, 7) + "****";
                    }
                }

                TimelineCommentModel newComment = new TimelineCommentModel();
                newComment.setUserID(nowUser.getUserID());
                newComment.setUserNickname(showName);
                newComment.setComment(CommentInput);

                commentList.add(newComment);
                // The list was changed in place above, so this stores the same list object again.
                mList.get(intf).setCommentList(commentList);

                break;
            }
        }

        mAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful return from the publish screen reloads the list from the first page.
        if (resultCode == RESULT_OK) {
            if (requestCode == TO_PUBLISH_TIMELINE) {
                try {
                    dataRefresh();
                } catch (Exception ex) {

                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClickUser(String userID, String nickname, String imuserID) {

    }

    @Override
    public void imageOnclick() {

    }

    @Override
    public void videoOnclick(String videoUrl, String thumbnail) {

    }

    /**
     * Only a volunteer (IsVolunteer == 1) gets the comment bar; anyone else gets a dialog whose
     * positive button opens UserVolunteerApply. The chosen entry's CircleID goes into
     * CurrentCircleID, which TimelineCommentThread copies when it is created.
     */
    @Override
    public void onClickComment(View v, int position) {
        if (nowUser.getIsVolunteer() == 1) {
            CurrentCircleID = mList.get(position).getCircleID();

            int y = getCoordinateY(v);
            int rowH = v.getHeight();

            layoutBottomBar.setVisibility(View.VISIBLE);
            etCommentInput.requestFocus();

            etCommentInput.setHint("说点什么");

            // The input is cleared after focusing, so text typed for an earlier entry does not
            // carry over to this one.
            CommonUtil.showSoftInput(TimelineListFriend.this, etCommentInput);

            etCommentInput.setText("");

        } else {

            AlertDialogCustom alertCustom = new AlertDialogCustom(instance, getResources().getString(R.string.prompt),
                    getResources().getString(R.string.apply_to_volunteer), getResources().getString(R.string.apply_now),
                    getResources().getString(R.string.later_cancel), true,
                    new AlertDialogCustom.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(boolean isBtnPositive) {
                            if (isBtnPositive) {
                                startActivity(new Intent(instance, UserVolunteerApply.class));
                            }
                        }
                    });
            alertCustom.show();
        }
    }

    /**
     * Same volunteer gate as onClickComment, but the entry's CircleID is passed straight into the
     * praise thread's constructor.
     */
    @Override
    public void onClickPraise(View v, int position) {
        if (nowUser.getIsVolunteer() == 1) {
            Thread thread = new Thread(new TimelinePraiseThread(mList.get(position).getCircleID()));
            thread.start();

        } else {

            AlertDialogCustom alertCustom = new AlertDialogCustom(instance, getResources().getString(R.string.prompt),
                    getResources().getString(R.string.apply_to_volunteer), getResources().getString(R.string.apply_now),
                    getResources().getString(R.string.later_cancel), true,
                    new AlertDialogCustom.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(boolean isBtnPositive) {
                            if (isBtnPositive) {
                                startActivity(new Intent(instance, UserVolunteerApply.class));
                            }
                        }
                    });
            alertCustom.show();
        }
    }

    @Override
    public void onCommentEdit(View v, String circleID, String imUserID, String imUserName) {

    }

    @Override
    public void deleteTimeline(String circleID) {

    }

    @Override
    public void deleteMyComment(String circleID, TimelineCommentModel comment) {

    }

    @Override
    public void onlongclickBG(View view) {
    }


    /**
     * Stores the trimmed input in CommentInput; whitespace-only text counts as empty and only
     * shows a prompt.
     */
    private void sendComment() {
        CommentInput = etCommentInput.getText().toString().trim();
        if (CommentInput.equals("")) {
            //回复内容不能为空
            CommonUtil.showToast(instance, getResources().getString(R.string.input_reply_content));
            return;
        } else {
            Thread thread = new Thread(new TimelineCommentThread());
            thread.start();
        }
    }

    /**
     * circleId is copied from CurrentCircleID when this Runnable is built on the main thread, so
     * it names the entry open at send time even if another comment bar is opened before the reply.
     */
    private class TimelineCommentThread implements Runnable {
        private final String circleId = CurrentCircleID;

        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // arg2 == -1 is the only value handled as success; an empty or unparseable reply
                // leaves arg2 at 0, nothing is shown, and the bar stays open with its text.
                if (msg.arg2 == -1) {
                    //评论成功，本地更新好友列表中的清单对应的评论列表
                    resetListComment(circleId);

                    // Cleared after success, unless another entry has been selected since.
                    if (circleId.equals(CurrentCircleID)) {
                        CurrentCircleID = "";
                    }
                    etCommentInput.setText("");
                    layoutBottomBar.setVisibility(View.GONE);
                }

                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("circleid", circleId);
            params.put("userid", nowUser.getUserID());
            params.put("comment", CommentInput);

            String result = HttpUtil.getJSONArrayByPost("TIMELINE_COMMENT", params, EnumUtil.AuthenticationType.普通认证);
            // Message.obtain starts with arg2 0 and obj null, which the handler reads as failure
            // unless the reply parses.
            Message update = Message.obtain();

            if (!result.equals("")) {
                ErrorMessageModel errorMessage = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
                if (errorMessage != null) {
                    update.obj = errorMessage.getErrorInfo();
                    update.arg2 = errorMessage.getErrorType();
                }
            }

            handler.sendMessage(update);

        }

    }

    /**
     * On success the reply's ErrorInfo is parsed as an integer whose sign tells resetListPraise
     * what to do: "1" adds the user's praise, "-1" removes it, and a non-numeric value becomes 0
     * and changes nothing.
     */
    private class TimelinePraiseThread implements Runnable {
        private final String circleId;

        TimelinePraiseThread(String circleId) {
            this.circleId = circleId;
        }

        /**
         * Created with the Runnable on the main thread, so handleMessage runs there even though
         * run() executes on the worker thread.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String ishadpraised = (String) msg.obj;

                if (msg.arg2 == -1) {
                    Integer isPraised = 0;

                    try {
                        isPraised = Integer.parseInt(ishadpraised);
                    } catch (Exception e) {
                    }

                    resetListPraise(circleId, isPraised);
                } else {
                    //点赞失败，提示
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), ishadpraised);
                }

                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            // circleId is the praised entry's, handed in by onClickPraise. CurrentCircleID stays
            // with the entry whose comment bar is open.
            params.put("circleid", circleId);
            params.put("userid", nowUser.getUserID());

            String result = HttpUtil.getJSONArrayByPost("TIMELINE_PRAISE", params, EnumUtil.AuthenticationType.普通认证);
            Message update = Message.obtain();
            // Defaults obj to the load-error text, so an empty or unparseable reply shows that
            // text in the failure dialog.
            update.obj = getResources().getString(R.string.loaddataerror);

            if (!result.equals("")) {
                ErrorMessageModel errorMessage = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
                if (errorMessage != null) {
                    update.obj = errorMessage.getErrorInfo();
                    update.arg2 = errorMessage.getErrorType();
                }
            }

            handler.sendMessage(update);

        }

    }

    /**
     * Returns the view's top edge in screen coordinates, read through getLocationOnScreen.
     */
    private int getCoordinateY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int y = location[1];

        return y;
    }

    /**
     * Hides both the comment bar and the keyboard, using the input field's window token.
     */
    public void hideInput() {
        layoutBottomBar.setVisibility(View.GONE);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etCommentInput.getWindowToken(), 0);
    }

    /**
     * Sets the top background's opacity to ratio; at exactly 0 the system bars turn transparent,
     * at exactly 1 they turn dark grey and the title appears, and any other ratio hides the title
     * while leaving the bar colour as last set.
     */
    void updateActionBarAlpha(float ratio) {
        try {
            viewTopBG.setAlpha(ratio);//透明度
            if (ratio == 0) {
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
            if (ratio == 1) {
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

    /**
     * Consumes the back key and finishes through instance, the activity most recently set in
     * onCreate.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
