/*
 * Shows public-welfare jobs for one region, filtered by a type tab and search words, either as a
 * list or as markers on a Baidu map. onCreate builds the views and the map, then starts two worker
 * threads: one fetches the type tabs and the other, LocationThread, posts a tick to the main
 * thread every 5 seconds. Each tick updates the location dot, starts the first job load and draws
 * markers from the job rows stored through commonwealJobDao. loadActivity clears the map and
 * starts LoadActivityThread, whose handler replaces the stored rows, rebuilds the list and re-arms
 * isFirstShowLayer. The filter fields and jsonCompanyCommonwealType are written on one thread and
 * read on another, and the region chosen in CityPicker is saved through SharedPreferencesUtil.
 */
package com.dratenex.ygsj;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.dratenex.ygsj.adapter.CommonwealJobAdapter3;
import com.dratenex.ygsj.dao.CommonwealJobDao;
import com.dratenex.ygsj.dao.LocationDao;
import com.dratenex.ygsj.dao.RegionCityDao;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.idao.ICommonwealJobDao;
import com.dratenex.ygsj.idao.ILocationDao;
import com.dratenex.ygsj.idao.IRegionCityDao;
import com.dratenex.ygsj.model.CommonwealJobModel;
import com.dratenex.ygsj.model.LocationInfoModel;
import com.dratenex.ygsj.model.RegionCityModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.ImageManager;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonwealJobMap3 extends BaseActivity {

	/**
	 * Set in onCreate and used as the Context for the DAOs, intents, dialogs and resources; each
	 * new activity overwrites it.
	 */
	public static CommonwealJobMap3 instance;
	private SharedPreferencesUtil sputil;
	
	private ILocationDao locDao;
	private IRegionCityDao rcDao;
	private ICommonwealJobDao commonwealJobDao;
	
	/**
	 * Region sent with every job request. It starts from the stored city id, falling back to 1001,
	 * and is replaced by the CityPicker result.
	 */
	private Integer currentRegionId;
	/**
	 * 0 selects the "all" tab that bindCommonwealTypeSearch puts first; any other value is a
	 * TypeID from the fetched type list.
	 */
	private Integer companyCommonwealTypeId;
	/**
	 * Trimmed search text sent with the job request; an empty string sends no words and shows no
	 * text on tvSearchWords.
	 */
	private String searchWords;
	/**
	 * Written by LoadCommonwealTypeThread on its worker thread and read on the main thread only
	 * after that thread's message arrives.
	 */
	private String jsonCompanyCommonwealType;
	
	private RelativeLayout layoutActivityList;
	private TextView tvActivityTitle;
	private RelativeLayout layoutActivityMap;
	private TextView tvActivityMap;
	private LinearLayout layoutMapZoom;
	private ListView lvActivity;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView tvRegion;
	private HorizontalScrollView scrolltabCompanyCommonwealType;
	private LinearLayout layoutCompanyCommonwealType;
	private TextView tvSearchWords;
	private EditText etSearchWords;
	private RelativeLayout layoutCommonwealSearch;
	/**
	 * Stays true until the camera has been moved once. initBaiduMap clears it when it centres on a
	 * chosen region, so the first location tick then leaves the camera there.
	 */
	private boolean isFirstLoc = true;
	
	/**
	 * Makes the first location tick, not onCreate, start the first job load, so the map and
	 * location layer are set up before markers arrive.
	 */
	private boolean isFirstLoad = true;
	/**
	 * True means stored job rows still have to be drawn as markers. On the first tick loadActivity
	 * sets it to false before the marker check runs, so nothing is drawn until LoadActivityThread
	 * stores rows.
	 */
	private boolean isFirstShowLayer = true;
	/**
	 * Volatile because onDestroy sets it on the main thread while LocationThread's loop reads it
	 * on its own thread.
	 */
	private volatile boolean isLocationStopped = false;
	/**
	 * Request code passed to CityPicker and matched in onActivityResult.
	 */
	public static final int TO_SELECT_REGION = 10000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initControls must run before initBaiduMap, which reads mMapView, the DAOs and
		// currentRegionId. The threads start last, so their handlers find mBaiduMap already set.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonweal_job_map_3);
		instance = this;
		sputil = new SharedPreferencesUtil(instance);
		
		initControls();
		initBaiduMap();
		
		// Each Runnable builds its Handler in a field initializer, so the handler is created here
		// on the main thread and its messages are handled there.
		new Thread(new LocationThread()).start();		//获取当前定位信息
		new Thread(new LoadCommonwealTypeThread()).start();
	}

	/**
	 * Looks up every view, wires the click handlers, opens in list mode and resolves the starting
	 * region. Almost every action also hides the search panel.
	 */
	private void initControls() {
		locDao = new LocationDao(instance);
		rcDao = new RegionCityDao(instance);
		commonwealJobDao = new CommonwealJobDao(instance);
		RelativeLayout layoutPage = (RelativeLayout) findViewById(R.id.layoutPage);
		// Tapping the page background closes the search panel.
		layoutPage.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				layoutCommonwealSearch.setVisibility(View.GONE);
			}
		});
		
		layoutActivityList = (RelativeLayout) findViewById(R.id.layoutActivityList);
		tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
		// The list tab and the map tab mirror each other: the chosen tab gets the blue background
		// and white text, and the matching view is shown while the other is hidden. The zoom
		// buttons appear only with the map.
		layoutActivityList.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				layoutActivityList.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_blue));
				tvActivityTitle.setTextColor(ContextCompat.getColor(instance, R.color.color_white));
				layoutActivityMap.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray));
				tvActivityMap.setTextColor(ContextCompat.getColor(instance, R.color.text_999));
				lvActivity.setVisibility(View.VISIBLE);
				mMapView.setVisibility(View.GONE);
				layoutMapZoom.setVisibility(View.GONE);
				
				layoutCommonwealSearch.setVisibility(View.GONE);
			}
		});
		
		layoutActivityMap = (RelativeLayout) findViewById(R.id.layoutActivityMap);
		tvActivityMap = (TextView) findViewById(R.id.tvActivityMap);
		layoutActivityMap.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				layoutActivityList.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray));
				tvActivityTitle.setTextColor(ContextCompat.getColor(instance, R.color.text_999));
				layoutActivityMap.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_blue));
				tvActivityMap.setTextColor(ContextCompat.getColor(instance, R.color.color_white));
				lvActivity.setVisibility(View.GONE);
				mMapView.setVisibility(View.VISIBLE);
				layoutMapZoom.setVisibility(View.VISIBLE);
				
				layoutCommonwealSearch.setVisibility(View.GONE);
			}
		});
		
		lvActivity = (ListView) findViewById(R.id.lvActivity);
		lvActivity.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// isNotFastClick drops repeated taps before a second detail screen can open.
				if (CommonUtil.isNotFastClick()) {
					// The job id comes from the row's tvJobID view, not from the adapter data.
					// Rows without that view do nothing, and the extra is passed as the view's
					// CharSequence text.
					TextView tvJobID = (TextView) view.findViewById(R.id.tvJobID);
					if (tvJobID != null) {
						Intent intent = new Intent(instance, CommonwealJobDetail3.class);
						intent.putExtra("JobID", tvJobID.getText());
						instance.startActivity(intent);
						
						layoutCommonwealSearch.setVisibility(View.GONE);
					}
				}
			}
		});
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		layoutMapZoom = (LinearLayout) findViewById(R.id.layoutMapZoom);
		
		// Default state is list mode. Only the backgrounds are set here; the title text colours
		// are left as the layout defines them.
		layoutActivityList.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_blue));
		layoutActivityMap.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray));
		lvActivity.setVisibility(View.VISIBLE);
		mMapView.setVisibility(View.GONE);
		layoutMapZoom.setVisibility(View.GONE);
		
		scrolltabCompanyCommonwealType = (HorizontalScrollView) findViewById(R.id.scrolltabCompanyCommonwealType);
		layoutCompanyCommonwealType = (LinearLayout) findViewById(R.id.layoutCompanyCommonwealType);
		tvSearchWords = (TextView) findViewById(R.id.tvSearchWords);
		tvSearchWords.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				layoutCommonwealSearch.setVisibility(View.VISIBLE);
				// The field is made focusable before requestFocus so that the focus request can
				// take effect.
				etSearchWords.setFocusable(true);
				etSearchWords.setFocusableInTouchMode(true);
				etSearchWords.requestFocus();
			}
		});
		etSearchWords = (EditText) findViewById(R.id.etSearchWords);
		
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Stored job rows are deleted before finishing. The back key does the same in
				// onKeyDown, so rows never outlive the screen by either route.
				commonwealJobDao.deleteAll();
				instance.finish();
			}
		});
		tvRegion = (TextView) findViewById(R.id.tvRegion);
		findViewById(R.id.layoutRegion).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, CityPicker.class);
				// The chosen region comes back in onActivityResult under TO_SELECT_REGION.
				startActivityForResult(intent, TO_SELECT_REGION);
				
				layoutCommonwealSearch.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.btnZoomIn).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Zooms in one level, capped at the map's maximum; for example zoom 20.5 with a
				// maximum of 21 becomes 21, not 21.5.
				float maxLevel = mBaiduMap.getMaxZoomLevel();
				float zoomLevel = mBaiduMap.getMapStatus().zoom + 1;
				MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel > maxLevel ? maxLevel : zoomLevel);
				mBaiduMap.animateMapStatus(u);
			}
		});
		findViewById(R.id.btnZoomOut).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Zooms out one level, held at the map's minimum; for example zoom 3.5 with a
				// minimum of 4 stays at 4.
				float minLevel = mBaiduMap.getMinZoomLevel();
				float zoomLevel = mBaiduMap.getMapStatus().zoom - 1;
				MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel < minLevel ? minLevel : zoomLevel);
				mBaiduMap.animateMapStatus(u);
			}
		});
		
		layoutCommonwealSearch = (RelativeLayout) findViewById(R.id.layoutCommonwealSearch);
		findViewById(R.id.btnSearchSure).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				btnSearchClick();
			}
		});
		findViewById(R.id.btnSearchCancel).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				layoutCommonwealSearch.setVisibility(View.GONE);
			}
		});
		layoutCommonwealSearch.setVisibility(View.GONE);
		
		// 1001 remains the region when the stored city id is missing or not numeric, because
		// parseInt throws and the catch leaves the default.
		currentRegionId =1001;
		try {
			currentRegionId = Integer.parseInt(sputil.getCityID());
		} catch (Exception ex) {}
		// When no city name is stored this also resets currentRegionId to 1001 and saves it,
		// overriding the id parsed above.
		loadRegionCity();		//加载定位地址
		
		// Filters start at the "all" tab with no search words.
		companyCommonwealTypeId = 0;
		searchWords = "";
	}
	
	/**
	 * Sets up the location layer, the camera for a chosen region, and the marker, map-click and
	 * touch listeners. An exception anywhere in the block ends setup silently at that point.
	 */
	private void initBaiduMap() {
		try {
			mMapView.showZoomControls(false);
			mMapView.showScaleControl(true);
			mBaiduMap = mMapView.getMap();
			mBaiduMap.setMyLocationEnabled(true);
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);		//普通地图
			//设置定位图层配置信息，只有先允许定位图层后设置定位图层配置信息才会生效，参见 setMyLocationEnabled(boolean)    
			MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
			mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
			
			LocationInfoModel locModel = locDao.getModel();
			//判断当前地址和选择地址是否相同，不相同则定位到选择地区
			if (locModel != null && currentRegionId != locModel.getCityRegionID()) {
				RegionCityModel rcModel = rcDao.getModelByID(currentRegionId);
				if (rcModel != null) {
					double dLatitude = rcModel.getLatitude();
					double dLongitude = rcModel.getLongitude();
					// Zero or negative coordinates count as missing, so the camera stays where it
					// is.
					if (dLatitude > 0 && dLongitude > 0) {
						LatLng cenpt = new LatLng(dLatitude, dLongitude);
						MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(12).build();
						MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
						mBaiduMap.setMapStatus(u);
						// Clearing this keeps the first location tick from moving the camera away
						// from the chosen region.
						isFirstLoc = false;
					}
				}
			}
			
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(final Marker marker) {
					// Marker titles hold the JobID set when LocationThread draws markers; the id
					// finds the stored row for the popup.
					Map<String, Object> infoModel = commonwealJobDao.getModel(marker.getTitle());
					if (infoModel != null && infoModel.size() > 0) {
						//用layout布局代替info_window
						View layoutInfo = LayoutInflater.from(instance).inflate(R.layout.commonweal_map_info_item, null);
						ImageView imgTitleImage = (ImageView) layoutInfo.findViewById(R.id.imgTitleImage);
						TextView tvName = (TextView)  layoutInfo.findViewById(R.id.tvName);
						TextView tvCompanyName = (TextView)  layoutInfo.findViewById(R.id.tvCompanyName);
						
						//添加声明实现点击监听 
				        layoutInfo.setOnClickListener(new NoDoubleClickListener() {
							@Override
							public void onNoDoubleClick(View v) { 
								Intent intent = new Intent(instance, CommonwealJobDetail3.class);
								intent.putExtra("JobID", marker.getTitle());
								instance.startActivity(intent);
								
								mBaiduMap.hideInfoWindow();
								
								layoutCommonwealSearch.setVisibility(View.GONE);
							}
						});
						
						// The stored image name is appended to a fixed upload path, with the
						// launcher icon shown as the placeholder.
						ImageManager.displayImage(imgTitleImage, "http://img.appsite.example/UploadFiles/Commonweal/"+infoModel.get("TitleImage").toString(), R.mipmap.ic_launcher);
						tvName.setText(infoModel.get("JobName").toString());
						tvCompanyName.setText(infoModel.get("CompanyName").toString());
						//设置InfoWindow弹起的位置，Y轴偏移量为0
						LatLng markerPos = marker.getPosition();   
						// The round trip through screen coordinates yields the marker's own
						// position, and the offset of 0 puts the popup right at the marker.
						Point pointInScreen = mBaiduMap.getProjection().toScreenLocation(markerPos);
						LatLng latLngInfo = mBaiduMap.getProjection().fromScreenLocation(pointInScreen);
						//创建 InfoWindow
						InfoWindow mInfoWindow = new InfoWindow(layoutInfo, latLngInfo, 0);
						//显示 InfoWindow
						mBaiduMap.showInfoWindow(mInfoWindow);
					}
					
					layoutCommonwealSearch.setVisibility(View.GONE);
			
					// Returning true marks the marker click as handled.
					return true;
				}
			});
			
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latLng) {
					// A tap on empty map closes any open popup and the search panel; POI taps are
					// ignored.
					mBaiduMap.hideInfoWindow();
					layoutCommonwealSearch.setVisibility(View.GONE);
				}
				@Override
				public void onMapPoiClick(MapPoi mapPoi) {
				}
			});
			mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
				@Override
				public void onTouch(MotionEvent event) {
					layoutCommonwealSearch.setVisibility(View.GONE);
				}
			});
		} catch (Exception ex) {
			
		}
	}

	//绑定公益岗位类型搜索
	private void bindCommonwealTypeSearch() {
		// Runs on the main thread once the type request returns. A null or empty response adds no
		// tabs at all, not even "all". Otherwise an "all" entry with TypeID 0 and ThisOrder 0 is
		// placed before the fetched types.
		if (jsonCompanyCommonwealType != null && !jsonCompanyCommonwealType.equals("")) {
			List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(jsonCompanyCommonwealType);
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("TypeID", "0");
			map.put("TypeName", "全部");
			map.put("ThisOrder", "0");
			list.add(0, map);
			
			for(Map<String, Object> mapType : list) {
				View convertView = LayoutInflater.from(instance).inflate(R.layout.company_commonweal_type_search_item, null);
				TextView tvTypeID = (TextView) convertView.findViewById(R.id.tvTypeID);
				TextView tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
				TextView tvThisOrder = (TextView) convertView.findViewById(R.id.tvThisOrder);
				
				// Each tab keeps its id and order in its own text views, which the click listener
				// and resetCompanyCompanyType read back later.
				tvTypeID.setText(mapType.get("TypeID").toString());
				tvTypeName.setText(mapType.get("TypeName").toString());
				tvThisOrder.setText(mapType.get("ThisOrder").toString());
				
				int typeId = 0;
				try {
					typeId = Integer.parseInt(tvTypeID.getText().toString());
				} catch (Exception ex) {}
				// Only the "all" tab starts blue, matching companyCommonwealTypeId's starting
				// value of 0.
				if (typeId == 0) {
					tvTypeName.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
				}
				
				convertView.setOnClickListener(new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						TextView tvTypeID = (TextView) v.findViewById(R.id.tvTypeID);
						
						// An id that cannot be parsed falls back to 0, which selects "all".
						companyCommonwealTypeId = 0;
						try {
							companyCommonwealTypeId = Integer.parseInt(tvTypeID.getText().toString());
						} catch (Exception ex) {}
						
						resetCompanyCompanyType();
						loadActivity();
						
						layoutCommonwealSearch.setVisibility(View.GONE);
					}
				});
				layoutCompanyCommonwealType.addView(convertView);
			}
		}
	}
	
	//重置公司类型
	private void resetCompanyCompanyType() {
		// Colours the tab whose id matches companyCommonwealTypeId blue and the rest grey, then
		// scrolls the strip by that tab's ThisOrder. For example, order 3 scrolls to the left end,
		// 5 or 6 to half the screen width, and 7 to the right end. Each tab's root view is cast to
		// LinearLayout.
		int cnt = layoutCompanyCommonwealType.getChildCount();
		
		int thisOrder = 0;
		for (int i = 0; i < cnt; i++) {
			LinearLayout layout = (LinearLayout) layoutCompanyCommonwealType.getChildAt(i);
			TextView tvTypeName = (TextView) layout.findViewById(R.id.tvTypeName);
			TextView tvTypeID = (TextView) layout.findViewById(R.id.tvTypeID);
			TextView tvThisOrder = (TextView) layout.findViewById(R.id.tvThisOrder);
			
			// -1 is the value for an id that cannot be parsed, so such a tab does not match the 0
			// of "all".
			int typeId = -1;
			try {
				typeId = Integer.parseInt(tvTypeID.getText().toString());
			} catch (Exception ex) {}
			
			if (typeId != companyCommonwealTypeId) {
				tvTypeName.setTextColor(ContextCompat.getColor(instance, R.color.text_9A));
			}else {
				tvTypeName.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
				try {
					thisOrder = Integer.parseInt(tvThisOrder.getText().toString());
				} catch (Exception ex) {}
			}
		}
		if (thisOrder < 5) {
			scrolltabCompanyCommonwealType.fullScroll(View.FOCUS_LEFT);
		}else if (thisOrder == 5 || thisOrder == 6) {
			int iWidth = CommonUtil.getScreenWidth(instance);
			scrolltabCompanyCommonwealType.scrollTo(iWidth/2, 0);
		}else {
			scrolltabCompanyCommonwealType.fullScroll(View.FOCUS_RIGHT);
		}
	}
	
	//点击搜索
	private void btnSearchClick() {
		layoutCommonwealSearch.setVisibility(View.GONE);
		
		// Trimming turns whitespace-only input into an empty string, which sends no words.
		searchWords = etSearchWords.getText().toString().trim();
		setSearchText();
		resetCompanyCompanyType();
		loadActivity();
	}

	/**
	 * Shows the words with a trailing space, or clears the label when there are none.
	 */
	private void setSearchText() {
		String sWords = "";
		if (searchWords != null && !searchWords.equals("")) {
			sWords = searchWords+" ";
		}
		tvSearchWords.setText(sWords);
	}
	
	/**
	 * Called on the main thread. The loading dialog shown here is hidden by LoadActivityThread's
	 * handler whether or not the request succeeds.
	 */
	private void loadActivity() {
		// The flag stays false until the new data is stored, so the location tick never redraws
		// the old rows onto the cleared map.
		isFirstShowLayer = false;
		// Removes the markers drawn for the previous results before the new request starts.
		mBaiduMap.clear();
		layoutCommonwealSearch.setVisibility(View.GONE);
		new Thread(new LoadActivityThread()).start();
		CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.wait_loading));
	}
	
	//--------------------------------------------------------------------------------
	//加载地区
	public void loadRegionCity() {
		// When a city name is stored it is only displayed and currentRegionId is left as is.
		// Otherwise the default id and name are set and saved together.
		String sRegionName = sputil.getCityName();
		if (sRegionName != null && !sRegionName.equals("")) {
			tvRegion.setText(sRegionName);
		}else {
			currentRegionId = 1001;
			tvRegion.setText("北京");
			sputil.setCityID("1001");
			sputil.setCityName("北京");
		}
	}
	
	//--------------------------------------------------------------------------------
	@Override
	public void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		super.onPause();
		mMapView.onPause();
	}
	@Override
	public void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		super.onResume();
		mMapView.onResume();
	}
	/**
	 * The stop flag is set before the map is destroyed, so the loop ends and any tick already
	 * queued returns at once without touching the map.
	 */
	@Override
	public void onDestroy() {
		// MapView的生命周期与Activity同步，当activity销毁时需调用MapView.onDestroy()
		isLocationStopped = true;
		super.onDestroy();
		mMapView.onDestroy();
	}
	//返回键退出并清空岗位数据
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			commonwealJobDao.deleteAll();
			instance.finish();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker changes nothing. An accepted one saves the region, reloads jobs, then
		// centres on the region at zoom 12; if jobs come back, the load handler later moves the
		// camera to the first job at zoom 14.
		if (resultCode == RESULT_OK) {
			if (requestCode == TO_SELECT_REGION) {
				// -1 is used when the picker returns no RegionID.
				currentRegionId = data.getIntExtra("RegionID", -1);
				String sRegionName = data.getStringExtra("RegionName");
				
				sputil.setCityID(String.valueOf(currentRegionId));
				sputil.setCityName(sRegionName);
				sputil.setIsSelectCity(true);
				
				tvRegion.setText(sRegionName);
				loadActivity();
				
				RegionCityModel rcModel = rcDao.getModelByID(currentRegionId);
				if (rcModel != null) {
					double dLatitude = rcModel.getLatitude();
					double dLongitude = rcModel.getLongitude();
					if (dLatitude > 0 && dLongitude > 0) {
						LatLng cenpt = new LatLng(dLatitude, dLongitude);
						MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(12).build();
						MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
						mBaiduMap.setMapStatus(u);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the type request with no parameters. The handler binds tabs whatever the result, and
	 * bindCommonwealTypeSearch skips an empty one.
	 */
	private class LoadCommonwealTypeThread implements Runnable {
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				bindCommonwealTypeSearch();
				return false;
			}
		});
		@Override
		public void run() {
			Map<String, Object> map = null;
			jsonCompanyCommonwealType = HttpUtil.getJSONArrayByPost("GET_COMPANY_COMMONWEAL_TYPE", map, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * The handler deletes the stored rows first. An empty response then shows an error and leaves
	 * the list as it was. Otherwise the rows are stored, the marker flag is set again, the camera
	 * centres on the first job and the list adapter is rebuilt from a second parse into maps.
	 */
	private class LoadActivityThread implements Runnable {
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String json = (String) msg.obj;
				
				commonwealJobDao.deleteAll();
				if (!json.equals("")) {
					List<CommonwealJobModel> cjList = FastJsonUtil.getJsonToListBean(json, CommonwealJobModel.class);
					if (cjList.size() > 0) {
						commonwealJobDao.addList(cjList);
						// Set only when at least one row was stored, so an empty result leaves the
						// cleared map without markers.
						isFirstShowLayer = true;
						
						double dLatitude = 0;
						try {
							dLatitude = cjList.get(0).getLatitude();
						} catch (Exception ex) {}
						double dLongitude = 0;
						try {
							dLongitude = cjList.get(0).getLongitude();
						} catch (Exception ex) {}
						
						// Centring needs both coordinates of the first job above 0; for example a
						// first job at latitude 0 leaves the camera where it was.
						if (dLatitude > 0 && dLongitude > 0) {
							LatLng cenpt = new LatLng(dLatitude, dLongitude);
							MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(14).build();
							MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
							mBaiduMap.setMapStatus(u);
						}
					}
					
					List<Map<String, Object>> jobList = FastJsonUtil.getJsonToListMap(json);
					CommonwealJobAdapter3 adapter = new CommonwealJobAdapter3(instance, jobList);
					lvActivity.setAdapter(adapter);
				} else {
					CommonUtil.showToast(instance, instance.getResources().getString(R.string.loaddataerror));
				}
				CommonUtil.hideLoadingDialog();
				return false;
			}
        });
		@Override
		public void run() {
			// The filter fields are read here on the worker thread when the thread runs.
			// businesstype is always 3 and commonwealjobtypeids is always empty.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("businesstype", 3);
			map.put("regionid", currentRegionId);
			map.put("companycommonwealtypeid", companyCommonwealTypeId);
			map.put("commonwealjobtypeids", "");
			map.put("searchwords", searchWords);
			String json = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_MAP_DATA", map, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = json;
			handler.sendMessage(msg);
		}
    }
	
	//定位信息
	private class LocationThread implements Runnable {
		/**
		 * Each tick reads the latest stored location, shows it on the location layer and on the
		 * first tick moves the camera. It then starts the first job load and draws markers when
		 * new rows are waiting.
		 */
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (isLocationStopped) {
					return false;
				}
				LocationInfoModel locModel = locDao.getModel();
				if(locModel != null){
					double locLatitude = locModel.getLatitude();
					double locLongitude = locModel.getLongitude();
					float radius = locModel.getRadius();
					float direction = locModel.getDirection();
					// A negative direction is sent as 0.
					if (direction < 0) direction = 0;
					// 构造定位数据
					try {
						MyLocationData locData = new MyLocationData.Builder()
						.accuracy(radius)
						.latitude(locLatitude)
						.longitude(locLongitude)
						.direction(direction).build();
						// 设置定位数据
						mBaiduMap.setMyLocationData(locData);
					}catch(Exception ex){}
					//第一次定位
					if (isFirstLoc) {
						isFirstLoc = false;
						//第一次定位失败，则使用切换的地区作为定位
						if (locLatitude == Double.MIN_VALUE || locLongitude == Double.MIN_VALUE || locLatitude == 0 || locLongitude == 0) {
							RegionCityModel rcModel = rcDao.getModelByID(currentRegionId);
							if (rcModel != null) {
								locLatitude = rcModel.getLatitude();
								locLongitude = rcModel.getLongitude();
							}
						}
						if (locLatitude > 0 && locLongitude > 0) {
							try {
								LatLng latLng = new LatLng(locLatitude, locLongitude);
								MapStatus mMapStatus = new MapStatus.Builder().target(latLng).zoom(14).build();
								MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
								mBaiduMap.animateMapStatus(u);
							}catch(Exception ex){}
						}
					}
				}
				// Runs on the first tick even when no location record exists, so jobs still load
				// without a fix.
				if (isFirstLoad) {
					isFirstLoad = false;
					loadActivity();
				}
				// Markers are drawn from the job rows stored by LoadActivityThread, not from the
				// response itself. LoadActivityThread sets the flag once it has stored new rows,
				// so the next tick draws them.
				if (isFirstShowLayer) {
					if (mBaiduMap != null) {
						List<Map<String, Object>> list = commonwealJobDao.getAllModelList();
						if (list != null && list.size() > 0) {
							// A coordinate that cannot be parsed stays 0, and the marker is still
							// added at that point. Each marker's title is set to its row's JobID
							// for the click lookup.
							for (int i = 0; i < list.size(); i++) {
								Marker mMarker;
								double dLongitude = 0;
								try {
									dLongitude = Double.parseDouble(list.get(i).get("Longitude").toString());
								} catch (Exception ex) {}
								double dLatitude = 0;
								try {
									dLatitude = Double.parseDouble(list.get(i).get("Latitude").toString());
								} catch (Exception ex) {}
								try {
									LatLng latLng = new LatLng(dLatitude, dLongitude);
									
									BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding_2);
									
									MarkerOptions markerOption = new MarkerOptions()
											.position(latLng)
											.icon(bitmap)
											.zIndex(9)
											.draggable(true);
									mMarker = (Marker) mBaiduMap.addOverlay(markerOption);
									mMarker.setTitle(list.get(i).get("JobID").toString());
								}catch(Exception ex){}
							}
							// Cleared only after rows were found. With an empty store the flag
							// stays true and every tick queries the store again.
							isFirstShowLayer = false;
						}
					}
				}
				return false;
			}
        });
		@Override
		public void run() {
			// Loops until the activity is destroyed and posts one message every 5 seconds. The handler
			// below runs each tick on the main thread, so the first fix, the first job load and
			// the marker drawing all wait for a tick, and markers for fresh data appear up to 5
			// seconds after it arrives.
			while(!isLocationStopped){
				Message msg = Message.obtain();
				handler.sendMessage(msg);
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {}
			}
		}
    }
}
