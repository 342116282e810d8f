/*
 * Lets the logged-in user change their party organization. onCreate starts GetPartyThread to fetch
 * the party list while a loading dialog shows, and that thread's handler binds the rows into
 * lvParty, passing the current PartyID to PartySelectAdapter. Tapping a row stores that row's id
 * text in PartyID and moves the selected icon to it. Done calls sureClick, which rejects a blank
 * PartyID and otherwise starts SureThread to post the user id and PartyID. Both worker classes
 * build their Handler when they are constructed on the UI thread, so server replies come back
 * there to update views, and a success reply sets RESULT_OK on the incoming intent before
 * finishing.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.adapter.PartySelectAdapter;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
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
 * 修改党组织
 *
 *********************************************************************************************/
public class UserPartyEdit extends BaseActivity {

	/**
	 * Set in onCreate and used as the Context by listeners, handlers and utility calls; being
	 * static, it refers to the most recently created instance.
	 */
	public static UserPartyEdit instance = null;
	
	private ListView lvParty;

	private Intent lastIntent;
	
	/**
	 * The selected party id as text. It starts from the "PartyID" extra, is replaced on each row
	 * tap, and SureThread sends it as "partyid".
	 */
	private String PartyID;

	/**
	 * The logged-in user, read from shared preferences in initControls; SureThread sends its user
	 * id with the edit request.
	 */
	private UserInfoModel nowUser;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置屏幕显示
		setContentView(R.layout.user_party_edit);

        UserPartyEdit.instance = this;
		
		// 接收上个页面传过来的信息
		lastIntent = getIntent();
		
		// 初始化控件
		initControls();
		
		//开启多线程进行
		GetPartyThread gpt = new GetPartyThread();
		// The fetch runs off the UI thread. GetPartyThread's handler closes the dialog opened
		// next, whether or not data arrived.
		new Thread(gpt).start();
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
	}
	
	/** 
	* @Title: initControls 
	* @Description: 初始化控件
	 */
	private void initControls() {
		// Read before the list loads, because the adapter built after the fetch receives this
		// value as the current selection.
		PartyID = lastIntent.getStringExtra("PartyID");
		
		//获取控件同时注册相应事件
		lvParty = (ListView)findViewById(R.id.lvParty);
		lvParty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtil.isNotFastClick()) {
					// getChildCount counts only the rows attached to the ListView, so every shown
					// icon is reset to unselected before the tapped row gets the selected one.
					for (int x = 0; x < lvParty.getChildCount(); x++) {
						LinearLayout llRow = (LinearLayout) lvParty.getChildAt(x);
						ImageView imgRadioSelect = (ImageView) llRow.findViewById(R.id.imgRadioSelect);
						imgRadioSelect.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
					}
					TextView tvPartyID = (TextView) view.findViewById(R.id.tvPartyID);
					ImageView imgRadoSelect = (ImageView) view.findViewById(R.id.imgRadioSelect);
					imgRadoSelect.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));

					// The id is taken from the row's tvPartyID text rather than from the position
					// or id arguments.
					PartyID = tvPartyID.getText().toString();
				}
			}
		});
		
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
		
		findViewById(R.id.btnDone).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                sureClick();
            }
        });

        // Set here during onCreate, before Done can start SureThread, which reads nowUser on a
        // worker thread.
        SharedPreferencesUtil sPUtil = new SharedPreferencesUtil(instance);
		nowUser = sPUtil.getLoginUser();
	}
	
	/** 
	* @Title: sureClick 
	* @Description: 确定按钮点击
	*/
	protected void sureClick() {
		// Null covers a launch with no PartyID extra where no row has been tapped yet; an empty
		// string is rejected the same way.
		if (PartyID == null || PartyID.equals("")) {
			CommonUtil.showToast(instance, getResources().getString(R.string.select_party_for_sure));
			return;
		}
		
		//开启多线程进行
        SureThread st = new SureThread();
        new Thread(st).start();
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_submit));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and only closes the screen; no result is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {   
			instance.finish();
	        return true;
	    }  
		
		return super.onKeyDown(keyCode, event);
	}
	
	/*******************************************************************************************
	 * 
	 * 修改党组织线程
	 * 
	 *********************************************************************************************/
	private class SureThread implements Runnable {
	    //创建消息处理器对象
	    private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Runs on the UI thread because the Handler took the Looper of the thread that
				// built SureThread, which is sureClick on the UI thread.
				CommonUtil.hideLoadingDialog();
				String ms = (String)msg.obj;
				int result = msg.arg1;
                // arg1 holds the server's error type, and -1 is treated as success. If the reply
                // was empty or did not parse, arg1 keeps 0 from Message.obtain and ms stays the
                // generic load-error text, so the prompt dialog shows that text.
                if (result == -1) {
                    CommonUtil.showToast(instance, getResources().getString(R.string.edit_info_success));
                    // -1 equals Activity.RESULT_OK; the caller gets its own launching intent back.
                    setResult(-1, lastIntent);
                    instance.finish();
                }
                else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), ms);
                }
				return false;
			}
		});
	    
	    @Override
	    public void run() {
	    	Map<String, Object> params = new HashMap<String, Object>();
            params.put("userid", nowUser.getUserID());
            params.put("partyid", PartyID);

            Message msg = Message.obtain();
            // This is the default text, kept when the reply is empty or errorModel is null.
            msg.obj = getResources().getString(R.string.loaddataerror);
            String jsonResult = HttpUtil.getJSONArrayByPost("USER_PARTY_EDIT", params, EnumUtil.AuthenticationType.普通认证);
            if (!jsonResult.equals("")) {
                ErrorMessageModel errorModel = FastJsonUtil.getJsonBean(jsonResult, ErrorMessageModel.class);
                if (errorModel != null) {
                    msg.obj = errorModel.getErrorInfo();
                    msg.arg1 = errorModel.getErrorType();
                }
            }
            //调用消息处理器
            handler.sendMessage(msg);
	    }
	}

    /**
     *
     * 获取党组织列表
     *
     */
	private class GetPartyThread implements Runnable {
	    //创建消息处理器对象
	    private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String json = (String)msg.obj;
				
				// An empty reply is treated as a failed fetch: a toast is shown and the list stays
				// unbound.
				if (!json.equals("")) {
					List<Map<String, Object>> partyList = FastJsonUtil.getJsonToListMap(json);
					PartySelectAdapter partyAdapter = new PartySelectAdapter(instance, partyList, PartyID);
					lvParty.setAdapter(partyAdapter);
				}
				else {
					CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
				}
				
				// Closes the dialog opened in onCreate on both branches.
				CommonUtil.hideLoadingDialog();
				
		        return false;
			}
		});

	    public void run() {
	        //联网读取数据
			String json = HttpUtil.getJSONArrayByPost("GET_PARTY_LIST", null, EnumUtil.AuthenticationType.普通认证);
	        //Message为android系统提供，作为存取数据载体
	        Message msg = Message.obtain();
	        msg.obj = json;
	        //调用消息处理器
	        handler.sendMessage(msg);
	    }
	}
}
