/*
 * Shows organisations for a region both as a list and as photo markers on a Baidu map, filtered by
 * organisation type, search words and map center. onCreate builds the controls and the map,
 * restores the saved region and position, then starts two background loads: the organisation list
 * and the type menu. Each loader runs on a plain thread and posts its result to a Handler created
 * on the UI thread, which compares the static instance field with the activity and drops results
 * when they differ. The list result feeds bindMapData, which starts one image-download thread per
 * organisation and hides the loading dialog once every started thread has reported back.
 */
package com.dratenex.ygsj;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dratenex.ygsj.adapter.CompanyAdapter;
import com.dratenex.ygsj.adapter.CompanyCommonwealTypeAdapter;
import com.dratenex.ygsj.controls.CircleImageView;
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State lives in instance fields shared by UI callbacks and background runnables; the list loader
 * reads the filter fields off the UI thread, and the type loader writes its JSON into a field
 * before posting to its handler.
 */
public class Company extends BaseActivity {

	private SharedPreferencesUtil sputil;

	/**
	 * Request code for the city picker; onActivityResult acts only on a RESULT_OK reply carrying
	 * this code.
	 */
	public static final int TO_SELECT_REGION = 10000;

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this activity; every
	 * handler compares it with Company.this and ignores its message when they differ, so loads
	 * finishing after the screen closes touch no views.
	 */
	public static Company instance;
	private EditText etSearchWords;
	private TextView tvRegion;
	/**
	 * Region sent as regionid with every organisation query; loadRegionCity falls back to 1001
	 * when the saved id does not parse, and a picker reply without RegionID yields -1.
	 */
	private Integer currentRegionId;
	/**
	 * 0 selects every type: it is the start value, the value of the prepended menu entry, and the
	 * fallback when a menu row's id does not parse.
	 */
	private int companyCommonwealTypeId;
	/**
	 * Trimmed search box text, captured only when the search button is pressed, so typing alone
	 * does not change the query.
	 */
	private String searchWords;

	private ListView lvCompany;
	private ListView lvCompanyCommonwealType;
	private TextView tvTitle;
	private PopupWindow mMenuPopWindow;
	private TextView tvNoData;
	private String jsonCompanyCommonwealType;
	/**
	 * Parsed rows of the latest server reply; each map is read by key (CompanyID, CompanyName,
	 * Address, TitleImage, Longitude, Latitude) when building markers, and is also handed to the
	 * list adapter.
	 */
	private List<Map<String, Object>> mListCompany;

	public MapView mMapView;
	private BaiduMap mBaiduMap;

	/**
	 * Coordinates sent with each query and used to center the map; they come from the stored
	 * location, the region table, or the map center after each pan or zoom, and are 0 when the
	 * region is unknown.
	 */
	private double mLatitude;
	private double mLongitude;

	/**
	 * Panel holding the organisation list; its top margin slides between minFloatingTop (expanded)
	 * and maxFloatingTop (collapsed).
	 */
	private RelativeLayout viewFloatingLayer;
	private Button btnFloatingTop;
	private int maxFloatingTop;// 下滑距离
	private int minFloatingTop;// 上滑距离
	private boolean dataListTop;// 是否已经在最上层

	private int mapDataCount;// 地图标记数量
	private int mapDataIndex;// 地图标记绘制次数

	private IRegionCityDao cityDao;
	private ILocationDao locDao;

	/**
	 * Order matters: loadRegionCity needs the DAOs and tvRegion from initControls and mBaiduMap
	 * from initMap, and loadComonwealCompany sends the mLatitude, mLongitude and currentRegionId
	 * that loadRegionCity sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since window features can only be requested before
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.setContentView(R.layout.company);
		instance = this;// 缓存ONSTANCE实例,后面直接调用

		sputil = new SharedPreferencesUtil(instance);

		this.initControls();

		this.initMap();

		this.loadRegionCity(true);

		this.loadComonwealCompany();

		// The type menu loads alongside the organisation list without a loading dialog; until it
		// returns, the menu list has no adapter.
		new Thread(new LoadCommonwealTypeThread()).start();
	}

	/**
	 * Wires the search box, region picker, type menu popup, organisation list and sliding list
	 * panel, and computes the panel's two resting positions from layout heights.
	 */
	@SuppressWarnings("deprecation")
	private void initControls() {
		this.cityDao = new RegionCityDao(instance);
		this.locDao = new LocationDao(instance);

		int statusBarHeight = CommonUtil.getStatusBarHeight(instance);

		this.etSearchWords = this.findViewById(R.id.etSearchWords);
		this.findViewById(R.id.btnSearch).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				// These words stay in the query until the next search press, including for reloads
				// triggered by the type menu or region picker.
				Company.this.searchWords = Company.this.etSearchWords.getText().toString().trim();

				Company.this.loadComonwealCompany();
			}
		});

		this.tvRegion = this.findViewById(R.id.tvRegion);
		this.findViewById(R.id.layoutRegion).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				Intent intent = new Intent(Company.instance, CityPicker.class);
				Company.this.startActivityForResult(intent, Company.TO_SELECT_REGION);
			}
		});

		this.companyCommonwealTypeId = 0;
		this.searchWords = "";

		// 标题菜单
		this.tvTitle = this.findViewById(R.id.tvTitle);
		this.tvTitle.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				Company.this.showCompanyMenu();
			}
		});
		this.findViewById(R.id.btnTitleArrow).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				Company.this.showCompanyMenu();
			}
		});

		// The popup covers the whole screen and is focusable; tapping its layoutMenuBG background
		// closes it.
		View viewCompanyMenu = this.getLayoutInflater().inflate(R.layout.company_drop_down_menu, null);
		this.mMenuPopWindow = new PopupWindow(viewCompanyMenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		viewCompanyMenu.findViewById(R.id.layoutMenuBG).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				Company.this.mMenuPopWindow.dismiss();
			}
		});

		this.lvCompanyCommonwealType = viewCompanyMenu.findViewById(R.id.lvCompanyCommonwealType);
		this.lvCompanyCommonwealType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtil.isNotFastClick()) {

					TextView typeID = (TextView) view.findViewById(R.id.tvTypeID);
					TextView typeName = (TextView) view.findViewById(R.id.tvTypeName);

					// Reset before parsing so a row whose hidden id is not a number, such as empty
					// text, queries all types instead of keeping the previous selection.
					Company.this.companyCommonwealTypeId = 0;
					try {
						Company.this.companyCommonwealTypeId = Integer.parseInt(typeID.getText().toString());
					} catch (Exception ex) {
					}

					Company.this.tvTitle.setText(typeName.getText());

					Company.this.loadComonwealCompany();// 加载数据

					Company.this.mMenuPopWindow.dismiss();// 关闭菜单
				}
			}
		});

		this.lvCompany = this.findViewById(R.id.lvCompany);
		this.lvCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtil.isNotFastClick()) {

					// The row layout carries id, name and image name in text views, which is how
					// the tapped row's data reaches the detail screen; rows without tvCompanyID
					// are ignored.
					TextView tvCompanyID = (TextView) view.findViewById(R.id.tvCompanyID);
					TextView tvCompanyName = (TextView) view.findViewById(R.id.tvCompanyName);
					TextView tvTitleImage = (TextView) view.findViewById(R.id.tvTitleImage);

					if (tvCompanyID != null) {
						Intent intent = new Intent(Company.instance, CompanyDetail.class);
						intent.putExtra("CompanyID", tvCompanyID.getText());
						intent.putExtra("CompanyName", tvCompanyName.getText());
						intent.putExtra("TitleImage", tvTitleImage.getText());

						instance.startActivity(intent);
					}
				}
			}
		});

		this.tvNoData = this.findViewById(R.id.tvNoData);

		RelativeLayout rlBasePoint = this.findViewById(R.id.rlBasePoint);
		this.viewFloatingLayer = this.findViewById(R.id.viewFloatingLayer);
		RelativeLayout viewFloatingLayerTop = this.findViewById(R.id.viewFloatingLayerTop);

		RelativeLayout layoutTopBar = this.findViewById(R.id.layoutTopBar);
		RelativeLayout layoutSearch = this.findViewById(R.id.layoutSearch);

		// Copying each view's layout params yields its declared height in pixels; this needs fixed
		// heights in the layout, since MATCH_PARENT or WRAP_CONTENT come back as negative
		// constants.
		RelativeLayout.LayoutParams layoutTopBarParams = new RelativeLayout.LayoutParams(layoutTopBar.getLayoutParams());
		RelativeLayout.LayoutParams layoutSearchParams = new RelativeLayout.LayoutParams(layoutSearch.getLayoutParams());
		RelativeLayout.LayoutParams rlBasePointParams = new RelativeLayout.LayoutParams(rlBasePoint.getLayoutParams());
		RelativeLayout.LayoutParams viewFloatingLayerTopParams = new RelativeLayout.LayoutParams(viewFloatingLayerTop.getLayoutParams());

		// Example: a 50 px top bar and a 40 px search bar give a minFloatingTop of 90.
		this.minFloatingTop = layoutTopBarParams.height + layoutSearchParams.height;
		// mHeight comes from the base class; the collapsed margin leaves room for rlBasePoint and
		// viewFloatingLayerTop. Example: mHeight 1920, status bar 60, base point 100 and top view
		// 120 give 1640.
		this.maxFloatingTop = mHeight - statusBarHeight - rlBasePointParams.height - viewFloatingLayerTopParams.height;

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Start collapsed at maxFloatingTop with dataListTop false, matching the first press
		// expanding the panel.
		params1.setMargins(0, this.maxFloatingTop, 0, 0);
		this.viewFloatingLayer.setLayoutParams(params1);
		this.dataListTop = false;

		this.btnFloatingTop = this.findViewById(R.id.btnFloatingTop);
		this.btnFloatingTop.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {

				ValueAnimator anim;

				// dataListTop true means expanded, so this press animates the margin from min back
				// to max and shows the up arrow; otherwise it animates upward and shows the down
				// arrow.
				if (Company.this.dataListTop) {
					anim = ValueAnimator.ofInt(Company.this.minFloatingTop, Company.this.maxFloatingTop);
					Company.this.btnFloatingTop.setBackground(ContextCompat.getDrawable(Company.instance, R.mipmap.icon_arrow_list_up));
					Company.this.dataListTop = false;
				} else {
					anim = ValueAnimator.ofInt(Company.this.maxFloatingTop, Company.this.minFloatingTop);
					Company.this.btnFloatingTop.setBackground(ContextCompat.getDrawable(Company.instance, R.mipmap.icon_arrow_list_down));
					Company.this.dataListTop = true;
				}

				anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {

						// setLayoutParams requests a new layout, so replacing the params with the
						// animated top margin moves the panel on every frame of the 800 ms run.
						int distance = (int) animation.getAnimatedValue();

						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.setMargins(0, distance, 0, 0);
						Company.this.viewFloatingLayer.setLayoutParams(params);
					}
				});
				anim.setDuration(800);
				anim.start();

			}
		});

		this.findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				instance.finish();
			}
		});
	}

	/**
	 * Toggles the type menu, so a second tap on the title or arrow while it shows closes it; it is
	 * anchored at the top-left of layout_main with no offset.
	 */
	private void showCompanyMenu() {
		RelativeLayout layout_main = this.findViewById(R.id.layout_main);

		this.mMenuPopWindow.setTouchable(true);
		this.mMenuPopWindow.setOutsideTouchable(true);
		// The drawable has no bitmap and draws nothing; it is set together with the touch flags
		// before each show.
		this.mMenuPopWindow.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));

		if (this.mMenuPopWindow.isShowing()) {
			this.mMenuPopWindow.dismiss();
		} else {
			this.mMenuPopWindow.showAtLocation(layout_main, Gravity.TOP | Gravity.START, 0, 0);
		}
	}

	/**
	 * Configures the Baidu map (normal type, scale bar, custom zoom buttons instead of built-in
	 * ones, my-location layer) and installs the listeners that link the map to the list query and
	 * the info windows.
	 */
	private void initMap() {

		this.mMapView = (MapView) this.findViewById(R.id.bmapView);

		// 隐藏缩放控件
		this.mMapView.showZoomControls(false);

		// 显示比例尺控件
		this.mMapView.showScaleControl(true);

		this.mBaiduMap = this.mMapView.getMap();

		this.mBaiduMap.setMyLocationEnabled(true);

		this.mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		this.mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));

		// 地图点击事件处理
		this.mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {

				// Tapping empty map closes any organisation info window opened from a marker.
				Company.this.mBaiduMap.hideInfoWindow();
			}

			@Override
			public void onMapPoiClick(MapPoi poi) {
			}
		});

		// 地图触摸监听
		this.mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent motionEvent) {
			}
		});

		// 地图状态改变相关监听
		this.mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			/**
			 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
			 *
			 * @param status 地图状态改变开始时的地图状态
			 */
			public void onMapStatusChangeStart(com.baidu.mapapi.map.MapStatus status) {
			}

			/**
			 * 地图状态因为某种原因发生变化时执行该方法，如使用体感控制或者底图由于内存换入换出等原因
			 *
			 * @param mapStatus 地图状态改变时的地图状态
			 * @param reason    地图改变的原因
			 */
			public void onMapStatusChangeStart(com.baidu.mapapi.map.MapStatus mapStatus, int reason) {

			}

			/**
			 * 地图状态改变结束
			 *
			 * @param mapStatus 地图状态改变结束后的地图状态
			 */
			public void onMapStatusChangeFinish(com.baidu.mapapi.map.MapStatus mapStatus) {
				// Keeping the final center means the next search or type change queries around
				// where the user panned, not the original region center.
				Company.this.mLatitude = mapStatus.target.latitude;
				Company.this.mLongitude = mapStatus.target.longitude;
			}

			@Override
			public void onMapStatusChange(com.baidu.mapapi.map.MapStatus status) {
			}
		});

		this.mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			// Returning true consumes the tap; a marker without the CompanyInfo array shows
			// nothing.
			public boolean onMarkerClick(Marker marker) {

				String companyID;
				String companyName;
				String address;
				String titleImage;

				// 附加信息中按顺序保存机构编号、名称、地址和图片名
				Bundle extraInfo = marker.getExtraInfo();
				String[] arrInfo = extraInfo == null ? null : extraInfo.getStringArray("CompanyInfo");

				if (arrInfo != null) {
					companyID = arrInfo[0];
					companyName = arrInfo[1];
					address = arrInfo[2];
					titleImage = arrInfo[3];

					View viewTitleImage = LayoutInflater.from(instance).inflate(R.layout.company_map_info_item, null);

					CircleImageView imgTitleImage = (CircleImageView) viewTitleImage.findViewById(R.id.imgTitleImage);
					TextView tvCompanyName = (TextView) viewTitleImage.findViewById(R.id.tvCompanyName);
					TextView tvCompanyNameChild = (TextView) viewTitleImage.findViewById(R.id.tvCompanyNameChild);

					// Built from the image name stored with the marker, the same path the marker
					// download uses.
					String imageUrl = "http://img.volunteer-app.example/UploadFiles/Company/" + titleImage;
					ImageManager.displayImage(imgTitleImage, imageUrl, R.mipmap.no_img);

					tvCompanyName.setText(companyName);
					tvCompanyNameChild.setText(address);

					// 添加点击事件处理
					final String finalCompanyID[] = {companyID};
					// One-element arrays give the click listener final references to this marker's
					// values.
					final String finalCompanyName[] = {companyName};
					final String finalTitleImage[] = {titleImage};
					viewTitleImage.setOnClickListener(new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View view) {

							Intent intent = new Intent(Company.instance, CompanyDetail.class);
							intent.putExtra("CompanyID", finalCompanyID[0]);
							intent.putExtra("CompanyName", finalCompanyName[0]);
							intent.putExtra("TitleImage", finalTitleImage[0]);

							Company.instance.startActivity(intent);

							// The info window is closed after opening the detail screen, so it is
							// gone on return.
							Company.this.mBaiduMap.hideInfoWindow();
						}
					});

					// The position goes to screen pixels and back to a coordinate at the marker,
					// where the info window is placed with a 0 px y offset.
					LatLng ll = marker.getPosition();
					// 得到view的像素点
					Point point = Company.this.mBaiduMap.getProjection().toScreenLocation(ll);
					// 将像素坐标转换为经纬度
					LatLng latLng = Company.this.mBaiduMap.getProjection().fromScreenLocation(point);
					InfoWindow window = new InfoWindow(viewTitleImage, latLng, 0);
					Company.this.mBaiduMap.showInfoWindow(window);
				}

				return true;
			}
		});

		this.findViewById(R.id.btnZoomIn).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				// Zooms in by one level, clamped to the SDK maximum. Example: at 20.5 with a
				// maximum of 21 the target 21.5 becomes 21.
				float maxZoomLevel = Company.this.mBaiduMap.getMaxZoomLevel();
				float mapZoomLevel = Company.this.mBaiduMap.getMapStatus().zoom;
				mapZoomLevel = mapZoomLevel + 1;
				if (mapZoomLevel > maxZoomLevel) {
					mapZoomLevel = maxZoomLevel;
				}
				MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(mapZoomLevel);
				Company.this.mBaiduMap.animateMapStatus(u);
			}
		});

		this.findViewById(R.id.btnZoomOut).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				// Zooms out by one level, clamped to the minimum. Example: at 4.5 with a minimum
				// of 4 the target 3.5 becomes 4.
				float minZoomLevel = Company.this.mBaiduMap.getMinZoomLevel();
				float mapZoomLevel = Company.this.mBaiduMap.getMapStatus().zoom;
				mapZoomLevel = mapZoomLevel - 1;
				if (mapZoomLevel < minZoomLevel) {
					mapZoomLevel = minZoomLevel;
				}
				MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(mapZoomLevel);
				Company.this.mBaiduMap.animateMapStatus(u);
			}
		});
	}

	/**
	 * Restores the saved region into tvRegion and currentRegionId and picks the map center. With
	 * onlylocation true and a stored device location, the map centers on that location and shows
	 * it as my location; otherwise it centers on the region's coordinates from the city table.
	 */
	public void loadRegionCity(boolean onlylocation) {
		int i = 1001;// 默认地区为北京
		try {
			// A missing or non-numeric saved id keeps the default 1001.
			i = Integer.parseInt(this.sputil.getCityID());
		} catch (Exception ex) {
		}

		currentRegionId = i;

		String cityName = this.sputil.getCityName();

		// An empty saved name resets id and name to the defaults and writes them back, even if a
		// valid id was stored; a stored name keeps the parsed id.
		if (cityName == null || cityName.equals("")) {
			this.tvRegion.setText("北京");
			currentRegionId = 1001;
			this.sputil.setCityID("1001");
			this.sputil.setCityName("北京");
		} else {
			this.tvRegion.setText(cityName);
		}

		if (onlylocation) {
			LocationInfoModel model = this.locDao.getModel();
			if (model != null) {
				this.mLatitude = model.getLatitude();
				this.mLongitude = model.getLongitude();

				updateLocation();// 更新我的定位位置
				updateMapCenter();// 更新地图中心点
				return;
			}
		}

		RegionCityModel model = this.cityDao.getModelByID(currentRegionId);
		if (model != null) {
			this.mLatitude = model.getLatitude();
			this.mLongitude = model.getLongitude();
			updateMapCenter();// 更新地图中心点
		} else {
			// Coordinates become 0 and the map is not recentered; the next query sends these zeros
			// unless the user moves the map first.
			this.mLatitude = 0;
			this.mLongitude = 0;
		}
	}

	/**
	 * Pushes the stored device location (position, accuracy radius, heading) into the map's
	 * location layer; does nothing when none is stored.
	 */
	public void updateLocation() {
		// 构造定位数据
		LocationInfoModel model = this.locDao.getModel();
		if (model != null) {
			double latitude = model.getLatitude();
			double longitude = model.getLongitude();
			float radius = model.getRadius();
			float direction = model.getDirection();
			if (direction < 0)
				direction = 0;

			// Any failure while building or setting the data is ignored, leaving the previous
			// location dot in place.
			try {
				MyLocationData locData = new MyLocationData.Builder().latitude(latitude).longitude(longitude).accuracy(radius)
						.direction(direction).build();

				// 设置定位数据
				this.mBaiduMap.setMyLocationData(locData);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Jumps without animation to mLatitude and mLongitude at zoom level 14, so callers must set
	 * those fields first.
	 */
	public void updateMapCenter() {
		// 定义地图状态
		LatLng latLng = new LatLng(this.mLatitude, this.mLongitude);

		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(14).build());

		// 改变地图状态
		this.mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	/**
	 * The query starts on a background thread before the dialog is shown, but its reply is handled
	 * on the UI thread, which is busy in this call, so the dialog is always shown before any
	 * handler can hide it.
	 */
	private void loadComonwealCompany() {
		new Thread(new LoadFromServerThread()).start();// 加载服务器中数据

		CommonUtil.showLoadingDialog(instance, this.getResources().getString(R.string.wait_loading));
	}

	/**
	 * Starts one image-download thread per organisation; each posts one message whose handler adds
	 * the marker and counts it. mapDataCount drops for every row that fails before its thread
	 * starts. Example: 5 rows, one missing Address so toString throws, gives a count of 4, and the
	 * dialog closes on the fourth message. This runs on the UI thread, so no handler message
	 * arrives before the loop ends.
	 */
	private void bindMapData() {
		// 地图绘制
		this.mapDataCount = this.mListCompany.size();
		this.mapDataIndex = 0;
		for (int i = 0; i < this.mListCompany.size(); i++) {
			// Missing or unparseable coordinates stay 0, so such a marker lands at 0,0.
			double longitude = 0;
			double latitude = 0;

			try {
				longitude = Double.parseDouble(this.mListCompany.get(i).get("Longitude").toString());
			} catch (Exception ex) {
			}

			try {
				latitude = Double.parseDouble(this.mListCompany.get(i).get("Latitude").toString());
			} catch (Exception ex) {
			}

			try {
				View viewTitleImage = LayoutInflater.from(instance).inflate(R.layout.company_map_titleimage_item, null);

				ImageView imgTitleImageBG = (ImageView) viewTitleImage.findViewById(R.id.imgTitleImageBG);
				imgTitleImageBG.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.bg_gcoding_1));

				String companyID = this.mListCompany.get(i).get("CompanyID").toString();
				String companyName = this.mListCompany.get(i).get("CompanyName").toString();
				String address = this.mListCompany.get(i).get("Address").toString();
				String titleImage = this.mListCompany.get(i).get("TitleImage").toString();

				Thread thread = new Thread(
						new getImageStreamThread(viewTitleImage, latitude, longitude, companyID, companyName, address, titleImage));
				thread.start();
			} catch (Exception ex) {
				this.mapDataCount--;
			}
		}
		// No thread started because every row failed, so no message will come to close the dialog.
		if (this.mapDataCount == 0) {
			CommonUtil.hideLoadingDialog();
		}
	}

	/**
	 * Downloads one organisation's image, then on the UI thread turns the prepared view into a map
	 * marker carrying the organisation's data. It is created on the UI thread in bindMapData, so
	 * its handler, built in a field initializer without a Looper argument, delivers on the UI
	 * thread.
	 */
	private class getImageStreamThread implements Runnable {
		private View mViewTitleImage;
		private double mLatitude;
		private double mLongitude;
		private String mCompanyID;
		private String mCompanyName;
		private String mAddress;
		private String mImageName;

		public getImageStreamThread(View viewTitleImage, double latitude, double longitude, String companyID, String companyName,
				String address, String titleImage) {
			this.mViewTitleImage = viewTitleImage;
			this.mLatitude = latitude;
			this.mLongitude = longitude;
			this.mCompanyID = companyID;
			this.mCompanyName = companyName;
			this.mAddress = address;
			this.mImageName = titleImage;
		}

		/**
		 * Written by run on the worker thread and read by the handler after the message arrives;
		 * stays null when the download or decode fails.
		 */
		private Bitmap bitmap = null;

		@Override
		public void run() {
			try {
				String urlAddress = "http://img.volunteer-app.example/UploadFiles/Company/" + mImageName;
				URL url;
				try {
					url = new URL(urlAddress);
					// The whole response is copied into memory in 3 KB chunks before decoding.
					try (InputStream bitis = new BufferedInputStream(url.openStream(), 3 * 1024)) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						BufferedOutputStream baut = new BufferedOutputStream(baos, 3 * 1024);
						byte[] buffer = new byte[3 * 1024];
						int read;
						while ((read = bitis.read(buffer)) != -1) {
							baut.write(buffer, 0, read);
						}
						baut.flush();
						byte[] img = baos.toByteArray();

						BitmapFactory.Options options = new BitmapFactory.Options();
						// inSampleSize 8 decodes at one eighth of the width and height, so an
						// 800x800 image becomes 100x100.
						options.inSampleSize = 8;
						ByteArrayInputStream bais = new ByteArrayInputStream(img);
						SoftReference<Bitmap> sr = new SoftReference<Bitmap>(BitmapFactory.decodeStream(bais, null, options));
						bitmap = sr.get();

					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
				}
			} catch (Exception e) {
			}

			// Sent on every path, failures included, so the handler always counts this marker
			// toward mapDataCount.
			Message msg = Message.obtain();
			handler.sendMessage(msg);
		}

		private Handler handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				// A result reaching a closed or replaced screen is dropped without being counted.
				if (Company.instance != Company.this) {
					return false;
				}

				Company.this.mapDataIndex++; // 计数地图标记绘制次数

				// Without a bitmap no marker is added, but the count above has already advanced so
				// the dialog can still close.
				if (bitmap != null) {

					CircleImageView imgTitleImage = (CircleImageView) mViewTitleImage.findViewById(R.id.imgTitleImage);
					imgTitleImage.setImageBitmap(bitmap);

					// fromView renders the whole layout, frame and photo, into the marker icon, so
					// the photo must be set just before.
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(mViewTitleImage);

					// 构造地图标点
					LatLng point = new LatLng(mLatitude, mLongitude);

					// 构建MarkerOption，用于在地图上添加Marker
					OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(9).draggable(true);

					// 在地图上添加Marker，并显示
					Marker markerTitleImage = (Marker) (Company.this.mBaiduMap.addOverlay(option));

					// The title packs four fields as "id,name,address,image". The extra info keeps
					// the same four fields as an array; onMarkerClick reads indexes 0 to 3 from it.
					markerTitleImage.setTitle(getImageStreamThread.this.mCompanyID + "," + getImageStreamThread.this.mCompanyName + ","
							+ getImageStreamThread.this.mAddress + "," + getImageStreamThread.this.mImageName);
					Bundle extraInfo = new Bundle();
					extraInfo.putStringArray("CompanyInfo", new String[] { getImageStreamThread.this.mCompanyID,
							getImageStreamThread.this.mCompanyName, getImageStreamThread.this.mAddress, getImageStreamThread.this.mImageName });
					markerTitleImage.setExtraInfo(extraInfo);
				}

				// Equality fires once, on the message that brings the count to the expected total.
				if (Company.this.mapDataIndex == Company.this.mapDataCount) {
					CommonUtil.hideLoadingDialog();
				}

				return false;
			}
		});
	}

	/**
	 * Posts the current filters and map center to GET_COMMONWEAL_COMPANY_MAP and hands the reply
	 * to the UI thread; fields are read when the worker runs, so they reflect the state at that
	 * moment.
	 */
	private class LoadFromServerThread implements Runnable {
		@Override
		public void run() {

			Map<String, Object> map = new HashMap<String, Object>();

			map.put("regionid", Company.this.currentRegionId);
			map.put("companycommonwealtypeid", Company.this.companyCommonwealTypeId);
			map.put("searchwords", Company.this.searchWords);
			// Coordinates go as decimal strings while the ids go as numbers.
			map.put("latitude", String.valueOf(Company.this.mLatitude));
			map.put("longitude", String.valueOf(Company.this.mLongitude));

			String jsonStr;

			jsonStr = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_COMPANY_MAP", map, EnumUtil.AuthenticationType.普通认证);

			Message msg = Message.obtain();
			msg.obj = jsonStr;
			handler.sendMessage(msg);
		}

		private Handler handler = new Handler(new Handler.Callback() {
			@SuppressWarnings("deprecation")
			public boolean handleMessage(Message msg) {
				if (Company.instance != Company.this) {
					return false;
				}
				String strJson = (String) msg.obj;

				// An empty reply counts as a failed load: a toast shows and the old list and
				// markers stay.
				if (!strJson.equals("")) {

					// Old markers are removed before parsing, also when the new list turns out
					// empty.
					Company.this.mBaiduMap.clear();

					Company.this.mListCompany = FastJsonUtil.getJsonToListMap(strJson);
					if (Company.this.mListCompany != null && Company.this.mListCompany.size() > 0) {
						// On a non-empty list the dialog stays open here; bindMapData and its
						// marker handlers close it.
						CompanyAdapter companyAdapter = new CompanyAdapter(instance, Company.this.mListCompany);
						Company.this.lvCompany.setAdapter(companyAdapter);

						Company.this.viewFloatingLayer.setVisibility(View.VISIBLE);

						Company.this.tvNoData.setText("");

						// 数据处理
						Company.this.bindMapData();
					} else {
						// Empty list: the panel hides, the no-data text shows and the dialog
						// closes here, since no markers will report.
						Company.this.viewFloatingLayer.setVisibility(View.GONE);

						Company.this.tvNoData.setText("暂无数据");
						CommonUtil.hideLoadingDialog();
					}
				} else {
					CommonUtil.showToast(instance, Company.this.getResources().getString(R.string.loaddataerror));
					CommonUtil.hideLoadingDialog();
				}

				return false;
			}
		});
	}

	/**
	 * Fetches the organisation types once, stores the raw JSON in jsonCompanyCommonwealType on the
	 * worker thread, then fills the drop-down menu on the UI thread.
	 */
	private class LoadCommonwealTypeThread implements Runnable {
		@Override
		public void run() {
			Company.this.jsonCompanyCommonwealType = HttpUtil.getJSONArrayByPost("GET_COMPANY_COMMONWEAL_TYPE", null,
					EnumUtil.AuthenticationType.普通认证);

			Message msg = Message.obtain();
			handler.sendMessage(msg);
		}

		private Handler handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				if (Company.instance != Company.this) {
					return false;
				}
				if (Company.this.jsonCompanyCommonwealType != null && !Company.this.jsonCompanyCommonwealType.equals("")) {
					List<Map<String, Object>> listCompanyCommonwealType = FastJsonUtil.getJsonToListMap(Company.this.jsonCompanyCommonwealType);

					// A leading all-types row with TypeID 0 is inserted, so picking it sets
					// companyCommonwealTypeId back to 0 through the menu click handler.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("TypeID", "0");
					map.put("TypeName", "全部机构");
					map.put("ThisOrder", "0");

					listCompanyCommonwealType.add(0, map);

					CompanyCommonwealTypeAdapter dropDownAdapter = new CompanyCommonwealTypeAdapter(instance, listCompanyCommonwealType);
					Company.this.lvCompanyCommonwealType.setAdapter(dropDownAdapter);
				}

				return false;
			}
		});
	}

	/**
	 * Back closes the screen directly and consumes the event; other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			instance.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The map view is released first, since MapView expects its owner to forward onDestroy.
		this.mMapView.onDestroy();
		// Cleared only while it refers to this activity, so a newer Company stored there stays
		// set; pending handlers then see a mismatch and drop their results.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Applies a region picked in CityPicker: saves id and name, marks a city as chosen, recenters
	 * the map on the region and reloads the list; a cancel or other request code only reaches the
	 * base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK && requestCode == TO_SELECT_REGION) {
			// Without a RegionID extra the id becomes -1 and is saved as such; the lookup below
			// then finds a model only if the table holds that id.
			this.currentRegionId = data.getIntExtra("RegionID", -1);
			String regionName = data.getStringExtra("RegionName");

			this.sputil.setCityID(String.valueOf(this.currentRegionId));
			this.sputil.setCityName(regionName);
			this.sputil.setIsSelectCity(true);

			this.tvRegion.setText(regionName);

			RegionCityModel model = this.cityDao.getModelByID(this.currentRegionId);
			if (model != null) {
				this.mLatitude = model.getLatitude();
				this.mLongitude = model.getLongitude();
				updateMapCenter();// 更新地图中心点
			} else {
				this.mLatitude = 0;
				this.mLongitude = 0;
			}

			// The reload sends the new region with the current type and search words.
			this.loadComonwealCompany();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
