/*
 * Sets a six-digit payment password after requesting a verification code for the logged-in user's
 * stored phone number. Two worker threads post to one activity-level handler, which tells them
 * apart by msg.what. The code request starts a 60-second countdown that disables its button. The
 * submit request runs only after local checks on the code and the password. Both replies are
 * parsed into ErrorMessageModel, where error type -1 counts as success. The caller gets RESULT_OK
 * with the pay_password extra set to TRUE after a confirmed success, or to an empty string when
 * the user leaves by either back route.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.controls.AlertDialogCustom;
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

public class UserSetPayPassword extends BaseActivity {

    public static UserSetPayPassword instance;
    /**
     * Message codes that route the two kinds of reply inside the shared handler.
     */
    private static int GET_VERIFICATION_CODE = 1;
    private static int SUBMIT_PAY_PASSWORD = 2;
    private TimeCount timer;
    private Button btnGetVerificationCode;
    private UserInfoModel nowUser;
    private String mobilePhone;
    private EditText etVerificationCode;
    private EditText etPassword;
    private EditText etPasswordV;
    /**
     * Copied from the inputs on submit and read by SetPayPasswordThread, so they must be set
     * before that thread starts.
     */
    private String verificationCode;
    private String password;
    private Intent lastIntent;
    /**
     * Result extra: "TRUE" after a confirmed success, "" when the user backs out.
     */
    public static String KEY_PAY_PASSWORD = "pay_password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_set_pay_password);

        instance = this;
        lastIntent = getIntent();
        initControls();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks, which would otherwise keep changing the button after the
        // screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void initControls() {
        EditText etMobilePhone = (EditText) findViewById(R.id.etMobilePhone);
        etVerificationCode = (EditText) findViewById(R.id.etVerificationCode);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etPasswordV = (EditText) findViewById(R.id.etPasswordV);

        btnGetVerificationCode = (Button) findViewById(R.id.btnGetVerificationCode);
        btnGetVerificationCode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                getVerificationCode();
            }
        });

        View btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                btnSubmitClick();
            }
        });

        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The empty extra marks a return without a password being set.
                if (lastIntent != null) {
                    lastIntent.putExtra(KEY_PAY_PASSWORD, "");
                    setResult(RESULT_OK, lastIntent);
                }
                instance.finish();
            }
        });

        SharedPreferencesUtil util = new SharedPreferencesUtil(instance);
        nowUser = util.getLoginUser();
        // Requests use the mobilePhone field, not the text box, so edits to the box are not sent.
        etMobilePhone.setText(nowUser.getMobilePhone());
        mobilePhone = nowUser.getMobilePhone();

        // 60-second countdown ticking every second; created once and restarted by each code
        // request.
        timer = new TimeCount(60 * 1000, 1000);
    }

    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btnGetVerificationCode.setText(getResources().getString(R.string.getverificationcode));
            // The button becomes clickable again only when the countdown ends.
            btnGetVerificationCode.setClickable(true);
            btnGetVerificationCode.setBackground(ContextCompat.getDrawable(instance, R.drawable.btn_blue));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick re-applies the pressed look and blocks clicks, so the button stays
            // unusable for the whole minute.
            btnGetVerificationCode.setBackground(ContextCompat.getDrawable(instance, R.drawable.btn_pressed));
            btnGetVerificationCode.setClickable(false);
            // Shows whole seconds left; for example, 59999 ms remaining displays 59 followed by
            // the seconds label.
            btnGetVerificationCode.setText(millisUntilFinished / 1000 + " " + getResources().getString(R.string.second));
        }
    }

    private class GetVerificationCodeThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("mobilephone", mobilePhone);
            String result = HttpUtil.getJSONArrayByPost("GET_VERIFICATION_CODE", params, EnumUtil.AuthenticationType.普通认证);

            Message msg = Message.obtain();
            msg.what = GET_VERIFICATION_CODE;
            // On an empty or unparsable reply, arg1 stays 0, which is not -1, so the handler still
            // shows a prompt.
            if (!result.equals("")) {
                ErrorMessageModel model = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
                if (model != null) {
                    msg.arg1 = model.getErrorType();
                    msg.obj = model.getErrorInfo();
                }
            }
            handler.sendMessage(msg);
        }
    }

    private void getVerificationCode() {
        // With no stored phone number, no request is made and the timer does not start.
        if (mobilePhone == null || "".equals(mobilePhone)) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_mobilephone));
            return;
        }
        // The countdown starts before the request's outcome is known, so the button stays disabled
        // for 60 seconds even if the request fails.
        timer.start();
        Thread th = new Thread(new GetVerificationCodeThread());
        th.start();
    }

    private void btnSubmitClick() {
        verificationCode = etVerificationCode.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        String passwordV = etPasswordV.getText().toString().trim();

        // The checks run in order and stop at the first failure: code present, password present,
        // exactly six characters, parseable as an int, and matching the confirmation.
        if (verificationCode == null || "".equals(verificationCode)) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.input_verification_code));
            return;
        }

        if (password.equals("")) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.pay_password_not_null));
            return;
        }

        if (password.length() != 6) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.pay_password_must_six_number));
            return;
        }
        try {
            // Example: "12345a" has six characters but fails parsing, so it gets the six-digit
            // message.
            Integer.parseInt(password);
        } catch (Exception e) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getString(R.string.pay_password_must_six_number));
            return;
        }

        // The confirmation is compared only after the password itself is valid, so two invalid
        // entries report the format problem first.
        if (!password.equals(passwordV)) {
            CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), getResources().getString(R.string.pay_password_inconsistent));
            return;
        }

        // The loading dialog shown next is hidden in the handler's submit branch, whatever the
        // outcome.
        Thread th = new Thread(new SetPayPasswordThread());
        th.start();
        CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_submit));
    }

    private class SetPayPasswordThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userid", nowUser.getUserID());
            params.put("mobilephone", mobilePhone);
            params.put("verificationcode", verificationCode);
            params.put("password", password);
            Message msg = Message.obtain();
            // Default text for a failed request or an unparsable reply; it is replaced by the
            // server's info when a model is parsed.
            msg.obj = getResources().getString(R.string.loaddataerror);
            String json = HttpUtil.getJSONArrayByPost("SET_PAY_PASSWORD", params, EnumUtil.AuthenticationType.普通认证);
            if (!json.equals("")) {
                ErrorMessageModel model = FastJsonUtil.getJsonBean(json, ErrorMessageModel.class);
                if (model != null) {
                    msg.obj = model.getErrorInfo();
                    msg.arg1 = model.getErrorType();
                }
            }
            // what is set on every path, so a failed request still reaches the submit branch, with
            // arg1 0 and the load-error text.
            msg.what = SUBMIT_PAY_PASSWORD;
            handler.sendMessage(msg);
        }
    }

    /**
     * Being an activity field, the handler is created on the main thread with the activity, so
     * messages from both worker threads are handled there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == GET_VERIFICATION_CODE) {
                int errorType = msg.arg1;
                // obj stays empty when the request failed or the reply could not be parsed
                String info = msg.obj != null ? msg.obj.toString() : getResources().getString(R.string.loaddataerror);
                // For the code request, -1 shows nothing; any other value shows the info text.
                if (errorType != -1) {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), info);
                }
            } else if (msg.what == SUBMIT_PAY_PASSWORD) {
                String info = (String) msg.obj;
                int errorType = msg.arg1;
                // On success, the TRUE result is set and the screen finished only when the dialog
                // reports isSubmit as true.
                if (errorType == -1) {
                    AlertDialogCustom alertDialog = new AlertDialogCustom(instance,
                            instance.getResources().getString(R.string.prompt),
                            instance.getResources().getString(R.string.pay_password_set_success),
                            instance.getResources().getString(R.string.sure), "", false,
                            new AlertDialogCustom.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogButtonClick(boolean isSubmit) {
                                    if (isSubmit) {
                                        if (lastIntent != null){
                                            lastIntent.putExtra(KEY_PAY_PASSWORD, "TRUE");
                                            setResult(RESULT_OK, lastIntent);
                                        }
                                        instance.finish();
                                    }
                                }
                            });
                    alertDialog.show();
                } else {
                    // Failure uses the set-failed title with the server's info, or with the
                    // load-error text when no reply was parsed.
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.pay_password_set_failed), info);
                }
                CommonUtil.hideLoadingDialog();
            }
            return false;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns the same empty extra as the on-screen back button.
            if (lastIntent != null) {
                lastIntent.putExtra(KEY_PAY_PASSWORD, "");
                setResult(RESULT_OK, lastIntent);
            }
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
