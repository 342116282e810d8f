/*
 * Searches companies by keyword and opens the detail screen for a chosen result. The search button
 * trims the input into the shared searchWords field, then starts SearchThread and shows a loading
 * dialog. The thread posts the words and sends the raw JSON to the activity's handler. The handler
 * builds a CompanySearchAdapter or shows a load-error toast, then closes the dialog. Tapping a row
 * reads the id, name and title image from text views inside that row and passes them to
 * CompanyDetail.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.CompanySearchAdapter;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanySearch extends BaseActivity {

	public static CompanySearch instance;
	private EditText etSearchWords;
	private ListView lvCompany;

	/**
	 * Written on the main thread before SearchThread starts and read by that thread; each new
	 * search overwrites it.
	 */
	private String searchWords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.company_search);
		instance = this;

		etSearchWords = (EditText) findViewById(R.id.etSearchWords);
		findViewById(R.id.btnSearch).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						searchWords = etSearchWords.getText().toString().trim();
						// Empty input after trimming only shows a prompt, and no request is made.
						if (searchWords.equals(""))
							CommonUtil
									.showToast(
											instance,
											getResources()
													.getString(
															R.string.input_search_words));
						else {
							// 需要子线程完成的工作
							Runnable runnable = new SearchThread();
							new Thread(runnable).start();
							CommonUtil
									.showLoadingDialog(
											instance,
											getResources().getString(
													R.string.wait_searching));
						}
					}
				});
		lvCompany = (ListView) findViewById(R.id.lvCompany);
		lvCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
					// A tap that comes too soon after the previous one is ignored, so the detail
					// screen does not open twice.
					if (!CommonUtil.isNotFastClick()) {
						return;
					}
					
				// The row's text views carry the values to pass on; if the row has no id view, the
				// tap does nothing.
				TextView id = (TextView) view.findViewById(R.id.tvCompanyID);
				TextView name = (TextView) view
						.findViewById(R.id.tvCompanyName);
				TextView image = (TextView) view.findViewById(R.id.tvTitleImage);
				if (id != null) {
					Intent it = new Intent(instance, CompanyDetail.class);
					// getText() returns a CharSequence, so these extras are stored as CharSequence
					// values.
					it.putExtra("CompanyID", id.getText());
					it.putExtra("CompanyName", name.getText());
					it.putExtra("TitleImage", image.getText());
					instance.startActivity(it);
				}
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(
				new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						instance.finish();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回键
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class SearchThread implements Runnable {
		@Override
		public void run() {
			// 附加参数
			Map<String, Object> values = new HashMap<String, Object>();
			values.put("searchwords", searchWords);

			String jsonData = HttpUtil.getJSONArrayByPost(
					"COMMONWEAL_COMPANY_SEARCH", values,
					EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = jsonData;
			handler.sendMessage(msg);
		}
	}

	// 接收子线程返回消息
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String returnJSON = (String) msg.obj;
			// An empty reply leaves the previous result list in place and shows a toast.
			if (!returnJSON.equals("")) {
				List<Map<String, Object>> companyList = FastJsonUtil
						.getJsonToListMap(returnJSON);
					
				CompanySearchAdapter adapter = new CompanySearchAdapter(
						instance, companyList);
				lvCompany.setAdapter(adapter);
			} else
				CommonUtil.showToast(instance,
						getResources().getString(R.string.loaddataerror));

			CommonUtil.hideLoadingDialog();
			return false;
		}
	});
}
