/*
 * Presents a choice of gift recipient for a job. The company route opens GiftSender directly with
 * ToType 1 and the company and job ids. The volunteer route opens CommonwealJobUser with the job
 * id. Either route finishes this page after starting the next one. A tap on the outer layout, the
 * cancel button, the back key or any touch the activity itself receives also closes the page.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dratenex.ygsj.i.NoDoubleClickListener;

public class GiftTaker extends Activity {
    public static GiftTaker instance = null;

    private static final int GIFT_TO_COMPANY = 101;
    private static final int GIFT_TO_VOLUNTEER = 102;

    private String CompanyID = "";
    private String JobID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_taker);
        instance = this;

        // 控件事件初始化
        initControls();
    }

    @Override
    protected void onDestroy() {
        // The static is cleared only when it still points at this object, so a newer instance that
        // has already replaced it stays reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void initControls() {
        Intent intent = getIntent();
        // Either id is null when the launching intent lacks that extra, and it is passed on
        // unchanged.
        CompanyID = intent.getStringExtra("CompanyID");
        JobID = intent.getStringExtra("JobID");

        // 赠送公司
        findViewById(R.id.btnGiftToCompany).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                giftToCompany();
            }
        });

        // 赠送志愿者
        findViewById(R.id.btnGiftToVolunteer).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                giftToVolunteer();
            }
        });

        // 点击外层布局，关闭当前页
        findViewById(R.id.dialog_layout).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        // 取消
        findViewById(R.id.btnCancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    // 赠送公司
    private void giftToCompany() {
        Intent intent = new Intent(instance, GiftSender.class);
        intent.putExtra("ToType", 1);
        intent.putExtra("ToCompanyID", CompanyID);
        // Company gifts carry an empty volunteer id rather than leaving the extra out.
        intent.putExtra("ToUserID", "");
        intent.putExtra("ToJobID", JobID);
        startActivity(intent);

        // 结束当前页面
        instance.finish();
    }

    // 赠送志愿者
    private void giftToVolunteer() {
        Intent intent = new Intent(instance, CommonwealJobUser.class);
        intent.putExtra("JobID", JobID);
        startActivity(intent);

        // 结束当前页面
        this.finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch not consumed by a child view reaches here and closes the page before the
        // default handling runs.
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果是返回键,关闭当前页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
