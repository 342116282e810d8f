/*
 * Shows one certificate image that the server generates for the logged-in user. onCreate reads
 * CompanyID and TemplateType from the intent, wires the buttons, asks for storage permissions and
 * then starts one of two background Runnables, chosen by TemplateType. Each Runnable posts the
 * server's JSON string to the handler, which runs on the UI thread. The handler stores
 * CertificateImageName, shows the image and builds the URL list for the full-screen viewer.
 * Download and share both depend on that stored name, so they only work after a successful
 * response.
 */
package com.dratenex.ygsj;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.ImageManager;
import com.dratenex.ygsj.utils.SaveNetPhotoUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;
import com.dratenex.ygsj.utils.permission.EasyPermission;
import com.dratenex.ygsj.utils.permission.PermissionResultCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//公益证书
public class UserCommonwealCertificateImage extends BaseActivity implements PermissionResultCallBack
{
	/**
	 * Set in onCreate and used as the Context by the listeners, the handler and the dialogs; it
	 * holds the most recently created page.
	 */
	public static UserCommonwealCertificateImage instance = null;
	
	private UserInfoModel nowUser;
	
	private ImageView imgCertificate;
	private String CompanyID;
	private int TemplateType;
	/**
	 * Stays null until the handler reads a name from the response; downloadImage checks for both
	 * null and empty.
	 */
	private String CertificateImageName;
	/**
	 * Filled only when the handler gets a non-empty name; until then a tap on the image passes a
	 * null list to PhotoView.
	 */
	private ArrayList<String> imageUrls;
	
	//请求权限结果返回-授权失败是否弹出对话框的标识
    private boolean permissionDialogIsShow;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_commonweal_certificate_image);
		instance = UserCommonwealCertificateImage.this;
		
		Intent prevIntent=getIntent();
		CompanyID = prevIntent.getStringExtra("CompanyID");
		// A missing extra gives -1, which sends generateCertificate into its failure branch.
		TemplateType=prevIntent.getIntExtra("TemplateType", -1);
		
		initControls();
		
		// The request does not block, so generation starts at once without waiting for the
		// permission result.
		requestPermission();
		
		generateCertificate();
	}
	
	//初始化
	private void initControls()
	{
		nowUser = new SharedPreferencesUtil(instance).getLoginUser();
		imgCertificate=(ImageView)findViewById(R.id.imgCertificate);
		// The tag is the index handed to PhotoView as Image_Index; there is only one URL, so it
		// stays 0.
		imgCertificate.setTag(0);
		
		imgCertificate.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
					Intent detailIntent = new Intent(instance,
							PhotoView.class);
					detailIntent.putExtra("Image_Urls", imageUrls);
					detailIntent.putExtra("Image_Index",
							Integer.parseInt(v.getTag().toString()));
					startActivity(detailIntent);
			}
		});
		
		//下载
		findViewById(R.id.btnDownload).setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
					//下载
					downloadImage();
			}
		});
		
		//分享
		findViewById(R.id.btnShare).setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
					//暂实现功能为下载
					downloadImage();
			}
		});
		
		//返回
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
					instance.finish();
			}
		});
	}
	
	//生成证书
	private void generateCertificate()
	{
		// The dialog is hidden either by the handler when the response arrives or by the else
		// branch below.
		CommonUtil.showLoadingDialog(instance, "正在生成证书...");
		
		// 0 requests the personal certificate, any positive value requests the team certificate
		// with company and template, and a negative value fails at once.
		if(TemplateType==0)
		{
			new Thread(new GenerateCertificateThread()).start();
		}
		else if(TemplateType>0)
		{
			new Thread(new GenerateCertificateCompanyThread()).start();
		}
		else
		{
			CommonUtil.hideLoadingDialog();
			CommonUtil.showToast(instance, "生成证书失败，请重试");
		}
	}
	
	private Handler handler = new Handler(
			new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					String json=(String)msg.obj;
					// An empty response shows the load-error toast; a map that parses to null
					// shows no toast, and only the dialog is hidden.
					if(!json.equals("")){
							Map<String,Object> map = FastJsonUtil.getJsonToMap(json);
							if(map!=null){
								CertificateImageName=map.get("CertificateImageName").toString();
								if(!CertificateImageName.equals("")){
									// The URL is the fixed base plus the returned name, so a name
									// of "a.jpg" yields the base ending in Certificate/a.jpg.
									String imageUrl="http://img.certhost.example/UploadFiles/Certificate/" +CertificateImageName;
									ImageManager.displayImage(imgCertificate, imageUrl, R.mipmap.no_img);
									
									String[] imageArr = new String[] { CertificateImageName };
									// A one-element list whose index 0 matches the image view's
									// tag.
									imageUrls = getImageUrls(imageArr);
								}
								else
								{
									CommonUtil.showToast(instance, "生成证书失败，请重试");
								}
							}
					}
					else{
						CommonUtil
								.showToast(instance, instance.getResources()
										.getString(R.string.loaddataerror));
					}
					
					// Runs on every path through the callback, so the dialog opened in
					// generateCertificate is always closed.
					CommonUtil.hideLoadingDialog();
					return false;
				}
			});
	
	//获取图片Url
	public ArrayList<String> getImageUrls(String[] images){
		// Prefixes each name with the certificate base URL and keeps the input order; an empty
		// array gives an empty list.
		ArrayList<String> strList=new ArrayList<String>();
		for(int i=0;i<images.length;i++){
			String url="http://img.certhost.example/UploadFiles/Certificate/" +images[i];
			strList.add(url);
		}
		return strList;
	}
	
	//生成证书
	private class GenerateCertificateThread implements  Runnable {
		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userid", nowUser.getUserID());
			
			// Blocks this worker thread on the POST; the string result, possibly empty, is handed
			// to the UI thread through the handler.
			String json = HttpUtil
					.getJSONArrayByPost(
							"GENERATE_USER_COMMONWEAL_CERTIFICATE",
							params, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = json;
			handler.sendMessage(msg);
		}
	}
	
	//生成团队服务证书
	private class GenerateCertificateCompanyThread implements  Runnable {
		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userid", nowUser.getUserID());
			params.put("companyid", CompanyID);
			// Sent as an int, unlike CompanyID, which is passed as the string read from the
			// intent.
			params.put("templatetype", TemplateType);
			
			String json = HttpUtil
					.getJSONArrayByPost(
							"GENERATE_USER_COMMONWEAL_CERTIFICATE_COMPANY",
							params, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = json;
			handler.sendMessage(msg);
		}
	}
	
	private void downloadImage()
	{
		if(CertificateImageName==null || CertificateImageName.equals(""))
		{
			CommonUtil.showToast(instance, "生成证书失败，请重试");
			return;
		}
		// The saved file name is the prefix plus the server name, so "a.jpg" is saved as
		// "公益服务证书a.jpg".
		String fileName="公益服务证书"+CertificateImageName;
		SaveNetPhotoUtil.savePhoto(instance, "http://img.certhost.example/UploadFiles/Certificate/"+CertificateImageName, fileName);
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Consumes the back key after finishing, so the default back handling does not also run.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//请求权限
	private void requestPermission()
	{
		// Reset on each request, so a later request can show the dialog again.
		permissionDialogIsShow = false;

        String[] permissions = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE };
        
        EasyPermission.with(this).permissions(permissions).request();
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] paramArrayOfInt)
    {
        // The system result is passed to EasyPermission, which then calls one of the three
        // callbacks below.
        super.onRequestPermissionsResult(requestCode, permissions, paramArrayOfInt);

        // 请求的结果回调
        EasyPermission.handleResult(this, requestCode, permissions, paramArrayOfInt);
    }

    @Override
    public void onBasicPermissionSuccess()
    {
        // 请求成功回调
    }

    @Override
    public void onBasicPermissionFailed()
    {
        // 请求失败回调
    	if(!permissionDialogIsShow)
		{
    		showPermissionDialog();
		}
    }
    
    @Override
    public void onBasicPermissionFailedNeedRational()
    {
        // 请求失败并需要说明的回调
    	if(!permissionDialogIsShow)
		{
    		showPermissionDialog();
		}
    }
    
    //关于弹框操作处理
    private void showPermissionDialog()
    {
    	// Set before showing, so if both failure callbacks fire only one dialog appears.
    	permissionDialogIsShow = true;
    	
		AlertDialogCustom dialog = new AlertDialogCustom(
				instance,
				instance.getResources().getString(R.string.prompt),
				"请前往应用授权设置中添加授权",
				"去授权",
				instance.getResources().getString(R.string.cancel),
				false,
				new AlertDialogCustom.OnDialogButtonClickListener() {

					@Override
					public void onDialogButtonClick(boolean btnType) {

						// true is the "去授权" button: it opens this package's system app-details
						// screen. The cancel button closes the page instead.
						if (btnType) {
							// 去权限设置
							Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setData(Uri.fromParts("package", instance.getPackageName(), null));
							startActivityForResult(intent, 1);
						}
						else //取消
		                {
		                	//关闭页面
		                	instance.finish();
		                }
					}

				});
		dialog.show();
    }
}
