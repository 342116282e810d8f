/*
 * Shows the check-in screen for one job. It reads the job and its check settings from the
 * launching intent, lists the current user's check records for that job, and lets the user check
 * in with a button or by scanning a code. Each network call runs on a new background thread, and
 * the Runnable owns a Handler built on the UI thread. The worker posts the raw reply string to
 * that Handler, which then updates the views. A successful check shows a result dialog and reloads
 * the record list.
 */
package com.dratenex.ygsj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratenex.ygsj.adapter.CommonwealJobCheckAdapter;
import com.dratenex.ygsj.controls.AlertDialogSuccess;
import com.dratenex.ygsj.controls.ListViewForScrollView;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.ErrorMessageModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.ImageManager;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonwealJobCheck extends BaseActivity{
	/**
	 * Set in onCreate before any listener or worker is created, because every nested class uses it
	 * as the Context for dialogs, toasts, intents and resources.
	 */
	public static CommonwealJobCheck instance;

	/**
	 * Request code passed to startActivityForResult for the scanner; onActivityResult ignores
	 * results that carry any other code.
	 */
	private static int TO_SCAN_QRCODE=1;
	
	/**
	 * Logged-in user read from shared preferences in initControls; every request in this screen
	 * sends its user ID, so it must be set before any worker starts.
	 */
	private UserInfoModel nowUser;
	/**
	 * Job identifier from the launching intent, sent by the list load and by the button check.
	 */
	private String JobID;
	/**
	 * Last scanned text, kept in a field so CommonwealJobCheckQRCodeThread can read it after
	 * onActivityResult starts that worker.
	 */
	private String QRCode;

	private RelativeLayout layoutCheckType1;
	private RelativeLayout layoutCheckType2;
	private RelativeLayout layoutTabQRCode;
	private RelativeLayout layoutTabScan;
	private RelativeLayout layoutBodyScan;
    private RelativeLayout layoutBodyQRCode;
    private ImageView imgQRCodeImageIn;

    private ListViewForScrollView lvCommonwealJobCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonweal_job_check);
		// Assigned before initControls because the listeners and loading dialogs created there
		// refer to instance.
		instance=this;
		initControls();
		// Runs after initControls so that lvCommonwealJobCheck is already bound when the reply
		// handler sets its adapter.
		loadCommonwealJobCheck();
	}
    private void initControls()
    {
        SharedPreferencesUtil spu = new SharedPreferencesUtil(instance);
        nowUser = spu.getLoginUser();

        Intent lastIntent=getIntent();
        JobID = lastIntent.getStringExtra("JobID");
        String JobName = lastIntent.getStringExtra("JobName");
        // Missing extras default to 0; CheckType 0 reveals neither panel, and IsCheckRange 0
        // leaves the range text in its layout state.
        int CheckType = lastIntent.getIntExtra("CheckType",0);
        int IsCheckRange = lastIntent.getIntExtra("IsCheckRange",0);
        int CheckRange = lastIntent.getIntExtra("CheckRange",0);

		layoutCheckType1=findViewById(R.id.layoutCheckType1);
        layoutCheckType2=findViewById(R.id.layoutCheckType2);
        // CheckType 1 only reveals layoutCheckType1. CheckType 2 reveals layoutCheckType2 and also
        // fetches the user's info so the code image can be filled in.
        if(CheckType==1)
        {
            layoutCheckType1.setVisibility(View.VISIBLE);
        }
        else if(CheckType==2)
        {
            layoutCheckType2.setVisibility(View.VISIBLE);
            CommonUtil.showLoadingDialog(instance,getResources().getString(R.string.wait_loading));
            // The reply handler binds imgQRCodeImageIn, which is only found further down in this
            // method. This is still fine, because the message is queued on the main looper and
            // cannot run until onCreate returns.
            Thread t = new Thread(new LoadUserInfoThread());
            t.start();
        }

        TextView tvJobName=findViewById(R.id.tvJobName);
        tvJobName.setText(JobName);

        TextView tvCheckRange=findViewById(R.id.tvCheckRange);
        // For example, IsCheckRange 1 with CheckRange 500 puts 500 into the prompt text and makes
        // it visible.
        if(IsCheckRange==1)
        {
            tvCheckRange.setText("此工作打卡需在"+CheckRange+"米内");
            tvCheckRange.setVisibility(View.VISIBLE);
        }

        // Sends JobID and the user ID to the check endpoint; CommonwealJobCheckThread hides the
        // loading dialog and handles the result.
        findViewById(R.id.btnCheck).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                CommonUtil.showLoadingDialog(instance,getResources().getString(R.string.wait_checking));
                Thread t = new Thread(new CommonwealJobCheckThread());
                t.start();
            }
        });

        layoutTabQRCode=findViewById(R.id.layoutTabQRCode);
        // Selecting the code tab highlights it, dims the scan tab and swaps the bodies.
        // layoutTabScan is referenced here but is assigned just below, before any click can
        // arrive.
        layoutTabQRCode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                layoutTabQRCode.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_tab_bg_pressed));
                layoutTabScan.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_tab_bg_normal));
                layoutBodyQRCode.setVisibility(View.VISIBLE);
                layoutBodyScan.setVisibility(View.GONE);
            }
        });

        layoutTabScan=findViewById(R.id.layoutTabScan);
        // Mirror of the code tab listener: highlights the scan tab and shows the scan body
        // instead.
        layoutTabScan.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                layoutTabQRCode.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_tab_bg_normal));
                layoutTabScan.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_tab_bg_pressed));
                layoutBodyQRCode.setVisibility(View.GONE);
                layoutBodyScan.setVisibility(View.VISIBLE);
            }
        });
        layoutBodyQRCode=findViewById(R.id.layoutBodyQRCode);
        layoutBodyScan=findViewById(R.id.layoutBodyScan);

        imgQRCodeImageIn=findViewById(R.id.imgQRCodeImageIn);

        // Launches the scanner with a ScanType tag; the scanned text comes back through
        // onActivityResult under TO_SCAN_QRCODE.
        findViewById(R.id.btnScan).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, QRCodeReader.class);
                intent.putExtra("ScanType", "COMMONWEAL_JOB_CHECK");
                startActivityForResult(intent,TO_SCAN_QRCODE);
            }
        });

        lvCommonwealJobCheck =(ListViewForScrollView) findViewById(R.id.lvCommonwealJobCheck);

		View btnBack=findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
    }
    @SuppressLint("HandlerLeak")
    private class LoadUserInfoThread implements Runnable{
        private Handler handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                String jsonModel = (String)msg.obj;
                // An empty string is treated as a failed request; anything else is parsed as a
                // single JSON object.
                if(!jsonModel.equals("")){
                    Map<String, Object> modelInfo = FastJsonUtil.getJsonToMap(jsonModel);
                    bindUserInfo(modelInfo);
                }
                else{
                    CommonUtil.showToast(instance,getResources().getString(R.string.loaddataerror));
                }
                // Hidden in both branches so the loading dialog shown in initControls never stays
                // up.
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });
        @Override
        public void run() {
            Map<String,Object> map=new HashMap<String,Object>();

            map.put("userid",nowUser.getUserID());

            String jsonArrayInfo = HttpUtil.getJSONArrayByPost("GET_USERINFO",map, EnumUtil.AuthenticationType.普通认证);

            Message message = Message.obtain();
            message.obj=jsonArrayInfo;
            handler.sendMessage(message);
        }
    }

    /**
     * Does nothing unless the map is non-empty and QRCodeImageIn has a non-empty value. The file
     * name is appended to a fixed upload folder, and no_img is passed as the fallback image.
     */
    private void bindUserInfo(Map<String, Object> map)
    {
        if(map!=null && map.size()>0)
        {
            if(map.get("QRCodeImageIn")!=null && !map.get("QRCodeImageIn").toString().equals(""))
            {
                String up="http://img.appdomain.example/UploadFiles/QRCode/";
                String url=map.get("QRCodeImageIn").toString();
                if(!url.equals(""))
                {
                    url=up+url;
                    ImageManager.displayImage(imgQRCodeImageIn, url, R.mipmap.no_img);
                }
            }
        }
    }

    /**
     * The worker starts before the dialog is shown, but its reply cannot be handled until this
     * UI-thread call returns, so the dialog is always up before the handler hides it. Also called
     * from checkSuccess to refresh the list.
     */
    public void loadCommonwealJobCheck(){
        Thread t = new Thread(new LoadCommonwealJobCheckThread());
        t.start();
        CommonUtil.showLoadingDialog(instance,getResources().getString(R.string.wait_loading));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK && requestCode == TO_SCAN_QRCODE){
            QRCode = data.getStringExtra("QRCode");
            if(QRCode!=null && !QRCode.equals("")) {
                if (QRCode.contains("YGSJ-GYGZ")) {
                    CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_checking));
                    Thread t = new Thread(new CommonwealJobCheckQRCodeThread());
                    t.start();
                } else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), "打卡二维码无效");
                }
            }
        }
    }

    /**
     * Receives the ErrorInfo text of a successful check and parses it as a JSON object. If parsing
     * yields null, all three dialog strings stay empty.
     */
    private void checkSuccess(String jsonModel)
    {
        String PrizeImageName="";
        String Description="";
        String ButtonText="";

        Map<String, Object> map = FastJsonUtil.getJsonToMap(jsonModel);
        if(map!=null) {
            int GetPrizeStep=0;
            // A missing or non-numeric GetPrizeStep leaves the value at 0. For example, "3"
            // selects the prize branch, while "0" or "abc" falls through to showing JobName.
            try{
                GetPrizeStep=Integer.parseInt(map.get("GetPrizeStep").toString());
            }
            catch (Exception e){
            }
            if(GetPrizeStep==3) {
                Description = "恭喜您获得奖品：" + map.get("PrizeName").toString();
                PrizeImageName = "http://img.appdomain.example/UploadFiles/Goods/" + map.get("PrizeImageName").toString();
                ButtonText="前往\"我的奖品\"查看";
            }
            else{
                Description=map.get("JobName").toString();
            }
        }

        // Only button index 1 opens the user's prize screen; any other index does nothing here.
        AlertDialogSuccess ads=new AlertDialogSuccess(instance, getResources().getString(R.string.commonweal_jobcheck_success), Description,PrizeImageName, ButtonText, false, new AlertDialogSuccess.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(int clickBtnIndex) {
                if(clickBtnIndex==1){
                    Intent intentUserPrize = new Intent(instance,UserPrize.class);
                    startActivity(intentUserPrize);
                }
            }
        });
        ads.show();

        // Reloads the records so the new check appears; the list refreshes behind the open dialog.
        loadCommonwealJobCheck();
    }


    @SuppressLint("HandlerLeak")
	private class LoadCommonwealJobCheckThread implements Runnable{
		private Handler handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				String jsonArrayInfo = (String)msg.obj;
				if(!jsonArrayInfo.equals("")){
					List<Map<String, Object>> listData = FastJsonUtil.getJsonToListMap(jsonArrayInfo);

                    CommonwealJobCheckAdapter listAdapter = new CommonwealJobCheckAdapter(instance,listData);
                    lvCommonwealJobCheck.setAdapter(listAdapter);
				}
				else{
					CommonUtil.showToast(instance,getResources().getString(R.string.loaddataerror));
				}
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});
		@Override
		public void run() {
			Map<String,Object> map=new HashMap<String,Object>();

            map.put("jobid",JobID);
            map.put("userid",nowUser.getUserID());

			String jsonArrayInfo = HttpUtil.getJSONArrayByPost("GET_USER_COMMONWEAL_JOB_CHECK_LIST",map, EnumUtil.AuthenticationType.普通认证);

			Message message = Message.obtain();
			message.obj=jsonArrayInfo;
			handler.sendMessage(message);
		}
	}
    @SuppressLint("HandlerLeak")
    private class CommonwealJobCheckQRCodeThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @SuppressLint("SetTextI18n")
            public boolean handleMessage(Message msg) {
                // Hidden first so the result dialog or prompt is not drawn under the loading
                // dialog.
                CommonUtil.hideLoadingDialog();

                String jsonModel = (String) msg.obj;
                // error type -1 means the check succeeded
                if (msg.arg1== -1) {
                    checkSuccess(jsonModel);
                }
                else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), jsonModel);
                }
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> map = new HashMap<String, Object>();

            map.put("qrcode",QRCode);
            map.put("userid",nowUser.getUserID());

            // If the reply is empty or does not parse, arg1 stays 0 and obj keeps the load-error
            // text, so the handler takes the failure branch.
            Message message = Message.obtain();
            message.obj=getResources().getString(R.string.loaddataerror);

            String jsonArrayInfo = HttpUtil.getJSONArrayByPost("COMMONWEAL_JOB_CHECK_QRCODE",map, EnumUtil.AuthenticationType.普通认证);
            if(!jsonArrayInfo.equals("")) {
                ErrorMessageModel emm = FastJsonUtil.getJsonBean(jsonArrayInfo, ErrorMessageModel.class);
                if(emm!=null){
                    message.obj=emm.getErrorInfo();
                    message.arg1=emm.getErrorType();
                }
            }

            handler.sendMessage(message);
        }
    }
    @SuppressLint("HandlerLeak")
    private class CommonwealJobCheckThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @SuppressLint("SetTextI18n")
            public boolean handleMessage(Message msg) {
                CommonUtil.hideLoadingDialog();

                String jsonModel = (String) msg.obj;
                // error type -1 means the check succeeded
                if (msg.arg1== -1) {
                    checkSuccess(jsonModel);
                }
                else {
                    CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), jsonModel);
                }
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> map = new HashMap<String, Object>();

            map.put("jobid",JobID);
            map.put("userid",nowUser.getUserID());

            // Defaults to the load-error text with arg1 0, so an empty or unparsable reply reaches
            // the handler's prompt branch.
            Message message = Message.obtain();
            message.obj=getResources().getString(R.string.loaddataerror);

            String jsonArrayInfo = HttpUtil.getJSONArrayByPost("COMMONWEAL_JOB_CHECK",map, EnumUtil.AuthenticationType.普通认证);
            if(!jsonArrayInfo.equals("")) {
                ErrorMessageModel emm = FastJsonUtil.getJsonBean(jsonArrayInfo, ErrorMessageModel.class);
                if(emm!=null){
                    message.obj=emm.getErrorInfo();
                    message.arg1=emm.getErrorType();
                }
            }

            handler.sendMessage(message);
        }
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
        }
		return super.onKeyDown(keyCode, event);
	}
}
