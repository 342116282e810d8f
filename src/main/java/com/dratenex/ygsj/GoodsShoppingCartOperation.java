/*
 * Changes or removes one goods entry in the logged-in user's cart on the server. A caller builds
 * it with the goods ID and current quantity, then calls addGoods, reduceGoods or deleteGoods. Each
 * of these posts a request on a worker thread and shows a loading dialog. Replies are parsed into
 * ErrorMessageModel and posted to a handler that hides the dialog and, on success, asks
 * GoodsShoppingCart.instance to reload, so the cart screen must exist for success to be handled.
 */
package com.dratenex.ygsj;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/** 
 * 商城购物车商品操作功能类
 * 加数量、减数量、删除
 */
public class GoodsShoppingCartOperation {	
		
	private Context mContext;
	/**
	 * 1 for add and 2 for reduce; it is sent as goodsnumberchangedtype together with the new
	 * quantity.
	 */
	private Integer GoodsNumberChangedType;
	private UserInfoModel nowUser;
	private String GoodsID;
	/**
	 * Local copy of the quantity. Add and reduce change it before the request, so the value sent
	 * is the new quantity; for example, 3 becomes 4 on add.
	 */
	private Integer GoodsNumber;
	
	/** 
	 * 商城购物车商品操作功能类
	 */
	public GoodsShoppingCartOperation(Context context, String goodsID, Integer goodsNumber) {
		mContext = context;
		this.GoodsID = goodsID;
		this.GoodsNumber = goodsNumber;
		SharedPreferencesUtil spu = new SharedPreferencesUtil(context);
		nowUser = spu.getLoginUser();
	}

	/** 
	 * 加商品
	 */
	public void addGoods() {
		GoodsNumber += 1;
		GoodsNumberChangedType = 1;
		new Thread(new GoodsNumberChangedThread()).start();
		CommonUtil.showLoadingDialog(mContext, mContext.getResources().getString(R.string.wait_add_goods_number));
	}
	
	/** 
	 * 减商品
	 */
	public void reduceGoods() {
		// A quantity of 1 cannot go lower here: the prompt is shown and no request is made, so
		// removing the last unit needs deleteGoods.
		if (GoodsNumber > 1)
		{
			GoodsNumber -= 1;
			GoodsNumberChangedType = 2;
			new Thread(new GoodsNumberChangedThread()).start();
			CommonUtil.showLoadingDialog(mContext, mContext.getResources().getString(R.string.wait_reduce_goods_number));
		} else {
			CommonUtil.showPromptDialog(mContext, mContext.getResources().getString(R.string.prompt), mContext.getResources().getString(R.string.goods_number_error_1));
		}
	}
	
	/** 
	 * 删除商品
	 */
	public void deleteGoods() {
		AlertDialogCustom dia = new AlertDialogCustom(mContext, mContext.getResources().getString(R.string.delete_goods), 
				mContext.getResources().getString(R.string.delete_shoppingcart_goods_tip),
				mContext.getResources().getString(R.string.sure),
				mContext.getResources().getString(R.string.cancel), true,
				new AlertDialogCustom.OnDialogButtonClickListener() {
			@Override
			public void onDialogButtonClick(boolean isOk) {
				// Cancel does nothing; only confirmation starts the request and the loading
				// dialog.
				if (isOk){
					new Thread(new GoodsShoppingCartDeleteThread()).start();
					CommonUtil.showLoadingDialog(mContext, mContext.getResources().getString(R.string.wait_delete));
				}				
			}
		});
		dia.show();
	}
	
	//异步增减商品操作
	private class GoodsNumberChangedThread implements Runnable 
	{
		/**
		 * Created when the runnable is constructed on the caller's thread, which must have a
		 * Looper; the reply is handled on that thread.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				CommonUtil.hideLoadingDialog();
				String errorInfo = (String)msg.obj;
				// -1 means success. An empty or unparsable reply leaves arg2 at 0 and obj the
				// load-error text, which falls into the failure branch.
				if (msg.arg2 == -1)
				{ //成功
					GoodsShoppingCart.instance.loadGoodsShoppingCart();
				} else { //失败
					CommonUtil.showPromptDialog(mContext, mContext.getResources().getString(R.string.prompt), errorInfo);
				}
				return false;
			}
		});
		
		public void run() {
			Map<String, Object> nameValues = new HashMap<String, Object>();
			nameValues.put("userid", nowUser.getUserID());
			nameValues.put("goodsid", GoodsID);
			nameValues.put("goodsnumber", GoodsNumber);
			nameValues.put("goodsnumberchangedtype", GoodsNumberChangedType);
			String json = HttpUtil.getJSONArrayByPost("GOODS_NUMBER_CHANGED", nameValues, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			// Defaults to the load-error text, so a failed request still has a message for the
			// failure dialog.
			msg.obj = mContext.getResources().getString(R.string.loaddataerror);
			if (!json.equals("")){				
				ErrorMessageModel m = FastJsonUtil.getJsonBean(json, ErrorMessageModel.class);
				if (m != null){
					msg.obj = m.getErrorInfo();
					msg.arg2 = m.getErrorType();
				}
			}
			handler.sendMessage(msg);
		}
	}

	//异步删除购物车中的商品操作
	private class GoodsShoppingCartDeleteThread implements Runnable 
	{
		
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				CommonUtil.hideLoadingDialog();
				String errorInfo = (String)msg.obj;
				// Uses the same -1 success rule as the quantity change; a failed or unparsable
				// reply keeps arg2 at 0 and shows the load-error text.
				if (msg.arg2 == -1)
				{ //成功
					GoodsShoppingCart.instance.loadGoodsShoppingCart();
				} else { //失败
					CommonUtil.showPromptDialog(mContext, mContext.getResources().getString(R.string.prompt), errorInfo);
				}
				return false;
			}
		});
		
		public void run() {
			Map<String, Object> nameValues = new HashMap<String, Object>();
			nameValues.put("userid", nowUser.getUserID());
			nameValues.put("goodsid", GoodsID);
			String json = HttpUtil.getJSONArrayByPost("DELETE_SHOPPINGCART", nameValues, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = mContext.getResources().getString(R.string.loaddataerror);
			if (!json.equals("")){				
				ErrorMessageModel m = FastJsonUtil.getJsonBean(json, ErrorMessageModel.class);
				if (m != null){
					msg.obj = m.getErrorInfo();
					msg.arg2 = m.getErrorType();
				}
			}
			handler.sendMessage(msg);
		}
		
	}
}
