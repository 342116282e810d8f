/*
 * Shows a Baidu map centred on the device's location, with one marker for each cached site row.
 * Tapping a marker opens an info window that links to that site's job list. onCreate sets up
 * location updates every 5 seconds and starts a worker that fetches the site list; the handler
 * replaces the local DAO cache with the reply. The location listener draws markers from that
 * cache, so markers appear only after a location fix. Each marker's title holds the ChildID used
 * to look its row up again on tap.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dratenex.dao.CommonwealCompanyChildDao;
import com.dratenex.idao.ICommonwealCompanyChildDao;
import com.dratenex.model.CommonwealCompanyChild;
import com.dratenex.utils.CommonUtil;
import com.dratenex.utils.FastJsonUtil;
import com.dratenex.utils.HttpUtil;
import com.dratenex.utils.ImageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommonwealMap extends Activity {
	/**
	 * Set in onCreate and used by listeners to finish this screen or to build views and intents.
	 */
	public static CommonwealMap instance = null;
	
	// 控件
	private Button btnBack;
	private Button btnCommonwealJob;
	
	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private BitmapDescriptor mCurrentMarker;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Lets only the first fix move the camera to the device.
	 */
	private boolean isFirstLoc = true;
	/**
	 * Stays true until markers have been drawn; the handler sets it back to true after clearing
	 * the map so the new list gets drawn.
	 */
	private boolean isFirstShowLayer = true;
	
	BaiduMap.OnMarkerClickListener listener = new BaiduMap.OnMarkerClickListener() {
		public boolean onMarkerClick(Marker marker) {
			return false;
		}
	};
	
	/**
	 * The handler, the location listener and the marker tap all run on the main thread against
	 * this one DAO.
	 */
	private ICommonwealCompanyChildDao cccDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The Baidu SDK is initialised before setContentView because the layout contains the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.commonweal_map);
		instance = this;
		
		initControls();
		initBaidu();
		
		cccDao = new CommonwealCompanyChildDao(this);
		new Thread(new LoadCommonwealCompanyThread()).start();
		// The handler hides this dialog on success and on failure alike.
		CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_loading));
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initControls() {
		// 返回按钮
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				instance.finish();
			}
		});
		// 列表按钮
		btnCommonwealJob = (Button)findViewById(R.id.btnCommonwealJob);
		btnCommonwealJob.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(instance, CommonwealJob.class);
				startActivity(intent);
				instance.finish();
			}
		});
	}
	
	/**
	 * 初始化百度地图
	 */
	private void initBaidu() {
		// 地图初始化
		mMapView = (MapView)findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000); // 设置定位请求间隔
		mLocClient.setLocOption(option);
		// 启动定位
		mLocClient.start();
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mCurrentMarker = null;
		// A null marker icon makes the location layer use the SDK's default icon.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
		
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(final Marker marker) {
				// The marker title is the row's ChildID; if no cached row matches, no window opens
				// but the tap is still consumed.
				Map<String, Object> cccMap = cccDao.getModel(marker.getTitle());
				if (cccMap != null) {
					RelativeLayout layout = new RelativeLayout(instance);
					RelativeLayout.LayoutParams lpLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);					
					layout.setLayoutParams(lpLayout);
					// Tapping the window opens that site's job list and closes the window.
					layout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(instance, CommonwealCompanyChildJob.class);
							intent.putExtra("ChildID", marker.getTitle());
							startActivity(intent);
							
							mBaiduMap.hideInfoWindow();
						}
					});
					
					ImageView bgImg = new ImageView(instance);
					bgImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
					bgImg.setImageDrawable(getResources().getDrawable(R.drawable.map_info_bg));
					
					ImageView titleImg = new ImageView(instance);
					RelativeLayout.LayoutParams lpTitleImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					lpTitleImg.leftMargin = 20;
					lpTitleImg.topMargin = 30;
					titleImg.setLayoutParams(lpTitleImg);
					String url = "http://img.app-host.example/UploadFiles/Commonweal/" + cccMap.get("TitleImage").toString();
					// The image is loaded at 60 by 60 with a placeholder drawable until it
					// arrives.
					ImageManager.from(instance).displayImage(titleImg, url, R.drawable.nohead, 60, 60);
					
					TextView tvCCCName = new TextView(instance);
					// The name is 350 pixels wide and at most two lines, ending in an ellipsis.
					RelativeLayout.LayoutParams lpName = new RelativeLayout.LayoutParams(350, RelativeLayout.LayoutParams.WRAP_CONTENT);
					lpName.leftMargin = 120;
					lpName.topMargin = 35;
					
					tvCCCName.setLayoutParams(lpName);
					tvCCCName.setTextColor(getResources().getColor(R.color.text_666));
					tvCCCName.setTextSize(18);
					tvCCCName.setLines(2);
					tvCCCName.setEllipsize(TextUtils.TruncateAt.END);
					tvCCCName.setText(cccMap.get("CompanyName").toString());
					
					layout.addView(bgImg);
					layout.addView(titleImg);
					layout.addView(tvCCCName);
					
					LatLng ll = marker.getPosition();
					// The window anchor is moved up 70 screen pixels from the marker so it sits
					// above the icon: a marker at screen point (400, 600) is anchored at (400,
					// 530).
					Point p = mBaiduMap.getProjection().toScreenLocation(ll);					
					p.y -= 70;
					LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
					
					// No extra offset is given, since the 70-pixel shift is already in llInfo.
					InfoWindow mInfoWindow = new InfoWindow(layout, llInfo, 0);
					mBaiduMap.showInfoWindow(mInfoWindow);
				}
				return true;
			}
		});
		
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public void onMapPoiClick(MapPoi arg0) {
			}
			public void onMapClick(LatLng arg0) {
				// Tapping anywhere else on the map closes an open window.
				mBaiduMap.hideInfoWindow();
			}
		});
	}
	
	@Override
	protected void onPause() {
		// The MapView must get the activity's lifecycle calls forwarded to it.
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Location updates stop before the map is destroyed. Nulling mMapView afterwards is what
		// the listener and the handler check before touching the map.
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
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
        //  重写此方法   
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	instance.finish();
            return true;
        } else {  
            return super.onKeyDown(keyCode, event);  
        }  
    }
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix recentres the map; later fixes just move the location dot.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			
			// Markers are added once, when the cache first has rows. While it is empty, every
			// location update tries again. A cache filled on an earlier visit is drawn on the
			// first fix, possibly before the new server list is stored; it is redrawn once that is stored.
			if (isFirstShowLayer) {
				List<Map<String, Object>> cccList = cccDao.getAllModelList();
				if (cccList != null && cccList.size() > 0) {
					for (int i = 0; i < cccList.size(); i++) {
						// A coordinate that is missing or fails to parse falls back to 0; for
						// example, "abc" becomes 0.
						double longitude = 0, latitude = 0;
						try {
							longitude = Double.parseDouble(cccList.get(i).get("Longitude").toString());
						} catch (Exception e) {
						}
						try {
							latitude = Double.parseDouble(cccList.get(i).get("Latitude").toString());
						} catch (Exception e) {
						}
						
						LatLng point = new LatLng(latitude, longitude);
						BitmapDescriptor bdCCC = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);  
						OverlayOptions ooCCC = new MarkerOptions().position(point).icon(bdCCC).zIndex(9).draggable(true);  
						
						Marker markerCCC = (Marker)mBaiduMap.addOverlay(ooCCC);
						// The ChildID is stored as the title so the marker-tap listener can find
						// this row again.
						markerCCC.setTitle(cccList.get(i).get("ChildID").toString());
					}
					
					// The flag is cleared only after rows were drawn, so an empty cache is tried
					// again on the next fix.
					isFirstShowLayer = false;
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	private class LoadCommonwealCompanyThread implements Runnable {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("clienttype", "GET_COMMONWEAL_BY_JOB"));
			// An empty string here reaches the handler as a failed load.
			String jsonInfo = HttpUtil.getJSONArrayByPost(params);
			
			Message message = Message.obtain();
			message.obj = jsonInfo;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Created at field init on the main thread, so it updates the DAO and the map there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			String jsonInfo = (String)msg.obj;
			if (!jsonInfo.equals("")) {
				// The cache is replaced only when a reply arrived; a failed load keeps the rows
				// from the last visit.
				cccDao.deleteAll();
				List<CommonwealCompanyChild> cjList = FastJsonUtil.getJsonToListBean(jsonInfo, CommonwealCompanyChild.class);
				cccDao.addList(cjList);
				// Markers drawn from earlier rows are removed so the next fix draws the new list.
				if (!isFirstShowLayer && mMapView != null) {
					mBaiduMap.clear();
					isFirstShowLayer = true;
				}
			} else {
				CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
			}
			CommonUtil.hideLoadingDialog();
			return false;
		}
	});
}
