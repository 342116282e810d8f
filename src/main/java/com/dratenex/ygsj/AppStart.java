/*
 * Runs the splash screen, which holds the app behind a stored service-agreement flag and then
 * chains three background steps before opening Main or AppUpgrade. On first launch the agreement
 * dialog must be accepted before initAppInfo runs; later launches call it straight from onCreate.
 * initAppInfo starts InitUpgradeThread, whose handler starts LoadInitThread, whose handler starts
 * CheckUpgradeThread, so network work runs on workers while each next step is launched from the
 * main thread. The static instance, the preferences wrapper and versionCode are shared by all
 * these callbacks, and loadEnd uses appStartTime to keep the splash up for at least three seconds.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.controls.AlertDialogServiceAgreement;
import com.dratenex.ygsj.dao.RegionCityDao;
import com.dratenex.ygsj.dao.RegionCityHotDao;
import com.dratenex.ygsj.dao.RegionProvinceDao;
import com.dratenex.ygsj.db.DBHelper;
import com.dratenex.ygsj.idao.IRegionCityDao;
import com.dratenex.ygsj.idao.IRegionCityHotDao;
import com.dratenex.ygsj.idao.IRegionProvinceDao;
import com.dratenex.ygsj.model.RegionCityHotModel;
import com.dratenex.ygsj.model.RegionCityModel;
import com.dratenex.ygsj.model.RegionProvinceModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppStart extends Activity{
	
	
	/**
	 * Set in onCreate and used by the dialogs, threads and handlers below as the Context and as
	 * the activity to finish.
	 */
	public static AppStart instance=null;
	
	/**
	 * Taken in onCreate before the agreement dialog is shown, so time spent in that dialog also
	 * counts toward loadEnd's three-second minimum.
	 */
	private Date appStartTime;
	private SharedPreferencesUtil sputil;
	/**
	 * Filled by initAppInfo; both upgrade requests send it, and InitUpgradeThread stores it as the
	 * last version code once its check has been handled.
	 */
	private int versionCode;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		//无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.app_start);
         
        instance=this;
        sputil=new SharedPreferencesUtil(instance);
        this.appStartTime=new Date();
        
        // The agreement flag is only stored after an acceptance, so until then every launch shows
        // the dialog again.
        if(!sputil.getIsServiceAgreement()){
        	
        	//显示用户服务协议对话框
        	this.serviceAgreement();
        }
        else{
        	//初始化应用程序文件夹
        	this.initAppInfo();
        }
	}
	
	
	/***
     * 显示用户服务协议对话框
     */
	private void serviceAgreement(){

		// Accepting runs initAppInfo and stores the flag; refusing opens a second prompt whose
		// true result finishes the activity and whose false result accepts after all. The inner
		// button listener only opens the protocol text and leaves this dialog's outcome open.
		AlertDialogServiceAgreement dialog=new AlertDialogServiceAgreement(instance, new AlertDialogServiceAgreement.OnDialogButtonClickListener(){
            @Override
            public void onDialogButtonClick(boolean isAgree) {
                if(isAgree==true) {
                    //初始化应用程序文件夹
                    initAppInfo();
                    //存储已同意用户服务协议标志
                    sputil.setIsServiceAgreement(true);
                }
                else{
                    new AlertDialogCustom(instance,
                            AppStart.instance.getResources().getString(R.string.prompt),
                            "若您不同意服务协议和隐私保护策略，很遗憾我们将无法为您提供服务",
                            "仍不同意",
                            "同意",
                            false,
                            new AlertDialogCustom.OnDialogButtonClickListener(){
                                @Override
                                public void onDialogButtonClick(boolean isExit) {
                                    if(isExit==true)
                                        instance.finish();
                                    else{
                                        //初始化应用程序文件夹
                                        initAppInfo();
                                        //存储已同意用户服务协议标志
                                        sputil.setIsServiceAgreement(true);
                                    }
                                }
                            }).show();
                }
            }
        }, new AlertDialogServiceAgreement.OnDialogInnerButtonClickListener(){
            @Override
            public void onDialogInnerButtonClick(int btnIndex){
                // Index 1 opens the service agreement and index 2 the privacy text in
                // VoluntimeProtocol; any other index does nothing.
                if(btnIndex==1){
                    Intent intent = new Intent(instance, VoluntimeProtocol.class);
                    intent.putExtra("ProtocolType", "ServiceAgreement");
                    startActivity(intent);
                }
                else if(btnIndex==2){
                    Intent intent = new Intent(instance, VoluntimeProtocol.class);
                    intent.putExtra("ProtocolType", "PrivacyProtection");
                    startActivity(intent);
                }
            }
        });
		dialog.show();
	}
	
	
	/***
	 * 初始化应用程序文件夹
	 */
	private void initAppInfo(){
    	// Folders are only created when external storage is mounted; mkdir makes a single level,
    	// so each target's parent must already exist.
    	boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if(sdCardExist)   
        { 
        	String path=this.getExternalFilesDir("")+"/recvFiles";
	        File file=new File(path);
	        if(!file.exists()){
	        	file.mkdir();
	        }
	        
	        File fileImage=getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	        if(!fileImage.exists()){
	        	fileImage.mkdir();
	        }
        }
        //获取程序版本号
        this.versionCode=CommonUtil.getVersionCode(instance);
   
        sputil.setIsSelectCity(false);
        
    	Intent intentGet=this.getIntent();
    	Uri intentUri=intentGet.getData();
		String appLinkType="";
		String appLinkTypeID="";
		// Only a launch by a data URI yields link values: for a query such as
		// linktype=goodsdetail&goodsid=42 the stored pair is goodsdetail and 42, another linktype
		// stores its value with an empty ID, and a URI without linktype stores null as the type.
		if(intentUri!=null){
		    appLinkType = intentUri.getQueryParameter("linktype");
		    if(appLinkType!=null && appLinkType.equals("goodsdetail")){
		    	appLinkTypeID=intentUri.getQueryParameter("goodsid");
		    }
		}

		
    	// These values replace whatever the previous launch stored, so a plain launch without a
    	// URI stores two empty strings.
    	sputil.setAppLinkType(appLinkType);
		sputil.setAppLinkTypeID(appLinkTypeID);
    	
    	//初始化应用程序信息
    	new Thread(new InitUpgradeThread()).start();
	}
	
 
	/***
	 * 初始化升级线程类
	 */
	private class InitUpgradeThread implements Runnable{
		  /**
		   * Created when initAppInfo constructs this Runnable on the main thread, so the handler
		   * is bound to the main looper and handleMessage runs there rather than on the worker
		   * thread.
		   */
		  private Handler handler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message arg0) {
				
				// An empty string means the version code matched the stored one or the request
				// returned nothing; then no cleanup runs, the version code is stored and
				// LoadInitThread starts next.
				String jsonRes=arg0.obj.toString();
				if(!jsonRes.equals("")){
					//解析JSON
					Map<String, Object> jsonMap = FastJsonUtil.getJsonToMap(jsonRes);
					if(jsonMap!=null){
						//删除缓存
						int isDeleteCache=1;
						// Both flags default to 1, so a reply that parses to a map but lacks
						// IsClearCache or IsDeleteDatabase, or holds a non-integer value there,
						// clears the stored login and deletes the database.
						try{
							isDeleteCache=Integer.valueOf(jsonMap.get("IsClearCache").toString());
						}
						catch(Exception ex){}
						
						
						//删除数据库
						int isDeleteDatabase=1;
						try{
							isDeleteDatabase=Integer.valueOf(jsonMap.get("IsDeleteDatabase").toString());
						}
						catch(Exception ex){}
						
						//若存在清空数据和删除数据库的标示
						if(isDeleteCache==1){
							//清空登录对象
							sputil.clearLoginUser();
						}
						if(isDeleteDatabase==1){
							//删除数据库
							DBHelper.deleteDatabase(instance);
						}
					}
				}
				
				//存储本次版本代码，表明升级检测步骤已完成
				sputil.setLastVersionCode(versionCode);
				
				//加载数据
				new Thread(new LoadInitThread()).start();
				
				return false;
			}
				  
		  });
		  
		  @Override
		  public void run(){
			  
			  try{
				  //获取升级检测结果参数
				  String jsonRes="";
				  int lastVersionCode=sputil.getLastVersionCode();
				  // Only a changed version code triggers the request, e.g. stored 12 and installed
				  // 13; with equal codes jsonRes stays empty and the handler skips the cleanup.
				  if(lastVersionCode != versionCode){
					    Map<String,Object> map=new HashMap<String,Object>();
						map.put("typeid", "1");
						map.put("versioncode", versionCode);
						jsonRes=HttpUtil.getJSONArrayByPost("GET_APP_VERSION_ANDROID",map,
								EnumUtil.AuthenticationType.普通认证);
				  }
				  
				 
				  //获取并传递消息
				  Message message = android.os.Message.obtain();
				  message.obj=jsonRes;
				  handler.sendMessage(message);
				  
			  }
			  catch(Exception ex){
				  ex.printStackTrace();
			  }
		  }
	}
	
	
	/***
	 * 删除指定文件夹下所有文件 
	 * @param path
	 */
	private void deleteAllFiles(File path) {
		// Walks depth-first, removing a directory's contents before the directory itself, since
		// File.delete fails on a non-empty directory. For a plain file the recursive call gets
		// null from listFiles and returns, then the file is deleted. Every exception is swallowed
		// so the rest of the walk continues.
		try{
			File[] files=path.listFiles();
			if(files!=null){
				for(File file : files){
					if(file.isDirectory()){
						deleteAllFiles(file); // 递规的方式删除文件夹
				        try{
				        	file.delete();
				        }
				        catch(Exception ex){}
				    }
					else{
						if(file.exists()){ // 判断文件是否存在
							deleteAllFiles(file);
					        try{
					        	file.delete();
					        }
					        catch(Exception ex){}
						}
					}
				}
			}
		}
		catch(Exception ex){}
	}
	
	
	/***
	 * 加载初始化线程类
	 */
	private class LoadInitThread implements Runnable{
		
		  /**
		   * Built on the main thread inside InitUpgradeThread's handler, so CheckUpgradeThread is
		   * also constructed there and its own handler binds to the main looper.
		   */
		  private Handler handler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message arg0) {
				
				//检测升级
				new Thread(new CheckUpgradeThread()).start();
				return false;
			}
				  
		  });
			  
		@Override
		  public void run(){
			  // The message carries no data; it only signals that loadInitData has returned so the
			  // upgrade check can start.
			  loadInitData();
			  //获取并传递消息
			  Message message = android.os.Message.obtain();
			  handler.sendMessage(message);
		  
	  }
		
	}
	
	
	/***
	 * 初始化数据
	 */
	private void loadInitData(){
		//登录用户
		UserInfoModel loginUser=sputil.getLoginUser();
		// A stored user with a non-empty ID is refreshed from the server; the saved copy is only
		// replaced when the reply parses to a model.
		if(loginUser!=null && !loginUser.getUserID().equals("")){
			
			Map<String, Object> userMap=new HashMap<String, Object>();
			userMap.put("userid", loginUser.getUserID());
			
			String jsonUser = HttpUtil.getJSONArrayByPost("GET_USERINFO",userMap,
					EnumUtil.AuthenticationType.普通认证);
			
			if(!jsonUser.equals("")){
				UserInfoModel userJson = FastJsonUtil.getJsonBean(jsonUser,UserInfoModel.class);
				if(userJson!=null)
					sputil.saveLoginUser(userJson);
			}
		}
		
		//城市数据
		IRegionProvinceDao daoProvince=new RegionProvinceDao(instance);
		IRegionCityDao daoCity = new RegionCityDao(instance);
		
		int countProvince=daoProvince.getAllCount();
		int countCity=daoCity.getAllCount();
		// Provinces and cities are downloaded only when either table is empty; each table is
		// cleared and refilled only when its reply parses to a non-empty list, so a failed
		// download keeps the rows already there.
		if(countProvince==0 || countCity==0){
			//省市区
			String jsonProvince = HttpUtil.getJSONArrayByPost("GET_REGION_PROVINCE_LIST",null,
					EnumUtil.AuthenticationType.普通认证);
			
			if(jsonProvince!=null && !jsonProvince.equals("")){
				List<RegionProvinceModel>listProvince=FastJsonUtil.getJsonToListBean(jsonProvince,RegionProvinceModel.class);
				if(listProvince!=null && listProvince.size()>0){
					daoProvince.deleteAll();
					daoProvince.addList(listProvince);
				}
			}
			
			//市区街道
			String jsonCity = HttpUtil.getJSONArrayByPost("GET_REGION_CITY_LIST",null,
					EnumUtil.AuthenticationType.普通认证);
			
			if(jsonCity!=null && !jsonCity.equals("")){
				List<RegionCityModel>listCity=FastJsonUtil.getJsonToListBean(jsonCity,RegionCityModel.class);
				if(listCity!=null && listCity.size()>0){
					daoCity.deleteAll();
					daoCity.addList(listCity);
				}
			}
			
		}
		
		//热门城市
		String jsonCityHot = HttpUtil.getJSONArrayByPost("GET_REGION_CITY_HOT_LIST",null,
				EnumUtil.AuthenticationType.普通认证);
		
		// Hot cities are fetched on every start, with the same rule of replacing rows only on a
		// non-empty parsed list.
		if(jsonCityHot!=null && !jsonCityHot.equals("")){
			List<RegionCityHotModel>listCityHot=FastJsonUtil.getJsonToListBean(jsonCityHot,RegionCityHotModel.class);
			if(listCityHot!=null && listCityHot.size()>0){
				IRegionCityHotDao dao = new RegionCityHotDao(instance);
				dao.deleteAll();
				dao.addList(listCityHot);
			}
		}
	}
	
	
	
	/***
	 * 检测升级线程类
	 */
	private class  CheckUpgradeThread implements Runnable{
		
		  private Handler handler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message arg0) {
				
				// An empty reply, a reply that does not parse to a map, or an IsValid other than 0
				// all end in loadEnd; IsValid defaults to -1 when missing or not an integer.
				String jsonRes=arg0.obj.toString();
				if(!jsonRes.equals("")){
					//解析JSON
					Map<String, Object> jsonMap = FastJsonUtil.getJsonToMap(jsonRes);
					
					//若显示下载对话框
					if(jsonMap!=null){
						//是否有效
						int isValid=-1;
						try{
							isValid=Integer.valueOf(jsonMap.get("IsValid").toString());
						}
						catch(Exception ex){}
						if(isValid==0){
							//版本是否可升级
							int isUpgrade=1;
							// IsUpgrade defaults to 1 and is handed to AppUpgrade, where it
							// decides the warning text and where cancelling leads.
							try{
								isUpgrade=Integer.valueOf(jsonMap.get("IsUpgrade").toString());
							}
							catch(Exception ex){}
							
							Intent intent = new Intent(instance, AppUpgrade.class);
							// Each of these keys has to be present in the reply, since toString is
							// called on the looked-up value.
							intent.putExtra("VersionOtherName", jsonMap.get("VersionOtherName").toString());
							intent.putExtra("VersionName", jsonMap.get("VersionName").toString());
							intent.putExtra("VersionFileName", jsonMap.get("VersionFileName").toString());
							intent.putExtra("VersionFileUrl", jsonMap.get("VersionFileUrl").toString());
							intent.putExtra("UpgradeContent", jsonMap.get("UpgradeContent").toString());
							intent.putExtra("IsUpgrade", isUpgrade);
							
							instance.startActivity(intent);
							// Finishing here lets AppUpgrade replace the splash instead of Main.
							instance.finish();
						}
						else{
							//加载完成
							loadEnd();
						}
					}
					else{
						//加载完成
						loadEnd();
					}
				}
				else{
					//加载完成
					loadEnd();
				}
				
				return false;
			}
				  
		  });
			  
		  
		  @Override
		  public void run(){
			  try{
					Map<String,Object> map=new HashMap<String,Object>();
					// Unlike InitUpgradeThread, this request is made on every start whatever the
					// stored version code.
					map.put("typeid", "1");
					map.put("versioncode", versionCode);
					String jsonRes = HttpUtil.getJSONArrayByPost("GET_APP_VERSION_ANDROID",map,
							EnumUtil.AuthenticationType.普通认证);
					
					//获取并传递消息
					  Message message = android.os.Message.obtain();
					  message.obj=jsonRes;
					  handler.sendMessage(message);
			  }
			  catch(Exception ex){
				  ex.printStackTrace();
			  }
		  }
	}
	
	
	/***
	 * 加载完成
	 */
	private void loadEnd(){
		Date currentTime=new Date();
		// Pads the splash to three seconds after appStartTime: after 1200 ms it sleeps 1800 ms,
		// after 3000 ms or more it does not sleep. loadEnd is called from CheckUpgradeThread's
		// handler, so the sleep runs on the main thread.
		long timeLong=currentTime.getTime()-appStartTime.getTime();
		if(timeLong<3000)
		{
			try{
				Thread.sleep(3000-timeLong);
			}
			catch(InterruptedException e) { }
		}
		
		//启动主页面
		Intent intent=new Intent(instance, Main.class);
		startActivity(intent);
		instance.finish();
	}
}
