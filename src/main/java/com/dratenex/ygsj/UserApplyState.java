/*
 * Lets the user pick one of three apply states and submit it. The three row listeners act like
 * radio buttons: each sets its own icon to selected, the other two to unselected, and sets
 * imApplyState to 1, 2 or 3. submitClick starts SubmitThread, which posts the user ID and
 * imApplyState and passes the parsed ErrorType and ErrorInfo to a main-thread handler. Success
 * returns RESULT_OK to the caller and finishes; any other result shows the message in a prompt
 * dialog.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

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

public class UserApplyState extends BaseActivity {
    private ImageView imgUserApplyState1,imgUserApplyState2,imgUserApplyState3;

    public static UserApplyState instance;
    private UserInfoModel nowUser;
    /**
     * The intent that started this screen; on success it goes back unchanged as the result data.
     */
    private Intent lastIntent;

    /**
     * The selected option, 1 to 3 once initControls has run. It is written on the main thread by
     * the row listeners and read once by SubmitThread when the worker runs.
     */
    private int imApplyState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_apply_state);
        instance = this;
        lastIntent = this.getIntent();
        initControls();
    }

    private void initControls() {
        // Loaded before any listener can fire, since SubmitThread reads nowUser.getUserID().
        nowUser = new SharedPreferencesUtil(instance).getLoginUser();
        imgUserApplyState1 = (ImageView) findViewById(R.id.imgUserApplyState1);
        imgUserApplyState2 = (ImageView) findViewById(R.id.imgUserApplyState2);
        imgUserApplyState3 = (ImageView) findViewById(R.id.imgUserApplyState3);
        View layoutUserApplyState1 = findViewById(R.id.layoutUserApplyState1);
        layoutUserApplyState1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                imgUserApplyState1.setImageDrawable(ContextCompat.getDrawable(instance,R.mipmap.icon_selected));
                imgUserApplyState2.setImageDrawable(ContextCompat.getDrawable(instance,R.mipmap.icon_selected_no));
                imgUserApplyState3.setImageDrawable(ContextCompat.getDrawable(instance,R.mipmap.icon_selected_no));
                imApplyState=1;
            }
        });
        View layoutUserApplyState2 = findViewById(R.id.layoutUserApplyState2);
        layoutUserApplyState2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                imgUserApplyState1.setImageDrawable(ContextCompat.getDrawable(instance,R.mipmap.icon_selected_no));
                imgUserApplyState2.setImageDrawable(ContextCompat.getDrawable(instance,R.mipmap.icon_selected));
                imgUserApplyState3.setImageDrawable(ContextCompat.getDrawable(instance,R.mipmap.icon_selected_no));
                imApplyState=2;
            }
        });
        View layoutUserApplyState3 = findViewById(R.id.layoutUserApplyState3);
        layoutUserApplyState3.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                imgUserApplyState1.setImageDrawable(ContextCompat.getDrawable(instance,R.mipmap.icon_selected_no));
                imgUserApplyState2.setImageDrawable(ContextCompat.getDrawable(instance,R.mipmap.icon_selected_no));
                imgUserApplyState3.setImageDrawable(ContextCompat.getDrawable(instance,R.mipmap.icon_selected));
                imApplyState=3;
            }
        });

        View btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                submitClick();
            }
        });
        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        // Only the icon of the preselected option is set here, and the other two keep the drawable
        // the layout gives them. IMApplyState 3 selects the third option, while 0, a missing extra
        // or 7 all fall to the else branch.
        imApplyState = getIntent().getIntExtra("IMApplyState", 0);
        if (imApplyState == 1){
            imgUserApplyState1.setImageDrawable(ContextCompat.getDrawable(UserApplyState.instance, R.mipmap.icon_selected));
        } else if (imApplyState == 2){
            imgUserApplyState2.setImageDrawable(ContextCompat.getDrawable(UserApplyState.instance, R.mipmap.icon_selected));
        } else if (imApplyState == 3) {
            imgUserApplyState3.setImageDrawable(ContextCompat.getDrawable(UserApplyState.instance, R.mipmap.icon_selected));
        } else {
            // no valid state passed in: preselect option 2
            imApplyState = 2;
            imgUserApplyState2.setImageDrawable(ContextCompat.getDrawable(UserApplyState.instance, R.mipmap.icon_selected));
        }
    }

    /**
     * Each tap starts a new SubmitThread; the handler hides the loading dialog first, whatever the
     * outcome.
     */
    protected void submitClick() {
        new Thread(new SubmitThread()).start();
        CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_submit));
    }


    private class SubmitThread implements Runnable {
        /**
         * Created when submitClick constructs the Runnable on the main thread, so it runs on the
         * main looper and may finish the activity or show dialogs.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                CommonUtil.hideLoadingDialog();
                String resultMessage = (String) msg.obj;
                // An ErrorType of -1 means success. Message.obtain() starts with arg1 0 and obj
                // null, so an empty or unparsable response goes to the prompt branch with the
                // load-error text the worker puts in obj.
                if (msg.arg1 == -1) {
                    // The result data is the launching intent as received; the chosen option is
                    // not added to it.
                    UserApplyState.this.setResult(RESULT_OK, lastIntent);
                    UserApplyState.instance.finish();
                } else {
                    CommonUtil.showPromptDialog(UserApplyState.instance, UserApplyState.this.getResources().getString(R.string.prompt), resultMessage);
                }
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userid", nowUser.getUserID());
            // Read when the worker runs, so it carries the option that was selected when submit
            // was tapped.
            params.put("applystate", imApplyState);
            Message msg = Message.obtain();
            // Set before the request so that a path which skips the parse still carries a message;
            // a parsed response replaces both this text and arg1.
            msg.obj = getResources().getString(R.string.loaddataerror);

            String requestResult = HttpUtil.getJSONArrayByPost("USER_IM_APPLYSTATE_SUBMIT", params, EnumUtil.AuthenticationType.普通认证);
            if (!requestResult.equals("")) {
                ErrorMessageModel errorMessageModel = FastJsonUtil.getJsonBean(requestResult, ErrorMessageModel.class);
                if (errorMessageModel != null) {
                    msg.obj = errorMessageModel.getErrorInfo();
                    // Any ErrorType other than -1, including 0, takes the handler's prompt branch
                    // and shows ErrorInfo.
                    msg.arg1 = errorMessageModel.getErrorType();
                }
            }

            handler.sendMessage(msg);
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen without setting a result and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UserApplyState.instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
