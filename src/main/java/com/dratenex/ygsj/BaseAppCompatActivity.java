/*
 * AppCompat counterpart of the base activity: it locks portrait, caches screen metrics, pins font
 * scale to 1 and listens for JMessage logout while alive. On user_logout it shows a dialog. The
 * dialog's button clears the stored login, starts UserLogin for a result under TO_JCHAT_USER_LOGIN
 * and returns the app to Main. If that login screen ends with result code 0 and no user is stored,
 * Main is sent to its home page.
 */
package com.dratenex.ygsj;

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

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.im.DialogCreator;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

public class BaseAppCompatActivity extends AppCompatActivity {
    /**
     * Request code that ties the logout-triggered login screen to onActivityResult below.
     */
    public static final int TO_JCHAT_USER_LOGIN = 11001;

    protected int mDensityDpi;
    protected float mDensity;
    protected int mWidth, mHeight;
    protected int mAvatarSize;
    private Dialog dialog;
    private Context mContext;
    protected float mRatio;

    /**
     * Created in onCreate and shared by the logout button and onActivityResult, so both rely on
     * onCreate having run.
     */
    private SharedPreferencesUtil spUtil;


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
        // The ratio is 1.0 on a 720x1280 screen and min(2, 2) = 2.0 on 1440x2560.
        mRatio = Math.min((float) mWidth / 720, (float) mHeight / 1280);
        mAvatarSize = (int) (50 * mDensity);

        spUtil=new SharedPreferencesUtil(mContext);
    }

    //设置文字大小正常显示
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getResources forces scale 1 again before super applies the change.
        if (newConfig.fontScale != 1)
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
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
            spUtil.clearLoginUser();

            dialog.dismiss();
            // Started for a result, so the outcome of this login comes back to onActivityResult on
            // this activity.
            startActivityForResult(new Intent(mContext, UserLogin.class), TO_JCHAT_USER_LOGIN);

            BaseApplication.finishExeptMain();
            Main.instance.setPageIndex();
        }
    };

    public void onEventMainThread(LoginStateChangeEvent event) {
        LoginStateChangeEvent.Reason reason = event.getReason();
        switch (reason) {
            case user_logout:
                String title = mContext.getString(R.string.user_logout_dialog_title);
                String message = mContext.getString(R.string.user_logout_dialog_message);
                // Each logout event replaces the dialog field; only the latest dialog is dismissed
                // in onDestroy.
                dialog = DialogCreator.createBaseCustomDialog(mContext, title, message, onClickListener);
                dialog.getWindow().setLayout((int) (mWidth * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0 is RESULT_CANCELED, so this runs when the login screen is left without success; if no
        // user is stored afterwards, Main goes to its home page.
        if (resultCode == 0 && requestCode == TO_JCHAT_USER_LOGIN) {
            if (spUtil.getLoginUser() == null) {
                Main.instance.goHomePage();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration done in onCreate.
        JMessageClient.unRegisterEventReceiver(this);
        if (dialog != null)
            dialog.dismiss();

        super.onDestroy();
    }

}
