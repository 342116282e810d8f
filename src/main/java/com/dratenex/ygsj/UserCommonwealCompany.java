/*
 * Shows the commonweal companies linked to the logged-in user and opens a company's detail screen
 * when a row is tapped. Every resume starts a background thread that posts the user ID to the
 * server, then shows a loading dialog. The thread hands the JSON text back through a Handler,
 * which builds the adapter on the main thread and hides the dialog. The user is read in onCreate,
 * which runs before the first onResume, so nowUser has been assigned before any load thread
 * starts.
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
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.model.UserInfo;
import com.dratenex.utils.CommonUtil;
import com.dratenex.utils.FastJsonUtil;
import com.dratenex.utils.HttpUtil;
import com.dratenex.utils.SharedPreferencesUtil;
import com.dratenex.ygsj.adapter.UserCommonwealCompanyAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserCommonwealCompany extends Activity{
	/**
	 * Points at the most recently created instance; the listeners use it as their Context and to
	 * finish the screen.
	 */
	public static UserCommonwealCompany instance = null;
	public static final int TO_EDIT_ADDRESS = 1;
	
	private ListView lvCommonwealCompany;
	private UserCommonwealCompanyAdapter mAdapter;
	private Button btnBack;
	
	private List<Map<String,Object>> mList;
	
	private UserInfo nowUser;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_commonweal_company);
        instance = this;
        initControls();
        
    }
	
	@Override
	protected void onResume() {
		// Reloads on every resume, so coming back from the detail screen refreshes the list.
		loadComonwealCompany();
		super.onResume();
	}
	
	private void initControls()
	{
		lvCommonwealCompany = (ListView)findViewById(R.id.lvCommonwealCompany);
		lvCommonwealCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// IDs and names are read back from text views inside the tapped row rather than
				// from mList. Rows without a tvCompanyID view are ignored.
				TextView tvCompanyID = (TextView)view.findViewById(R.id.tvCompanyID);
				TextView tvCompanyName = (TextView)view.findViewById(R.id.tvCompanyName);
				TextView tvTitleImage = (TextView)view.findViewById(R.id.tvTitleImage);
				if(tvCompanyID != null)
				{
					Intent intent =new  Intent(instance,CommonwealCompanyDetail.class);
					intent.putExtra("CompanyID", tvCompanyID.getText());
					intent.putExtra("CompanyName", tvCompanyName.getText());
					intent.putExtra("TitleImage", tvTitleImage.getText());
					instance.startActivity(intent);
				}
				
			}
		});
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				instance.finish();
				
			}
		});
		SharedPreferencesUtil sputil = new SharedPreferencesUtil(instance);
        nowUser = sputil.getLoginUser();
	}
	
	 private void loadComonwealCompany()
	 {
		 // The dialog is shown after the thread starts, but this is still safe. The handler that
		 // hides the dialog runs on the main thread only after this method returns, so the show
		 // always comes before the hide.
		 new Thread(new LoadFromServerThread()).start();
		 CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
     }
	 
	 /**
	  * Created during activity construction on the main thread, so handleMessage runs there and
	  * may touch views. An empty response shows a load error toast and keeps the previous adapter;
	  * the loading dialog is hidden in both cases.
	  */
	 private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			String jsonInfo = (String)msg.obj;
			if(! jsonInfo.equals(""))
			{
				mList = FastJsonUtil.getJsonToListMap(jsonInfo);
	            mAdapter=new UserCommonwealCompanyAdapter(instance,mList);
	            lvCommonwealCompany.setAdapter(mAdapter);
			}
			else
			{
				CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
			}
			CommonUtil.hideLoadingDialog();
			return false;
		}
	}); 
	 
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean flag = false;
			// Back is consumed here after finishing the activity, so the superclass never handles
			// it.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				instance.finish();
				flag = true;
			}
			else {
				flag = super.onKeyDown(keyCode, event);
			}

			return flag;

		}
	
	 
	 private class LoadFromServerThread implements Runnable {
			
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("clienttype","GET_USER_COMMONWEAL_COMPANY_LIST"));
				// The request body has two pairs: the action name and the logged-in user's ID.
				params.add(new BasicNameValuePair("userid",nowUser.getUserID()));
				String jsonInfo = HttpUtil.getJSONArrayByPost(params);
				Message message=Message.obtain();
				message.obj=jsonInfo;
				handler.sendMessage(message);
			}
	 }

}
