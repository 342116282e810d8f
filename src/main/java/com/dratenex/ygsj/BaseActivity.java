/*
 * Base Activity that fixes portrait orientation, caches screen metrics for subclasses, keeps text
 * at font scale 1 whatever the system setting, and reacts to JMessage logout. onCreate registers
 * this activity with JMessageClient and onDestroy unregisters it. While registered, a user_logout
 * event opens a dialog whose button clears the stored login, opens UserLogin and returns the app
 * to Main.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.im.DialogCreator;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

/**
 * Des：创建基类的Activity
 * 用于放一些公用的变量，或者重写方法
 */
public class BaseActivity extends Activity {
    protected int mDensityDpi;
    protected float mDensity;
    protected int mWidth, mHeight;
    protected int mAvatarSize;
    private Dialog dialog;
    private Context mContext;
    protected float mRatio;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        JMessageClient.registerEventReceiver(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mDensity = dm.density;
        mDensityDpi = dm.densityDpi;
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        // Scale against a 720x1280 reference, limited by the tighter side: 1080x2340 gives
        // min(1.5, 1.83) = 1.5.
        mRatio = Math.min((float) mWidth / 720, (float) mHeight / 1280);
        // 50 dp converted to pixels, e.g. 150 at density 3.
        mAvatarSize = (int) (50 * mDensity);

    }

    //设置文字大小正常显示
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources reapplies the scale-1 override before the framework handles the new
        // configuration.
        if (newConfig.fontScale != 1)
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        // Changes the shared configuration in place, so every later lookup through these Resources
        // uses scale 1.
        if (config.fontScale != 1) {//非默认值
            config.fontScale = 1;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    private NoDoubleClickListener onClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            //清空User的临时登录信息
            SharedPreferencesUtil spUtil = new SharedPreferencesUtil(mContext);
            spUtil.clearLoginUser();

            // dialog is assigned in onEventMainThread before it is shown, so it is set whenever
            // this button fires.
            dialog.dismiss();
            Intent intent = new Intent(BaseActivity.this, UserLogin.class);
            startActivity(intent);

            BaseApplication.finishExeptMain();
            Main.instance.setPageIndex();
        }
    };

    public void onEventMainThread(LoginStateChangeEvent event) {
        LoginStateChangeEvent.Reason reason = event.getReason();
        // Only user_logout is handled; every other reason falls through and is ignored.
        switch (reason) {
            case user_logout:
                String title = mContext.getString(R.string.user_logout_dialog_title);
                String message = mContext.getString(R.string.user_logout_dialog_message);
                dialog = DialogCreator.createBaseCustomDialog(mContext, title, message, onClickListener);
                // The dialog is sized to 80% of the screen width cached in onCreate.
                dialog.getWindow().setLayout((int) (mWidth * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not outlive the activity's window.
        if (dialog != null)
            dialog.dismiss();

        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }


}
