/*
 * Shows 公益 job listings for one region, either as a list or as markers on a Baidu map, filtered by
 * category, job-type tag and keyword. onCreate wires the views and the map, then starts two
 * background runnables: one fetches the category and tag lists once and builds the filter views,
 * the other posts to a UI handler every 5 seconds to refresh the map's own-location layer. That
 * handler's first tick calls loadCommonwealJob, whose worker posts the server JSON back to the UI
 * thread, where it replaces the local job table, feeds the list adapter and re-enables marker
 * drawing. The next location tick then draws markers from that table, and marker clicks read rows
 * back from it by job id. Region, filter fields and three one-shot flags are activity fields
 * shared by these paths, and the table is emptied on each reload and when leaving through either
 * back action.
 */
package com.dratenex.ygsj;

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
import com.dratenex.ygsj.adapter.CommonwealJobAdapter;
import com.dratenex.ygsj.controls.WordWrapView;
import com.dratenex.ygsj.dao.CommonwealJobDao;
import com.dratenex.ygsj.dao.CommonwealJobTypeDao;
import com.dratenex.ygsj.dao.LocationDao;
import com.dratenex.ygsj.dao.RegionCityDao;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.idao.ICommonwealJobDao;
import com.dratenex.ygsj.idao.ICommonwealJobTypeDao;
import com.dratenex.ygsj.idao.ILocationDao;
import com.dratenex.ygsj.idao.IRegionCityDao;
import com.dratenex.ygsj.model.CommonwealJobModel;
import com.dratenex.ygsj.model.CommonwealJobTypeModel;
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

/**
 * Worker runnables read the filter fields when they start, write the two JSON strings and poll
 * isLocationStopped; all other state is read and written from UI-thread callbacks.
 */
public class CommonwealJobMap extends BaseActivity {

	/**
	 * Set in onCreate and passed as the Context to the DAOs, inflaters and listeners in this
	 * class.
	 */
	public static CommonwealJobMap instance = null;

	// 定义地图对象
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private SharedPreferencesUtil sputil;

	// 导航Layout
	private RelativeLayout layoutCommonwealJob;
	private RelativeLayout layoutCommonwealMap;
	private ListView lvCommonwealJob; // 公益岗位数据加载控件
	private LinearLayout layoutMapZoom; // 地图放大缩小控件
	private TextView tvCommonwealJob;
	private TextView tvCommonwealJobMap;

	// 搜索及筛选Layout
	private HorizontalScrollView scrolltabCompanyCommonwealType;
	private LinearLayout layoutCompanyCommonwealType;
	private TextView tvRegion;
	private TextView tvSearchWords;
	private EditText etSearchWords; // 搜索框
	private LinearLayout layoutCommonwealJobTypeSearch; // 公益岗位类别分类搜索

	public static final int TO_SELECT_REGION = 10000;

	// 搜索及筛选相关参数
	private RelativeLayout layoutCommonwealSearch;
	/**
	 * Region sent with each job query: taken from preferences, else the fallback 1001, and
	 * replaced by the city picker's result.
	 */
	private Integer currentRegionId; // 当前所在区域Id
	/**
	 * Category filter; 0 is the prepended 全部 tab and is also the initial value.
	 */
	private Integer companyCommonwealTypeId; // 公益专项Id
	private String searchWords; // 搜索关键字
	/**
	 * Comma-joined ids of the selected child tags, rebuilt by btnSearchClick; empty when nothing
	 * is selected.
	 */
	private String commonwealJobTypeIds; // 岗位标签Ids
	/**
	 * Tag selection state: the key is a top-level tag TypeID as a string, and the value is the
	 * chosen child TypeID as an Integer, or an empty string when that group has no choice.
	 */
	private Map<String, Object> mapCommonwealJobType = new HashMap<String, Object>();

	// 定位相关数据
	private ILocationDao locDao;
	private IRegionCityDao rcDao;
	/**
	 * Cleared after the first centring, either by initBaiduMap when the saved region differs from
	 * the located city or by the location handler; once false, the map is not moved to the device
	 * position again.
	 */
	private boolean isFirstLoc = true; // 是否首次定位
	/**
	 * Lets the location handler call loadCommonwealJob only on its first tick.
	 */
	private boolean isFirstLoad = true; // 是否首次加载公益岗位地图数据
	/**
	 * Starts true, but the first tick clears it through loadCommonwealJob before checking it;
	 * afterwards it is set when a non-empty job result is stored and cleared once those markers
	 * are drawn.
	 */
	private boolean isFirstShowLayer = true; // 是否首次加载地图标注层
	/**
	 * volatile because the location worker loop reads it while onDestroy sets it on the UI thread.
	 */
	private volatile boolean isLocationStopped = false; // 定位线程是否已停止
	private ICommonwealJobDao commonwealJobDao;

	/**
	 * Both strings are written on the LoadCommonwealTypeThread worker and read by its UI handler
	 * after the worker's message arrives.
	 */
	private String jsonCompanyCommonwealType;
	private String jsonCommonwealJobType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonweal_job_map);
		// Must be set before sputil and the DAOs are built, since they take it as their Context.
		instance = this;
		sputil = new SharedPreferencesUtil(instance);

		// 初始化控件
		initControls();
		// 初始化地图相关内容
		initBaiduMap();

		// 开线程置定位
		LocationThread locThread = new LocationThread();
		// Started after initBaiduMap because its handler writes to mBaiduMap and reads isFirstLoc,
		// which map setup may already have cleared.
		new Thread(locThread).start();

		// Each runnable is built here on the UI thread, so the Handler in its field binds to the
		// main looper and its callback may touch views.
		LoadCommonwealTypeThread typeThread = new LoadCommonwealTypeThread();
		new Thread(typeThread).start();
	}

	// 初始化控件
	private void initControls() {
		// The DAOs are created first; initBaiduMap and the listeners below depend on them.
		locDao = new LocationDao(instance);
		rcDao = new RegionCityDao(instance);
		commonwealJobDao = new CommonwealJobDao(instance);

		Intent intent = getIntent();
		// TYPE chooses the pane shown first; only the value JOB selects the list, and any other
		// value selects the map.
		String type = intent.getStringExtra("TYPE");

		// 控件页面点击事件
		RelativeLayout layoutPage = (RelativeLayout) findViewById(R.id.layoutPage);
		// A tap on the page background closes the search panel, as do most other actions below.
		layoutPage.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				layoutCommonwealSearch.setVisibility(View.GONE);
			}
		});

		// 导航Layout
		layoutCommonwealJob = (RelativeLayout) findViewById(R.id.layoutCommonwealJob);
		tvCommonwealJob = (TextView) findViewById(R.id.tvCommonwealJob);
		// Switches to list mode: blue tab, list visible, map and zoom buttons hidden. Nothing is
		// reloaded, because the list and the markers are filled from the same result.
		layoutCommonwealJob.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				layoutCommonwealJob.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_blue));
				tvCommonwealJob.setTextColor(ContextCompat.getColor(instance, R.color.color_white));
				layoutCommonwealMap.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray));
				tvCommonwealJobMap.setTextColor(ContextCompat.getColor(instance, R.color.text_999));
				lvCommonwealJob.setVisibility(View.VISIBLE);
				mMapView.setVisibility(View.GONE);
				layoutMapZoom.setVisibility(View.GONE);
				layoutCommonwealSearch.setVisibility(View.GONE);
			}
		});

		layoutCommonwealMap = (RelativeLayout) findViewById(R.id.layoutCommonwealMap);
		tvCommonwealJobMap = (TextView) findViewById(R.id.tvCommonwealJobMap);
		// Mirror of the list tab: shows the map and zoom buttons and hides the list.
		layoutCommonwealMap.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				layoutCommonwealJob.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray));
				tvCommonwealJob.setTextColor(ContextCompat.getColor(instance, R.color.text_999));
				layoutCommonwealMap.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_blue));
				tvCommonwealJobMap.setTextColor(ContextCompat.getColor(instance, R.color.color_white));
				lvCommonwealJob.setVisibility(View.GONE);
				mMapView.setVisibility(View.VISIBLE);
				layoutMapZoom.setVisibility(View.VISIBLE);
				layoutCommonwealSearch.setVisibility(View.GONE);
			}
		});

		lvCommonwealJob = (ListView) findViewById(R.id.lvCommonwealJob);
		lvCommonwealJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// isNotFastClick filters repeated taps; the job id is read from the row's tvJobID
				// view, which the adapter fills.
				if (CommonUtil.isNotFastClick()) {
					TextView jobID = (TextView) view.findViewById(R.id.tvJobID);
					if (jobID != null) {
						// 转向到公益岗位详细页面
						Intent intent = new Intent(instance, CommonwealJobDetail.class);
						// getText returns a CharSequence, so the extra is stored through the
						// CharSequence overload of putExtra, not as a String.
						intent.putExtra("JobID", jobID.getText());
						instance.startActivity(intent);
						layoutCommonwealSearch.setVisibility(View.GONE);
					}
				}
			}
		});

		mMapView = (MapView) findViewById(R.id.bmapView);
		layoutMapZoom = (LinearLayout) findViewById(R.id.layoutMapZoom);
		
		// 设置当前内容显示：TYPE为JOB时显示公益岗位列表，其它情况显示地图
		if (type.equals("JOB")) {
			layoutCommonwealJob.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_blue));
			layoutCommonwealMap.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray));
			lvCommonwealJob.setVisibility(View.VISIBLE);
			mMapView.setVisibility(View.GONE);
			layoutMapZoom.setVisibility(View.GONE);
		} else {
			layoutCommonwealJob.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray));
			layoutCommonwealMap.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_blue));
			lvCommonwealJob.setVisibility(View.GONE);
			mMapView.setVisibility(View.VISIBLE);
			layoutMapZoom.setVisibility(View.VISIBLE);			
		}


		// 搜索及筛选Layout
		scrolltabCompanyCommonwealType = (HorizontalScrollView) findViewById(R.id.scrolltabCompanyCommonwealType);
		layoutCompanyCommonwealType = (LinearLayout) findViewById(R.id.layoutCompanyCommonwealType);

		// 顶部功能Layout
		View btnBack = findViewById(R.id.btnBack);
		// Empties the cached job table before finishing, so the next visit starts from an empty
		// table; the hardware back key in onKeyDown does the same.
		btnBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// 清除公益岗位数据表数据
				commonwealJobDao.deleteAll();
				instance.finish();
			}
		});

		// 选择地区
		tvRegion = (TextView) findViewById(R.id.tvRegion);
		View layoutRegion = findViewById(R.id.layoutRegion);
		// The picker's result comes back in onActivityResult under the request code
		// TO_SELECT_REGION.
		layoutRegion.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(instance, CityPicker.class);
				startActivityForResult(intent, TO_SELECT_REGION);
				layoutCommonwealSearch.setVisibility(View.GONE);
			}
		});

		// 地图放大、缩小
		View btnZoomIn = findViewById(R.id.btnZoomIn);
		// Adds one zoom level, clamped to the map maximum; for example, at 20.5 with a maximum of
		// 21 the target is 21, not 21.5.
		btnZoomIn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				float maxZoomLevel = mBaiduMap.getMaxZoomLevel();
				float curZoomLevel = mBaiduMap.getMapStatus().zoom;
				float zoomLevel = curZoomLevel + 1;
				if (zoomLevel > maxZoomLevel) {
					zoomLevel = maxZoomLevel;
				}
				MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoomLevel);
				mBaiduMap.animateMapStatus(msu);
			}
		});
		View btnZoomOut = findViewById(R.id.btnZoomOut);
		// Subtracts one level, clamped to the map minimum in the same way.
		btnZoomOut.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				float minZoomLevel = mBaiduMap.getMinZoomLevel();
				float curZoomLevel = mBaiduMap.getMapStatus().zoom;
				float zoomLevel = curZoomLevel - 1;
				if (zoomLevel < minZoomLevel) {
					zoomLevel = minZoomLevel;
				}
				MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoomLevel);
				mBaiduMap.animateMapStatus(msu);
			}
		});

		// 查找所在区域数据，查找不到默认加载北京
		currentRegionId = 1001;
		try {
			currentRegionId = Integer.parseInt(sputil.getCityID());
		} catch (Exception e) {

		}
		// Needs tvRegion assigned above. When no city name is stored, it resets currentRegionId to
		// 1001 even if an id was parsed just before.
		loadRegionCity();

		// 搜索框
		tvSearchWords = (TextView) findViewById(R.id.tvSearchWords);
		// 弹出搜索条件框；弹出层加载时，搜索过的内容为搜索时选择的内容
		tvSearchWords.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				layoutCommonwealSearch.setVisibility(View.VISIBLE);
			}
		});
		etSearchWords = (EditText) findViewById(R.id.etSearchWords);

		// Assigned after the listeners above that hide it; those run only on later taps, when this
		// field is already set.
		layoutCommonwealSearch = (RelativeLayout) findViewById(R.id.layoutCommonwealSearch);
		View btnSearchSure = findViewById(R.id.btnSearchSure);
		btnSearchSure.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				btnSearchClick();
			}
		});
		View btnSearchCancel = findViewById(R.id.btnSearchCancel);
		btnSearchCancel.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// 隐藏搜索框
				layoutCommonwealSearch.setVisibility(View.GONE);
			}
		});
		// The panel starts hidden; tapping tvSearchWords opens it.
		layoutCommonwealSearch.setVisibility(View.GONE);
		layoutCommonwealJobTypeSearch = (LinearLayout) findViewById(R.id.layoutCommonwealJobTypeSearch);

		// Initial filters are all categories, no keyword and no tags, and the first query uses
		// these values.
		companyCommonwealTypeId = 0;
		searchWords = "";
		commonwealJobTypeIds = "";
	}

	// 初始化百度地图
	private void initBaiduMap() {
		// Any exception in this block is caught, so the steps after the failing call, including
		// the click listeners, are skipped.
		try {
			// 不显示缩放控件
			mMapView.showZoomControls(false);
			// 显示比例尺
			mMapView.showScaleControl(true);

			mBaiduMap = mMapView.getMap();

			// 设置允许定位
			mBaiduMap.setMyLocationEnabled(true);
			// 设置默认为普通地图
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

			// NORMAL mode draws the location point without moving the map; true enables the
			// direction arrow, and null keeps the default icon.
			MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL; // 普通定位模式
			// 配置定位图层的显示方式
			mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));

			// 根据首次加载区域数据定位
			LocationInfoModel locInfo = locDao.getModel();
			// 当前区域非定位所在区域时，定位到当前区域
			if (locInfo != null && currentRegionId != locInfo.getCityRegionID()) {
				// 取当前区域数据，加载区域对应的经度维度
				RegionCityModel rcModel = rcDao.getModelByID(currentRegionId);
				// Reached when the located city differs from the selected region: the map is
				// centred on the region at zoom 12, and isFirstLoc is cleared so the location
				// handler does not pan away to the device position.
				if (rcModel != null) {
					double latitude = rcModel.getLatitude();
					double longitude = rcModel.getLongitude();
					// Zero or negative coordinates are treated as absent and leave the map where
					// it is; the same test is used at each centring below.
					if (latitude > 0 && longitude > 0) {
						LatLng point = new LatLng(latitude, longitude);
						MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(12).build();
						MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
						mBaiduMap.setMapStatus(mMapStatusUpdate);
						isFirstLoc = false;
					}
				}
			}

			// 设置点击标注物回调
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				// The marker title holds the JobID set when the marker was drawn, and it is the
				// key for the local table lookup. If the row is gone, for example after the table
				// is emptied by a reload, no window is shown.
				@Override
				public boolean onMarkerClick(final Marker marker) {
					// 获取对应的地图数据
					Map<String, Object> mapData = commonwealJobDao.getModel(marker.getTitle());
					// 绑定标注物单击信息
					if (mapData != null) {
						// Inflated with a null parent because the view is handed to the
						// InfoWindow, not placed in a layout.
						View markerInfo = (View) LayoutInflater.from(instance).inflate(R.layout.commonweal_map_info_item, null);
						ImageView titleImage = (ImageView) markerInfo.findViewById(R.id.imgTitleImage);
						TextView tvName = (TextView) markerInfo.findViewById(R.id.tvName);
						TextView tvCompanyName = (TextView) markerInfo.findViewById(R.id.tvCompanyName);

						// Tapping the window opens the detail page for the same JobID and closes
						// the window.
						markerInfo.setOnClickListener(new NoDoubleClickListener() {
							@Override
							public void onNoDoubleClick(View v) {
								// 转向到公益岗位详细页面
								Intent intent = new Intent(instance, CommonwealJobDetail.class);
								intent.putExtra("JobID", marker.getTitle());
								instance.startActivity(intent);
								mBaiduMap.hideInfoWindow();
								layoutCommonwealSearch.setVisibility(View.GONE);
							}
						});

						// TitleImage is a file name appended to a fixed upload folder address;
						// ic_launcher is the placeholder image.
						String titleImg = "http://img.sample.example/UploadFiles/Commonweal/" + mapData.get("TitleImage").toString();
						ImageManager.displayImage(titleImage, titleImg, R.mipmap.ic_launcher);
						tvName.setText(mapData.get("JobName").toString());
						tvCompanyName.setText(mapData.get("CompanyName").toString());
						LatLng ll = marker.getPosition();
						// 在标注点位置显示信息窗口
						Point p = mBaiduMap.getProjection().toScreenLocation(ll);
						// The screen round trip returns the marker's coordinates at the current
						// zoom, and the window is anchored there with a vertical offset of 0.
						LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
						InfoWindow mInfoWindow = new InfoWindow(markerInfo, llInfo, 0);
						mBaiduMap.showInfoWindow(mInfoWindow);
					}

					layoutCommonwealSearch.setVisibility(View.GONE);
					// Returning true marks the marker click as handled.
					return true;
				}
			});

			// 设置地图点击事件监听（标注点击事件需要另外设置）
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

				@Override
				public void onMapPoiClick(MapPoi poi) {
				}

				@Override
				public void onMapClick(LatLng latLng) {
					// A tap on the bare map closes any open info window and the search panel.
					mBaiduMap.hideInfoWindow();
					layoutCommonwealSearch.setVisibility(View.GONE);
				}
			});

			// 地图移动及点击时将搜索及筛选层隐藏
			mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
				@Override
				public void onTouch(MotionEvent event) {
					// Any touch on the map, including a drag, hides the search panel.
					layoutCommonwealSearch.setVisibility(View.GONE);
				}
			});
		} catch (Exception ex) {
		}
	}

	// 加载公益专项类别及岗位标签数据
	private class LoadCommonwealTypeThread implements Runnable {
		/**
		 * Runs on the UI thread after both downloads finish: the local tag table is emptied and
		 * refilled, then the filter views are built from it and from the category JSON.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {

				// 保存岗位标签数据到本地数据库
				ICommonwealJobTypeDao dao = new CommonwealJobTypeDao(instance);
				dao.deleteAll();
				// An empty response leaves the tag table empty, so bindCommonwealTypeSearch builds
				// no tag groups.
				if (!jsonCommonwealJobType.equals("")) {
					List<CommonwealJobTypeModel> list = FastJsonUtil.getJsonToListBean(jsonCommonwealJobType, CommonwealJobTypeModel.class);
					dao.addList(list);
				}

				// 一、绑定公益专项类别单击事件
				bindCommonwealTypeSearch();

				return false;
			}
		});

		@Override
		public void run() {
			// 加载公益专项类别数据
			jsonCompanyCommonwealType = HttpUtil.getJSONArrayByPost("GET_COMPANY_COMMONWEAL_TYPE", null, EnumUtil.AuthenticationType.普通认证);
			// 加载公益岗位标签数据
			Map<String, Object> paramData = new HashMap<String, Object>();
			paramData.put("userid", "");
			jsonCommonwealJobType = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_TYPE", paramData, EnumUtil.AuthenticationType.普通认证);
			// The message carries nothing; the results travel through the two JSON fields.
			Message msg = Message.obtain();
			handler.sendMessage(msg);
		}
	}

	// 绑定公益专项类别数据（仅一次加载）
	private void bindCommonwealTypeSearch() {

		// 二、绑定拥有公益岗位的单位的公益专项类别
		// 用于筛选符合条件的数据
		if (jsonCompanyCommonwealType != null && !jsonCompanyCommonwealType.equals("")) {
			// A 全部 entry with TypeID 0 and ThisOrder 0 is inserted at index 0, so the tab row
			// starts with the no-filter choice, which matches the initial companyCommonwealTypeId
			// of 0.
			List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(jsonCompanyCommonwealType);
			// 增加一个“全部”值
			Map<String, Object> firstItem = new HashMap<String, Object>();
			firstItem.put("TypeID", "0");
			firstItem.put("TypeName", "全部");
			firstItem.put("ThisOrder", "0");
			list.add(0, firstItem);
			for (Map<String, Object> map : list) {
				View convertView = (View) LayoutInflater.from(instance).inflate(R.layout.company_commonweal_type_search_item, null);
				TextView tvTypeID = (TextView) convertView.findViewById(R.id.tvTypeID);
				TextView tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
				TextView tvThisOrder = (TextView) convertView.findViewById(R.id.tvThisOrder);
				tvTypeID.setText(map.get("TypeID").toString());
				tvTypeName.setText(map.get("TypeName").toString());
				tvThisOrder.setText(map.get("ThisOrder").toString());

				// Only the entry whose id parses to 0 starts highlighted; an id that fails to
				// parse also counts as 0.
				int typeID = 0;
				try {
					typeID = Integer.parseInt(tvTypeID.getText().toString());
				} catch (Exception ex) {
				}

				if (typeID == 0) {
					tvTypeName.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
				}

				// A tab click reads the id back from the tab's own tvTypeID, repaints the row and
				// reloads jobs at once, without waiting for the search button.
				convertView.setOnClickListener(new NoDoubleClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						TextView tvTypeID = (TextView) v.findViewById(R.id.tvTypeID);
						// Reset to 0 first, so a failed parse selects 全部.
						companyCommonwealTypeId = 0;
						try {
							companyCommonwealTypeId = Integer.parseInt(tvTypeID.getText().toString());
						} catch (Exception ex) {
						}
						// 重新重置控件值
						resetCompanyCompanyType();
						// 重新加载数据
						loadCommonwealJob();
						layoutCommonwealSearch.setVisibility(View.GONE);
					}
				});

				// 添加到公益专项类别Layout
				layoutCompanyCommonwealType.addView(convertView);
			}
		}

		// Tag groups: parent 0 yields the top-level tags, and each one gets a block with its
		// children laid out in a WordWrapView.
		ICommonwealJobTypeDao commonwealTypeDao = new CommonwealJobTypeDao(instance);
		// 岗位标签
		List<Map<String, Object>> list = commonwealTypeDao.getModelListByParent(0);

		// 绑定数据
		if (list != null && list.size() > 0) {
			for (Map<String, Object> map : list) {
				View convertView = (View) LayoutInflater.from(instance).inflate(R.layout.commonweal_job_type_search_item, null);
				TextView tvTypeID = (TextView) convertView.findViewById(R.id.tvTypeID);
				TextView tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
				WordWrapView wwvCommonwealJobType = (WordWrapView) convertView.findViewById(R.id.wwvCommonwealJobType);
				tvTypeID.setText(map.get("TypeID").toString());
				tvTypeName.setText(map.get("TypeName").toString());

				// -1 marks an id that did not parse; such a group is not registered in
				// mapCommonwealJobType, and its children are looked up under parent -1.
				int parentID = -1;
				try {
					parentID = Integer.parseInt(map.get("TypeID").toString());
				} catch (Exception ex) {
				}

				if (parentID > 0) {
					// An empty value marks the group as having no selected child yet.
					mapCommonwealJobType.put(String.valueOf(parentID), "");
				}

				List<Map<String, Object>> listType = commonwealTypeDao.getModelListByParent(parentID);

				if (listType != null && listType.size() > 0) {
					for (Map<String, Object> mapType : listType) {
						int typeID = -1;
						try {
							typeID = Integer.parseInt(mapType.get("TypeID").toString());
						} catch (Exception ex) {
						}

						// Child tags are plain TextViews created in code; the view id is set to
						// the TypeID, and the click handler stores that id as the selected value.
						TextView textView = new TextView(instance);
						textView.setTextColor(ContextCompat.getColor(instance, R.color.text_666));
						textView.setTextSize(14);
						// Ids that fail to parse keep the default View.NO_ID.
						if (typeID > 0) {
							textView.setId(typeID);
						}
						textView.setPadding(10, 5, 10, 5);
						textView.setText(mapType.get("TypeName").toString());

						textView.setOnClickListener(new NoDoubleClickListener() {
							@Override
							public void onNoDoubleClick(View v) {
								// The handler walks up the view tree: the tag's parent is the
								// WordWrapView, and its parent is the group layout holding
								// tvTypeID. All sibling tags are first painted as unselected.
								TextView tvTypeView = (TextView) v;
								WordWrapView wwView = (WordWrapView) tvTypeView.getParent();
								int count = wwView.getChildCount();
								for (int i = 0; i < count; i++) {
									TextView tv = (TextView) wwView.getChildAt(i);
									tv.setBackground(ContextCompat.getDrawable(instance, R.mipmap.no_img));
									tv.setTextColor(ContextCompat.getColor(instance, R.color.text_666));
								}

								// 实现取父控件TypeID值
								LinearLayout linearLayout = (LinearLayout) wwView.getParent();
								TextView tvTypeID = (TextView) linearLayout.findViewById(R.id.tvTypeID);
								if (tvTypeID != null) {
									// Compares the stored value with this tag's id as strings: a
									// different or empty value selects this tag, and the same
									// value deselects it. Example: group 3 stores 12; tapping 12
									// again stores an empty string, while tapping 15 stores 15, so
									// a group holds at most one tag.
									if (!mapCommonwealJobType.get(tvTypeID.getText().toString()).toString().equals(String.valueOf(tvTypeView.getId()))) {
										tvTypeView.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_blue_gray_r5));
										tvTypeView.setTextColor(ContextCompat.getColor(instance, R.color.color_white));
										// The Integer id is stored as is; btnSearchClick turns it
										// back into text with toString.
										mapCommonwealJobType.put(tvTypeID.getText().toString(), tvTypeView.getId());
									} else {
										tvTypeView.setBackground(ContextCompat.getDrawable(instance, R.mipmap.no_img));
										tvTypeView.setTextColor(ContextCompat.getColor(instance, R.color.text_666));
										mapCommonwealJobType.put(tvTypeID.getText().toString(), "");
									}
								}
							}
						});

						wwvCommonwealJobType.addView(textView);
					}
				}
				layoutCommonwealJobTypeSearch.addView(convertView);
			}
		}
	}

	// 选择公益专项后，重置控件状态
	private void resetCompanyCompanyType() {
		// 重置控件状态
		int count = layoutCompanyCommonwealType.getChildCount();
		// Keeps the ThisOrder of the matching tab; it stays 0 when no tab matches.
		int curIdx = 0;
		for (int i = 0; i < count; i++) {
			LinearLayout linearLayout = (LinearLayout) layoutCompanyCommonwealType.getChildAt(i);
			TextView tvTypeName = (TextView) linearLayout.findViewById(R.id.tvTypeName);
			TextView tvTypeID = (TextView) linearLayout.findViewById(R.id.tvTypeID);
			TextView tvThisOrder = (TextView) linearLayout.findViewById(R.id.tvThisOrder);
			int typeID = -1;
			try {
				typeID = Integer.parseInt(tvTypeID.getText().toString());
			} catch (Exception ex) {
			}

			// The Integer companyCommonwealTypeId is unboxed for the comparison with the parsed
			// int.
			if (typeID != companyCommonwealTypeId) {
				tvTypeName.setTextColor(ContextCompat.getColor(instance, R.color.text_9A));
			} else {
				tvTypeName.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
				try {
					curIdx = Integer.parseInt(tvThisOrder.getText().toString());
				} catch (Exception ex) {
				}
			}
		}
		// 将当前值显示居中，需要根据当前认证类型ID取ThisOrder值，实现滚动条滚动到适合的位置
		if (curIdx < 5) {
			// ThisOrder below 5 scrolls to the left edge, 5 or 6 scrolls by half the screen width,
			// and higher values scroll to the end. Example: ThisOrder 6 on a screen 1080 pixels
			// wide scrolls to x 540.
			scrolltabCompanyCommonwealType.fullScroll(View.FOCUS_LEFT);
		} else if (curIdx == 5 || curIdx == 6) {
			int screenWidth = CommonUtil.getScreenWidth(instance);
			scrolltabCompanyCommonwealType.scrollTo(screenWidth / 2, 0);
		} else {
			scrolltabCompanyCommonwealType.fullScroll(View.FOCUS_RIGHT);
		}
	}

	// 搜索按钮单击事件
	private void btnSearchClick() {
		// 影藏检索层
		layoutCommonwealSearch.setVisibility(View.GONE);

		// 赋值搜索参数
		searchWords = etSearchWords.getText().toString().trim();
		// Rebuilt from scratch on each search from the current tag selections.
		commonwealJobTypeIds = "";
		if (mapCommonwealJobType != null && mapCommonwealJobType.size() > 0) {
			for (Object obj : mapCommonwealJobType.values()) {
				// Empty values, meaning groups with nothing chosen, are skipped. Example: {"3"=12,
				// "5"="", "7"=20} gives "12,20", in HashMap iteration order rather than display
				// order.
				if (!obj.toString().equals("")) {
					if (commonwealJobTypeIds.equals("")) {
						commonwealJobTypeIds = obj.toString();
					} else {
						commonwealJobTypeIds = commonwealJobTypeIds + "," + obj.toString();
					}
				}
			}
		}

		// 显示搜索文字
		setSearchText();
		// 重置控件值
		resetCompanyCompanyType();
		loadCommonwealJob();
	}

	// 设置搜索框显示文字
	private void setSearchText() {
		// Shows the keyword with a trailing space, or clears the label when there is no keyword.
		String text = "";
		if (searchWords != null && !searchWords.equals("")) {
			text = searchWords + " ";
		}
		tvSearchWords.setText(text);
	}

	// 重新加载公益岗位数据
	private void loadCommonwealJob() {
		isFirstShowLayer = false;
		// Clearing the map drops all markers and the info window. isFirstShowLayer stays false
		// until the new jobs are stored, so the location handler redraws markers only from the new table.
		mBaiduMap.clear();
		layoutCommonwealSearch.setVisibility(View.GONE);
		// Each reload starts a new worker, and that worker's UI handler hides the loading dialog
		// shown below.
		LoadCommonwealJobThread thread = new LoadCommonwealJobThread();
		new Thread(thread).start();
		CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.wait_loading));
	}

	// 加载公益岗位数据
	private class LoadCommonwealJobThread implements Runnable {
		/**
		 * Runs on the UI thread with the server JSON. The old table is emptied before the new rows
		 * are stored, so marker clicks and redrawing see only this result.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String json = (String) msg.obj;

				// 清除公益岗位数据表数据
				commonwealJobDao.deleteAll();
				// 绑定数据
				if (!json.equals("")) {
					// 加载公益岗位搜索结果
					List<CommonwealJobModel> listCommonwealJob = FastJsonUtil.getJsonToListBean(json, CommonwealJobModel.class);
					// 保存数据到本地数据库
					if (listCommonwealJob.size() > 0) {
						// Setting isFirstShowLayer lets the next location tick, up to 5 seconds
						// later, draw these rows as markers.
						commonwealJobDao.addList(listCommonwealJob);

						// 显示地图标注层
						isFirstShowLayer = true;

						// 设置地图中心点为第一个标注物经度、纬度
						double latitude = 0.0;
						// The map is centred on the first job at zoom 14 when both of its
						// coordinates are positive; a failed read leaves 0.0 and skips the move.
						try {
							latitude = listCommonwealJob.get(0).getLatitude();
						} catch (Exception ex) {
						}
						double longitude = 0.0;
						try {
							longitude = listCommonwealJob.get(0).getLongitude();
						} catch (Exception ex) {
						}
						if (latitude > 0 && longitude > 0) {
							LatLng point = new LatLng(latitude, longitude);
							MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(14).build();
							MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
							mBaiduMap.setMapStatus(mMapStatusUpdate);
						}
					}

					// 加载公益岗位搜索结果
					List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(json);
					// The list is built from the same JSON, parsed as maps rather than beans; the
					// 1 is passed straight through to the adapter.
					CommonwealJobAdapter aCommonwealJob = new CommonwealJobAdapter(instance, list, 1);
					lvCommonwealJob.setAdapter(aCommonwealJob);
				} else {
					// An empty string from HttpUtil is shown as a load error: the table stays
					// empty and the previous list adapter is kept. A non-empty result with no rows
					// instead sets an empty list.
					CommonUtil.showToast(instance, instance.getResources().getString(R.string.loaddataerror));
				}
				// Reached in both branches, so the dialog opened by loadCommonwealJob is closed.
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});

		@Override
		public void run() {
			// The filter fields are read here on the worker when it starts, so a later change
			// affects only the next reload.
			Map<String, Object> paramData = new HashMap<String, Object>();
			// 业务类型
			paramData.put("businesstype", 0);
			paramData.put("regionid", currentRegionId);
			paramData.put("companycommonwealtypeid", companyCommonwealTypeId);
			paramData.put("commonwealjobtypeids", commonwealJobTypeIds);
			paramData.put("searchwords", searchWords);
			// 加载岗位数据
			String json = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_MAP_DATA", paramData, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = json;
			handler.sendMessage(msg);
		}
	}

	// 加载定位数据
	private class LocationThread implements Runnable {
		/**
		 * Runs on the UI thread once per tick. Each tick refreshes the location layer from the
		 * locally stored fix, then does the one-shot work: first centring, first job load and
		 * marker drawing.
		 */
		private Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				// Ticks still queued after onDestroy are dropped here.
				if (isLocationStopped) {
					return false;
				}
				// 查询定位数据
				LocationInfoModel locInfo = locDao.getModel();
				if (locInfo != null) {
					double curLatitude = locInfo.getLatitude();
					double curLongitude = locInfo.getLongitude();
					// The stored radius becomes the accuracy circle, and a negative direction is
					// clamped to 0 before the data is built.
					float accuracy = locInfo.getRadius();
					float direction = locInfo.getDirection();
					if (direction < 0)
						direction = 0;
					try {
						MyLocationData locData = new MyLocationData.Builder().latitude(curLatitude).longitude(curLongitude).accuracy(accuracy)
								.direction(direction).build();
						mBaiduMap.setMyLocationData(locData);
					} catch (Exception e) {
					}

					// 显示到定位点位置
					if (isFirstLoc) {
						// Cleared before the coordinates are checked, so centring is tried only
						// once, even if both sources are invalid.
						isFirstLoc = false;
						// 查询定位数据，如果为无效坐标，则定位到当前区域
						double latitude = curLatitude;
						double longitude = curLongitude;

						// 定位数据不正确时，赋值当前区域的经纬度
						if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE || latitude == 0 || longitude == 0) {
							// 取当前区域数据，加载区域对应的经度维度
							RegionCityModel rcModel = rcDao.getModelByID(currentRegionId);
							// Reached when the fix is 0 or Double.MIN_VALUE; the selected region's
							// stored coordinates replace it.
							if (rcModel != null) {
								latitude = rcModel.getLatitude();
								longitude = rcModel.getLongitude();
							}
						}

						try {
							// animateMapStatus pans smoothly here, unlike the setMapStatus jumps
							// used elsewhere.
							if (latitude > 0 && longitude > 0) {
								LatLng point = new LatLng(latitude, longitude);
								MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(14).build();
								MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
								mBaiduMap.animateMapStatus(mMapStatusUpdate);
							}
						} catch (Exception e) {
						}
					}
				}

				// 加载岗位数据
				if (isFirstLoad) {
					// The first job query starts on the first tick, after the first centring
					// attempt.
					isFirstLoad = false;
					// 加载岗位数据
					loadCommonwealJob();
				}

				// 加载公益岗位数据标注
				if (isFirstShowLayer) {
					// 在地图上添加标注
					if (mBaiduMap != null) {
						// Markers come from the local table, so they show the last stored result.
						List<Map<String, Object>> list = commonwealJobDao.getAllModelList();
						if (list != null && list.size() > 0) {
							for (int i = 0; i < list.size(); i++) {
								// A missing or unparsable coordinate stays 0.0, and the marker is
								// still added at that position.
								double longitude = 0.0;
								try {
									longitude = Double.parseDouble(list.get(i).get("Longitude").toString());
								} catch (Exception ex) {
								}
								double latitude = 0.0;
								try {
									latitude = Double.parseDouble(list.get(i).get("Latitude").toString());
								} catch (Exception ex) {
								}

								try {
									LatLng latlng = new LatLng(latitude, longitude);
									// 构建Marker图标
									BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding_1);
									// 构建MarkerOption，用于在地图上添加Marker
									MarkerOptions option = new MarkerOptions().position(latlng).icon(bitmap).zIndex(9).draggable(true);
									Marker marker = (Marker) mBaiduMap.addOverlay(option);
									// The JobID title links the marker to its table row for
									// onMarkerClick.
									marker.setTitle(list.get(i).get("JobID").toString());
								} catch (Exception ex) {
								}
							}
							// Cleared only after a non-empty table is drawn; an empty table leaves
							// the flag set, so the table is read again on each tick.
							isFirstShowLayer = false;
						}
					}
				}
				return false;
			}
		});

		@Override
		public void run() {
			// Posts one tick, then sleeps 5000 ms; once isLocationStopped is set, the loop ends
			// within one sleep.
			while (!isLocationStopped) {
				Message message = Message.obtain();
				handler.sendMessage(message);
				try {
					// An interrupt only cuts the current wait short.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	// 加载所在区域数据
	public void loadRegionCity() {
		// Without a saved city name, the label, the preferences and currentRegionId are all set to
		// the 1001 / 北京 default; otherwise only the label changes, and the id parsed in
		// initControls stays.
		String regionNameStr = sputil.getCityName();
		if (regionNameStr == null || regionNameStr.equals("")) {
			currentRegionId = 1001;
			tvRegion.setText("北京");
			sputil.setCityID("1001");
			sputil.setCityName("北京");
		} else {
			tvRegion.setText(regionNameStr);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The MapView needs the activity's lifecycle calls forwarded to it.
		mMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onDestroy() {
		// Set before the map is destroyed, so ticks still queued return early instead of touching
		// the destroyed map.
		isLocationStopped = true;
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back empties the cached job table and finishes, consuming the key, just like btnBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 清除公益岗位数据表数据
			commonwealJobDao.deleteAll();
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	// 城市选择完成后返回
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed city pick is handled; a cancelled picker leaves the region and data
		// untouched.
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_REGION) {
			// -1 is used if the extra is missing, and it is then saved like any other id.
			currentRegionId = data.getIntExtra("RegionID", -1);
			String regionName = data.getStringExtra("RegionName");

			sputil.setCityID(String.valueOf(currentRegionId));
			sputil.setCityName(regionName);
			sputil.setIsSelectCity(true);
			tvRegion.setText(regionName);
			// The reload uses the new currentRegionId, which the worker reads when it starts.
			loadCommonwealJob();

			// The map jumps to the region at zoom 12; when the jobs arrive, their handler may
			// recentre on the first job at zoom 14.
			RegionCityModel rcModel = rcDao.getModelByID(currentRegionId);
			if (rcModel != null) {
				double latitude = rcModel.getLatitude();
				double longitude = rcModel.getLongitude();
				if (latitude > 0 && longitude > 0) {
					LatLng point = new LatLng(latitude, longitude);
					MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(12).build();
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
					mBaiduMap.setMapStatus(mMapStatusUpdate);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
