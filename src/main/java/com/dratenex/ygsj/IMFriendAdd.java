/*
 * Sends a friend apply or accept request for the user named in the launching intent and shows the
 * outcome. initControls reads the intent. When ApplyState is 1 it submits at once with operation
 * 3; when it is 2 it shows the reason box with operation 1, and the submit button then sends the
 * trimmed reason. A worker thread posts USER_ADD_FRIEND_APPLY and hands the server's error model
 * to a main-thread handler. On success the handler hides the form and, for state 1, opens the chat
 * with the new friend; otherwise it shows the returned text in a prompt.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc 聊天页面_添加好友
 */
public class IMFriendAdd extends BaseActivity {
    public static IMFriendAdd instance;

    private android.widget.LinearLayout layoutAddReason;
    private EditText etAddReason;
    private LinearLayout layoutAddResult;
    private TextView tvSuccess;

    // 被操作用户ID
    private String userIdFriend;
    /**
     * The other user's IM identity. imUserName and imAppKey are passed to the chat screen after an
     * accepted request.
     */
    private String imUserIdFriend;
    private String imUserName;
    private String imAppKey;

    // 当前操作的用户
    private UserInfoModel nowUser;
    private String addReason; // 添加理由
    /**
     * The ApplyState extra, read with a default of 0. Only 1 and 2 are handled; any other value
     * leaves the form hidden and applyState at 0.
     */
    private int applyStateFriend; // 添加好友类型
    /**
     * Operation code sent to the server as applystate: 3 when ApplyState is 1, 1 when it is 2,
     * otherwise the default 0.
     */
    private int applyState; // 操作类型
    private String fromName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_friend_add);
        instance = this;

        initControls();
    }

    /**
     * 初始页面内容
     */
    private void initControls() {
        layoutAddReason = (LinearLayout) findViewById(R.id.layoutAddReason);
        layoutAddResult = (LinearLayout) findViewById(R.id.layoutAddResult);
        etAddReason = (EditText) findViewById(R.id.etAddReason);
        tvSuccess = (TextView) findViewById(R.id.tvSuccess);

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                IMFriendAdd.instance.finish();
            }
        });

        findViewById(R.id.btnSubmit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                submitClick();
            }
        });

        findViewById(R.id.btnSure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                IMFriendAdd.instance.finish();
            }
        });

        //获取传递的参数
        Intent intent = getIntent();
        userIdFriend = intent.getStringExtra("UserIDFriend");
        imUserIdFriend = intent.getStringExtra("IMUserIDFriend");
        imUserName = intent.getStringExtra("IMUserName");
        imAppKey = intent.getStringExtra("IMAppKey");
        applyStateFriend = intent.getIntExtra("ApplyState", 0);

        fromName = intent.getStringExtra("FromName");
        // An empty FromName falls back to the unknown-user string, which becomes the chat title
        // after acceptance.
        if (fromName.equals(""))
            fromName = getString(R.string.unknown_user);

        // Loaded before the automatic submit below, because the worker reads nowUser's IDs.
        nowUser = new SharedPreferencesUtil(instance).getLoginUser();

        if (applyStateFriend == 1) { // 添加类型
            applyState = 3;
            // Submits without user input, so the reason sent is whatever text the still-hidden
            // reason box holds.
            submitClick();
        } else if (applyStateFriend == 2) { //推荐添加
            layoutAddReason.setVisibility(View.VISIBLE);
            applyState = 1;
        }
    }

    /**
     * 提交申请，添加好友
     */
    protected void submitClick() {
        // Read on the main thread before the worker starts, since the worker only sees this field.
        addReason = etAddReason.getText().toString().trim();
        new Thread(new SubmitThread()).start(); //启动线程处理网络数据交互
        // The dialog is shown after the thread starts. handleMessage closes it as its first step
        // for every response.
        CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_submit));
    }

    /**
     * 处理返回事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            IMFriendAdd.instance.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 添加好友线程类
     */
    private class SubmitThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                CommonUtil.hideLoadingDialog();

                String json = (String) message.obj;
                // arg1 is -1 only when the server's error type says so; an empty or unparsable
                // response leaves arg1 at 0 and obj the load-error text, which takes the prompt
                // branch.
                if (message.arg1 == -1) { //没有异常
                    layoutAddReason.setVisibility(View.GONE);
                    layoutAddResult.setVisibility(View.VISIBLE);

                    // State 1 goes straight into the chat with the new friend and closes this
                    // screen. State 2 stays here and shows the apply-sent text in the result
                    // layout.
                    if (applyStateFriend == 1) { //添加类型同意
                        CommonUtil.showToast(instance, getString(R.string.add_friend_success_tip));
                        Intent i = new Intent(instance, IMChat.class);
                        i.putExtra("ConvTitle", fromName);
                        i.putExtra("TargetUserName", imUserName);
                        i.putExtra("TargetAppKey", imAppKey);
                        startActivity(i);
                        IMFriendAdd.instance.finish();
                    } else if (applyStateFriend == 2) { //推荐类型同意
                        tvSuccess.setText(getResources().getString(R.string.add_friend_apply_success));
                    }
                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), json);
                }
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userid", nowUser.getUserID()); //当前用户id
            map.put("imuserid", nowUser.getIMUserID()); //当前用户im用户名
            map.put("useridfriend", userIdFriend); //好友用户id
            map.put("imuseridfriend", imUserIdFriend); //好友IM用户名
            map.put("addreason", addReason);//添加理由
            map.put("applystate", applyState);//操作类型

            Message msg = Message.obtain();
            // Preset with the load-error text, and obtain leaves arg1 at 0. An empty response or a
            // null parse result therefore reaches the handler as a failure carrying that text.
            msg.obj = getResources().getString(R.string.loaddataerror);
            String json = HttpUtil.getJSONArrayByPost("USER_ADD_FRIEND_APPLY", map, EnumUtil.AuthenticationType.普通认证);
            if (!json.equals("")) {
                ErrorMessageModel errorMessageModel = FastJsonUtil.getJsonBean(json, ErrorMessageModel.class);
                if (errorMessageModel != null) {
                    msg.obj = errorMessageModel.getErrorInfo();
                    // Success is judged only by errorType being -1. Any other type shows errorInfo
                    // in the prompt dialog.
                    msg.arg1 = errorMessageModel.getErrorType();
                }
            }

            handler.sendMessage(msg);
        }
    }
}
