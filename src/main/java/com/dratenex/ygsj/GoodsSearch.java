/*
 * Searches goods by keyword and lists the results, with each row opening GoodsDetail. btnSearch
 * stores the trimmed words in searchWords, starts SearchThread and shows a loading dialog. The
 * thread posts the GET_GOODS_SEARCH reply to handler, which parses it into mList, binds it through
 * bindList and hides the dialog whether or not data arrived.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.GoodsAdapter;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 商品搜索页面
 * 
 */
public class GoodsSearch extends BaseActivity {
	public static GoodsSearch instance;
	private EditText etSearchWords;
	/**
	 * Written by the search button on the UI thread and read by SearchThread, so it holds the
	 * words of the latest search started.
	 */
	private String searchWords;
	private ListView lvGoods;
	private List<Map<String, Object>> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goods_search);
		instance = this;

		etSearchWords = (EditText) findViewById(R.id.etSearchWords);
		findViewById(R.id.btnSearch).setOnClickListener(
				new NoDoubleClickListener() {

					@Override
					public void onNoDoubleClick(View v) {
						searchWords = etSearchWords.getText().toString().trim();
						// Blank input shows a prompt toast and sends no request, so no loading
						// dialog is left open.
						if (!searchWords.equals("")) {
							new Thread(new SearchThread()).start();
							CommonUtil
									.showLoadingDialog(
											instance,
											instance.getResources()
													.getString(
															R.string.wait_searching));
						} else {
							CommonUtil
									.showToast(
											instance,
											instance.getResources()
													.getString(
															R.string.input_search_words));
						}
					}
				});

		lvGoods = (ListView) findViewById(R.id.lvGoods);
		lvGoods.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps are passed on only when CommonUtil.isNotFastClick returns true.
				if (CommonUtil.isNotFastClick()) {
					// The goods ID is read from the row view's tvGoodsID text, not from mList, so
					// it relies on the adapter filling that field.
					TextView tvGoodsID = (TextView) view
							.findViewById(R.id.tvGoodsID);
					Intent i = new Intent(instance, GoodsDetail.class);
					i.putExtra("GoodsID", tvGoodsID.getText());
					startActivity(i);
				}
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(
				new NoDoubleClickListener() {

					@Override
					public void onNoDoubleClick(View v) {
						GoodsSearch.instance.finish();
					}
				});
	}

	private class SearchThread implements Runnable {

		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("searchwords", searchWords);
			String result = HttpUtil.getJSONArrayByPost("GET_GOODS_SEARCH",
					params, EnumUtil.AuthenticationType.普通认证);

			Message msg = Message.obtain();
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			String result = (String) msg.obj;
			// An empty reply shows the load-error toast and leaves the previous list on screen.
			if (!result.equals("")) {
				mList = FastJsonUtil.getJsonToListMap(result);
				bindList();
			} else {
				CommonUtil.showToast(
						instance,
						instance.getResources().getString(
								R.string.loaddataerror));
			}
			// Hidden in both branches, so the dialog opened by the search button always closes
			// once a reply arrives.
			CommonUtil.hideLoadingDialog();
			return false;
		}
	});

	@SuppressWarnings("unchecked")
	protected void bindList() {
		// A new adapter is built for each search, replacing the earlier results rather than adding
		// to them.
		GoodsAdapter adapter = new GoodsAdapter(instance, mList);
		lvGoods.setAdapter(adapter);
	}

	/**
	 * Back finishes only this screen and consumes the key.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			GoodsSearch.instance.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	};
}
