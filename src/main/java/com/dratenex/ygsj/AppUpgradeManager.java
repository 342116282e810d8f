/*
 * Asks the server whether a newer app version exists and reacts on the calling thread. checkUpdate
 * records whether to toast, then starts a background Runnable that posts the device's numeric
 * version code with type id 1 to GET_APP_VERSION_ANDROID. The JSON reply is handed to a Handler,
 * which parses it into a map. From that map it opens the AppUpgrade activity with the version
 * details, shows an "already latest" toast, or does nothing. The Handler is built when the
 * Runnable is constructed, so checkUpdate must run on a thread with a Looper, normally the main
 * thread, and the UI work happens there.
 */
package com.dratenex.ygsj;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Des：应用程序版本升级管理
 */
public class AppUpgradeManager {
    private Context mContext;
    private int versionCode;//手机系统——数值版本号
    private boolean mShowToast;

    public AppUpgradeManager(Context context) {
        mContext = context;//获得上下文
        // Read once here, so every check made through this instance sends the same version code.
        versionCode = CommonUtil.getVersionCode(mContext);//获得手机系统数值版本号
    }

    public void checkUpdate(boolean showToast) {
        // Set before the thread starts, so the Handler's later read sees the value of the latest
        // call.
        mShowToast = showToast;
        new Thread(new GetVersionThread()).start();
    }

    /*
     * 从网络获取数据
     */
    private class GetVersionThread implements Runnable {
        public void run() {
            try {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("typeid", "1");
                map.put("versioncode", versionCode);
                // Any exception in this block, including from the request, is only printed and no
                // message is sent, so the user sees nothing.
                String jFromServer = HttpUtil.getJSONArrayByPost("GET_APP_VERSION_ANDROID", map, EnumUtil.AuthenticationType.普通认证);

                Message msg = Message.obtain();
                msg.obj = jFromServer;

                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 创建handler
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Runs on the Looper thread captured when the Runnable was built; an empty reply
                // is ignored.
                String jString = message.obj.toString();
                if (!jString.equals("")) {
                    Map<String, Object> jObjData = FastJsonUtil.getJsonToMap(jString);
                    if (jObjData != null) {
                        // Stays -1 if IsValid is missing or not an integer; -1 matches neither
                        // branch below, so the reply is dropped silently.
                        int isValid = -1;
                        try {
                            isValid = Integer.valueOf(jObjData.get("IsValid").toString());
                        } catch (Exception ex) {
                        }

                        if (isValid == 0) {
                            // Defaults to 1 when IsUpgrade is missing or unparsable, and is passed
                            // unchanged to AppUpgrade.
                            int IsUpgrade = 1;
                            try {
                                IsUpgrade = Integer.valueOf(jObjData.get("IsUpgrade").toString());
                            } catch (Exception ex) {
                            }
                            // These keys must be present when IsValid is 0. If one is missing or
                            // null, nothing is shown.
                            if (jObjData.get("VersionOtherName") == null || jObjData.get("VersionName") == null
                                    || jObjData.get("VersionFileName") == null || jObjData.get("VersionFileUrl") == null
                                    || jObjData.get("UpgradeContent") == null) {
                                return false;
                            }
                            String versionOtherName = jObjData.get("VersionOtherName").toString();
                            String versionName = jObjData.get("VersionName").toString();
                            String versionFileName = jObjData.get("VersionFileName").toString();
                            String versionFileUrl = jObjData.get("VersionFileUrl").toString();
                            String upgradeContent = jObjData.get("UpgradeContent").toString();
                            // AppUpgrade receives each value under the same key the server used,
                            // e.g. VersionFileUrl.
                            Intent intent = new Intent(mContext, AppUpgrade.class);
                            intent.putExtra("VersionOtherName", versionOtherName);
                            intent.putExtra("VersionName", versionName);
                            intent.putExtra("VersionFileName", versionFileName);
                            intent.putExtra("VersionFileUrl", versionFileUrl);
                            intent.putExtra("UpgradeContent", upgradeContent);
                            intent.putExtra("IsUpgrade", IsUpgrade);
                            mContext.startActivity(intent);
                        } else if (isValid == 1) {//不更新时弹出提示框
                            if (mShowToast) {
                                Toast toast = Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    }
                }//end main if
                return false;
            }//end handleMessage
        });//end Handler
    }//end thread
}
