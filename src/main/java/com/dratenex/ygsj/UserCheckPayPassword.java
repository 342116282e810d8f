/*
 * Collects a payment password and returns it to the caller in the launching intent under
 * KEY_PAY_PASSWORD. Pay returns the trimmed input with RESULT_OK, or shows a toast and stays open
 * when the input is empty. Cancel returns an empty password, also with RESULT_OK, while the back
 * key closes the screen with no result.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;

/**
 * 输入支付密码
 */
public class UserCheckPayPassword extends Activity {
    public static UserCheckPayPassword instance = null;
    public static String KEY_PAY_PASSWORD = "pay_password";// 传出参数：支付密码
    private EditText etPayPassword;
    private Intent lastIntent;

    // 重写 onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_check_pay_password);
        instance = UserCheckPayPassword.this;
        // Kept so that the password goes back in the same intent that started this screen.
        lastIntent = getIntent();
        initControls();
    }

    private void initControls() {
        etPayPassword = (EditText) findViewById(R.id.etPayPassword);
        View btn_pay = findViewById(R.id.btnPay);
        btn_pay.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                btnPayClick();
            }
        });

        View btn_cancel = findViewById(R.id.btnCancel);
        btn_cancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (lastIntent != null) {
                    // Cancel still reports RESULT_OK, so an empty string, not the result code, is
                    // what marks a cancel.
                    lastIntent.putExtra(KEY_PAY_PASSWORD, "");
                    setResult(RESULT_OK, lastIntent);
                }
                instance.finish();
            }
        });

    }

    protected void btnPayClick() {
        String password = etPayPassword.getText().toString().trim();
        // trim never returns null, so the empty check alone decides; input of only spaces counts
        // as empty.
        if (password != null && !"".equals(password)) {
            if (lastIntent != null) {
                lastIntent.putExtra(KEY_PAY_PASSWORD, password);
                setResult(RESULT_OK, lastIntent);
            }
            instance.finish();
        } else {
            CommonUtil.showToast(instance, getResources().getString(R.string.pay_password_not_null));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes without setResult, so the caller gets RESULT_CANCELED instead of the empty
            // password that cancel returns.
            instance.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
