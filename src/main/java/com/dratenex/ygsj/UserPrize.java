/*
 * Shows the logged-in user's reward list and opens a detail page for a tapped entry. Each onResume
 * shows a loading dialog and starts LoadFromServerThread. That thread posts the user id, parses a
 * non-empty reply into the shared prizeList, then signals a UI-thread handler that calls
 * bindPrizeInfo and closes the dialog. bindPrizeInfo shows the list layout when prizeList has
 * entries and the empty layout otherwise.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.UserPrizeAdapter;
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

/*******************************************************************************************
 * 
 * 我的奖励列表
 *
 ********************************************************************************************/
public class UserPrize extends BaseActivity {
	
	public static UserPrize instance = null;
	
	private RelativeLayout layoutPrizeList;
	
	private RelativeLayout layoutPrizeNull;
	
	private ListView lvPrize;
	
	/**
	 * Written by the worker thread and read by bindPrizeInfo on the UI thread after the handler
	 * message arrives. An empty reply leaves the previous value, so a failed reload keeps showing
	 * the last list.
	 */
	private List<Map<String, Object>> prizeList;
	
	/**
	 * Read in initControls before any load starts; LoadFromServerThread reads its user id on the
	 * worker thread.
	 */
	private UserInfoModel nowUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置无标题 
 		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		// 设置屏幕显示
		setContentView(R.layout.user_prize);
		
		// 初始化控件
		instance = this;
        initControls();
	}
	
	@Override
    protected void onResume() {
		// Loading here rather than in onCreate refreshes the list each time the screen returns to
		// the front, for example after UserPrizeDetail closes.
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
        new Thread(new LoadFromServerThread()).start();
        super.onResume();
    }
	
	private void initControls() {
		SharedPreferencesUtil sPUtil = new SharedPreferencesUtil(instance);
		nowUser = sPUtil.getLoginUser();
		
		layoutPrizeList = (RelativeLayout) findViewById(R.id.layoutPrizeList);
		layoutPrizeNull = (RelativeLayout) findViewById(R.id.layoutPrizeNull);
		
		lvPrize = (ListView)findViewById(R.id.lvPrize);
		lvPrize.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtil.isNotFastClick()) {
				    // Rows without a tvPrizeID view are ignored, so no detail screen opens for
				    // them.
				    TextView tvPrizeID = (TextView) view.findViewById(R.id.tvPrizeID);
                    if (tvPrizeID != null) {
                        Intent intent = new Intent(instance, UserPrizeDetail.class);
                        intent.putExtra("PrizeID", tvPrizeID.getText());
                        instance.startActivity(intent);
                    }
				}
			}
		});

		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
	}
	
	protected void bindPrizeInfo() {
		// Null covers a first load whose reply was empty; both null and an empty list show
		// layoutPrizeNull.
		if (prizeList != null && prizeList.size() > 0) {
			UserPrizeAdapter userPrizeAdapter = new UserPrizeAdapter(instance, prizeList);
			lvPrize.setAdapter(userPrizeAdapter);
			layoutPrizeList.setVisibility(View.VISIBLE);
			layoutPrizeNull.setVisibility(View.GONE);
		}
		else {
			layoutPrizeList.setVisibility(View.GONE);
			layoutPrizeNull.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {   
			instance.finish();
	        return true;
	    }  
		
		return super.onKeyDown(keyCode, event);
	}

    /*******************************************************************************************
     *
     * 加载页面信息线程
     *
     *********************************************************************************************/
    private class LoadFromServerThread implements Runnable {
        //创建消息处理器对象
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Runs on the UI thread because the Handler took the Looper of the thread that
                // constructed LoadFromServerThread, which is onResume's.
                bindPrizeInfo();
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userid", nowUser.getUserID());

            //联网读取数据
            String jsonType = HttpUtil.getJSONArrayByPost("GET_USER_PRIZE_LIST", params, EnumUtil.AuthenticationType.普通认证);
            if (!jsonType.equals("")) {
                prizeList = FastJsonUtil.getJsonToListMap(jsonType);
            }
            //Message为android系统提供，作为存取数据载体
            Message msg = Message.obtain();
            //调用消息处理器
            handler.sendMessage(msg);
        }
    }
}
