/*
 * Shows the logged-in user's public-welfare job list and opens a detail screen for a tapped row.
 * onCreate wires the list and back button and reads the login user from shared preferences. It
 * then starts a worker thread that posts that user's id to the server. The JSON reply returns
 * through a Handler on the UI thread, which fills the ListView or shows an error toast, and hides
 * the loading dialog either way.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.UserCommonwealJob3Adapter;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCommonwealJob3 extends BaseActivity {

    /**
     * Set in onCreate and used by the listeners and the handler as their Context and to finish the
     * screen, so it refers to the most recently created instance.
     */
    public static UserCommonwealJob3 instance = null;

    //初始化ListView数据
    private ListView lvCommonwealJob;

    //现在登陆的用户信息
    private UserInfoModel nowUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//没有标题栏
        setContentView(R.layout.user_commonweal_job_3);
        instance = this;

        // initControls must come first because it assigns nowUser, which run() dereferences on the
        // worker thread.
        initControls();
        loadCommonwealJob();
    }

    private void initControls() {
        lvCommonwealJob = (ListView) findViewById(R.id.lvCommonwealJob);
        lvCommonwealJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override //点击ListView项要一次执行的
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that CommonUtil judges too close to the previous one are dropped, so one
                // tap opens at most one detail screen.
                if (!CommonUtil.isNotFastClick()) {
                    return;
                }
                // 获取文本
                TextView tvJobUserID = (TextView) view.findViewById(R.id.tvJobUserID);
                TextView tvJobID = (TextView) view.findViewById(R.id.tvJobID);
                TextView tvJobName = (TextView) view.findViewById(R.id.tvJobName);
                TextView tvTitleImage = (TextView) view.findViewById(R.id.tvTitleImage);
                TextView tvBeginTimeJob = (TextView) view.findViewById(R.id.tvBeginTimeJob);
                TextView tvEndTimeJob = (TextView) view.findViewById(R.id.tvEndTimeJob);
                TextView tvState = (TextView) view.findViewById(R.id.tvState);
                // 跳转到详情页
                if (tvJobID != null) {
                    Intent intent = new Intent(instance, UserCommonwealJobDetail3.class);
                    intent.putExtra("JobUserID", tvJobUserID.getText());
                    intent.putExtra("JobID", tvJobID.getText());
                    intent.putExtra("JobName", tvJobName.getText());
                    intent.putExtra("TitleImage", tvTitleImage.getText());
                    intent.putExtra("BeginTimeJob", tvBeginTimeJob.getText());
                    intent.putExtra("EndTimeJob", tvEndTimeJob.getText());
                    intent.putExtra("State", tvState.getText());
                    instance.startActivity(intent);
                }
            }
        });
        final View back_btn = findViewById(R.id.btnBack);
        back_btn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        // The login user is read once here and stays fixed for the life of the screen.
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(instance);
        nowUser = sharedPreferencesUtil.getLoginUser();
    }


    public void loadCommonwealJob() {
        // The dialog is still shown before it is hidden, because the reply is delivered through
        // the main looper only after this call returns.
        new Thread(new LoadFromServerThread()).start();
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));//等待加载
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //从服务器获取当前用户的公益工作列表（通过post方式）
    private class LoadFromServerThread implements Runnable {
        /**
         * The handler is built when LoadFromServerThread is created on the main thread, so it
         * binds to the main looper and may touch the ListView safely.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String jsonStr = (String) msg.obj;
                // An empty reply string counts as a failed load.
                if (!jsonStr.equals("")) {
                    List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(jsonStr);

                    // Each load builds a fresh adapter that replaces any earlier one.
                    UserCommonwealJob3Adapter adapter = new UserCommonwealJob3Adapter(instance, list);

                    lvCommonwealJob.setAdapter(adapter);
                } else {
                    CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));//提示加载数据错误
                }
                CommonUtil.hideLoadingDialog();//隐藏加载提示
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> map = new HashMap<>();
            map.put("userid", nowUser.getUserID());
            // This call blocks the worker thread until the server answers, sending userid with the
            // ordinary authentication type.
            String jsonStr = HttpUtil.getJSONArrayByPost("GET_USER_COMMONWEAL_JOB_LIST_3", map, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = jsonStr;
            handler.sendMessage(msg);
        }
    }
}
