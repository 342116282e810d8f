/*
 * Shows the logged-in user's avatar, display name, volunteer number and level progress, fetched
 * from the server each time the page opens. onCreate binds the views and loads the cached user in
 * initControls. loadInfo then shows a loading dialog and starts LoadUserLevelInfoThread, whose
 * Handler parses the JSON reply on the UI thread, fills the views and hides the dialog.
 */
package com.dratenex.ygsj;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.ImageManager;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

//用户等级详情
public class UserLevel extends BaseActivity {
    public static UserLevel instance = null;

    private TextView tvShowName;//显示的姓名
    private TextView tvVolunteerCode;//志愿者编号
    private ImageView imgHeadImage;//头像
    private TextView tvLevelName;//等级名称
    private TextView tvLevelTip;//升级还需要多少分提示
    private RelativeLayout layoutLevel;

    private UserInfoModel nowUser = null;//当前登录的用户

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_level);

        instance = this;

        initControls();//初始化控件

        loadInfo();//加载信息
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static handle is cleared only while it still points at this page, so a newer page
        // that replaced it keeps its handle.
        if (instance == this) {
            instance = null;
        }
    }

    //读取字段值，为空时返回空字符串
    private static String mapValue(Map map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }

    //初始化所有控件
    private void initControls() {
        // This must run before loadInfo, because the worker thread reads the user ID from nowUser.
        nowUser = new SharedPreferencesUtil(instance).getLoginUser();//获取当前登录用户对象

        imgHeadImage = (ImageView) findViewById(R.id.imgHeadImage);
        tvShowName = (TextView) findViewById(R.id.tvShowName);
        tvVolunteerCode = (TextView) findViewById(R.id.tvVolunteerCode);
        layoutLevel = (RelativeLayout) findViewById(R.id.layoutLevel);
        tvLevelName = (TextView) findViewById(R.id.tvLevelName);
        tvLevelTip = (TextView) findViewById(R.id.tvLevelTip);

        //点击“返回按钮”
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                instance.finish();
            }
        });
    }

    //加载信息
    private void loadInfo() {
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));

        // The Runnable is constructed here on the UI thread, which binds its Handler field to the
        // UI Looper.
        new Thread(new LoadUserLevelInfoThread()).start();
    }

    //加载用户等级信息-Runnable
    private class LoadUserLevelInfoThread implements Runnable{

        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message m) {
                String jsonStr = (String)m.obj;//json字符串

                // An empty reply shows the load-error toast. A non-empty reply that parses to null
                // or to an empty map updates no view and shows no toast, but the dialog is still
                // hidden below.
                if (!jsonStr.equals("")) {
                    //解析json
                    Map map = FastJsonUtil.getJsonToMap(jsonStr);
                    if (map != null && map.size() > 0){
                        //更新控件值
                        //头像
                        String headImage = "http://img.app-images.example/UploadFiles/User/" + mapValue(map, "HeadImage");
                        ImageManager.displayImage(imgHeadImage, headImage,R.mipmap.nohead);

                        //用户姓名
                        String userName = mapValue(map, "Nickname");
                        String trueName = mapValue(map, "UserName");
                        String cellPhone = mapValue(map, "LoginName");
                        // The displayed name falls back from nickname to real name to login name;
                        // for example, an empty Nickname with UserName set shows the real name.
                        if (!userName.equals("")) {
                            tvShowName.setText(userName);
                        } else if (!trueName.equals("")) {
                            tvShowName.setText(trueName);
                        } else {
                            tvShowName.setText(cellPhone);
                        }

                        //是否为志愿者
                        int isVolunteer = 0;
                        // A missing IsVolunteer key throws on toString, and a non-numeric value
                        // throws on parsing. Both are caught and leave 0, which treats the user as
                        // a non-volunteer.
                        try {
                            isVolunteer = Integer.parseInt(map.get("IsVolunteer").toString());
                        } catch (Exception e) {
                        }
                        if (isVolunteer == 1) {
                            tvVolunteerCode.setText(mapValue(map, "VolunteerCode"));
                        } else {
                            // Non-volunteers get the fixed "not a volunteer" string and the level
                            // section is hidden, though the level texts below are still filled in.
                            tvVolunteerCode.setText(getString(R.string.volunteer_no));
                            layoutLevel.setVisibility(View.GONE);
                        }

                        //用户等级
                        tvLevelName.setText(mapValue(map, "LevelName"));
                        tvLevelTip.setText("升级到下一级还需要" + mapValue(map, "NeedVolunteerValue") + "V积分");
                    }
                } else {
                    CommonUtil.showToast(UserLevel.this, getResources().getString(R.string.loaddataerror));
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            //获取数据
            Map<String, Object> params = new HashMap<String, Object>();//查询条件
            params.put("userid", nowUser.getUserID());//UserID

            // The reply string is passed unchanged to the Handler, which treats "" as a failed
            // load.
            String jsonStr = HttpUtil.getJSONArrayByPost("GET_USER_LEVEL_INFO", params, EnumUtil.AuthenticationType.普通认证);//获取json字符串

            Message m = Message.obtain();
            m.obj = jsonStr;
            handler.sendMessage(m);
        }
    }

    //返回键点击事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
