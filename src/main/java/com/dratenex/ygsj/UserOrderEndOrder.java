/*
 * Asks the server to end one order, whose id comes from the "OrderID" Intent extra. The end-order
 * button starts EndOrderThread and shows a loading dialog. The thread posts END_ORDER and hands
 * the parsed result to handler, which runs on the main thread, hides the dialog and acts on the
 * result. On success the order is also marked ended locally and the reply screen opens.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.dratenex.ygsj.dao.OrderDao;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class UserOrderEndOrder extends BaseActivity {
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points to this screen, so a
	 * newer instance is not cleared by an older one.
	 */
	public static UserOrderEndOrder instance = null;
	private String OrderID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.user_order_end_order);
		instance = this;

		initControls();
	}

	/**
	 * 初始化控件
	 */
	private void initControls() {
		findViewById(R.id.btnEndOrder).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						// 结束订单请求
						new Thread(new EndOrderThread()).start();
						// The dialog is hidden in handler, which every run of EndOrderThread
						// reaches with one message.
						CommonUtil.showLoadingDialog(instance, getResources()
								.getString(R.string.wait_end_order));
					};
				});

		findViewById(R.id.btnBack).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						instance.finish();
					}
				});

		OrderID = getIntent().getStringExtra("OrderID");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * 监听返回键--关闭当前页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 结束订单 线程类
	 */
	private class EndOrderThread implements Runnable {
		@Override
		public void run() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orderid", OrderID);
			String jsonString = HttpUtil.getJSONArrayByPost("END_ORDER", map,
					EnumUtil.AuthenticationType.普通认证);
			// what is always 1, and arg1 stays 0 unless a model parses, so an empty or unparseable
			// response counts as a failure.
			Message msg = Message.obtain();
			msg.what = 1;
			if (!jsonString.equals("")) {
				ErrorMessageModel model = FastJsonUtil.getJsonBean(jsonString,
						ErrorMessageModel.class);
				if (model != null) {
					msg.arg1 = model.getErrorType();
					msg.obj = model.getErrorInfo();
				}
			}
			handler.sendMessage(msg);
		}
	};

	/**
	 * 结束订单请求 返回数据处理
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		// Runs on the thread that created the Handler, so the dialog, toasts and activity start
		// are called off the network thread.
		@Override
		public boolean handleMessage(Message msg) {
			CommonUtil.hideLoadingDialog();
			if (msg.what == 1) {
				// An arg1 of -1 from ErrorMessageModel.getErrorType is treated as success, and any
				// other value shows the failure toast.
				if (msg.arg1 == -1) {
					// 结束订单成功
					new OrderDao(UserOrderEndOrder.this).setOrderEnd(OrderID);
					// The local order is updated before the reply screen opens, so UserOrderDetail
					// shows the ended state when it resumes.
					CommonUtil.showToast(
							UserOrderEndOrder.this,
							getResources().getString(
									R.string.end_order_success_to_reply));
					// 就去回复
					Intent intent = new Intent(UserOrderEndOrder.this,
							UserOrderGoodsReply.class);
					intent.putExtra("OrderID", OrderID);
					UserOrderEndOrder.this.startActivity(intent);
					// Finishes so that leaving the reply screen returns to the order detail rather
					// than to this screen.
					UserOrderEndOrder.this.finish();
				} else {
					CommonUtil.showToast(
							UserOrderEndOrder.this,
							getResources().getString(
									R.string.order_end_failed));
				}
			}
			return false;
		}
	});
}
