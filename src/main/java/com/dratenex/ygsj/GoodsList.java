/*
 * Shows a two-column, pageable grid of goods for the type ID and name passed in the launching
 * intent, plus a cart-count badge and buttons for search, cart and back. Pull gestures reach
 * GoodsListPullListener, which posts to handlerRefresh; that calls onRefresh or onLoad, which set
 * the paging fields and call loadData. loadData runs both network requests on a worker thread and
 * posts the list JSON to handler. handler then rebuilds or extends mList on the main thread and
 * updates the badge. The static instance is set in onCreate, so the listener only works once that
 * has run.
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

import com.dratenex.ygsj.adapter.GoodsRecommendAdapter;
import com.dratenex.ygsj.controls.AutoListView;
import com.dratenex.ygsj.controls.pulltorefresh.PullToRefreshLayout;
import com.dratenex.ygsj.controls.pulltorefresh.pullableview.PullableGridView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名：商品分类列表
 */
public class GoodsList extends BaseActivity implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {
	// 静态实例
	public static GoodsList instance;

	private PullToRefreshLayout layoutRefreshView;
	private PullableGridView gvGoods;
	private GoodsRecommendAdapter mAdapter;
	/**
	 * Backing list passed to mAdapter; it is changed only inside handler, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private TextView tvShoppingCartNum;

	private SharedPreferencesUtil sputil;
	private Integer TypeID;
	/**
	 * One-based offset of the first item requested; it starts at 1 and grows by pageSize per
	 * load-more, giving 1, 11, 21.
	 */
	private Integer startIndex;
	/**
	 * GoodsID of the first item on page one, sent with every later page request and cleared again
	 * on refresh.
	 */
	private String startId;
	/**
	 * Written by the worker thread in loadData and read by handler; it is only re-fetched while a
	 * user is logged in.
	 */
	private String jsonShoppingCartNum;
	private Integer pageSize = 10;
	private UserInfoModel nowUser;// 现在登陆用户
	private Integer currentRegionId;

	// 处理上拉下拉事件的handler
	public Handler handlerRefresh = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_GRIDVIEW_REFESH :
					onRefresh();
					break;
				case UPDATE_GRIDVIEW_LOAD_MORE :
					onLoad();
					break;
				default :
					break;
			}
			return false;
		}
	});

	// 更新UI的handler
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String jsonString = (String) msg.obj;
			// An empty response shows the load error toast and leaves mList untouched.
			if (!jsonString.equals("")) {
				List<Map<String, Object>> jList = FastJsonUtil
						.getJsonToListMap(jsonString);
				switch (msg.what) {
					case UPDATE_GRIDVIEW_REFESH :
						// A full page (10 or more items) finishes with state 0; a short page, for
						// example 7 items, finishes with state 2.
						if (jList.size() >= pageSize) {
							layoutRefreshView.refreshFinish(0);
						} else {
							layoutRefreshView.refreshFinish(2);
						}
						// Refresh replaces the list, while load-more falls through to addAll and
						// appends.
						mList.clear();
						break;
					case UPDATE_GRIDVIEW_LOAD_MORE :
						if (jList.size() >= pageSize) {
							layoutRefreshView.loadmoreFinish(0);
						} else {
							layoutRefreshView.loadmoreFinish(2);
						}
						break;
				}
				mList.addAll(jList);
				int width = gvGoods.getWidth();
				int spacing = gvGoods.getHorizontalSpacing();
				// Splits the grid width into two columns; for example, a width of 720 with spacing
				// 20 gives items 350 wide.
				mAdapter.setItemSize((width - spacing) / 2, spacing);
				mAdapter.notifyDataSetChanged();

				// 首次加载时记录第一个商品ID
				if (startIndex == 1 && jList != null && jList.size() > 0) {
					startId = jList.get(0).get("GoodsID").toString();
				}

				// 设置购物车数量显示
				if (jsonShoppingCartNum != null
						&& !jsonShoppingCartNum.equals("")) {
					Map<String, Object> jso = FastJsonUtil
							.getJsonToMap(jsonShoppingCartNum);
					String shopnum = jso.get("ShoppingCartNum").toString();
					tvShoppingCartNum.setText(shopnum);
					// A count of two or more characters gets smaller text (10 instead of 12) so it
					// fits the badge.
					if (shopnum.length() > 1) {
						tvShoppingCartNum.setTextSize(10);
					} else {
						tvShoppingCartNum.setTextSize(12);
					}
				} else {
					tvShoppingCartNum.setText("0");
					tvShoppingCartNum.setTextSize(12);
				}

			} else {
				CommonUtil.showToast(instance,
						instance.getResources().getString(R.string.loaddataerror));
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goods_list);

		instance = this;
		sputil = new SharedPreferencesUtil(instance);
		nowUser = sputil.getLoginUser();

		initControls();
	}

	@Override
	protected void onResume() {
		// Re-reads the login and reloads page one each time the screen returns, so the list and
		// cart count catch up with changes made elsewhere.
		nowUser = sputil.getLoginUser();
		initData();
		super.onResume();
	}

	/**
	 * 方法：初始化控件
	 */
	private void initControls() {
		// 获取类型ID
		Intent intent = getIntent();
		// Falls back to type 0 when the extra is absent.
		TypeID = intent.getIntExtra("TypeID", 0);

		String typeName = intent.getStringExtra("TypeName");

		((TextView) findViewById(R.id.tvGoodsType)).setText(typeName);

		// 商品搜索
		TextView tvSearchWords = (TextView) findViewById(R.id.tvSearchWords);

		// 设置可点击、且不能重复点击
		tvSearchWords.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				startActivity(new Intent(instance, GoodsSearch.class));
			}
		});

		// 上拉下拉事件监听
		layoutRefreshView = (PullToRefreshLayout) findViewById(R.id.layoutRefreshView);
		layoutRefreshView.setOnRefreshListener(new GoodsListPullListener());

		// 点击购物车按钮
		findViewById(R.id.layoutShoppingCart)
				.setOnClickListener(new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						// A user with no ID is sent to the login screen instead of the cart.
						if (nowUser == null || nowUser.getUserID() == null
								|| nowUser.getUserID().equals("")) {
							// 登陆
							startActivity(new Intent(instance, UserLogin.class));
						} else {
							startActivity(new Intent(instance,
									GoodsShoppingCart.class));
						}
					}
				});

		// 商品列表图文自适应
		gvGoods = (PullableGridView) findViewById(R.id.gvGoods);
		gvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the goods ID from the clicked item's tvGoodsID text rather than from
				// mList.
				if (CommonUtil.isNotFastClick()) {
					TextView tvGoodsID = (TextView) view
							.findViewById(R.id.tvGoodsID);
					if (tvGoodsID != null) {
						Intent intent = new Intent(instance, GoodsDetail.class);
						intent.putExtra("GoodsID", tvGoodsID.getText());
						startActivity(intent);
					}
				}
			}
		});

		// 预置图文商品列表
		mAdapter = new GoodsRecommendAdapter(instance, mList);
		gvGoods.setAdapter(mAdapter);

		tvShoppingCartNum = (TextView) findViewById(R.id.tvShoppingCartNum);

		// 返回事件
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});

		// Region 1001 is kept when the stored city ID is missing or not numeric and parseInt
		// throws.
		currentRegionId = 1001;
		try {
			currentRegionId = Integer.parseInt(sputil.getCityID());
		} catch (Exception e) {
		}

		jsonShoppingCartNum = "";

	}

	/**
	 * 方法：初始化加载数据
	 */
	private void initData() {
		startIndex = 1;
		startId = "";
		loadData(UPDATE_GRIDVIEW_REFESH);
	}

	/**
	 * 方法：下拉刷新
	 */
	@Override
	public void onRefresh() {
		startIndex = 1;
		startId = "";
		loadData(UPDATE_GRIDVIEW_REFESH);
	}

	/**
	 * 方法：加载更多
	 */
	@Override
	public void onLoad() {
		// Advances one page; for example, 1 becomes 11.
		startIndex += pageSize;
		loadData(UPDATE_GRIDVIEW_LOAD_MORE);
	}

	/**
	 * 方法：加载数据
	 */
	private void loadData(final int what) {
		// Network calls run off the main thread; the cart count is fetched first, so it is set
		// before the list message reaches handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 加载购物车数量
				if (nowUser != null && nowUser.getUserID() != null
						&& !nowUser.getUserID().equals("")) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("userid", nowUser.getUserID());
					jsonShoppingCartNum = HttpUtil.getJSONArrayByPost(
							"GET_SHOPPINGCART_NUM", params,
							EnumUtil.AuthenticationType.普通认证);
				}

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("typeid", TypeID);
				params.put("startindex", startIndex);
				params.put("startid", startId);
				params.put("regionid", currentRegionId);

				String newJsonString = HttpUtil.getJSONArrayByPost(
						"GET_GOODS_LIST", params, EnumUtil.AuthenticationType.普通认证);
				// what carries the refresh or load-more mode through to handler.
				Message msg = handler.obtainMessage();
				msg.what = what;
				msg.obj = newJsonString;

				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK :
				// Back closes this screen and consumes the key.
				instance.finish();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static final int TO_SELECT_REGION = 10000; // 选择区域
	/**
	 * These what codes are shared by handlerRefresh and handler.
	 */
	public static final int UPDATE_GRIDVIEW_REFESH = 0; // 商品列表刷新
	public static final int UPDATE_GRIDVIEW_LOAD_MORE = 1; // 商品列表加载更多
}
