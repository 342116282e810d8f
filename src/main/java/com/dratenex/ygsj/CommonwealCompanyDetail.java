/*
 * Shows one company's profile, its follow state and its job list, and lets a logged-in user follow
 * or unfollow it. The header comes straight from the CompanyID, CompanyName and TitleImage extras.
 * LoadFromServerThread then fetches company info and jobs. Worker threads report to one
 * main-thread Handler through Messages tagged LOAD_INIT_INFO or UPDATE_CONCERN. IsConcern and
 * ConcernCount are shared state: bindCompanyInfo loads them from the server reply,
 * UpdateConcernThread reads IsConcern to choose the request, and the Handler flips both after a
 * successful update. The logged-in user is read again in onResume, so coming back from the login
 * screen enables the follow button without reopening this screen.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.model.ErrorMessage;
import com.dratenex.model.UserInfo;
import com.dratenex.utils.CommonUtil;
import com.dratenex.utils.FastJsonUtil;
import com.dratenex.utils.HttpUtil;
import com.dratenex.utils.ImageManager;
import com.dratenex.utils.SharedPreferencesUtil;
import com.dratenex.ygsj.adapter.CommonwealJobAdapter;
import com.dratenex.ygsj.controls.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommonwealCompanyDetail extends Activity{
	/**
	 * Set in onCreate and used as the Context by listeners, threads and the Handler callback.
	 */
	public static CommonwealCompanyDetail instance=null;
	
	private ListView lvCommonwealJob;
	private CircleImageView imgTitleImage;
	private Button btnBack;
	private Button btnConcern;
	private TextView tvCompanyName;
	private TextView tvConcernCount;
	private TextView tvJobCountInfo;
	private TextView tvConcerned;//已关注
	
	private String CompanyID;
	private String CompanyName;
	private String TitleImage;
	/**
	 * Starts at 0 in initControls. It is replaced from the server reply and then adjusted by ±1
	 * locally after each successful toggle.
	 */
	private Integer ConcernCount;//关注数量
	/**
	 * 1 means the current user follows this company; any other value is treated as not followed by
	 * every branch that reads it.
	 */
	private Integer IsConcern;//是否已关注
	
	/**
	 * null means nobody is logged in; the follow button then opens UserLogin instead of sending a
	 * request.
	 */
	private UserInfo nowUser;
	
	private Map<String, Object> companyInfo;//公司信息
	/**
	 * Written by LoadFromServerThread before it sends its message, and read by bindCompanyInfo
	 * when the Handler processes that message.
	 */
	private List<Map<String,Object>> mList;
	
	/**
	 * These values are set as msg.what so the single Handler can tell the load reply from the
	 * follow-update reply.
	 */
	private final int LOAD_INIT_INFO=1;//加载信息
	private final int UPDATE_CONCERN=2;//更新关注

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.commonweal_company_detail);//设置layout
		instance=this;
		
		initControls();
		
		//加载
		new Thread(new LoadFromServerThread()).start();
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
	}
	
	/**
	 * 初始化控件
	 */
	private void initControls(){
		imgTitleImage=(CircleImageView)this.findViewById(R.id.imgTitleImage);
		tvCompanyName=(TextView)this.findViewById(R.id.tvCompanyName);
		tvConcernCount=(TextView)this.findViewById(R.id.tvConcernCount);
		tvJobCountInfo=(TextView)this.findViewById(R.id.tvJobCountInfo);
		tvConcerned=(TextView)this.findViewById(R.id.tvConcerned);
		
		lvCommonwealJob=(ListView)this.findViewById(R.id.lvCommonwealJob);
		lvCommonwealJob.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转至岗位详情
				TextView tvJobID=(TextView)view.findViewById(R.id.tvJobID);
				Intent intent=new Intent(instance,CommonwealJobDetail.class);
				intent.putExtra("JobID",tvJobID.getText());
				instance.startActivity(intent);
			}
		});
		
		btnConcern=(Button)this.findViewById(R.id.btnConcern);
		btnConcern.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// UpdateConcernThread calls nowUser.getUserID(), so it is only started while a
				// user is logged in.
				if(nowUser!=null){
					new Thread(new UpdateConcernThread()).start();//关注
					CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
				}else{
					startActivity(new Intent(instance,UserLogin.class));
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
		
		//获取页面传递过来的参数
		Intent intent = this.getIntent();
		// CommonwealCompanySearch puts exactly these three extras when a row is tapped.
		CompanyID = intent.getStringExtra("CompanyID");
		CompanyName= intent.getStringExtra("CompanyName");
		TitleImage= intent.getStringExtra("TitleImage");
		
		//加载图片
		if(TitleImage!=null&&!TitleImage.equals("")){
			String imgUrl="http://img.charity-portal.example/UploadFiles/Commonweal/"+TitleImage;
			ImageManager.from(instance).displayImage(imgTitleImage, imgUrl, R.drawable.no_img,80,80);
		}else{
			imgTitleImage.setImageResource(R.drawable.no_img);
		}
		tvCompanyName.setText(CompanyName);
		
		// Read here so the load thread can send the user ID. onResume reads it again for later
		// changes.
		SharedPreferencesUtil sputil=new SharedPreferencesUtil(instance);
		nowUser=sputil.getLoginUser();
		// Defaults used when the server reply is missing or a field fails to parse.
		IsConcern=0;
		ConcernCount=0;
	}
	
	/**
	 * 绑定公司信息
	 */
	private void bindCompanyInfo(){
		// With no usable company info, the follow labels and counts keep their current text, but
		// the job list below is still bound.
		if(companyInfo!=null&&companyInfo.size()>0){
			//是否已关注
			try{
				// A missing key makes toString throw and a non-numeric value makes parseInt throw;
				// either way the old value is kept, 0 at first.
				IsConcern=Integer.parseInt(companyInfo.get("IsConcern").toString());
			}catch(Exception e){}
			
			//关注数量
			try{
				ConcernCount=Integer.parseInt(companyInfo.get("ConcernCount").toString());
			}catch(Exception e){}
			
			// Button and status text are set from IsConcern in pairs: when followed, the button
			// offers cancel; otherwise it offers follow.
			if(IsConcern==1){
				btnConcern.setText(getResources().getString(R.string.cancel_concern));
				tvConcerned.setText(getResources().getString(R.string.concerned));
			}else{
				btnConcern.setText(getResources().getString(R.string.concern));
				tvConcerned.setText(getResources().getString(R.string.not_concerned));
			}
			
			tvConcernCount.setText(getResources().getString(R.string.concern)+": "+ConcernCount);
			tvJobCountInfo.setText(getResources().getString(R.string.commonweal_job_publish_tip)+": "+companyInfo.get("JobCount").toString());
		}
		
		//岗位
		CommonwealJobAdapter adapter=new CommonwealJobAdapter(instance,mList,1);
		// Bound whether or not company info was present, using the list the load thread stored in
		// mList.
		lvCommonwealJob.setAdapter(adapter);
	}
	
	/**
	 * 消息处理
	 */
	private Handler handler=new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			// Load reply: an empty string means the company-info request failed, and only the
			// error toast is shown.
			if(msg.what==LOAD_INIT_INFO){
				String jsonInfo=(String)msg.obj;
				if(!jsonInfo.equals("")){
					companyInfo=FastJsonUtil.getJsonToMap(jsonInfo);
					bindCompanyInfo();
				}else{
					//提示出错
					CommonUtil.showToast(instance, CommonwealCompanyDetail.this.getResources().getString(R.string.loaddataerror));
				}
			}else if(msg.what==UPDATE_CONCERN){
				String errorMsg = (String) msg.obj;// 返回的错误信息
				// arg1 is -1 only when the server's ErrorMessage reports -1. A message with no
				// parsed reply keeps arg1 at 0 and goes to the error dialog.
				if (msg.arg1 == -1) {// 无错误
					//调整是否已关注
					if(IsConcern==1){
						btnConcern.setText(getResources().getString(R.string.concern));
						tvConcerned.setText(getResources().getString(R.string.not_concerned));
						
						IsConcern=0;
						ConcernCount=ConcernCount-1;
						tvConcernCount.setText(getResources().getString(R.string.concern)+": "+ConcernCount);
					}else{
						btnConcern.setText(getResources().getString(R.string.cancel_concern));
						tvConcerned.setText(getResources().getString(R.string.concerned));
						
						IsConcern=1;
						ConcernCount=ConcernCount+1;
						tvConcernCount.setText(getResources().getString(R.string.concern)+": "+ConcernCount);
					}
				} else {
					// errorMsg holds the server's error text, or the loaddataerror fallback set in
					// UpdateConcernThread.
					showAlertDialog(getResources().getString(R.string.error),errorMsg,R.drawable.icon_error);
				}
			}
			// Closes the dialog for both message types, since each background task opens one
			// before it starts.
			CommonUtil.hideLoadingDialog();
			return false;
		}
		
	});
	
	/**
	 * Builds a one-button alert; the positive button has no listener, so pressing it only
	 * dismisses the dialog.
	 */
	private void showAlertDialog(String title,String msg,int icon){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(icon));
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(getResources().getString(R.string.sure), null);
		AlertDialog alertDialog=builder.create();
		alertDialog.show();
	}
	
	/**
	 * 重写页面的生命控制周期函数
	 */
	@Override
	protected void onResume() {
		// Reread on every resume, which catches a login made on the UserLogin screen opened by the
		// follow button.
		SharedPreferencesUtil sputil=new SharedPreferencesUtil(instance);
		nowUser=sputil.getLoginUser();
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 线程：从服务器中加载信息
	 */
	private class LoadFromServerThread implements Runnable{

		@Override
		public void run() {
			//公司信息
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("clienttype", "GET_COMMONWEAL_COMPANY_INFO"));
			params.add(new BasicNameValuePair("companyid", CommonwealCompanyDetail.this.CompanyID));
			// A logged-out user still sends the userid parameter, with an empty value.
			if(nowUser!=null){
				params.add(new BasicNameValuePair("userid",nowUser.getUserID()));
			}else{
				params.add(new BasicNameValuePair("userid",""));
			}
			
			// The two requests run one after the other, and the single message is sent only after
			// both finish, so the loading dialog covers both.
			String jsonInfo = HttpUtil.getJSONArrayByPost(params);
			
			//岗位信息
			List<NameValuePair> paramsJob = new ArrayList<NameValuePair>();
			paramsJob.add(new BasicNameValuePair("clienttype", "GET_COMMONWEAL_COMPANY_JOB"));
			paramsJob.add(new BasicNameValuePair("companyid", CommonwealCompanyDetail.this.CompanyID));

			String jsonInfoJob = HttpUtil.getJSONArrayByPost(paramsJob);
			// Parsed here on the worker thread and stored in the field, not passed in the Message;
			// the Message carries only the unparsed company-info string.
			CommonwealCompanyDetail.this.mList= FastJsonUtil.getJsonToListMap(jsonInfoJob);
			
			Message msg = Message.obtain();
			msg.what = LOAD_INIT_INFO;
			msg.obj = jsonInfo;
			handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * 线程：更新关注
	 */
	private class UpdateConcernThread implements Runnable {

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("clienttype","COMMONWEAL_COMPANY_UPDATE_CONCERN"));
			// Safe to dereference only because the click handler starts this thread when nowUser
			// is non-null.
			params.add(new BasicNameValuePair("userid",nowUser.getUserID()));
			params.add(new BasicNameValuePair("companyid",CompanyID));
			// The requested state is the opposite of the current one; the Handler applies the same
			// flip locally when the server reports success.
			if(IsConcern==1){
				params.add(new BasicNameValuePair("isconcern","0"));//取消
			}else{
				params.add(new BasicNameValuePair("isconcern","1"));//关注
			}

			Message msg = Message.obtain();
			// A failed request returns "", so this message stays unless a reply overwrites it.
			msg.obj = getResources().getString(R.string.loaddataerror);
			try {
				String jsonInfo = HttpUtil.sendPostMessage(params);

				if (!jsonInfo.equals("")) {
					@SuppressWarnings("unchecked")
					ErrorMessage em = FastJsonUtil.getJsonBean(jsonInfo,
							ErrorMessage.class);
					// If the reply cannot be parsed to an ErrorMessage, obj keeps the fallback
					// text and arg1 stays 0, so the Handler shows an error.
					if (em != null) {
						msg.obj = em.getErrorInfo();
						msg.arg1 = em.getErrorType();
					}
				}
			} catch (Exception e) {
				// The exception is only logged; the message is still sent below, so the Handler
				// hides the loading dialog.
				Log.e("CommonwealCompanyDetail", "update concern failed", e);
			}
			// Set after the try block so every path, including exceptions, reaches the Handler's
			// follow-update branch.
			msg.what = UPDATE_CONCERN;
			handler.sendMessage(msg);
		}

	}
}
