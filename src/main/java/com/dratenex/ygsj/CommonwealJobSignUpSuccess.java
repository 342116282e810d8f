/*
 * Shows a confirmation after a sign-up, choosing the title and tip text from the BusinessType
 * extra. The screen closes on the OK button, the back button or the Back key.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dratenex.ygsj.i.NoDoubleClickListener;

/**
 * 功能描述：公益工作报名成功页面显示
 */
public class CommonwealJobSignUpSuccess extends BaseActivity {

    public static CommonwealJobSignUpSuccess instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉了标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonweal_job_signup_success);

        instance = this;

        initControls();
    }

    private void initControls() {

        Intent intent=getIntent();
        // Defaults to 0 when the extra is absent; only 3 selects the activity text, and any other
        // value, e.g. 0 or 1, shows the commonweal job text.
        int businessType=intent.getIntExtra("BusinessType",0);

        TextView textView01=(TextView)findViewById(R.id.tvSignupSuccessTitle);
        TextView textView02=(TextView)findViewById(R.id.tvSignupSuccessTip);
        if(businessType==3){//3：活动报名
            textView01.setText("活动通知");
            textView02.setText("您已经成功报名该活动，请等待确认。");
        }else{
            textView01.setText("公益工作");
            textView02.setText("您已经成功报名该工作，请等待确认。");
        }

        //确定按钮点击事件
        findViewById(R.id.btnSure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
        //返回按钮点击事件
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the Back key after finishing; other keys get the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            instance.finish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode,event);
        }
    }
}
