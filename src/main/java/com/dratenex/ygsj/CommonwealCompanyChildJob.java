/*
 * Shows the job list for one child entry, identified by the "ChildID" intent extra. onCreate wires
 * the views and fills the header from a local DAO record, all on the UI thread. It then starts
 * LoadCommonwealCompanyJobThread, which posts the job request off the main thread and hands the
 * raw JSON string to the Handler in a Message. The Handler parses that string into a list of maps,
 * binds it to the ListView through an adapter, and hides the loading dialog that onCreate opened.
 * Tapping a row opens CommonwealJobDetail for that row's job ID.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.dao.CommonwealCompanyChildDao;
import com.dratenex.idao.ICommonwealCompanyChildDao;
import com.dratenex.utils.CommonUtil;
import com.dratenex.utils.FastJsonUtil;
import com.dratenex.utils.HttpUtil;
import com.dratenex.utils.ImageManager;
import com.dratenex.ygsj.adapter.CommonwealCompanyJobAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommonwealCompanyChildJob extends Activity{
	/**
	 * Set in onCreate and used as the Context by the listeners, the DAO, the adapter and the
	 * Handler callback.
	 */
	public static CommonwealCompanyChildJob instance=null;
	
	private Button btnBack;
	private TextView tvCompanyName;
	private ImageView imgTitleImage;
	private ListView lvCommonwealJob;
	
	/**
	 * Read from the intent in initControls, so it is already set when onCreate starts the load
	 * thread that sends it as "childid".
	 */
	private String ChildID;
	
	private ICommonwealCompanyChildDao cccDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.commonweal_company_child_job);
		instance=CommonwealCompanyChildJob.this;
		
		cccDao=new CommonwealCompanyChildDao(instance);
		
		initControls();
		
		// Started after initControls so the worker thread sees ChildID; the dialog shown next
		// stays up until the Handler calls hideLoadingDialog.
		new Thread(new LoadCommonwealCompanyJobThread()).start();
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
	}
	
	private void initControls(){
		// Read first because both the local header lookup below and the request thread depend on
		// it.
		this.ChildID=this.getIntent().getStringExtra("ChildID");
		
		tvCompanyName=(TextView)this.findViewById(R.id.tvCompanyName);
		imgTitleImage=(ImageView)this.findViewById(R.id.imgTitleImage);
		btnBack=(Button)this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				instance.finish();
			}
			
		});
		
		lvCommonwealJob=(ListView)this.findViewById(R.id.lvCommonwealJob);
		lvCommonwealJob.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转至岗位详情
				TextView tvJobID=(TextView)view.findViewById(R.id.tvJobID);
				Intent intent=new Intent(instance,CommonwealJobDetail.class);
				// The job ID is taken from the tapped row view's tvJobID text, not from the list
				// data, so the row layout must contain that view.
				intent.putExtra("JobID", tvJobID.getText());
				CommonwealCompanyChildJob.this.startActivity(intent);
			}
			
		});
		
		//加载标题信息
		Map<String, Object> cccMap = cccDao.getModel(this.ChildID);
		// With no local record for this ChildID, the name and image keep whatever the layout
		// shows.
		if(cccMap!=null){
			tvCompanyName.setText(cccMap.get("CompanyName").toString());//公司名称
			
			// The record's TitleImage file name is appended to a fixed upload folder address, then
			// shown at 50x50 with the nohead drawable as placeholder.
			String imgUrl="http://img.charity-portal.example/UploadFiles/Commonweal/"+cccMap.get("TitleImage").toString();//标题图片
			ImageManager.from(instance).displayImage(imgTitleImage, imgUrl, R.drawable.nohead, 50, 50);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and returns true so the key event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Built at field initialisation on the UI thread, so this callback runs on the main thread and
	 * may touch views that the worker thread must not.
	 */
	private Handler handler=new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			String jsonInfo=(String)msg.obj;
			// An empty string marks a failed request and shows the error toast; a non-empty reply
			// that parses to null or an empty list leaves the list unchanged and shows no message.
			if(!jsonInfo.equals("")){
				List<Map<String, Object>> cjList=FastJsonUtil.getJsonToListMap(jsonInfo);
				if(cjList!=null&&cjList.size()>0){
					CommonwealCompanyJobAdapter adapter=new CommonwealCompanyJobAdapter(instance,cjList);
					lvCommonwealJob.setAdapter(adapter);
				}
			}else{
				//提示出错
				CommonUtil.showToast(instance, CommonwealCompanyChildJob.this.getResources().getString(R.string.loaddataerror));
			}
			// Runs after either branch, so the loading dialog closes on success and on error.
			CommonUtil.hideLoadingDialog();
			// Returning false also lets the Handler's own handleMessage run, as the
			// Handler.Callback contract defines.
			return false;
		}
		
	});
	//线程:加载公司岗位
	private class LoadCommonwealCompanyJobThread implements Runnable{

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("clienttype","GET_COMMONWEAL_COMPANY_CHILD_JOB"));
			params.add(new BasicNameValuePair("childid",CommonwealCompanyChildJob.this.ChildID));
			// Blocking network call, which is why it runs on this worker thread; its result is
			// passed on unparsed.
			String jsonInfo=HttpUtil.getJSONArrayByPost(params);
			
			// what is left at its default because this Handler only receives one kind of message.
			Message message=Message.obtain();
			message.obj=jsonInfo;
			handler.sendMessage(message);
		}
		
	}
}
