/*
 * Shows charity goods in a list and charity offices as map markers for the chosen city, with a
 * keyword search and a city picker. onCreate builds the views, then the map, then starts
 * LocationThread, whose handler runs on the main thread every 5 seconds: it moves the location
 * dot, centres the map once, starts the first load and draws office markers once per load.
 * loadHappiness clears the map and runs LoadHappinessThread, which fetches goods and offices into
 * shared fields; its handler fills the list, while markers wait for the next location tick.
 */
package com.dratenex.ygsj;

import android.app.Activity;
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
import com.dratenex.ygsj.adapter.GoodsAdapter;
import com.dratenex.ygsj.dao.LocationDao;
import com.dratenex.ygsj.dao.RegionCityDao;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.idao.ILocationDao;
import com.dratenex.ygsj.idao.IRegionCityDao;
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

public class HappinessProjectMap extends BaseActivity {
	/**
	 * Set in onCreate and used as the Context by the listeners and thread handlers here; being
	 * public static, other classes can also reach it.
	 */
	public static HappinessProjectMap instance = null;
	private SharedPreferencesUtil sputil;

	private TextView tvHappinessTitle,tvHappinessMap,tvRegion,tvSearchWords;
	private RelativeLayout layoutHappinessGoods,layoutHappinessMap,layoutHappinessSearch;
	private LinearLayout layoutMapZoom;
	/**
	 * Both lists are assigned on LoadHappinessThread's background thread and read by main-thread
	 * handlers; officeList is reset to null at each load so the location handler knows markers are
	 * still pending.
	 */
	private List<Map<String, Object>> goodsList,officeList;
	private ListView lvHappinessGoods;
	private BaiduMap mBaiduMap;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private BitmapDescriptor mCurrentMarker;
	private MapView mMapView;
	/**
	 * Cleared once the map has been centred, either on the chosen city in initBaiduMap or on the
	 * first location tick, so later ticks do not recentre.
	 */
	private boolean isFirstLoc = true; //是否首次定位
	/**
	 * Lets the first location tick start the initial data load.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Set true by loadHappiness and cleared once markers for a non-empty office list are drawn, so
	 * each load draws its markers at most once.
	 */
	private boolean isFirstShowLayer = true; // 首次显示图层
	private LocationThread locationThread;
	
	private ILocationDao locDao;
	private IRegionCityDao rcDao;
	private Integer currentRegionId;// 当前城市
	private EditText etSearchWords;
	private String searchWords;

	/**
	 * Request code for CityPicker; onActivityResult matches on it.
	 */
	public static final int TO_SELECT_REGION = 10000; // 去选择区域

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.happiness_project_map);
		this.instance = this;
		
		sputil = new SharedPreferencesUtil(instance);
		
		// initControls must run first: it assigns mMapView, the DAOs and currentRegionId, which
		// initBaiduMap reads.
		initControls();
		initBaiduMap();
		
		// The thread's handler is created here on the main thread, so its messages run on the main
		// looper and may touch views and the map.
		locationThread = new LocationThread();
		new Thread(locationThread).start();
	}
	
	private void initControls(){
		locDao = new LocationDao(instance);
		rcDao = new RegionCityDao(instance);

		RelativeLayout pageLayout = (RelativeLayout) this.findViewById(R.id.layoutPage);
		// Tapping the page background closes the search panel; most other actions below also close
		// it.
		pageLayout.setOnClickListener(new NoDoubleClickListener(){
			@Override
			public void onNoDoubleClick(View v) {
				layoutHappinessSearch.setVisibility(View.GONE);
			}
		});

		layoutHappinessGoods = (RelativeLayout) this.findViewById(R.id.layoutHappinessGoods);
		tvHappinessTitle = (TextView) this.findViewById(R.id.tvHappinessTitle);
		layoutHappinessGoods.setOnClickListener(new NoDoubleClickListener(){// 善捐项目标题
			@Override
			public void onNoDoubleClick(View v) {
				// The two title tabs toggle: the tapped one turns blue with white text, the other
				// gray, and only the matching content (the list, or the map plus zoom buttons)
				// stays visible.
				layoutHappinessGoods.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_blue));
				tvHappinessTitle.setTextColor(ContextCompat.getColor(instance, R.color.color_white));
				layoutHappinessMap.setBackground(ContextCompat.getDrawable(instance,R.drawable.layout_round_bg_gray));
				tvHappinessMap.setTextColor(ContextCompat.getColor(instance, R.color.text_999));
				lvHappinessGoods.setVisibility(View.VISIBLE);
				mMapView.setVisibility(View.GONE);
				layoutMapZoom.setVisibility(View.GONE);
				layoutHappinessSearch.setVisibility(View.GONE);
			}
		});
		layoutHappinessMap = (RelativeLayout) this.findViewById(R.id.layoutHappinessMap);
		tvHappinessMap = (TextView) this.findViewById(R.id.tvHappinessMap);
		layoutHappinessMap.setOnClickListener(new NoDoubleClickListener(){// 善捐地图标题
			@Override
			public void onNoDoubleClick(View v) {
				layoutHappinessGoods.setBackground(ContextCompat.getDrawable(instance,R.drawable.layout_round_bg_gray));
				tvHappinessTitle.setTextColor(ContextCompat.getColor(instance, R.color.text_999));
				layoutHappinessMap.setBackground(ContextCompat.getDrawable(instance,R.drawable.layout_round_bg_blue));
				tvHappinessMap.setTextColor(ContextCompat.getColor(instance, R.color.color_white));
				lvHappinessGoods.setVisibility(View.GONE);
				mMapView.setVisibility(View.VISIBLE);
				layoutMapZoom.setVisibility(View.VISIBLE);
				layoutHappinessSearch.setVisibility(View.GONE);
			}
		});

		lvHappinessGoods = (ListView) this.findViewById(R.id.lvHappinessGoods);
		lvHappinessGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(CommonUtil.isNotFastClick()){
					// The goods id is read from the row's tvGoodsID view rather than from the
					// adapter's data; rows without that view are ignored.
					TextView tvGoodsID = (TextView)view.findViewById(R.id.tvGoodsID);
					if(tvGoodsID!=null){
						Intent detail = new Intent(instance, GoodsDetail.class);
						detail.putExtra("GoodsID", tvGoodsID.getText());
						instance.startActivity(detail);
						layoutHappinessSearch.setVisibility(View.GONE);
					}
				}
			}
		});

		mMapView = (MapView) this.findViewById(R.id.bmapView);
		layoutMapZoom = (LinearLayout) this.findViewById(R.id.layoutMapZoom);

		this.findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener(){// 返回
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
		
		tvRegion = (TextView)this.findViewById(R.id.tvRegion);
		this.findViewById(R.id.layoutRegion).setOnClickListener(new NoDoubleClickListener(){// 选择区域
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance,CityPicker.class);
				startActivityForResult(intent, TO_SELECT_REGION);
				layoutHappinessSearch.setVisibility(View.GONE);
			}
		});
		this.findViewById(R.id.btnZoomIn).setOnClickListener(new NoDoubleClickListener(){// 百度地图放大
			@Override
			public void onNoDoubleClick(View v) {		
				// Zoom steps up by one level and is clamped to the map's maximum; for example at
				// zoom 20.5 with a maximum of 21 the target 21.5 becomes 21.
				float max = mBaiduMap.getMaxZoomLevel();
				float next = mBaiduMap.getMapStatus().zoom + 1;
	            if (next > max) {
	            	next = max;
	            }
	            MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(next);
	    		mBaiduMap.animateMapStatus(u);
			}
		});
		
		this.findViewById(R.id.btnZoomOut).setOnClickListener(new NoDoubleClickListener(){// 百度地图缩小
			@Override
			public void onNoDoubleClick(View v) {		
				// Same stepping downward, clamped to the minimum; at zoom 3.5 with a minimum of 3
				// the target 2.5 becomes 3.
				float min = mBaiduMap.getMinZoomLevel();
				float next = mBaiduMap.getMapStatus().zoom - 1;
	            if (next < min) {
	            	next = min;
	            }
	            MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(next);
	    		mBaiduMap.animateMapStatus(u);
			}
		});

		// 1001 is the fallback region id, kept whenever the saved city id is missing or not a
		// number.
		currentRegionId = 1001;
		try {
			currentRegionId = Integer.parseInt(sputil.getCityID());
		} catch (Exception e) {}
		// loadRegionCity needs tvRegion, assigned above, and may reset currentRegionId to 1001
		// when no city name is saved.
		loadRegionCity();
		
		tvSearchWords = (TextView)this.findViewById(R.id.tvSearchWords);
		tvSearchWords.setOnClickListener(new NoDoubleClickListener(){// 点击搜索文字
			@Override
			public void onNoDoubleClick(View v) {
				layoutHappinessSearch.setVisibility(View.VISIBLE);
				// Focus is forced onto the field so typing goes straight into it once the panel
				// opens.
				etSearchWords.setFocusable(true);
				etSearchWords.setFocusableInTouchMode(true);  
		        etSearchWords.requestFocus();  
			}
		});
		

		etSearchWords = (EditText) this.findViewById(R.id.etSearchWords);
		layoutHappinessSearch = (RelativeLayout) this.findViewById(R.id.layoutHappinessSearch);
		this.findViewById(R.id.btnSearchSure).setOnClickListener(new NoDoubleClickListener() {// 搜索确定
					@Override
					public void onNoDoubleClick(View v) {
						btnSearchClick();
					}
				});
		this.findViewById(R.id.btnSearchCancel).setOnClickListener(
				new NoDoubleClickListener() {// 搜索取消
					@Override
					public void onNoDoubleClick(View v) {
						layoutHappinessSearch.setVisibility(View.GONE);
					}
				});
		// The search panel starts hidden; the listeners above refer to it but only run after this
		// point.
		layoutHappinessSearch.setVisibility(View.GONE);

		// The first load therefore sends an empty keyword.
		searchWords = "";
	}
	
	// 百度地图
	private void initBaiduMap(){
		try{
			mMapView.showZoomControls(false);// 不显示默认的缩放按钮
			mMapView.showScaleControl(true);

			mBaiduMap = mMapView.getMap();
			// 开启定位图层
			mBaiduMap.setMyLocationEnabled(true);
			// 普通地图
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

			mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
			// No custom icon is given for the location dot.
			mCurrentMarker = null;
			mBaiduMap
					.setMyLocationConfigeration(new MyLocationConfiguration(
							mCurrentMode, true, mCurrentMarker));

			// When the last saved location lies in a different city from the selected region, the
			// map starts on that region's stored centre at zoom 12, and isFirstLoc is cleared so
			// the location tick will not pull it back to the device position. Coordinates of 0 or
			// below count as unset.
			LocationInfoModel locationModel = locDao.getModel();
			if (locationModel != null) {
				if (currentRegionId.intValue() != locationModel.getCityRegionID()) {
					RegionCityModel rcModel = rcDao.getModelByID(currentRegionId);
					if(rcModel!=null){
						double latitude = rcModel.getLatitude();
						double longitude = rcModel.getLongitude();
						if (latitude > 0 && longitude > 0) {
							LatLng point = new LatLng(latitude, longitude);
							MapStatusUpdate cenLatLng = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(12).build());
							mBaiduMap.setMapStatus(cenLatLng);
							isFirstLoc = false;
						}
					}
				}
			}
			
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {// 地图标记点击
				@Override
				public boolean onMarkerClick(Marker marker) {
					// The title holds the office map serialized by the location handler, so it
					// parses back into a map with OfficeID, TitleImage and OfficeName; when
					// parsing yields null no window is shown.
					Map<String, Object> map = FastJsonUtil.getJsonToMap(marker.getTitle());
					if (map != null) {
						View view = LayoutInflater.from(instance).inflate(R.layout.commonweal_map_info_item, null);
						
						ImageView imgTitleImage = (ImageView) view.findViewById(R.id.imgTitleImage);
						TextView tvName = (TextView) view.findViewById(R.id.tvName);
						
						final String officeId = map.get("OfficeID").toString();
						view.setOnClickListener(new NoDoubleClickListener(){// 详情页
							@Override
							public void onNoDoubleClick(View v) {
								Intent intent = new Intent(instance,HappinessProjectOfficeDetail.class);
								intent.putExtra("OfficeID", officeId);
								instance.startActivity(intent);
								mBaiduMap.hideInfoWindow();
								layoutHappinessSearch.setVisibility(View.GONE);
							}
						});
						// The image address is the server's upload folder plus the office's
						// TitleImage file name; the launcher icon is the placeholder.
						String titleImage = "http://img.charity-app.example/UploadFiles/HappinessProject/"+ map.get("TitleImage").toString();
						ImageManager.displayImage(imgTitleImage,titleImage,R.mipmap.ic_launcher);
						tvName.setText(map.get("OfficeName").toString());
						
						// The marker position is projected to a screen point and back to a map
						// point, and the window is anchored there with a vertical offset of 0.
						LatLng ll = marker.getPosition();// 标记位置
						Point p = mBaiduMap.getProjection().toScreenLocation(ll);
						ll = mBaiduMap.getProjection().fromScreenLocation(p);
						InfoWindow mInfoWindow = new InfoWindow(view, ll, 0);
						mBaiduMap.showInfoWindow(mInfoWindow);
					}
					layoutHappinessSearch.setVisibility(View.GONE);
					// Returning true marks the click as handled.
					return true;
				}
			});
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {// 地图点击	
				@Override
				public void onMapClick(LatLng arg0) {
					// Tapping empty map closes any open info window and the search panel.
					mBaiduMap.hideInfoWindow();// 影藏窗口
					layoutHappinessSearch.setVisibility(View.GONE);
				}
				@Override
				public void onMapPoiClick(MapPoi arg0) {}
			});
			mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {// 地图触摸
				@Override
				public void onTouch(MotionEvent arg0) {
					layoutHappinessSearch.setVisibility(View.GONE);
				}
			});
		}catch(Exception ex){}
	}
	
	private void btnSearchClick(){
		layoutHappinessSearch.setVisibility(View.GONE);
		// The keyword is trimmed; then the label is updated and both lists reload with it.
		searchWords = etSearchWords.getText().toString().trim();
		setSearchText();
		loadHappiness();
	}
	
	/**
	 * The label shows the keyword followed by a space, e.g. "food" becomes "food "; an empty or
	 * null keyword clears it.
	 */
	private void setSearchText(){
		String strInfo = "";
		if (searchWords != null && !searchWords.equals("")) {
			strInfo = searchWords + " ";
		}
		tvSearchWords.setText(strInfo);
	}
	
	private void loadHappiness() {
		// Resetting isFirstShowLayer and officeList and clearing the map makes the first location
		// tick after the fetch redraw markers from scratch; until the fetch ends officeList stays
		// null and no markers are drawn.
		isFirstShowLayer = true;
		officeList = null;
		mBaiduMap.clear();
		layoutHappinessSearch.setVisibility(View.GONE);
		new Thread(new LoadHappinessThread()).start();
		// The dialog stays up until LoadHappinessThread's handler hides it.
		CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.wait_loading));//显示正在加载框
	}
	
	/**
	 * 加载城市
	 */
	public void loadRegionCity() {
		// Shows the saved city name; if none is saved, Beijing with id 1001 becomes both the
		// current and the stored city.
		String city = sputil.getCityName();
		if (city != null && !city.equals("")) {
			tvRegion.setText(city);
		} else {
			currentRegionId = 1001;
			tvRegion.setText("北京");
			sputil.setCityID("1001");
			sputil.setCityName("北京");
		}
	}
	
	/**
     * 每隔5秒刷新定位并显示机构标记的线程
     */
	private class LocationThread implements Runnable {
		/**
		 * Volatile because run reads it on the background thread while stopLocating writes it from
		 * the main thread.
		 */
		private volatile boolean running = true;

		private void stopLocating() {
			running = false;
			// Pending ticks are dropped, and any tick still delivered returns early through the
			// running check.
			handler.removeCallbacksAndMessages(null);
		}

		/**
		 * Built while LocationThread is constructed in onCreate, so it is bound to the main
		 * thread's looper.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (!running) {
					return false;
				}
				LocationInfoModel model = locDao.getModel();
				if (model != null) {
					double latitude = model.getLatitude();
					double longitude = model.getLongitude();
					float r = model.getRadius();
					float x = model.getDirection();
					// A negative direction is raised to 0 before the location data is built.
					if (x < 0) {
						x = 0;
					}
					try {
						MyLocationData locData = new MyLocationData.Builder().latitude(latitude).longitude(longitude).accuracy(r).direction(x).build();
						mBaiduMap.setMyLocationData(locData);
					} catch (Exception ex) {}

					if (isFirstLoc) {
						isFirstLoc = false;
						// Double.MIN_VALUE or 0 in either coordinate means no real fix yet, so the
						// selected region's centre is used instead; the map then animates there at
						// zoom 14 if both values are positive.
						if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE || latitude == 0 || longitude == 0) {
							RegionCityModel rcModel = rcDao.getModelByID(currentRegionId);
							if (rcModel != null) {
								latitude = rcModel.getLatitude();
								longitude = rcModel.getLongitude();
							}
						}
						if(latitude > 0 && longitude > 0){
							try{
								LatLng point = new LatLng(latitude, longitude);
								MapStatusUpdate cenLatLng = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(14).build());
								mBaiduMap.animateMapStatus(cenLatLng);
							}catch(Exception ex){}
						}
					}
				}
				// The first tick, sent as soon as the thread starts, triggers the initial load.
				if (isFirstLoad) {
					isFirstLoad = false;
					loadHappiness();
				}
				// Markers are drawn only once officeList has arrived and is non-empty, so up to
				// one 5-second tick after the fetch; an empty result leaves isFirstShowLayer set
				// and draws nothing.
				if (isFirstShowLayer && mBaiduMap != null && officeList != null && officeList.size() > 0) {
					for (int i = 0; i < officeList.size(); i++) {
						
						// A missing or unparsable coordinate stays 0.
						double longitude = 0;
						try{
							longitude = Double.parseDouble(officeList.get(i).get("Longitude").toString());
						}catch(Exception ex){}
						
						double latitude = 0;
						try{
							latitude = Double.parseDouble(officeList.get(i).get("Latitude").toString());
						}catch(Exception ex){}
						
						try{
							LatLng latLng = new LatLng(latitude, longitude);
							BitmapDescriptor markerPoint = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding_1);
							MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(markerPoint).zIndex(9).draggable(true);
							Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
							// Storing the whole office map as JSON in the marker title is what
							// lets the marker click listener rebuild the info window.
							String json = FastJsonUtil.getJsonString(officeList.get(i));
							marker.setTitle(json);
						}catch(Exception ex){}
						
						// Only the first office, if its coordinates are positive, centres the map,
						// at zoom 14.
						if (i == 0 && latitude > 0 && longitude > 0) {
							LatLng point = new LatLng(latitude, longitude);
							MapStatusUpdate cenLatLng = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(14).build());
							mBaiduMap.setMapStatus(cenLatLng);// 移动地图到第一个机构的位置
						}
					}
					isFirstShowLayer = false;
				}
				return false;
			}
		});

		public void run() {
			// Sends one tick then sleeps 5 seconds; an interrupt only cuts the sleep short, and
			// the loop ends after the current sleep once running is false.
			while (running) {
				Message msg = Message.obtain();
				handler.sendMessage(msg);
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private class LoadHappinessThread implements Runnable {
		/**
		 * Created in loadHappiness on the main thread, so it runs there; it fills the list with
		 * the goods just fetched and hides the loading dialog.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				GoodsAdapter adapter = new GoodsAdapter(instance,goodsList);
				lvHappinessGoods.setAdapter(adapter);
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});

		public void run() {
			// Two sequential POSTs: goods filtered by keyword, then offices filtered by region and
			// keyword; officeList is assigned only after goodsList.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("searchwords", searchWords);
			String str = HttpUtil.getJSONArrayByPost("GET_HAPPINESS_PROJECT_GOODS", params,EnumUtil.AuthenticationType.普通认证);
			goodsList = FastJsonUtil.getJsonToListMap(str);
			
			params = new HashMap<String, Object>();
			params.put("regionid", currentRegionId);
			params.put("searchwords", searchWords);
			str = HttpUtil.getJSONArrayByPost("GET_HAPPINESS_PROJECT_OFFICE", params,EnumUtil.AuthenticationType.普通认证);
			officeList = FastJsonUtil.getJsonToListMap(str);
			
			Message msg = Message.obtain();
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The MapView follows the activity lifecycle, so pause, resume and destroy are forwarded
		// to it.
		mMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The location loop is stopped before the MapView is destroyed so no later tick drives the
		// destroyed map.
		if (locationThread != null) {
			locationThread.stopLocating();
		}
		mMapView.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case TO_SELECT_REGION:
					// RegionID falls back to -1 when the extra is absent.
					currentRegionId = data.getIntExtra("RegionID", -1);
					String city = data.getStringExtra("RegionName");
					// The picked region becomes the saved city and a flag is set in preferences;
					// then both lists reload and the map jumps to the region's centre at zoom 12
					// when its coordinates are positive.
					sputil.setCityID(String.valueOf(currentRegionId));
					sputil.setCityName(city);
					sputil.setIsSelectCity(true);
					tvRegion.setText(city);
					loadHappiness();
					
					RegionCityModel rcModel = rcDao.getModelByID(currentRegionId);
					if(rcModel!=null){
						double latitude = rcModel.getLatitude();
						double longitude = rcModel.getLongitude();
						if (latitude > 0 && longitude > 0) {
							LatLng point = new LatLng(latitude, longitude);
							MapStatusUpdate cenLatLng = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(12).build());
							mBaiduMap.setMapStatus(cenLatLng);
						}
					}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
