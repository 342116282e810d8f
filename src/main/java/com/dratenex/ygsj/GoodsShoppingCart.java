/*
 * Shows the logged-in user's shopping cart, totals it and decides whether checkout may proceed.
 * loadData fetches the whole cart on a worker thread and posts the JSON to handler. The handler
 * replaces goodsList in place, refreshes the adapter and calls bindTotalPrice, which recomputes
 * the cash and points totals, the row count and the per-order-limit flag. The pay button reads
 * those fields. With exactly one row under its limit, it starts LoadOrderGoodsStockNumberThread,
 * whose handler checks the server's stock rows and opens GoodsOrderConfirm only when every check
 * passes. The static instance lets other classes, such as GoodsShoppingCartOperation, ask this
 * screen to reload.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.GoodsShoppingCartAdapter;
import com.dratenex.ygsj.controls.AutoListView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 商城购物车
 */
public class GoodsShoppingCart extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {	
	/**
	 * Set in onCreate and never cleared here; it serves as this screen's Context in callbacks and
	 * lets outside code call loadGoodsShoppingCart on the live screen.
	 */
	public static GoodsShoppingCart instance = null;
	private UserInfoModel nowUser;
	private AutoListView lvGoods;
	private GoodsShoppingCartAdapter mAdapter;
	private List<Map<String,Object>> goodsList = new ArrayList<Map<String,Object>>();
	private TextView tvTotalPrice, tvTotalVolunteerValue;
	private RelativeLayout layoutGoodsList, layoutGoodsNull;
	/**
	 * These are the cash total of rows bought with money and the points total of rows bought by
	 * volunteer-value conversion; bindTotalPrice recomputes both after each load, and they gate
	 * the pay button.
	 */
	private float totalPrice, totalVolunteerValue;//总价格
	/**
	 * Number of cart rows from the last load, not the sum of their quantities.
	 */
	private int goodsCount;
	//商品购买数量是否超出单笔订单最大限购数
	private boolean isMoreThanNumberInOrder;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android only accepts window features
		// before the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goods_shoppingcart);
		// Assigned before initControls because the listeners and SharedPreferencesUtil below use
		// instance as their Context.
		instance = this;
		
		initControls();
	}
	
	private void initControls(){
		totalPrice = 0;
		totalVolunteerValue = 0;
		SharedPreferencesUtil spu = new SharedPreferencesUtil(instance);
		nowUser = spu.getLoginUser();
		findViewById(R.id.layoutPay).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Zero totals count as an empty cart, so rows whose prices and points are all zero
				// still get the no-goods toast.
				if (totalPrice > 0 || totalVolunteerValue > 0)
				{	//一单内去除重复商品后，商品只有1种时则允许结算，多种则提示用户必须分开结算
					// Checkout proceeds only with exactly one row, and the flag set by
					// bindTotalPrice then blocks it if that row exceeds its per-order limit.
					if (goodsCount == 1){
						//判断商品购买数量是否超出单笔订单的最大限购数量
						if (!isMoreThanNumberInOrder){
							// The loading dialog shown next is hidden at the end of that
							// runnable's handler, whatever the outcome.
							new Thread(new LoadOrderGoodsStockNumberThread()).start();//获取购物车中商品的库存信息
							CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_order_creating));
						} else {
							CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "商品超出一单可购买最大数量，请修改购买数量后重新提交！");
						}
					} else if (goodsCount > 1) {
						CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "目前暂支持一次购买一种商品，请将不同商品分开购买，给您带来不便敬请谅解！");
					}
				} else {
					CommonUtil.showToast(instance, instance.getResources().getString(R.string.shoppingcart_no_goods));
				}
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
		findViewById(R.id.btnGoToShopping).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, GoodsList.class);
				intent.putExtra("TypeID", 0);
				intent.putExtra("TypeName", "全部商品");
				instance.startActivity(intent);
				instance.finish();
			}
		});
		layoutGoodsList = (RelativeLayout) findViewById(R.id.layoutGoodsList);
		layoutGoodsNull = (RelativeLayout) findViewById(R.id.layoutGoodsNull);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		tvTotalVolunteerValue = (TextView) findViewById(R.id.tvTotalVolunteerValue);
		lvGoods = (AutoListView)findViewById(R.id.lvGoods);
		lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtil.isNotFastClick()){
					//点击后进入商品详细
					TextView tvGoodsID = (TextView)view.findViewById(R.id.tvGoodsID);
					// Rows without a tvGoodsID view are ignored; otherwise the detail screen gets
					// that view's text as the goods ID and this screen finishes.
					if (tvGoodsID != null){
						Intent intent = new Intent(instance, GoodsDetail.class);
						intent.putExtra("GoodsID", tvGoodsID.getText());
						instance.startActivity(intent);
						instance.finish();
					}
				}
			}
		});
		// goodsList is passed here and is only ever cleared and refilled in place, never
		// reassigned.
		mAdapter = new GoodsShoppingCartAdapter(this, goodsList);
		lvGoods.setOnRefreshListener(this);
		lvGoods.setOnLoadListener(this);
		lvGoods.setAdapter(mAdapter);
		// The first load also runs bindTotalPrice through handler, which decides whether the list
		// layout or the empty layout is shown.
		loadGoodsShoppingCart();
	}
	
	//加载购物车商品数据
	public void loadGoodsShoppingCart(){
		loadData(0);
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		loadData(0);
	}
	
	/**
	 * 上拉加载
	 */
	@Override
	public void onLoad() {
		loadData(1);
	}
		
	/**
	 * The request carries only userid and the reply is the whole cart, so it always replaces
	 * goodsList. what only decides which list completion is signalled (0, refresh; 1, load).
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() {
			public void run() {
				Map<String, Object> nameValues = new HashMap<String, Object>();
				nameValues.put("userid", nowUser.getUserID());
				String jsonString = HttpUtil.getJSONArrayByPost("GET_SHOPPINGCART_GOODS", nameValues, EnumUtil.AuthenticationType.普通认证);
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.obj = jsonString;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Built during field initialisation on the main thread, so the JSON from loadData is handled
	 * on the thread where views may be touched.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String jsonString = (String)msg.obj;
			// An empty string means the request failed. goodsList is left as it was, the list's
			// refresh or load is completed and a toast is shown.
			if (!jsonString.equals("")){				
				List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(jsonString);
				switch (msg.what) {
			    	case 0: //刷新
			    		lvGoods.onRefreshComplete();
			    		goodsList.clear();
			            break;
					case 1: //加载
						lvGoods.onLoadComplete();
						goodsList.clear();
			            break;		
				}
				// Either branch above has cleared the list, so the rows appended here are exactly
				// the reply.
				goodsList.addAll(list);
				lvGoods.setResultSize(list.size());
				mAdapter.notifyDataSetChanged();
				
				bindTotalPrice();
			} else {
				switch (msg.what) {
			    	case 0: //刷新
			    		lvGoods.onRefreshComplete();
			            break;
					case 1: //加载
						lvGoods.onLoadComplete();
			            break;
				}
				CommonUtil.showToast(instance, instance.getResources().getString(R.string.loaddataerror));
			}
			return false;
		}
	});
	
	/**
	 * All four results are reset first, so a reload never adds to stale values. Each field parses
	 * on its own, and a missing or unparsable value becomes 0, so a row without a quantity adds
	 * nothing. Example: DiscountPrice 19.9, GoodsNumber 3 and IsVolunteerValueConvert 0 add about
	 * 59.7 to totalPrice. A row with convert 1, VolunteerValueMax 0.25 and GoodsNumber 3 adds 0.75
	 * to totalVolunteerValue instead.
	 */
	private void bindTotalPrice(){ 
		totalPrice = 0.0f;
		totalVolunteerValue = 0;
		goodsCount = 0;
		isMoreThanNumberInOrder = false;
		if (goodsList != null && goodsList.size() > 0)
		{
			goodsCount = goodsList.size();
			for (Map<String, Object> m : goodsList)
			{
				float dp = 0f;
				try {
					dp = Float.parseFloat(m.get("DiscountPrice").toString());
				} catch (Exception e) { }
				
				int gn = 0;
				try {
					gn = Integer.parseInt(m.get("GoodsNumber").toString());
				} catch (Exception e) { }
				
				int isConvert = 0;
				try {
					isConvert = Integer.parseInt(m.get("IsVolunteerValueConvert").toString());
				} catch (Exception e) { }
				
				float volunteerValueCost = 0f;
				try {
					volunteerValueCost = Float.parseFloat(m.get("VolunteerValueMax").toString());
				} catch (Exception e) { }
				
				// Each row counts toward exactly one total: points when it is converted, cash
				// otherwise.
				if (isConvert == 1){
					totalVolunteerValue += volunteerValueCost*gn;
				} else {
					totalPrice += dp*gn;
				}
				
				//判断商品单笔订单限购数量是否超限购了
				int isMaxNumberInOrder = 0;
				try {
					isMaxNumberInOrder = Integer.parseInt(m.get("IsMaxNumberInOrder").toString());
				} catch (Exception e) { }
				// The limit is checked only when the row flags one. If MaxNumberInOrder is missing
				// it stays 0, so any positive quantity exceeds it. Example: a limit of 5 with
				// quantity 6 sets the flag, while quantity 5 does not. One row over its limit sets
				// the flag for the whole cart.
				if (isMaxNumberInOrder == 1)
				{
					int maxNumberInOrder = 0;
					try {
						maxNumberInOrder += Integer.parseInt(m.get("MaxNumberInOrder").toString());
					} catch (Exception e) { }
					
					if (gn > maxNumberInOrder){
						//商品购买数量超过商品单笔订单最大限购数量
						isMoreThanNumberInOrder = true;
					}
				}
			}
			layoutGoodsList.setVisibility(View.VISIBLE);
			layoutGoodsNull.setVisibility(View.GONE);
		} else {
			layoutGoodsList.setVisibility(View.GONE);
			layoutGoodsNull.setVisibility(View.VISIBLE);
		}
		// Rounded half-up to 2 places through BigDecimal and converted back to float, so the text
		// shows the float's own form, e.g. 59.7 rather than 59.70.
		totalPrice = new BigDecimal(totalPrice).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		tvTotalPrice.setText("\uffe5"+totalPrice);
		// Rounded to 3 places only when positive, and always written.
		if (totalVolunteerValue > 0){
			totalVolunteerValue = new BigDecimal(totalVolunteerValue).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
		}
		tvTotalVolunteerValue.setText(totalVolunteerValue+"V积分");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and consumes the key; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			instance.finish();
			 return true;
		 }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs on a worker thread. Its handler field is created when this runnable is constructed in
	 * the pay click listener, so the reply is handled on the main thread.
	 */
	private class LoadOrderGoodsStockNumberThread implements Runnable 
	{
		public void run() {
			Map<String, Object> nameValues = new HashMap<String, Object>();
			nameValues.put("userid", nowUser.getUserID());
			String json = HttpUtil.getJSONArrayByPost("GET_ORDER_GOODS_STOCK_NUMBER", nameValues, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = json;
			handler.sendMessage(msg);
		}
		
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				boolean result = false;
				String json = msg.obj.toString();
				if (json != null && !json.equals("")){
					List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(json);
					// result becomes true only here and is cleared by any failing row below, so an
					// empty or missing reply never leads to checkout.
					if (list != null && list.size() > 0 )
					{
						result = true;
						for (Map<String, Object> map : list)
						{
							int soldtout = 0;
							try {
								soldtout = Integer.parseInt(map.get("SoldOut").toString());
							} catch(Exception e){}
							int deleteflag = 0;
							try {
								deleteflag = Integer.parseInt(map.get("DeleteFlag").toString());
							} catch(Exception e){}
							if (soldtout != 1 || deleteflag != 1)
							{
								//有已经下架的商品
								result = false;
								CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "购物车中有商品已下架，已为您移除，请重试");
								loadData(0);
								break;
							}
							
							// A timed-out row stops the scan, shows a prompt, reloads the cart and
							// prevents checkout.
							int istimeout = 0;
							try {
								istimeout = Integer.parseInt(map.get("IsTimeOut").toString());
							} catch(Exception e){}
							if (istimeout == 1)
							{
								//有已经过期的商品
								result = false;
								CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "购物车中有商品已过期，已为您移除，请重试");
								loadData(0);
								break;
							}
						}
						
						// Each cart row is matched to the reply row with the same GoodsID. A cart
						// row with no match is treated as having stock 0, so any positive quantity
						// fails. Example: GoodsNumber 4 against StockNumber 3 fails, and the
						// message names that goods in place of "$$$"; the first shortage ends the
						// scan.
						if (goodsList != null && goodsList.size() > 0)
						{
							for (Map<String, Object> m : goodsList)
							{
								int goodsnumber = 0;
								try {
									goodsnumber = Integer.parseInt(m.get("GoodsNumber").toString());
								} catch(Exception e) {}
								
								int goodsstocknumber = 0;
								for (Map<String, Object> map : list)
								{
									if (m.get("GoodsID").toString().equals(map.get("GoodsID").toString()))
									{
										try {
											goodsstocknumber = Integer.parseInt(map.get("StockNumber").toString());
										} catch(Exception e) {}
										break;
									}
								}
								if (goodsnumber > goodsstocknumber)
								{
									//商品购买数超出了商品库存数
									result = false;
									String contentMsg = instance.getResources().getString(R.string.goods_stock_number_not_enough).replace("$$$", m.get("GoodsName").toString());
									CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), contentMsg);
									break;
								}
							}
						}
					} else {
						CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "购物车中无商品或商品已过期");
						loadData(0);
					}
				} else {
					CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "商品数据有误，请返回重新操作");
				}
				
				// Only a fully passing check opens the order confirmation and closes the cart; the
				// loading dialog is hidden on every path.
				if (result)
				{
					Intent intent = new Intent(instance, GoodsOrderConfirm.class);
					startActivity(intent);
					instance.finish();
				}
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});
	}
}
