/*
 * Shows company goods in a pull-to-refresh list that loads ten more items at a time. Startup and
 * onRefresh reset the paging fields and request the first page with mode 0. onLoad advances the
 * index and requests the next page with mode 1. A worker thread posts the JSON to the handler,
 * which either replaces or appends the list rows, reports the batch size to the list view, and
 * records the first page's leading GoodsID as startId. Tapping a row opens CompanyGoodsDetail for
 * that row's GoodsID.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dratenex.utils.CommonUtil;
import com.dratenex.utils.FastJsonUtil;
import com.dratenex.utils.HttpUtil;
import com.dratenex.ygsj.adapter.CompanyGoodsAdapter;
import com.dratenex.ygsj.controls.AutoListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/// <remarks>
/// 功能：企业商品一览
/// </remarks>
public class CompanyGoods extends Activity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	public static CompanyGoods instance = null;

	private Button btnBack;
	private AutoListView lvGoods;

	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private CompanyGoodsAdapter mAdapter;

	/**
	 * The index is 1-based and moves in steps of ten, giving 1, 11, 21 on successive loads.
	 */
	private Integer startIndex; // 开始查询的索引（从1开始）
	/**
	 * Empty after a reset, then set to the first GoodsID of the first page. It is sent with every
	 * request.
	 */
	private String startId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.company_goods);

		instance = this;
		initControls();
	}

	// 初始化控件
	private void initControls() {
		// 注册控件事件
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				instance.finish();
			}
		});

		mAdapter = new CompanyGoodsAdapter(this, this.mList);
		lvGoods = (AutoListView) findViewById(R.id.lvGoods);
		lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tvGoodsID = (TextView) view
						.findViewById(R.id.tvGoodsID);
				// Rows without this view are ignored.
				if (tvGoodsID != null) {
					Intent intent = new Intent(instance,
							CompanyGoodsDetail.class);
					// The TextView text is stored as a CharSequence extra under the key GoodsID.
					intent.putExtra("GoodsID", tvGoodsID.getText());
					instance.startActivity(intent);
				}
			}
		});
		lvGoods.setOnRefreshListener(this);
		lvGoods.setOnLoadListener(this);
		lvGoods.setAdapter(mAdapter);

		initData();
	}

	// initData方法，初始化mList数据
	private void initData() {
		this.startIndex = 1;
		this.startId = "";
		loadData(0);
	}

	// 下拉重新加载
	public void onRefresh() {
		this.startIndex = 1;
		this.startId = "";
		loadData(0);
	}

	// 自动加载更多
	public void onLoad() {
		this.startIndex += 10;
		loadData(1);
	}

	// 根据标识加载数据（0：刷新，1：加载更多）
	private void loadData(final int what) {
		// startIndex and startId are read when run executes, not when loadData is called.
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("clienttype",
						"GET_COMPANY_GOODS_LIST"));
				params.add(new BasicNameValuePair("startindex", String
						.valueOf(startIndex)));
				params.add(new BasicNameValuePair("startid", startId));
				String jsonInfo = HttpUtil.getJSONArrayByPost(params);
				Message msg = handler.obtainMessage();
				// The mode travels in what so the handler knows whether to replace the rows or
				// append to them.
				msg.what = what;
				msg.obj = jsonInfo;
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 接收服务器返回的数据
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			String jsonInfo = (String) msg.obj;
			if (!jsonInfo.equals("")) {
				List<Map<String, Object>> listTemp = FastJsonUtil
						.getJsonToListMap(jsonInfo);
				switch (msg.what) {
				// A refresh clears the old rows before addAll, so the new page replaces them. Mode
				// 1 keeps them and appends.
				case 0:
					lvGoods.onRefreshComplete();
					mList.clear();
					break;
				case 1:
					lvGoods.onLoadComplete();
					break;
				}
				mList.addAll(listTemp);
				lvGoods.setResultSize(listTemp.size());
				mAdapter.notifyDataSetChanged();

				// This runs only while on the first page, so startId comes from the newest first
				// item. For example, if a refresh returns a first item with GoodsID "A", "A" is
				// sent with later page loads.
				if (startIndex == 1 && // 下拉刷新
						listTemp != null && listTemp.size() > 0) {
					startId = listTemp.get(0).get("GoodsID").toString();
				}
			} else {
				switch (msg.what) {
				case 0:
					lvGoods.onRefreshComplete();
					break;
				case 1:
					lvGoods.onLoadComplete();
					// This rolls back the failed advance. A failed load at 11 returns the index to
					// 1, so the next onLoad asks for 11 again.
					startIndex -= 10;
					break;
				}
				CommonUtil.showToast(instance,
						getResources().getString(R.string.loaddataerror));
			}
			// Returning false lets the Handler's own handleMessage also run.
			return false;
		}
	});
}
