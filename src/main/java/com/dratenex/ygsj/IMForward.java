/*
 * Lets the user pick a friend to forward a chat text message to. The message arrives as a sticky
 * EventBus event, which is delivered to getMessageForFroward when onCreate registers. Meanwhile a
 * worker thread loads the logged-in user's friend list and a main-thread handler fills the list.
 * Tapping a friend finds or creates a single conversation with that IM user name. The text is then
 * either returned to the calling chat through the activity result or sent as a new text message,
 * and the screen closes.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.dratenex.ygsj.adapter.IMForwardAdapter;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.im.Event;
import com.dratenex.ygsj.im.EventType;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 聊天页面_消息转发
 */
public class IMForward extends BaseActivity {
    public static IMForward instance;

    private ListView lvFroward;
    private UserInfoModel nowUser;
    /**
     * The message being forwarded, set only by the sticky event subscriber. Item clicks read its
     * text content.
     */
    private Message mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //注册事件通知
        EventBus.getDefault().register(this);
        setContentView(R.layout.im_forward);
        instance = this;

        initControls();
        new Thread(new LoadInitInfoThread()).start();//启动线程加载网络数据
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initControls() {
        nowUser = new SharedPreferencesUtil(instance).getLoginUser();

        lvFroward = (ListView) findViewById(R.id.lvFroward);
        lvFroward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (CommonUtil.isNotFastClick()) {
                    // The target is identified by the name text shown in the tapped row, not by
                    // the adapter's data.
                    String userName = ((TextView) view.findViewById(R.id.tvIMUserName)).getText().toString();

                    Conversation conversation = JMessageClient.getSingleConversation(userName);
                    if (conversation == null) {
                        // Only a newly created conversation is posted on the bus; an existing one
                        // produces no event.
                        conversation = Conversation.createSingleConversation(userName);
                        EventBus.getDefault().post(new Event.Builder()
                                .setType(EventType.createConversation)
                                .setConversation(conversation)
                                .build());
                    }

                    String strMessage = ((TextContent) mMessage.getContent()).getText();
                    //从当前正在使用的聊天转发
                    if (getIntent().getStringExtra("frowardMsg") != null && getIntent().getStringExtra("frowardMsg").equals(userName)) {
                        Intent intent = new Intent();
                        intent.putExtra("messageBack", strMessage);
                        setResult(IMChat.RESULT_FORWARD_BACK, intent);
                    } else {
                        JMessageClient.sendMessage(JMessageClient.createSingleTextMessage(userName, strMessage));
                    }
                    finish();
                }
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                IMForward.instance.finish();
            }
        });
    }

    /**
     * 处理返回事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            IMForward.instance.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 接收转发的消息
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    public void getMessageForFroward(Message msg) {
        mMessage = msg;
    }

    /**
     * 加载初始化信息线程类
     */
    private class LoadInitInfoThread implements Runnable {
        /**
         * Created while the Runnable is constructed in onCreate, so this handler runs on the main
         * thread, where the list adapter can be set.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message message) {
                //加载好友列表
                String json = message.obj.toString();
                // An empty friend response leaves the list without an adapter and shows no error.
                if (!json.equals("")) {
                    List<Map<String, Object>> listHM = FastJsonUtil.getJsonToListMap(json);
                    IMForwardAdapter mAdapter = new IMForwardAdapter(instance, listHM);
                    lvFroward.setAdapter(mAdapter);
                }
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> mapFriend = new HashMap<String, Object>();
            mapFriend.put("userid", nowUser.getUserID());

            String jsonFriend = HttpUtil.getJSONArrayByPost("GET_USER_FRIEND", mapFriend, EnumUtil.AuthenticationType.普通认证);
            android.os.Message msg = android.os.Message.obtain();
            msg.obj = jsonFriend;
            handler.sendMessage(msg);
        }
    }
}
