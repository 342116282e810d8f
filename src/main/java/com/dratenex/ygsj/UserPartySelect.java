/*
 * Picks one party organization from a server list and hands it back to the caller. onCreate reads
 * the current id and name from the launching intent. LoadInitInfoThread then fetches the list on a
 * worker thread and stores the raw JSON in jsonType before signalling its UI-thread handler. That
 * handler either binds the rows with the current id passed in, or writes a failure or empty-data
 * message into tvLoadResult. Row taps update partyId and partyName; Sure returns them in the same
 * intent under KEY_PARTY_ID and KEY_PARTY_NAME with RESULT_OK, while Cancel and Back finish
 * without setting a result.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.adapter.PartySelectAdapter;
import com.dratenex.ygsj.controls.ListViewForScrollView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;

import java.util.List;
import java.util.Map;

/**********************************************************************************************
 * 
 * 党组织选择页面
 * 
 *********************************************************************************************/
public class UserPartySelect extends Activity {

    /**
     * These are the same strings that initControls reads as literals, so the caller sends and
     * receives values under one pair of names.
     */
    public static final String KEY_PARTY_ID = "PartyID";

    public static final String KEY_PARTY_NAME = "PartyName";

    private Intent lastIntent;
	
	private RelativeLayout layoutLoading;
	
	private TextView tvLoadResult;
	
	private ScrollView scrollViewParty;
	
	private ListViewForScrollView lvParty;
	
	//服务器返回的党组织列表json
	private String jsonType;
	
	public static UserPartySelect instance = null;
	
	//接收到的党组织id
    private int partyId;
    //接收到的党组织名称
    private String partyName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_party_select);
		
		instance = this;
		
		// 初始化控件
		initControls();
		
		LoadInitInfoThread gft = new LoadInitInfoThread();
		new Thread(gft).start();
	}
	
	/** 
	* @Title: initControls 
	* @Description: 初始化控件
	 */
	private void initControls() {
		//获取上个界面传递过来的参数
        lastIntent = getIntent();
        // An absent extra gives 0, which later reaches the adapter as the text "0".
        partyId = lastIntent.getIntExtra("PartyID", 0);
		partyName = lastIntent.getStringExtra("PartyName");
		
		layoutLoading = (RelativeLayout)findViewById(R.id.layoutLoading);
		tvLoadResult = (TextView)findViewById(R.id.tvLoadResult);
		scrollViewParty = (ScrollView)findViewById(R.id.scrollViewParty);
		
		lvParty = (ListViewForScrollView)findViewById(R.id.lvParty);
		lvParty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtil.isNotFastClick()) {
					// getChildCount counts only attached rows, so only the shown icons are reset
					// before the tapped one is marked.
					for (int x = 0; x < lvParty.getChildCount(); x++) {
						LinearLayout llRow = (LinearLayout) lvParty.getChildAt(x);
						ImageView imgRadioSelect = (ImageView) llRow.findViewById(R.id.imgRadioSelect);
						imgRadioSelect.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected_no));
					}
					TextView tvPartyID = (TextView) view.findViewById(R.id.tvPartyID);
					TextView tvPartyName = (TextView) view.findViewById(R.id.tvPartyName);
					ImageView imgRadoSelect = (ImageView) view.findViewById(R.id.imgRadioSelect);
					imgRadoSelect.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.icon_selected));

					// If the row's id text is not a number, the exception is swallowed and partyId
					// keeps its earlier value, while partyName below is still taken from the row.
					try {
					    partyId = Integer.parseInt(tvPartyID.getText().toString());
                    } catch (Exception ex) {
					}
					partyName = tvPartyName.getText().toString();
				}
			}
		});
		
		findViewById(R.id.btnSure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Writes into the launching intent itself, so any extras the caller put there are
                // returned along with the choice.
                lastIntent.putExtra(KEY_PARTY_ID, partyId);
                lastIntent.putExtra(KEY_PARTY_NAME, partyName);
                // -1 is Activity.RESULT_OK.
                setResult(-1, lastIntent);
                instance.finish();
            }
        });
		
		findViewById(R.id.btnCancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Finishing without setResult leaves the default RESULT_CANCELED for the caller,
                // so the caller's values stay unchanged.
                instance.finish();
            }
        });
	}
	
	/**
	 * 
	 * 捕获返回键
	 */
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
	 * 加载页面信息
	 * 
	 *********************************************************************************************/
	private class LoadInitInfoThread implements Runnable {
	    //创建消息处理器对象
	    private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				
				// run writes jsonType before sendMessage, so the field is set by the time this
				// runs on the UI thread.
				if (!jsonType.equals("")) {
					
					List<Map<String, Object>> partyList = FastJsonUtil.getJsonToListMap(jsonType);
					
					// If parsing gives null or an empty list, only tvLoadResult changes; the
					// loading area is not hidden and the scroll view stays as it was.
					if (partyList != null && partyList.size() > 0) {
						// The int id is converted to text because PartySelectAdapter takes the
						// selection as a String, as in the edit screen.
						PartySelectAdapter partyAdapter = new PartySelectAdapter(instance, partyList, String.valueOf(partyId));
						lvParty.setAdapter(partyAdapter);
						
						layoutLoading.setVisibility(View.GONE);
						scrollViewParty.setVisibility(View.VISIBLE);
					}
					else {
						tvLoadResult.setText(getResources().getString(R.string.no_bank_data));
					}
				}
				else {
					tvLoadResult.setText(getResources().getString(R.string.loaddataerror));
				}
				
				return false;
			}
		});
	    
	    public void run() {
	      //联网读取数据
	    	jsonType = HttpUtil.getJSONArrayByPost("GET_PARTY_LIST", null, EnumUtil.AuthenticationType.普通认证);
	        //Message为android系统提供，作为存取数据载体
	        Message msg = Message.obtain();
	        //调用消息处理器
	        handler.sendMessage(msg);
	    }
	}
}
