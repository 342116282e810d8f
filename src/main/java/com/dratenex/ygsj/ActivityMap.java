/*
 * Shows a city's activities of one type either as a list or as markers on a Baidu map, filtered by
 * a type tab and by search words. onCreate wires the views and the map, then starts two background
 * threads: one fetches the type tabs once, and the other posts a UI tick every 5 seconds. Each
 * tick moves the location dot from the stored location, centres the map on the first tick, starts
 * the first activity load and draws markers from the local activity cache whenever
 * isFirstShowLayer is set. Each load runs on its own thread, replaces the cache, rebuilds the list
 * adapter and re-arms marker drawing. The tabs, the search box and the region picker all change
 * the fields that the load sends.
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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dratenex.ygsj.adapter.ActivityAdapter;
import com.dratenex.ygsj.dao.ActivityDao;
import com.dratenex.ygsj.dao.LocationDao;
import com.dratenex.ygsj.dao.RegionCityDao;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.idao.IActivityDao;
import com.dratenex.ygsj.idao.ILocationDao;
import com.dratenex.ygsj.idao.IRegionCityDao;
import com.dratenex.ygsj.model.ActivityModel;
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

public class ActivityMap extends BaseActivity {
    /**
     * Cleared after the first tick centres the map. initBaiduMap also clears it when it has
     * already moved the map to a selected city, so the first tick does not pull the view back to
     * the user's position.
     */
    private boolean isFirstLoc = true;
    /**
     * Makes the first tick start loadActivity once; later loads come only from the tabs, the
     * search button and the region picker.
     */
    private boolean isFirstLoad = true;
    /**
     * When true, the next tick draws markers from the cache. It starts true, loadActivity clears
     * it, the load handler sets it again after filling the cache, and the tick clears it once it
     * has drawn rows.
     */
    private boolean isFirstShowLayer = true;
    /**
     * Written on the UI thread in onDestroy and read in LocationThread's loop on its own thread,
     * so volatile makes the loop see the stop.
     */
    private volatile boolean isLocationStopped = false;

    /**
     * Set in onCreate and used as the Context in every listener and handler; ActivityAdapter also
     * receives it through the static field.
     */
    public static ActivityMap instance = null;

    private ILocationDao locDao;
    private IRegionCityDao rcDao;
    private IActivityDao activityDao;

    /**
     * Defaults to 1 and is replaced by the "TYPE" extra. Values 2 and 3 change the title, and 1 to
     * 3 pick the marker icon. It is sent with every load and filters the cache when markers are
     * drawn.
     */
    private int ActivityType;
    /**
     * Starts as 1001 and is then taken from the saved city ID or from the picker result. Every
     * load sends it, and the map uses it to find city coordinates.
     */
    private Integer currentRegionId;

    private TextView tvActivityTitle;
    private RelativeLayout layoutActivityList;
    private RelativeLayout layoutActivityMap;
    private TextView tvActivityMap;
    private ListView lvActivity;
    private LinearLayout layoutMapZoom;
    private HorizontalScrollView scrolltabCompanyCommonwealType;
    private LinearLayout layoutCompanyCommonwealType;
    private TextView tvRegion;
    private TextView tvSearchWords;
    private RelativeLayout layoutCommonwealSearch;
    private EditText etSearchWords;

    /**
     * Filled on the type thread and read only by bindCommonwealTypeSearch, which the thread's
     * handler calls after the assignment.
     */
    private String jsonCompanyCommonwealType;
    /**
     * 0 selects the synthetic first tab that bindCommonwealTypeSearch adds, and it is also the
     * fallback when a tab's ID does not parse.
     */
    private Integer companyCommonwealTypeId;
    private String searchWords;

    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;

    /**
     * Request code for CityPicker; onActivityResult matches it to handle the chosen region.
     */
    public static final int TO_SELECT_REGION = 10000;
    private SharedPreferencesUtil sputil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_map);

        instance = this;
        sputil = new SharedPreferencesUtil(instance);

        initControls();
        initBaiduMap();

        // Each Runnable builds its Handler in a field initializer, so the handler is created here
        // on the UI thread and binds to its looper; that is why handleMessage may touch views.
        Thread thLocation = new Thread(new ActivityMap.LocationThread());
        thLocation.start();

        Thread thLoadCommonwealType = new Thread(new ActivityMap.LoadCommonwealTypeThread());
        thLoadCommonwealType.start();
    }

    /**
     * Finds every view and wires its listener, then reads the saved region and resets the filters.
     * Listeners that use layoutCommonwealSearch or mBaiduMap run only after a click, by which time
     * both have been assigned.
     */
    private void initControls() {
        //初始化对象
        locDao = new LocationDao(instance);
        rcDao = new RegionCityDao(instance);
        activityDao = new ActivityDao(instance);

        ActivityType = 1;
        Intent intent = getIntent();
        // A missing or non-numeric "TYPE" extra makes parseInt throw, which keeps the default of
        // 1.
        try {
            ActivityType = Integer.parseInt(intent.getStringExtra("TYPE"));
        } catch (Exception ex) {
        }

        RelativeLayout layoutPage = (RelativeLayout) findViewById(R.id.layoutPage);
        // Tapping the page background closes the search panel, as most other taps on this screen
        // do.
        layoutPage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                layoutCommonwealSearch.setVisibility(View.GONE);
            }
        });

        tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
        // Type 1 keeps the title from the layout; only 2 and 3 replace it.
        if (ActivityType == 2) {
            tvActivityTitle.setText(getResources().getString(R.string.activity2));
        } else if (ActivityType == 3) {
            tvActivityTitle.setText(getResources().getString(R.string.activity3));
        }

        layoutActivityList = (RelativeLayout) findViewById(R.id.layoutActivityList);
        // Switches to list mode: highlights the list tab, greys the map tab, shows the list and
        // hides the map and zoom buttons. The map tab below does the reverse.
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
        lvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that come too fast are dropped, so one tap cannot open two detail screens.
                if (CommonUtil.isNotFastClick() == true) {
                    TextView tvActivityID = (TextView) view.findViewById(R.id.tvActivityID);

                    // The row layout carries the activity ID in a TextView, and its text becomes
                    // the "ActivityID" extra for ActivityDetail.
                    if (tvActivityID != null) {
                        Intent intent = new Intent(instance, ActivityDetail.class);
                        intent.putExtra("ActivityID", tvActivityID.getText());
                        instance.startActivity(intent);
                        layoutCommonwealSearch.setVisibility(View.GONE);
                    }
                }
            }
        });

        mMapView = (MapView) findViewById(R.id.bmapView);
        layoutMapZoom = (LinearLayout) findViewById(R.id.layoutMapZoom);

        // The screen opens in list mode, matching the state the list tab's listener sets.
        layoutActivityList.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_blue));
        layoutActivityMap.setBackground(ContextCompat.getDrawable(instance, R.drawable.layout_round_bg_gray));
        lvActivity.setVisibility(View.VISIBLE);
        mMapView.setVisibility(View.GONE);
        layoutMapZoom.setVisibility(View.GONE);

        scrolltabCompanyCommonwealType = (HorizontalScrollView) findViewById(R.id.scrolltabCompanyCommonwealType);
        layoutCompanyCommonwealType = (LinearLayout) findViewById(R.id.layoutCompanyCommonwealType);

        tvSearchWords = (TextView) findViewById(R.id.tvSearchWords);
        tvSearchWords.setHint(getResources().getString(R.string.search));
        tvSearchWords.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                layoutCommonwealSearch.setVisibility(View.VISIBLE);
                // Focus is requested only once the panel is visible, so that typing goes into the
                // search field.
                etSearchWords.setFocusable(true);
                etSearchWords.setFocusableInTouchMode(true);
                etSearchWords.requestFocus();
            }
        });
        etSearchWords = (EditText) findViewById(R.id.etSearchWords);
        etSearchWords.setHint(getResources().getString(R.string.search));

        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        tvRegion = (TextView) findViewById(R.id.tvRegion);
        View layoutRegion = findViewById(R.id.layoutRegion);
        layoutRegion.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, CityPicker.class);
                // The chosen region comes back through onActivityResult under TO_SELECT_REGION.
                startActivityForResult(intent, TO_SELECT_REGION);

                layoutCommonwealSearch.setVisibility(View.GONE);
            }
        });

        View btnZoomIn = findViewById(R.id.btnZoomIn);
        btnZoomIn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Zooms in by one level, capped at the map's maximum. If the maximum were 21 and
                // the current zoom 20.6, 21.6 would be clamped to 21.
                float maxZoom = mBaiduMap.getMaxZoomLevel();
                float currentZoom = mBaiduMap.getMapStatus().zoom;

                float fnum;
                fnum = currentZoom + 1;
                if (fnum > maxZoom) {
                    fnum = maxZoom;
                }

                MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(fnum);
                mBaiduMap.animateMapStatus(update);
            }
        });
        View btnZoomOut = findViewById(R.id.btnZoomOut);
        btnZoomOut.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Zooms out by one level, floored at the map's minimum. With a minimum of 4 and a
                // current zoom of 4.5, 3.5 becomes 4.
                float minZoom = mBaiduMap.getMinZoomLevel();
                float currentZoom = mBaiduMap.getMapStatus().zoom;

                float fnum;
                fnum = currentZoom - 1;
                if (fnum < minZoom) {
                    fnum = minZoom;
                }

                MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(fnum);
                mBaiduMap.animateMapStatus(update);
            }
        });

        layoutCommonwealSearch = (RelativeLayout) findViewById(R.id.layoutCommonwealSearch);
        View btnSearch = findViewById(R.id.btnSearchSure);
        // The confirm button runs the search; cancel only hides the panel and keeps the current
        // words and results.
        btnSearch.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                btnSearchClick();
            }
        });
        View btnSearchCancel = findViewById(R.id.btnSearchCancel);
        btnSearchCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                layoutCommonwealSearch.setVisibility(View.GONE);
            }
        });
        layoutCommonwealSearch.setVisibility(View.GONE);

        // The saved city ID is used if it parses; a null or non-numeric value leaves 1001.
        currentRegionId = 1001;
        try {
            currentRegionId = Integer.parseInt(sputil.getCityID());
        } catch (Exception ex) {
        }
        // If no city name is saved, this sets currentRegionId back to 1001 and saves that default,
        // overriding the ID parsed above.
        loadRegionCity();

        // The first load, started by the first tick, sends "all types" and no search words.
        companyCommonwealTypeId = 0;
        searchWords = "";
    }

    /**
     * The whole setup runs in one try, so an exception skips every step after it, including the
     * listeners registered at the end.
     */
    private void initBaiduMap() {
        try {
            mMapView.showZoomControls(false);//隐藏缩放控件
            mMapView.showScaleControl(true);

            mBaiduMap = mMapView.getMap();
            // Without this, the MyLocationData set on each tick would not be shown as a dot on the
            // map.
            mBaiduMap.setMyLocationEnabled(true);//允许地图点位自己的位置
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

            //定位图标配置
            MyLocationConfiguration mConfig = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
            mBaiduMap.setMyLocationConfigeration(mConfig);

            //所选城市与定位城市不同时，地图移到所选城市
            LocationInfoModel livModel = locDao.getModel();
            // If the selected city differs from the city of the stored location, the map opens on
            // the selected city at zoom 12 instead of on the user.
            if (livModel != null) {
                if (currentRegionId != livModel.getCityRegionID()) {
                    RegionCityModel rcmodel = rcDao.getModelByID(currentRegionId);
                    if (rcmodel != null) {
                        double latt = rcmodel.getLatitude();
                        double lngt = rcmodel.getLongitude();

                        // Coordinates count only when both are positive, so 0 from an empty city
                        // row is treated as missing.
                        if (latt > 0 && lngt > 0) {
                            LatLng latlngGPS = new LatLng(latt, lngt);
                            // The city coordinates are used as they are, with no coordinate
                            // conversion.
                            LatLng latlngBD = latlngGPS;

                            MapStatus mapStatus = new MapStatus.Builder().target(latlngBD).zoom(12).build();
                            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
                            mBaiduMap.setMapStatus(mapStatusUpdate);
                            isFirstLoc = false;
                        }
                    }
                }
            }

            //事件处理
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // The marker's title holds the ActivityID set when the marker was drawn, and
                    // this looks up that activity's row in the local cache. With no row, no window
                    // opens, but the panel still closes.
                    Map<String, Object> map = activityDao.getModel(marker.getTitle());
                    if (map != null && map.size() > 0) {
                        View contentView = LayoutInflater.from(instance).inflate(R.layout.activity_map_info_item, null);
                        ImageView imgTitleImage = (ImageView) contentView.findViewById(R.id.imgTitleImage);
                        TextView tvName = (TextView) contentView.findViewById(R.id.tvName);
                        TextView tvCompanyName = (TextView) contentView.findViewById(R.id.tvCompanyName);

                        // Tapping the info window opens the detail screen for the same ActivityID
                        // and closes the window.
                        contentView.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                Intent intent = new Intent(instance, ActivityDetail.class);
                                intent.putExtra("ActivityID", marker.getTitle());
                                instance.startActivity(intent);

                                mBaiduMap.hideInfoWindow();

                                layoutCommonwealSearch.setVisibility(View.GONE);
                            }
                        });

                        ImageManager.displayImage(imgTitleImage, "http://img.sample-host.example/UploadFiles/Activity/" + map.get("TitleImage").toString(), R.mipmap.ic_launcher);
                        tvName.setText(map.get("ActivityName").toString());
                        tvCompanyName.setText(map.get("CompanyName").toString());

                        // The marker position goes to screen coordinates and back to a map point,
                        // and the window is anchored there with no vertical offset.
                        LatLng ll = marker.getPosition();
                        Point point = mBaiduMap.getProjection().toScreenLocation(ll);
                        ll = mBaiduMap.getProjection().fromScreenLocation(point);

                        InfoWindow mInfoWindow = new InfoWindow(contentView, ll, 0);
                        mBaiduMap.showInfoWindow(mInfoWindow);
                    }

                    layoutCommonwealSearch.setVisibility(View.GONE);
                    // Returning true marks the marker click as handled by this listener.
                    return true;
                }
            });
            mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A tap on empty map closes any open info window.
                    mBaiduMap.hideInfoWindow();

                    layoutCommonwealSearch.setVisibility(View.GONE);
                }

                @Override
                public void onMapPoiClick(MapPoi mapPoi) {

                }
            });
            mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
                @Override
                public void onTouch(MotionEvent motionEvent) {
                    layoutCommonwealSearch.setVisibility(View.GONE);
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Parses the type JSON into rows and puts a synthetic row at index 0 with TypeID and ThisOrder
     * "0" as the "all" tab. Each row becomes an inflated tab whose hidden TextViews keep the ID
     * and order, which the click handler and resetCompanyCompanyType read back. A null or empty
     * JSON string adds no tabs.
     */
    private void bindCommonwealTypeSearch() {
        if (jsonCompanyCommonwealType != null && !jsonCompanyCommonwealType.equals("")) {
            List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(jsonCompanyCommonwealType);

            Map<String, Object> _map = new HashMap<String, Object>();
            _map.put("TypeID", "0");
            _map.put("TypeName", "全部");
            _map.put("ThisOrder", "0");
            list.add(0, _map);

            for (Map<String, Object> map : list) {
                View layout = LayoutInflater.from(instance).inflate(R.layout.company_commonweal_type_search_item, null);

                TextView tvTypeID = (TextView) layout.findViewById(R.id.tvTypeID);
                TextView tvTypeName = (TextView) layout.findViewById(R.id.tvTypeName);
                TextView tvThisOrder = (TextView) layout.findViewById(R.id.tvThisOrder);

                tvTypeID.setText(map.get("TypeID").toString());
                tvTypeName.setText(map.get("TypeName").toString());
                tvThisOrder.setText(map.get("ThisOrder").toString());

                int typeid = 0;
                try {
                    typeid = Integer.parseInt(tvTypeID.getText().toString());
                } catch (Exception ex) {
                }
                // Only the tab whose ID is 0 starts highlighted, matching
                // companyCommonwealTypeId's initial value of 0.
                if (typeid == 0) {
                    tvTypeName.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
                }

                layout.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // The ID is read from the clicked tab's own view. If it does not parse,
                        // the filter falls back to 0, the "all" tab.
                        TextView tvTypeID = (TextView) v.findViewById(R.id.tvTypeID);

                        companyCommonwealTypeId = 0;
                        try {
                            companyCommonwealTypeId = Integer.parseInt(tvTypeID.getText().toString());
                        } catch (Exception ex) {
                        }
                        // The highlight and scroll are reset before the reload, so the tab bar
                        // reflects the new filter while the load is running.
                        resetCompanyCompanyType();
                        loadActivity();

                        layoutCommonwealSearch.setVisibility(View.GONE);
                    }
                });

                layoutCompanyCommonwealType.addView(layout);
            }
        }
    }

    /**
     * Gives the tab whose ID equals companyCommonwealTypeId the highlight colour, greys the rest,
     * and scrolls by that tab's ThisOrder. Order 3 scrolls fully left, 5 or 6 scrolls to half the
     * screen width, and 9 scrolls fully right. If no tab matches, order stays 0 and the bar
     * scrolls left.
     */
    private void resetCompanyCompanyType() {
        int len = layoutCompanyCommonwealType.getChildCount();
        int order = 0;
        for (int i = 0; i < len; i++) {
            LinearLayout layout = (LinearLayout) layoutCompanyCommonwealType.getChildAt(i);

            TextView tvTypeName = (TextView) layout.findViewById(R.id.tvTypeName);
            TextView tvTypeID = (TextView) layout.findViewById(R.id.tvTypeID);
            TextView tvThisOrder = (TextView) layout.findViewById(R.id.tvThisOrder);
            // -1 means a tab with an unparsable ID never matches the filter, not even the default
            // of 0.
            int typeid = -1;
            try {
                typeid = Integer.parseInt(tvTypeID.getText().toString());
            } catch (Exception ex) {
            }
            if (typeid != companyCommonwealTypeId) {
                tvTypeName.setTextColor(ContextCompat.getColor(instance, R.color.text_9A));
            } else {
                tvTypeName.setTextColor(ContextCompat.getColor(instance, R.color.text_blue));
                try {
                    order = Integer.parseInt(tvThisOrder.getText().toString());
                } catch (Exception ex) {
                }
            }
        }

        if (order < 5) {
            scrolltabCompanyCommonwealType.fullScroll(HorizontalScrollView.FOCUS_LEFT);//滚动到左侧
        } else if (order == 5 || order == 6) {
            int screenWidth = CommonUtil.getScreenWidth(instance);
            scrolltabCompanyCommonwealType.scrollTo(screenWidth / 2, 0);
        } else {
            scrolltabCompanyCommonwealType.fullScroll(HorizontalScrollView.FOCUS_RIGHT);//滚动到右侧
        }
    }

    /**
     * The current tab filter is kept, so the words and the tab together narrow the next load.
     */
    private void btnSearchClick() {
        layoutCommonwealSearch.setVisibility(View.GONE);

        // Trimmed, so input that is only spaces searches with no words.
        searchWords = etSearchWords.getText().toString().trim();

        setSearchText();

        resetCompanyCompanyType();
        loadActivity();
    }

    /**
     * The label shows the words plus a trailing space, so "park" shows as "park ". With no words
     * it is emptied and the hint shows again.
     */
    private void setSearchText() {
        String searchStr = "";
        if (!(searchWords == null || searchWords.equals(""))) {
            searchStr = searchWords + " ";
        }
        tvSearchWords.setText(searchStr);
    }

    /**
     * Every filter change goes through here. The thread reads the filter fields when it runs, and
     * the loading dialog stays up until the load handler hides it.
     */
    private void loadActivity() {
        // Marker drawing stays off until the cache is refilled, so a tick in between does not
        // redraw the old rows; the load handler re-arms it.
        isFirstShowLayer = false;
        // Removes the markers now on the map, so rows from the previous filter do not stay
        // visible.
        mBaiduMap.clear();
        layoutCommonwealSearch.setVisibility(View.GONE);

        Thread thLoad = new Thread(new ActivityMap.LoadActivityThread());
        thLoad.start();

        CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.wait_loading));
    }

    /**
     * Only the label and the saved defaults are handled here; a saved name is shown as is, without
     * checking it against the saved ID.
     */
    public void loadRegionCity() {
        String cityName = sputil.getCityName();
        if (cityName == null || cityName.equals("")) {
            currentRegionId = 1001;
            tvRegion.setText("北京");

            sputil.setCityID("1001");
            sputil.setCityName("北京");
        } else {
            tvRegion.setText(cityName);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with RESULT_OK are handled; a cancelled pick keeps the current region.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_SELECT_REGION: {
                    // A result with no "RegionID" sets -1, and that is saved and sent with the
                    // load.
                    currentRegionId = data.getIntExtra("RegionID", -1);
                    String regionName = data.getStringExtra("RegionName");

                    sputil.setCityID(String.valueOf(currentRegionId));
                    sputil.setCityName(regionName);
                    sputil.setIsSelectCity(true);

                    tvRegion.setText(regionName);
                    // The load starts before the map moves to the city at zoom 12. Its handler
                    // runs later and re-centres at zoom 14 on the first result when that result
                    // has positive coordinates.
                    loadActivity();

                    RegionCityModel rcmodel = rcDao.getModelByID(currentRegionId);
                    if (rcmodel != null) {
                        double latt = rcmodel.getLatitude();
                        double lngt = rcmodel.getLongitude();

                        if (latt > 0 && lngt > 0) {
                            LatLng latlngGPS = new LatLng(latt, lngt);
                            LatLng latlngBD = latlngGPS;

                            MapStatus mapStatus = new MapStatus.Builder().target(latlngBD).zoom(12).build();
                            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
                            mBaiduMap.setMapStatus(mapStatusUpdate);
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
        // Passed to the superclass for every request and result code, including the ones handled
        // above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    public void onDestroy() {
        // Set before the teardown, so the tick loop ends after its current sleep and ticks already
        // queued return early in the handler.
        isLocationStopped = true;
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only finishes this screen; all other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                instance.finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ticks the UI thread every 5 seconds; all of the map work runs in the handler, none of it on
     * this thread.
     */
    private class LocationThread implements Runnable {
        @Override
        public void run() {
            // Posts one tick to the UI handler every 5 seconds until the activity is destroyed. An
            // interrupt only cuts one sleep short.
            while (!isLocationStopped) {
                // The message carries no data; the handler ignores its content.
                Message msg = Message.obtain();
                handler.sendMessage(msg);
                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                }
            }
        }

        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Catches ticks that were queued before onDestroy set the flag.
                if (isLocationStopped) {
                    return false;
                }
                // Reads the last stored location. If none is stored, the dot and the first
                // centring are skipped, but the first load and the marker drawing below still run.
                LocationInfoModel livModel = locDao.getModel();
                if (livModel != null) {
                    double latt = livModel.getLatitude();
                    double lngt = livModel.getLongitude();
                    float accuracy = livModel.getRadius();
                    float direction = livModel.getDirection();

                    // A negative direction is passed to the location data as 0.
                    if (direction < 0) {
                        direction = 0;
                    }

                    MyLocationData locData = null;
                    try {
                        locData = new MyLocationData.Builder().latitude(latt).longitude(lngt).accuracy(accuracy).direction(direction).build();
                        mBaiduMap.setMyLocationData(locData);
                    } catch (Exception ex) {
                    }

                    // Runs once, unless initBaiduMap already cleared the flag after centring on a
                    // selected city.
                    if (isFirstLoc) {
                        isFirstLoc = false;

                        // If the stored position is 0 or Double.MIN_VALUE, the first centring
                        // falls back to the selected city's coordinates.
                        if (latt == Double.MIN_VALUE || lngt == Double.MIN_VALUE || latt == 0 || lngt == 0) {
                            RegionCityModel rcmodel = rcDao.getModelByID(currentRegionId);
                            if (rcmodel != null) {
                                latt = rcmodel.getLatitude();
                                lngt = rcmodel.getLongitude();
                            }
                        }

                        // Animated at zoom 14, closer than the zoom of 12 used for a selected
                        // city.
                        if (latt > 0 && lngt > 0) {
                            try {
                                LatLng latlngGPS = new LatLng(latt, lngt);
                                LatLng latlngBD = latlngGPS;

                                MapStatus mapStatus = new MapStatus.Builder().target(latlngBD).zoom(14).build();
                                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
                                mBaiduMap.animateMapStatus(mapStatusUpdate);
                            } catch (Exception ex) {
                            }
                        }
                    }
                }

                // The first load starts from the first tick, not from onCreate, so it comes after
                // the first location update.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    loadActivity();
                }

                // Markers are drawn from the local activity cache, not from the response.
                // The load handler sets isFirstShowLayer again, so the redraw happens on the first
                // tick after the cache is refilled, up to 5 seconds later. The flag is cleared
                // only when the cache returns rows, so an empty result is re-queried on every
                // tick.
                if (isFirstShowLayer && mBaiduMap != null) {
                    // Reads only the cached rows of this screen's type. The load handler refills
                    // the cache from each response.
                    List<Map<String, Object>> l = activityDao.getMapListByType(ActivityType);
                    if (l != null && l.size() > 0) {
                        for (int i = 0; i < l.size(); i++) {
                            // The "Longitude" value goes into lng and "Latitude" into lat, and the
                            // LatLng below takes (lat, lng), so the point ends up as (Latitude,
                            // Longitude).
                            double lng = 0;
                            try {
                                lng = Double.parseDouble(l.get(i).get("Longitude").toString());
                            } catch (Exception ex) {
                            }
                            double lat = 0;
                            try {
                                lat = Double.parseDouble(l.get(i).get("Latitude").toString());
                            } catch (Exception ex) {
                            }

                            try {
                                LatLng point = new LatLng(lat, lng);
                                BitmapDescriptor bitmap = null;
                                // A type outside 1 to 3 leaves the icon null.
                                if (ActivityType == 1) {
                                    bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding_2);
                                } else if (ActivityType == 2) {
                                    bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding_3);
                                } else if (ActivityType == 3) {
                                    bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding_4);
                                }
                                OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(9).draggable(true);

                                Marker marker = (Marker) mBaiduMap.addOverlay(option);
                                // The title stores the ActivityID that the marker click listener
                                // reads back to look up the row.
                                marker.setTitle(l.get(i).get("ActivityID").toString());
                            } catch (Exception ex) {
                            }
                        }
                        isFirstShowLayer = false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Runs once per screen. It fetches the type list with no parameters and hands off to the UI
     * thread to build the tabs.
     */
    private class LoadCommonwealTypeThread implements Runnable {
        @Override
        public void run() {
            jsonCompanyCommonwealType = HttpUtil.getJSONArrayByPost("GET_COMPANY_COMMONWEAL_TYPE", null, EnumUtil.AuthenticationType.普通认证);

            Message msg = Message.obtain();
            // The handler reads the field, not the message, so the message only signals that the
            // fetch has finished.
            handler.sendMessage(msg);
        }

        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                bindCommonwealTypeSearch();
                return false;
            }
        });
    }

    /**
     * One thread per load. It snapshots the type, region, tab and search words when it runs and
     * posts the raw JSON to the UI thread.
     */
    private class LoadActivityThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> _map = new HashMap<String, Object>();
            _map.put("activitytype", ActivityType);
            _map.put("regionid", currentRegionId);
            _map.put("companycommonwealtypeid", companyCommonwealTypeId);
            _map.put("searchwords", searchWords);

            // The handler treats an empty string as a failed load.
            String json = HttpUtil.getJSONArrayByPost("GET_ACTIVITY_MAP_DATA", _map, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = json;

            handler.sendMessage(msg);
        }

        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String json = (String) msg.obj;

                // The cache is emptied before the response is checked, so after an empty response
                // no markers are drawn and the list keeps its previous adapter.
                activityDao.deleteAll();

                if (!json.equals("")) {
                    List<ActivityModel> listactivity = FastJsonUtil.getJsonToListBean(json, ActivityModel.class);
                    if (listactivity.size() > 0) {
                        activityDao.addList(listactivity);
                        // Re-arms marker drawing, so the next tick draws the new rows; see the
                        // note in the tick handler.
                        isFirstShowLayer = true;

                        // The map is centred on the first activity, only when both of its
                        // coordinates are positive.
                        double latt = 0;
                        try {
                            latt = listactivity.get(0).getLatitude();
                        } catch (Exception ex) {
                        }
                        double lngt = 0;
                        try {
                            lngt = listactivity.get(0).getLongitude();
                        } catch (Exception ex) {
                        }

                        if (latt > 0 && lngt > 0) {
                            LatLng latlngGPS = new LatLng(latt, lngt);
                            LatLng latlngBD = latlngGPS;

                            MapStatus mapStatus = new MapStatus.Builder().target(latlngBD).zoom(14).build();
                            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
                            mBaiduMap.setMapStatus(mapStatusUpdate);
                        }
                    }

                    // The list is built from the same JSON parsed as plain maps, not from the
                    // ActivityModel beans stored in the cache.
                    List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(json);
                    ActivityAdapter adapter = new ActivityAdapter(ActivityMap.instance, list);
                    lvActivity.setAdapter(adapter);
                } else {
                    CommonUtil.showToast(instance, instance.getResources().getString(R.string.loaddataerror));
                }

                // The dialog opened by loadActivity closes on both success and failure.
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });
    }
}
