/*
 * Lists the logged-in user's favorite goods from the server and opens a goods detail screen for a
 * tapped row. onCreate wires the views and reads the stored login user in initControls, then calls
 * loadUserFavorites, which starts LoadFromServerThread and shows a loading dialog. The worker
 * posts the raw response string to the activity's handler. The handler fills the list or shows a
 * network toast, and in both cases hides the dialog.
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

import com.dratenex.ygsj.adapter.UserFavoritesAdapter;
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

public class UserFavorites extends BaseActivity {


    /**
     * Latest created instance, used as the Context in listeners and in the handler.
     */
    public static UserFavorites instance = null;

    //控件
    private ListView lvUserFavorites;

    //变量
    private UserInfoModel nowUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.user_favorites);

        instance = this;

        initControls();

        // Must follow initControls, since the worker reads nowUser and the handler fills
        // lvUserFavorites.
        loadUserFavorites();
    }

    private void initControls() {
        //控件
        lvUserFavorites = (ListView) findViewById(R.id.lvUserFavorites);

        //点击项，进入商品内容页
        lvUserFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView a, View v, int position, long id) {
                if (CommonUtil.isNotFastClick()) {
                    //商品ID
                    TextView tvGoodsID = v.findViewById(R.id.tvGoodsID);

                    //跳转
                    Intent intent = new Intent(instance, GoodsDetail.class);
                    // getText() yields a CharSequence, so the GoodsID extra is stored as a
                    // CharSequence rather than a String.
                    intent.putExtra("GoodsID", tvGoodsID.getText());
                    instance.startActivity(intent);
                }

            }
        });

        View back = findViewById(R.id.btnBack);
        back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        //变量
        SharedPreferencesUtil spu = new SharedPreferencesUtil(instance);
        nowUser = spu.getLoginUser();
    }

    /**
     * Each call starts a separate worker and shows the loading dialog again.
     */
    public void loadUserFavorites() {
        LoadFromServerThread loadFromServerThread = new LoadFromServerThread();
        new Thread(loadFromServerThread).start();
        CommonUtil.showLoadingDialog(this, "正在加载，请稍候...");
    }

    //获取数据
    private class LoadFromServerThread implements Runnable {
        public void run() {

            //提交到服务器
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userid", nowUser.getUserID());
            String result = HttpUtil.getJSONArrayByPost("GET_FAVORITES_GOODS", params, EnumUtil.AuthenticationType.普通认证);

            Message msg = Message.obtain();
            msg.obj = result;
            // The response string travels in msg.obj to the activity-level handler below.
            handler.sendMessage(msg);
        }
    }

    /**
     * Created with the activity on the main thread, so its callback runs there and may set the
     * adapter.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            String result = (String) msg.obj;

            // An empty string marks a failed request; any other text is parsed into a list of row
            // maps.
            if (!result.equals("")) {
                List<Map<String, Object>> dataList;
                //转换JSON
                dataList = FastJsonUtil.getJsonToListMap(result);
                //适配器
                UserFavoritesAdapter adapter = new UserFavoritesAdapter(instance, dataList);
                //数据显示
                lvUserFavorites.setAdapter(adapter);
            } else {
                CommonUtil.showToast(instance, "获取数据失败，请检查网络！");
            }

            // Runs in both branches, closing the dialog shown by loadUserFavorites.
            CommonUtil.hideLoadingDialog();

            return false;
        }
    });



    //返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back only finishes; no result is set.
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
