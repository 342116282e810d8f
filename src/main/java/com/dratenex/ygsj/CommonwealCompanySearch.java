/*
 * Searches companies by keyword and opens the detail screen for a chosen result. The search button
 * trims the input into the searchWords field and rejects an empty query with a toast. Otherwise it
 * starts SearchThread, which posts the query off the main thread and hands the raw JSON to the
 * main-thread Handler. The Handler binds the parsed list to the ListView and hides the loading
 * dialog. Tapping a result forwards its ID, name and title image to CommonwealCompanyDetail as
 * intent extras.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.utils.CommonUtil;
import com.dratenex.utils.FastJsonUtil;
import com.dratenex.utils.HttpUtil;
import com.dratenex.ygsj.adapter.CommonwealCompanyAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommonwealCompanySearch extends Activity {
	/**
	 * Set in onCreate and used as the Context by listeners, the adapter and the Handler.
	 */
	public static CommonwealCompanySearch instance=null;
	
	private ListView lvCommonwealCompany;
	private Button btnBack;
	private Button btnSearch;
	private EditText etSearchWords;
	/**
	 * Written on the UI thread just before SearchThread starts and read by that thread, so each
	 * search sends the text present at click time.
	 */
	private String searchWords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.commonweal_company_search);
		instance=this;
		
		//初始化控件
		etSearchWords=(EditText)this.findViewById(R.id.etSearchWords);
		btnSearch=(Button)this.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				searchWords=etSearchWords.getText().toString().trim();
				// Input that is empty after trimming, such as only spaces, shows a toast and sends
				// no request.
				if(!searchWords.equals("")){
					new Thread(new SearchThread()).start();
					CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_searching));
				}else{
					//提示请输入快速检索内容
					CommonUtil.showToast(instance, getResources().getString(R.string.input_search_words));
				}
			}
			
		});
		
		lvCommonwealCompany=(ListView)this.findViewById(R.id.lvCommonwealCompany);
		lvCommonwealCompany.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转至公司详情
				TextView tvCompanyID=(TextView)view.findViewById(R.id.tvCompanyID);//公司ID
				TextView tvCompanyName=(TextView)view.findViewById(R.id.tvCompanyName);//公司名称
				TextView tvTitleImage=(TextView)view.findViewById(R.id.tvTitleImage);//标题图片
				// Rows whose view has no tvCompanyID are ignored. Other rows pass all three values
				// as the extras that CommonwealCompanyDetail reads in initControls.
				if(tvCompanyID!=null){
					Intent intent=new Intent(instance,CommonwealCompanyDetail.class);
					intent.putExtra("CompanyID", tvCompanyID.getText());
					intent.putExtra("CompanyName", tvCompanyName.getText());
					intent.putExtra("TitleImage", tvTitleImage.getText());
					instance.startActivity(intent);
				}
				
			}
			
		});
		
		btnBack=(Button)this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				instance.finish();
			}
			
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and consumes the key event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private class SearchThread implements Runnable{

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("clienttype","COMMONWEAL_COMPANY_SEARCH"));
			params.add(new BasicNameValuePair("searchwords",searchWords));
			// Blocking network call, kept off the main thread; the raw result is forwarded
			// unparsed.
			String jsonInfo=HttpUtil.getJSONArrayByPost(params);
			
			// Only one message kind reaches this Handler, so what is left at its default.
			Message message=Message.obtain();
			message.obj=jsonInfo;
			handler.sendMessage(message);
		}
		
	}
	
	private Handler handler=new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			String jsonInfo=(String)msg.obj;
			// An empty string marks a failed request and shows the error toast. Any other reply
			// replaces the list's adapter with a new one built from the parsed results.
			if(!jsonInfo.equals("")){
				List<Map<String, Object>> mList=FastJsonUtil.getJsonToListMap(jsonInfo);
				CommonwealCompanyAdapter adapter=new CommonwealCompanyAdapter(instance,mList);
				lvCommonwealCompany.setAdapter(adapter);
			}else{
				//提示出错
				CommonUtil.showToast(instance,CommonwealCompanySearch.this.getResources().getString(R.string.loaddataerror));
			}
			// Called after both branches, so the searching dialog opened by the button always
			// closes once a reply arrives.
			CommonUtil.hideLoadingDialog();
			return false;
		}
		
	});
}
