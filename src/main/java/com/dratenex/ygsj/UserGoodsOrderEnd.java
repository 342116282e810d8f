/*
 * Confirms ending the goods order named by the OrderID extra. Tapping the end-order button starts
 * EndOrderThread, which posts an END_GOODS_ORDER request, parses the reply into an ErrorMessage
 * and sends it to handler. The handler hides the loading dialog, then opens the success screen and
 * finishes when the error type is -1, and shows a failure toast otherwise.
 */
package com.dratenex.ygsj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dratenex.model.ErrorMessage;
import com.dratenex.utils.CommonUtil;
import com.dratenex.utils.FastJsonUtil;
import com.dratenex.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class UserGoodsOrderEnd extends Activity
{

	public static UserGoodsOrderEnd instance = null;

	private Button btnEndOrder, btnBack;
	private String OrderID;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_goods_order_end);

		instance = this;
		initControls();
	}

	private void initControls()
	{
		// 结单
		btnEndOrder = (Button) findViewById(R.id.btnEndOrder);
		btnEndOrder.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The thread starts before the dialog is shown, but the handler runs on the main
				// thread after this click returns, so the hide always follows the show. Each tap
				// starts another request.
				new Thread(new EndOrderThread()).start();
				CommonUtil.showLoadingDialog(instance, "正在结单，请稍候...");
			}
		});

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UserGoodsOrderEnd.instance.finish();
			}
		});

		Intent _intent = getIntent();
		OrderID = _intent.getStringExtra("OrderID");
	}

	protected void onResume()
	{
		super.onResume();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback()
	{
		@SuppressWarnings("deprecation")
		@Override
		public boolean handleMessage(Message msg)
		{
			String errorInfo = "";

			CommonUtil.hideLoadingDialog();
			// EndOrderThread always sends what 1, so every reply reaches the arg1 check.
			if (msg.what == 1)
			{
				// An empty reply or a null ErrorMessage leaves arg1 at 0, the value Message.obtain
				// gives, so it takes the failure branch just as any error type other than -1 does.
				if (msg.arg1 == -1)
				{
					// 结单成功，跳到结单成功页面
					Intent intent = new Intent(instance, UserGoodsOrderEndSuccess.class);
					instance.startActivity(intent);
					// 关闭本页面
					instance.finish();
				}
				else
				{
					errorInfo = getResources().getString(R.string.end_order_failed);
					CommonUtil.showToast(instance, errorInfo);
				}
			}
			return false;
		}
	});

	/**
	 * from network
	 */
	private class EndOrderThread implements Runnable
	{
		@Override
		public void run()
		{
			String jsonInfo = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("clienttype", "END_GOODS_ORDER"));
			params.add(new BasicNameValuePair("orderid", OrderID));

			// An empty string skips parsing and reaches the handler as a failure.
			jsonInfo = HttpUtil.getJSONArrayByPost(params);

			// 通过handler更新UI
			Message msg = Message.obtain();
			msg.what = 1;

			if (!jsonInfo.equals(""))
			{
				ErrorMessage errorMessage = FastJsonUtil.getJsonBean(jsonInfo, ErrorMessage.class);
				if (errorMessage != null)
				{
					msg.arg1 = errorMessage.getErrorType();// -1：成功
					msg.obj = errorMessage.getErrorInfo();// 错误消息内容
				}
			}

			handler.sendMessage(msg);
		}
	}

	/*
	 * 返回键按下
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// 返回键
			case KeyEvent.KEYCODE_BACK:
			{
				// Back finishes this screen and consumes the event, so the order-detail screen
				// below reappears.
				instance.finish();

				return true;
			}

			default:
			{
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
