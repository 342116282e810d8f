/*
 * Shows an upgrade prompt filled from the launching intent's extras, downloads the new APK into
 * the app's external files folder and hands it to the system installer. onCreate fills the views
 * and wires the buttons through initControls, then asks for storage permissions, whose results
 * come back through EasyPermission to the PermissionResultCallBack methods. The confirm button
 * starts DownloadApkThread, which shares progress, mSavePath and cancelUpdate with the activity
 * and calls installApk when the stream ends. isUpgrade, set by the caller, decides both the
 * warning text and where cancelling leads.
 */
package com.dratenex.ygsj;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.permission.EasyPermission;
import com.dratenex.ygsj.utils.permission.PermissionResultCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppUpgrade extends Activity implements PermissionResultCallBack{

	/**
	 * Keeps the settings dialog to one showing per permission request; requestPermission resets
	 * it.
	 */
	private boolean permissionDialogIsShow;
	
	/**
	 * Checked after each written chunk; the download loop stops once it is true.
	 */
	private boolean cancelUpdate = false;
	private String mSavePath;
	/**
	 * Written by the download thread and read by its handler to show the percentage text.
	 */
	private int progress;
	
	private String versionName="";
	private String versionFileName="";
	private String versionFileUrl="";
	/**
	 * 1 shows the out-of-service warning and makes cancel close only this screen; other values
	 * send cancel on to Main.
	 */
	private int isUpgrade=1;
	private String upgradeContent="";
	
	private RelativeLayout layoutSureUpgrade;
	private RelativeLayout layoutCancelUpgrade;
	
	private RelativeLayout layoutUpgradeProgress;
	private ProgressBar pbUpgradeProgress;
	private TextView tvUpgradeProgress;
	
	
	public static AppUpgrade instance=null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.app_upgrade);
        
        instance=this;
        
        this.initControls();
        
        
        this.requestPermission();
	}
	
	
	/***
	 * 初始化控件
	 */
	private void initControls(){
		Intent intentGet=getIntent();
		this.versionName=intentGet.getStringExtra("VersionName");
		this.versionFileName=intentGet.getStringExtra("VersionFileName");
		this.versionFileUrl=intentGet.getStringExtra("VersionFileUrl");
		// A missing IsUpgrade extra counts as 1, the same default AppStart uses.
		this.isUpgrade=intentGet.getIntExtra("IsUpgrade",1);
		this.upgradeContent=intentGet.getStringExtra("UpgradeContent");
		TextView tvVersionName=(TextView)findViewById(R.id.tvVersionName);
		TextView tvUpgradeContent=(TextView)findViewById(R.id.tvUpgradeContent);
		TextView tvVersionTip=(TextView)findViewById(R.id.tvVersionTip);
		tvVersionName.setText("最新版本: "+versionName);
		
		if(isUpgrade==1){
			tvVersionTip.setVisibility(View.VISIBLE);
			tvVersionTip.setText("您所用版本已经停止服务，请升级到最新版本");
		}
		
		// Release notes stay hidden when the extra is null or empty.
		if(this.upgradeContent!=null && !this.upgradeContent.equals("")){
			tvUpgradeContent.setVisibility(View.VISIBLE);
			tvUpgradeContent.setText(this.upgradeContent);
		}
		
		RelativeLayout layoutBanner=(RelativeLayout)findViewById(R.id.layoutBanner);
		int screenWidth=CommonUtil.getScreenWidth(instance);
		double bannerWidth=screenWidth;
		// Banner height is the screen width divided by 1.8, e.g. 1080 pixels wide gives 600 pixels
		// high.
		double bannerHeight=bannerWidth/1.8;
		LinearLayout.LayoutParams layoutParamsBanner=new LinearLayout.LayoutParams((int)bannerWidth,(int)bannerHeight);
		layoutBanner.setLayoutParams(layoutParamsBanner);
		
		
		//立即升级
		layoutSureUpgrade=(RelativeLayout)findViewById(R.id.layoutSureUpgrade);
		layoutSureUpgrade.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				
				// The buttons are hidden while the download runs and only come back if it throws
				// an IOException.
				layoutUpgradeProgress.setVisibility(View.VISIBLE);
				layoutSureUpgrade.setVisibility(View.GONE);
				layoutCancelUpgrade.setVisibility(View.GONE);
				
				
				downloadApk();
			}
		});
		
		//以后再说
		layoutCancelUpgrade=(RelativeLayout)findViewById(R.id.layoutCancelUpgrade);
		layoutCancelUpgrade.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				// With isUpgrade 1 cancelling just finishes this screen without opening Main; any
				// other value continues into Main.
				if(isUpgrade==1)
					instance.finish();
				else{
					Intent intent=new Intent(instance, Main.class);
					AppUpgrade.this.startActivity(intent);
					instance.finish();
				}
			}
		});
		
		
		//网站下载
		findViewById(R.id.layoutWebDownload).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Uri uri = Uri.parse("http://m.appsite.example/Download/Android");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				AppUpgrade.this.startActivity(intent); 
			}
		});
		
		//升级进度
		layoutUpgradeProgress=(RelativeLayout)findViewById(R.id.layoutUpgradeProgress);
		pbUpgradeProgress=(ProgressBar)findViewById(R.id.pbUpgradeProgress);
		tvUpgradeProgress=(TextView)findViewById(R.id.tvUpgradeProgress);
	}
	
	
	/***
	 * 下载apk
	 */
	private void downloadApk() {
		new Thread(new DownloadApkThread()).start();
	}
	
	private class DownloadApkThread implements Runnable{
		/**
		 * Bound to the main looper because downloadApk constructs this Runnable from a click
		 * listener on the main thread; handleMessage reads the progress field, not the message.
		 */
		private Handler handler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message arg0) {
				tvUpgradeProgress.setText(AppUpgrade.this.progress+"%");
				return false;
			}
		});
			  
			  
		@Override
	    public void run() {
			try {
				boolean sdCardExit = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

				if (sdCardExit) {
					// sd卡路径
					mSavePath = getExternalFilesDir("").toString();
					String url="https://mserver.appsite.example/"+versionFileUrl;

					URL _url = new URL(url);
					//获取链接
					HttpURLConnection httpUrlConnection = (HttpURLConnection) _url.openConnection();

					httpUrlConnection.connect();
					// The denominator for the percentage below.
					int fileLength = httpUrlConnection.getContentLength();
					//网络请求文件输入流
					InputStream inputStream = httpUrlConnection.getInputStream();
					File fileDir = new File(mSavePath);
					if (!fileDir.exists()) {
						fileDir.mkdir();
					}
					File file = new File(mSavePath, versionFileName);

					//创建输出流
					FileOutputStream os = new FileOutputStream(file);
					int length = 0;
					byte bytes[] = new byte[1024];
					do {
						int a = inputStream.read(bytes);
						length += a;
						// Percentage is the bytes read so far over the content length, e.g. 512000
						// of 1024000 gives 50.
						int percentage = (int) (((float) length / fileLength) * 100);
						progress = percentage;

						pbUpgradeProgress.setProgress(progress);

						// 获取并传递消息
						Message message = android.os.Message.obtain();
						handler.sendMessage(message);

						// 读取结束后安装
						if (a <= 0) {
							// read returns -1 at end of stream, so a non-positive count sets the
							// bar to 100, starts the installer and leaves the loop without
							// writing.
							pbUpgradeProgress.setProgress(100);
							installApk();
							break;
						}
						os.write(bytes, 0, a);
					} while (!cancelUpdate);
					os.close();
					inputStream.close();
				}

			} catch (MalformedURLException e) {
				System.out.println("----DownloadApkThread e1--" + e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				// An IOException restores the confirm and cancel buttons through runOnUiThread and
				// shows a toast, so the download can be started again.
				System.out.println("----DownloadApkThread e2--" + e.getMessage());
				e.printStackTrace();
				// 下载失败，恢复升级按钮
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						layoutUpgradeProgress.setVisibility(View.GONE);
						layoutSureUpgrade.setVisibility(View.VISIBLE);
						layoutCancelUpgrade.setVisibility(View.VISIBLE);
						CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
					}
				});
			}

		}
	}

	/***
	 * 安装apk
	 */
	private void installApk1() {
		// Passes a raw file URI with NEW_TASK and only finishes the activity, unlike installApk,
		// which also ends the process.
		File apkfile = new File(mSavePath, versionFileName);
		if (!apkfile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		
		instance.finish();
	}

	private void installApk() {
		try {
			//拿到APK文件 之后走安装流程
			File file = new File(mSavePath, versionFileName);
			if (!file.exists())
				return;

			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri apkUri;
			// From Android 7.0 a file URI may not be handed to another app, so a FileProvider
			// content URI under this authority is used and the installer gets read access; older
			// versions take the file URI directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				//provider authorities
				apkUri = FileProvider.getUriForFile(instance, "com.dratenex.ygsj.provider", file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				apkUri = Uri.fromFile(file);
			}
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			startActivity(intent);
			finish();
			// Ends the whole process, not just this activity, once the installer has been started.
			android.os.Process.killProcess(android.os.Process.myPid());
		}catch (Exception e){
			System.out.println("----installApk e--" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 屏蔽掉返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back never reaches the default handling, so the screen can only be left through its
	    // buttons.
	    if (keyCode != KeyEvent.KEYCODE_BACK) {
	        return super.onKeyDown(keyCode, event);
	    }
	    else{
	    	return false;
	    }
	}
	
	
	/**
	 * 请求获取设备顾虑权限
	 */
	private void requestPermission() {
		this.permissionDialogIsShow=false;
		// Both storage permissions are requested together; EasyPermission reports the outcome
		// through the callbacks below.
		String[] perms = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		EasyPermission.with(this).permissions(perms).request();
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the platform result so EasyPermission can call onBasicPermissionSuccess or one
        // of the two failure methods.
        EasyPermission.handleResult(this,requestCode,permissions,grantResults);
    }
	
	@Override
	public void onBasicPermissionSuccess() {
		
	}
	
	@Override
	public void onBasicPermissionFailed() {
		
		// Both failure paths open the same dialog, and the flag lets only the first failure show
		// it.
		if(!this.permissionDialogIsShow)
    		this.showPermissionDialog();	 
	}
	
	@Override
	public void onBasicPermissionFailedNeedRational() {
		
		if(!this.permissionDialogIsShow)
			this.showPermissionDialog();
			
	}
	
	
	/***
	 * 显示权限对话框
	 */
	private void showPermissionDialog(){
		this.permissionDialogIsShow=true;
		
		new AlertDialogCustom(instance,
				instance.getResources().getString(R.string.prompt), 
				"请前往应用授权设置中添加授权",
				"去授权", 
				AppUpgrade.instance.getResources().getString(R.string.cancel),
				false,
				new AlertDialogCustom.OnDialogButtonClickListener(){
				
					@Override
					public void onDialogButtonClick(boolean isRight) {
						// true opens this app's system settings page; false finishes the upgrade
						// screen.
						if(isRight==true){
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					        Uri uri = Uri.fromParts("package", instance.getPackageName(), null);
					        intent.setData(uri);
					        startActivityForResult(intent, 1);  
						}
						else
							instance.finish();
					}
			
				}).show();
	}
}
