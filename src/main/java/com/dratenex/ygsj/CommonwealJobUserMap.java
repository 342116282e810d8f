/*
 * Shows on a map the people returned by a server request for the job ID passed in the launching
 * intent, one marker per person, each drawn from their downloaded head image. onCreate reads the
 * intent and the logged-in user, sets up the map and its listeners, and then loadData starts a
 * background request. The result comes back to the main thread through a Handler, which clears and
 * refills the local volunteer store and starts one image download per record. Each download
 * reports back through its own Handler, which builds a marker icon and stores the record's user ID
 * as the marker title. Tapping a marker looks that ID up in the store to fill an info window, and
 * tapping the window opens a friend profile or the login screen.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import com.baidu.mapapi.model.LatLng;
import com.dratenex.ygsj.controls.CircleImageView;
import com.dratenex.ygsj.dao.VolunteerDao;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.idao.IVolunteerDao;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.model.VolunteerModel;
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

public class CommonwealJobUserMap extends BaseActivity {
    /**
     * Static handle to the live activity, used as the Context by initControls, every listener and
     * the worker callbacks. onDestroy clears it only while it still points at this object, so
     * destroying an older instance does not wipe a newer one.
     */
    public static CommonwealJobUserMap instance = null;

    /**
     * Job whose sign-ups are loaded. It is read from the intent in initControls and sent as the
     * "jobid" parameter by the loader thread.
     */
    private String JobID = "";
    public MapView mMapView;
    private BaiduMap mBaiduMap;
    private IVolunteerDao volunteerDao;

    /**
     * Logged-in user read from shared preferences. A null user or an empty user ID sends
     * info-window taps to the login screen instead of the profile.
     */
    private UserInfoModel nowUser;

    /**
     * IM identity of the person whose info window was opened last. Both values are reset to null
     * before each lookup and stay null when the store has no record, and a null value blocks
     * opening the profile.
     */
    private String imUserID = "";
    private String imUserName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题Title栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.commonweal_job_user_map);

        // Must be assigned before initControls, which passes instance to SharedPreferencesUtil,
        // VolunteerDao and the layout inflaters.
        instance = this;
        initControls();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    private void initControls() {
        SharedPreferencesUtil share = new SharedPreferencesUtil(instance);
        nowUser = share.getLoginUser();

        Intent intent = getIntent();
        JobID = intent.getStringExtra("JobID");
        String ChildLongitude = intent.getStringExtra("ChildLongitude");
        String ChildLatitude = intent.getStringExtra("ChildLatitude");
        int BusinessType = intent.getIntExtra("BusinessType", 0);

        volunteerDao = new VolunteerDao(instance);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The first title is used only when BusinessType is 3. A missing extra defaults to 0 and
        // gets the second title.
        if (BusinessType == 3)
            tvTitle.setText("活动地图");
        else
            tvTitle.setText("工作地图");

        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(true);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null);
        mBaiduMap.setMyLocationConfigeration(config);

        // Each coordinate falls back to 0.0 when its extra is missing or is not a number, because
        // parseDouble throws on null and on bad text and the exception is swallowed.
        double Lat = 0.0;
        try {
            Lat = Double.parseDouble(ChildLatitude);
        } catch (Exception ex) {
        }

        double Lon = 0.0;
        try {
            Lon = Double.parseDouble(ChildLongitude);
        } catch (Exception ex) {
        }

        // The map is centred only when both values are strictly positive. For example "31.2" and
        // "121.5" centre the map at zoom 14, while a zero or negative value leaves the map at its
        // default view.
        if (Lat > 0 && Lon > 0) {
            LatLng point = new LatLng(Lat, Lon);

            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                    .target(point)
                    .zoom(14)
                    .build());
            mBaiduMap.setMapStatus(mapStatusUpdate);
        }

        // A tap on empty map area closes any open info window.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public void onMapPoiClick(MapPoi poi) {

            }
        });

        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {

            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {

            }
        });

        // The title holds the user ID that getImageStreamThread set when it added the marker. A
        // marker with no title or an empty title shows nothing. Returning true consumes the click
        // either way.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                final String dataId = marker.getTitle();

                if (dataId != null && !dataId.equals("")) {
                    //创建InfoWindow展示的view
                    final View viewInfoWindow = LayoutInflater.from(instance).inflate(R.layout.commonweal_job_user_map_info_item, null);

                    CircleImageView imgHeadImage = (CircleImageView) viewInfoWindow.findViewById(R.id.imgHeadImage);
                    CircleImageView imgPartyImage = (CircleImageView) viewInfoWindow.findViewById(R.id.imgPartyImage);
                    TextView tvPartyNameShort = (TextView) viewInfoWindow.findViewById(R.id.tvPartyNameShort);
                    TextView tvUserEnterpriseName = (TextView) viewInfoWindow.findViewById(R.id.tvUserEnterpriseName);
                    TextView tvUserShowName = (TextView) viewInfoWindow.findViewById(R.id.tvUserShowName);

                    // Cleared first so that IM values from a previously opened marker cannot carry
                    // over when this lookup finds nothing.
                    imUserID = null;
                    imUserName = null;

                    // Reads from the local store that the loader's handler refilled. A tap
                    // therefore shows data from the last load, and shows empty fields if that load
                    // failed.
                    VolunteerModel item = volunteerDao.getModel(dataId);
                    if (item != null) {
                        ImageManager.displayImage(imgHeadImage, "http://img.sample-host.example/UploadFiles/User/" + item.getHeadImage(), R.mipmap.default_useravatar);
                        ImageManager.displayImage(imgPartyImage, "http://img.sample-host.example/UploadFiles/Party/" + item.getPartyImage(), R.mipmap.no_img);

                        tvPartyNameShort.setText(item.getPartyNameShort());
                        // The enterprise line is made visible only for a non-empty name.
                        if (!item.getEnterpriseName().equals("")) {
                            tvUserEnterpriseName.setText(item.getEnterpriseName());
                            tvUserEnterpriseName.setVisibility(View.VISIBLE);
                        }
                        // The display name falls back from nickname to user name to volunteer code
                        // and takes the first one that is non-empty. If all three are empty, the
                        // layout's own text stays.
                        if (!item.getNickname().equals(""))
                            tvUserShowName.setText(item.getNickname());
                        else if (!item.getUserName().equals(""))
                            tvUserShowName.setText(item.getUserName());
                        else if (!item.getVolunteerCode().equals(""))
                            tvUserShowName.setText(item.getVolunteerCode());

                        imUserID = item.getIMUserID();
                        imUserName = item.getIMUserName();
                    }

                    viewInfoWindow.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View view) {
                            // A logged-in user with both IM values known opens the friend profile.
                            // Without a login, the login screen opens instead. The window closes
                            // in every case.
                            if (nowUser != null && nowUser.getUserID() != null && !nowUser.getUserID().equals("")) {

                                if (imUserID != null && imUserName != null) {
                                    Intent intent = new Intent(instance, IMFriendInfo.class);
                                    intent.putExtra("UserIDFriend", dataId);
                                    intent.putExtra("IMUserIDFriend", imUserID);
                                    intent.putExtra("IMUserName", imUserName);
                                    instance.startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(instance, UserLogin.class);
                                startActivity(intent);
                            }

                            mBaiduMap.hideInfoWindow();
                        }
                    });

                    LatLng latlngWindow = marker.getPosition();
                    //将marker所在的经纬度的信息转化成屏幕上的坐标
                    Point p = mBaiduMap.getProjection().toScreenLocation(latlngWindow);
                    LatLng ll = mBaiduMap.getProjection().fromScreenLocation(p);

                    InfoWindow mInfoWindow = new InfoWindow(viewInfoWindow, ll, 0);

                    mBaiduMap.showInfoWindow(mInfoWindow);
                }
                return true;
            }
        });

        findViewById(R.id.btnZoomIn).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Zooms in by one level, clamped to the map's maximum. For example, with a maximum
                // of 21, a zoom of 18.5 animates to 19.5, and a zoom of 20.5 stops at 21.
                float maxZoom = mBaiduMap.getMaxZoomLevel();
                float nowZoom = mBaiduMap.getMapStatus().zoom;
                nowZoom += 1f;
                if (nowZoom > maxZoom)
                    nowZoom = maxZoom;
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(nowZoom);
                mBaiduMap.animateMapStatus(mapStatusUpdate);
            }
        });

        findViewById(R.id.btnZoomOut).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Zooms out by one level, clamped to the map's minimum. For example, with a
                // minimum of 4, a zoom of 4.5 stops at 4 instead of 3.5.
                float minZoom = mBaiduMap.getMinZoomLevel();
                float nowZoom = mBaiduMap.getMapStatus().zoom;
                nowZoom -= 1f;
                if (nowZoom < minZoom)
                    nowZoom = minZoom;
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(nowZoom);
                mBaiduMap.animateMapStatus(mapStatusUpdate);
            }
        });

        final View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                instance.finish();
            }
        });
    }

    /**
     * The loading dialog stays up until the loader's handler has processed the response, and it is
     * hidden whether or not the response was empty.
     */
    private void loadData() {
        CommonUtil.showLoadingDialog(this, getResources().getString(R.string.wait_loading));

        // The Runnable is constructed here on the main thread, and its handler field is created
        // with it. The Handler therefore binds to the main looper, which lets its callback touch
        // the map and the views.
        Thread Thread = new Thread(new CommonwealJobUserMap.LoadCommonwealJobUserThread());
        Thread.start();
    }

    /**
     * Background loader. It posts the job ID to the named service endpoint and passes the raw
     * string result unchanged to the main thread in a message.
     */
    private class LoadCommonwealJobUserThread implements Runnable {
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("jobid", JobID);

            String result = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_SIGNUP_USER_MAP", params, EnumUtil.AuthenticationType.普通认证);

            Message msg = Message.obtain();
            msg.obj = result;
            handler.sendMessage(msg);
        }

        private Handler handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                String result = (String) msg.obj;

                // Runs on the main thread. The store is cleared before anything else, so a failed
                // load leaves it empty and marker taps then find no record.
                volunteerDao.deleteAll();

                // An empty result counts as a failed load and shows an error toast. A non-empty
                // result is parsed twice: into models for the store, and into maps that supply
                // coordinates, user IDs and image names.
                if (!result.equals("")) {
                    List<VolunteerModel> dataList = FastJsonUtil.getJsonToListBean(result, VolunteerModel.class);
                    if (dataList != null && dataList.size() > 0)
                        volunteerDao.addList(dataList);

                    List<Map<String, Object>> mapList = FastJsonUtil.getJsonToListMap(result);
                    if (mapList != null && mapList.size() > 0) {
                        for (int i = 0; i < mapList.size(); i++) {
                            // Missing or unparsable coordinates become 0.0. Unlike the centring in
                            // initControls, such records are not skipped here.
                            double pointLongitude = 0.0;
                            try {
                                pointLongitude = Double.parseDouble(mapList.get(i).get("Longitude").toString());
                            } catch (Exception ex) {
                            }

                            double pointLatitude = 0.0;
                            try {
                                pointLatitude = Double.parseDouble(mapList.get(i).get("Latitude").toString());
                            } catch (Exception ex) {
                            }
                            //添加地图覆盖物 StartLoading
                            try {
                                //创建标注头像View
                                View viewTitleImage = LayoutInflater.from(instance).inflate(R.layout.commonweal_job_user_map_titleimage_item, null);
                                // A missing UserID or HeadImage key makes toString throw inside
                                // this try. The exception is caught, so only that record is
                                // skipped.
                                ImageView imgTitleImageBG = (ImageView) viewTitleImage.findViewById(R.id.imgTitleImageBG);
                                imgTitleImageBG.setImageDrawable(ContextCompat.getDrawable(instance, R.mipmap.bg_gcoding_1));
                                //获取头像流
                                new Thread(new CommonwealJobUserMap.getImageStreamThread(viewTitleImage, mapList.get(i).get("UserID").toString(), pointLatitude, pointLongitude, mapList.get(i).get("HeadImage").toString())).start();
                            } catch (Exception ex) {

                            }
                            //添加地图覆盖物 EndLoading
                        }
                    }
                } else {
                    CommonUtil.showToast(CommonwealJobUserMap.this, getResources().getString(R.string.loaddataerror));
                }

                CommonUtil.hideLoadingDialog();

                return false;
            }
        });
    }

    /**
     * One instance per record. It downloads and decodes the head image on a worker thread and then
     * adds the marker on the main thread. The instance is created inside the loader's handler, on
     * the main thread, so its handler also binds to the main looper. The bitmap field is written
     * by run and read by the handler after the message arrives.
     */
    private class getImageStreamThread implements Runnable {
        private View mViewTitleImage = null;
        private double mLatitude = 0, mLongitude = 0;
        private String mDataID = "", mImageName = "";
        private Bitmap bitmap = null;

        public getImageStreamThread(View viewTitleImage, String DataID, double Latitude, double Longitude, String ImageName) {
            mViewTitleImage = viewTitleImage;
            mDataID = DataID;
            mLatitude = Latitude;
            mLongitude = Longitude;
            mImageName = ImageName;
        }

        public void run() {
            URL picUrl = null;
            try {
                picUrl = new URL("http://img.sample-host.example/UploadFiles/User/" + mImageName);

                InputStream is = null;
                try {
                    //获得连接
                    is = picUrl.openStream();
                    // The whole response is copied into memory in chunks of up to 3072 bytes
                    // before decoding.
                    BufferedInputStream bis = new BufferedInputStream(is, 3072);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    BufferedOutputStream bos2 = new BufferedOutputStream(bos, 3072);

                    byte[] data = new byte[3072];
                    int len = bis.read(data);
                    while(len != -1) {
                        bos2.write(data, 0, len);
                        len = bis.read(data);
                    }
                    // Flushing moves any bytes still held in the buffered wrapper into bos.
                    // Without it, toByteArray could return a truncated image.
                    bos2.flush();

                    byte[] inputStreamBytes = bos.toByteArray();

                    //使用信息配置工厂
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    //设置图片的解析比例
                    options.inSampleSize = 8;

                    ByteArrayInputStream bais = new ByteArrayInputStream(inputStreamBytes);

                    SoftReference softRef = new SoftReference(BitmapFactory.decodeStream(bais, null, options)); //软引用
                    bitmap = (Bitmap) softRef.get();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } catch (Exception ex) {
            }
            // A message is sent even when the download or the decode failed. The handler then
            // finds bitmap null and adds no marker, so that person does not appear on the map.
            Message msg = Message.obtain();
            handler.sendMessage(msg);
        }

        private Handler handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // The image is set into the inflated view, and that view is rendered into the
                // marker icon. The title stores the user ID that the marker click listener reads
                // back. A zIndex of 9 orders the marker among the other overlays.
                if (bitmap != null) {
                    CircleImageView imgTitleImage = (CircleImageView) mViewTitleImage.findViewById(R.id.imgTitleImage);
                    imgTitleImage.setImageBitmap(bitmap);

                    //重构BitmapDescriptor
                    BitmapDescriptor bitmapDescriptorLocation = BitmapDescriptorFactory.fromView(mViewTitleImage);

                    //添加Marker
                    LatLng llLocation = new LatLng(mLatitude, mLongitude);
                    MarkerOptions oo = new MarkerOptions().position(llLocation).icon(bitmapDescriptorLocation).zIndex(9).draggable(true);
                    Marker marker = (Marker) mBaiduMap.addOverlay(oo);
                    marker.setTitle(mDataID);
                }
                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity directly and consumes the event, so the superclass
        // never receives it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
