/*
 * Shows goods categories in a grid and opens the goods list for the tapped category. onCreate
 * wires the grid and back button, then starts a worker thread that fetches the "GET_GOODS_TYPE"
 * data while a loading dialog is shown. The worker hands the JSON text to a Handler, which fills
 * the grid and hides the dialog.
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
import android.widget.TextView;

import com.dratenex.ygsj.adapter.GoodsTypeMoreAdapter;
import com.dratenex.ygsj.controls.GridViewForScrollView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;

import java.util.List;
import java.util.Map;

public class GoodsTypeMore extends BaseActivity {

	public static GoodsTypeMore instance;
	private GridViewForScrollView gvGoodsType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Must run before setContentView, because Android rejects window features requested after
	    // content is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goods_type_more);
		instance = this;
		initControls();
		loadGoodsType();
	}
	
	// 初始化控件
	private void initControls() {		
		gvGoodsType = (GridViewForScrollView) findViewById(R.id.gvGoodsType);
		gvGoodsType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtil.isNotFastClick()) {
					TextView tvTypeID = (TextView) view.findViewById(R.id.tvTypeID);
					TextView tvTypeName = (TextView) view.findViewById(R.id.tvTypeName);	
					if (tvTypeID != null) {
						// Stays 0 when the cell's id text is not an integer, so GoodsList still
						// opens with TypeID 0.
						int typeID = 0;
						try {
							typeID = Integer.parseInt(tvTypeID.getText().toString());
						}catch(Exception ex) {}
						Intent it = new Intent(instance, GoodsList.class);
						it.putExtra("TypeID", typeID);
						it.putExtra("TypeName", tvTypeName.getText());
						startActivity(it);
					}
				}		
			}		
		});	
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() { // 返回键
			public void onNoDoubleClick(View paramAnonymousView) {
				instance.finish();
			}
		});
	}
	
	private void loadGoodsType() {
		Thread lgtt = new Thread(new LoadGoodsTypeThread());
		lgtt.start();
		// Showing the dialog after start is fine because the Handler's message only runs once
		// onCreate has returned to the main looper.
		CommonUtil.showLoadingDialog(instance,  getResources().getString(R.string.wait_loading));
	}
	
	private class LoadGoodsTypeThread implements Runnable {
        /**
         * This Handler is created when loadGoodsType builds the Runnable on the main thread, so
         * its callback runs there and may touch views.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
            	String result = msg.obj.toString();
            	// An empty reply leaves the grid without an adapter, but the dialog is still
            	// hidden below.
            	if (!result.equals("")) {
					List<Map<String, Object>> lst = FastJsonUtil.getJsonToListMap(result);
					GoodsTypeMoreAdapter adapter = new GoodsTypeMoreAdapter(GoodsTypeMore.this, lst);
					gvGoodsType.setAdapter(adapter);
            	}
            	CommonUtil.hideLoadingDialog();
            	return false;
            }
        });
        
		@Override
		public void run() {
			String result = HttpUtil.getJSONArrayByPost("GET_GOODS_TYPE", null, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = result;
			handler.sendMessage(msg);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	    	// The event is consumed so the default back handling does not run as well.
	    	case KeyEvent.KEYCODE_BACK:
	    		instance.finish();
				return true;	    	
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Only clears the static reference if a newer instance has not already replaced it.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	
}
