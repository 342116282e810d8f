/*
 * Lists the logged-in user's friends in a letter-indexed sticky-header list, under a header with
 * entries for apply messages and company notices. Each onResume shows a loading dialog and starts
 * a worker thread that makes two requests for the user stored in shared preferences: the
 * new-apply-message count and the friend list. A handler on the main thread then rebuilds the
 * adapter, updates the count badge and closes the dialog. The side-bar callback jumps the list to
 * a touched letter's section once an adapter exists.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.view.Window;

import com.dratenex.ygsj.controls.stickylist.SideBar;
import com.dratenex.ygsj.controls.stickylist.StickyListAdapter;
import com.dratenex.ygsj.controls.stickylist.StickyListHeadersListView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 聊天页面_联系人列表
 */
public class IMContact extends BaseActivity implements SideBar.OnTouchingLetterChangedListener {
    /**
     * Assigned in onCreate before initControls, because the listeners, the loader and the handler
     * all use it as their context.
     */
    public static IMContact instance;

    private UserInfoModel nowUser;
    private StickyListAdapter mAdapter;
    private StickyListHeadersListView lvSticky;
    private RelativeLayout layoutNewApplyMessageCount;
    private TextView tvNewApplyMessageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_contact);
        instance = this;

        initControls();
    }

    @Override
    protected void onResume() {
        loadData();
        super.onResume();
    }

    private void initControls() {
        // Read once at creation, and both requests send this user's ID, so a changed login is not
        // picked up until the screen is recreated.
        nowUser = new SharedPreferencesUtil(instance).getLoginUser();

        //添加头部布局
        View header = LayoutInflater.from(instance).inflate(R.layout.im_contact_list_header, null);

        //申请消息
        header.findViewById(R.id.layoutUserApplyMessage).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                startActivity(new Intent(instance, UserMessageApply.class));
            }
        });
        layoutNewApplyMessageCount = (RelativeLayout) header.findViewById(R.id.layoutNewApplyMessageCount);
        tvNewApplyMessageCount = (TextView) header.findViewById(R.id.tvNewApplyMessageCount);

        //企业通知
        header.findViewById(R.id.layoutUserCompany).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                startActivity(new Intent(instance, UserCompany.class));
            }
        });
        
        lvSticky = (StickyListHeadersListView) findViewById(R.id.lvSticky);
        // Passing false makes the header row itself unselectable, so only its two inner click
        // listeners respond.
        lvSticky.addHeaderView(header, null, false);
        lvSticky.setDrawingListUnderStickyHeader(true);
        lvSticky.setAreHeadersSticky(true);
        lvSticky.setStickyHeaderTopOffset(0);

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                IMContact.instance.finish();
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Runs on every resume, so returning from the apply or company screens refetches both the
        // friend list and the badge count.
        new Thread(new LoadFromServerThread()).start();//启动线程加载网络数据
        CommonUtil.showLoadingDialog(instance, getString(R.string.wait_loading));
    }

    /**
     * 服务器交互线程类
     * 功能：获取新好友请求消息个数，并显示；获取好友列表
     */
    private class LoadFromServerThread implements Runnable {
        private String jsonMessageCount = "";
        /**
         * The handler is built when LoadFromServerThread is constructed, which loadData does on
         * the main thread. handleMessage therefore runs there and may touch views, while the
         * worker only makes the network calls.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                //加载好友列表
                String json = (String) message.obj;
                // An empty friend response counts as a failed load: the previous adapter stays and
                // a toast is shown.
                if (!json.equals("")) {
                    List<Map<String, Object>> listHM = FastJsonUtil.getJsonToListMap(json);
                    mAdapter = new StickyListAdapter(instance, listHM);
                    lvSticky.setAdapter(mAdapter);
                } else {
                    CommonUtil.showToast(instance, getString(R.string.loaddataerror));
                }

                //新的申请消息
                if (!jsonMessageCount.equals("")) {
                    Map<String, Object> map = FastJsonUtil.getJsonToMap(jsonMessageCount);

                    if (map.size() > 0) {
                        int intMessageCount = 0;
                        // A missing key or non-numeric value falls into the catch and leaves the
                        // count at 0, which hides the badge. For example, a value of "3" shows the
                        // badge with 3.
                        try {
                            intMessageCount = Integer.parseInt(map.get("NewApplyMessageCount").toString());
                        } catch (Exception ex) {
                        }

                        if (intMessageCount > 0) {
                            layoutNewApplyMessageCount.setVisibility(View.VISIBLE);
                            tvNewApplyMessageCount.setText(String.valueOf(intMessageCount));
                        } else {
                            layoutNewApplyMessageCount.setVisibility(View.GONE);
                        }
                    }
                }

                // Reached whether either response was empty or not, so the loading dialog closes
                // after a failed load too.
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> mapCount = new HashMap<String, Object>();
            mapCount.put("userid", nowUser.getUserID());
            // The count request runs first and the friend request second, in sequence on this
            // thread. Only the friend JSON travels in the message; the count reaches the handler
            // through the field.
            jsonMessageCount = HttpUtil.getJSONArrayByPost("GET_USER_NEW_APPLY_MESSAGE_COUNT", mapCount, EnumUtil.AuthenticationType.普通认证);

            Map<String, Object> mapFriend = new HashMap<String, Object>();
            mapFriend.put("userid", nowUser.getUserID());

            String jsonFriend = HttpUtil.getJSONArrayByPost("GET_USER_FRIEND", mapFriend, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = jsonFriend;
            handler.sendMessage(msg);
        }
    }

    /**
     * 根据点击的字符定位相应的姓名
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        if (mAdapter != null) {
            // -1 means no section exists for that letter, so the list does not move.
            int position = mAdapter.getSectionForLetter(s);
            if (position != -1 && position <= mAdapter.getCount()) {
                lvSticky.setSelection(position);
            }
        }
    }

    /**
     * 处理返回事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            IMContact.instance.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
