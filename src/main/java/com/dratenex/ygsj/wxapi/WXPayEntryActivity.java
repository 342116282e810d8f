/*
 * Receives the WeChat payment result and, on success, reports it to the server off the main
 * thread. onCreate and onNewIntent hand each intent to the SDK, which calls onResp. onResp checks
 * the recharge code stored in preferences, then starts UpdateOrderPaySuccessThread and shows a
 * loading dialog. The thread posts the result to its Handler, which opens the success screen or
 * shows the server's message.
 */
package com.dratenex.ygsj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dratenex.ygsj.GoodsOrderConfirmPay;
import com.dratenex.ygsj.GoodsOrderPaySuccess;
import com.dratenex.ygsj.R;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends Activity implements
		IWXAPIEventHandler {

	private String RechargeCode;
	private IWXAPI wxApi;
	private SharedPreferencesUtil spUtil;
	/**
	 * Set in onCreate; the callbacks and the worker's handler use it for context and for finish().
	 */
	public static WXPayEntryActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wx_pay_result);
		instance = this;
		spUtil = new SharedPreferencesUtil(instance);
		
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() in step with the intent the SDK is now handling.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Codes other than 0, -1 and -2 fall through and leave this screen open without a
			// message.
			if (resp.errCode == 0) {
				RechargeCode = spUtil.getWXRechargeCode();
				// Without a stored code there is no order to mark as paid, so the screen closes.
				if(RechargeCode!=null&&!RechargeCode.equals("")){
					Thread updatethread = new Thread(
							new UpdateOrderPaySuccessThread());
					updatethread.start();
					CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.pay_success_tip));
				}else{
					CommonUtil.showToast(instance, "支付信息有误，请联系商家解决");
					instance.finish();
				}
			} else if (resp.errCode == -1) {
				CommonUtil.showToast(instance, "支付遇到错误，请重试");
				instance.finish();
			} else if (resp.errCode == -2) {
				CommonUtil.showToast(instance, "您已取消支付");
				instance.finish();
			}
		}
	}
	
	private class UpdateOrderPaySuccessThread implements Runnable {

		@Override
		public void run() {
			// Reads the code again from preferences rather than using the value onResp saw.
			RechargeCode = spUtil.getWXRechargeCode();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("rechargecode", RechargeCode);
			map.put("typeid", 2);
			String res = HttpUtil.getJSONArrayByPost("UPDATE_ORDER_PAY_SUCCESS",
					map, EnumUtil.AuthenticationType.实时认证);
			Message msg = Message.obtain();
			// An empty or unparsable reply leaves arg1 at 0 and obj null, so the handler takes its
			// default branch.
			if(!res.equals("")){
				ErrorMessageModel errorModel = FastJsonUtil.getJsonBean(res, ErrorMessageModel.class);
				if(errorModel != null){
					msg.arg1 = errorModel.getErrorType();
					msg.obj = errorModel.getErrorInfo();
				}
			}
			handler.sendMessage(msg);
		}
		
		/**
		 * Built with the looper of the thread that creates the Runnable (onResp), so handleMessage
		 * runs there, not on the worker.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				String str = (String) msg.obj;
				switch (msg.arg1) {
				// An error type of -1 is the server's success reply.
				case -1:
					if(GoodsOrderConfirmPay.instance!=null){
						GoodsOrderConfirmPay.instance.finish();
					}
					Intent intent = new Intent(instance,GoodsOrderPaySuccess.class);
					startActivity(intent);
					// Cleared so a later payment result cannot reuse this order's code.
					spUtil.setWXRechargeCode("");
					instance.finish();
					break;
				default:
					CommonUtil.showToast(instance, str);
					break;
				}
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});
	}
}
