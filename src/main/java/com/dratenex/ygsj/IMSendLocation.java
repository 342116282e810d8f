/*
 * Shows a map that either lets the user send their current position into a chat or displays a
 * position received in one; the boolean extra sendLocation picks the mode. A location client calls
 * MyLocationListener about once a second. Each valid fix is stored in mLatitude, mLongitude and
 * mDescribe, which the locate button and the send button then read. In send mode, the send button
 * snapshots a central part of the map, saves it as a local image and wraps the stored coordinates
 * in a location message. It sends that message to the group or single conversation named by the
 * intent and returns the message ID to the caller. In view mode a marker sits at the passed
 * coordinates and opens a description bubble when tapped.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.LocationContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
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
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.BitmapLoader;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.UUID;

// 发送或查看位置的 Activity
@SuppressWarnings("deprecation")
public class IMSendLocation extends BaseActivity {

    // UI相关
    public static IMSendLocation instance = null;
    private BaiduMap mMap;
    private MapView mMapView;
    private TextView tvTitle;
    private Button btnSendLocation;
    private InfoWindow mInfoWindow;       // 弹出的气泡窗
    private ImageButton mLocateBtn;     // 定位按钮
    /**
     * Bubble content, inflated once in initControls. It backs mInfoWindow and is also the view
     * whose click closes the bubble.
     */
    private View mPopupView;

    /**
     * Location description from the latest accepted fix. It stays null until a fix arrives and is
     * passed into the sent location content.
     */
    private String mDescribe;
    /**
     * Sender name put on outgoing messages: the login user's nickname, or the user name when the
     * nickname is empty.
     */
    private String fromName;

    // 定位相关
    public LocationClient mLocationClient = null;
    private MyLocationListener mListener = new MyLocationListener();
    private SharedPreferencesUtil sputil;
    private UserInfoModel nowUser;

    private double mLatitude;           // 当前位置的纬度
    private double mLongitude;          // 当前位置的经度
    private boolean mShowInfo = false;  // 是否显示该泡泡

    /**
     * True when the screen opens to send a location, false when it opens to view one. It is read
     * from the intent in initControls and also decides whether each new fix recentres the map.
     */
    private boolean isSendLocation = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Kept before setContentView so the map SDK is initialised when the layout creates the
        // MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.im_send_location);
        // instance must be set before initControls, which passes it to SharedPreferencesUtil.
        instance = this;
        initControls();
    }

    private void initControls(){
        sputil = new SharedPreferencesUtil(instance);
        nowUser=sputil.getLoginUser();
        if(!nowUser.getNickname().equals("")){
            fromName = nowUser.getNickname();
        } else {
            fromName = nowUser.getUserName();
        }

        // Zero coordinates mean no fix yet. The locate and send handlers do nothing useful until
        // the listener replaces them with a real fix.
        mLatitude = 0D;
        mLongitude = 0D;
        mMapView = (MapView) findViewById(R.id.map_view);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnSendLocation = (Button) findViewById(R.id.btnSendLocation);
        mLocateBtn = (ImageButton) findViewById(R.id.locate_btn);

        // 添加一个 点击泡泡后，显示的 View
        mPopupView = LayoutInflater.from(this).inflate(R.layout.im_location_popup, null);
        // Tapping the bubble closes it and clears mShowInfo, so the next marker tap opens it
        // again.
        mPopupView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mMap.hideInfoWindow();
                mShowInfo = false;
            }
        });

        Intent startIntent = getIntent();
        isSendLocation = startIntent.getBooleanExtra("sendLocation", false);

        mMap = mMapView.getMap();
        mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);  // 地图类型：普通
        // Turns on the my-location layer that MyLocationListener feeds through setMyLocationData.
        mMap.setMyLocationEnabled(true);
        // 设置初始的缩放级别
        MapStatus mMapStatus = new MapStatus.Builder().zoom(18).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mMap.setMapStatus(mMapStatusUpdate);

        // 定位初始化
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(mListener);
        initLocation();
        mLocationClient.start();

        // 是发送定位
        if (isSendLocation) {
            tvTitle.setText(getString(R.string.send_location));
            btnSendLocation.setText(getString(R.string.send));
        } else { // 显示读取的定位
            tvTitle.setVisibility(View.GONE);
            btnSendLocation.setVisibility(View.GONE);

            // Missing extras default to 0, so the marker and the camera then sit at latitude 0,
            // longitude 0.
            double latitude = startIntent.getDoubleExtra("latitude", 0D);
            double longitude = startIntent.getDoubleExtra("longitude", 0D);
            LatLng latLng = new LatLng(latitude, longitude);
            BitmapDescriptor descriptor = BitmapDescriptorFactory
                    .fromResource(R.mipmap.oval);
            MarkerOptions option = new MarkerOptions().position(latLng).icon(descriptor).zIndex(10);
            // 在地图上添加Marker，并显示
            mMap.addOverlay(option);
            // Recentres on the received point at zoom 18, replacing the status set above.
            MapStatus mMapStatus1 = new MapStatus.Builder().target(latLng).zoom(18).build();
            MapStatusUpdate mLatLngBounds = MapStatusUpdateFactory.newMapStatus(mMapStatus1);
            mMap.setMapStatus(mLatLngBounds);
            TextView popupText = (TextView) mPopupView.findViewById(R.id.location_tips);
            String locDesc = startIntent.getStringExtra("locDesc"); // 需要显示的定位描述
            popupText.setText(locDesc);
        }

        // 点击地图，移动到点击的位置
        mMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // Only pans the camera to the tapped point. The coordinates that get sent still
                // come from the latest fix.
                MapStatusUpdate mLatLngBounds = MapStatusUpdateFactory.newLatLng(point);
                mMap.animateMapStatus(mLatLngBounds);
            }

            @Override
            public void onMapPoiClick(MapPoi poi) {

            }
        });

        mLocateBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Uses the same validity test as the listener: a 0 or Double.MIN_VALUE in either
                // coordinate means there is no usable fix, so the tap does nothing.
                if(mLatitude != 0 && mLongitude != 0
                        && mLatitude != Double.MIN_VALUE && mLongitude != Double.MIN_VALUE) {
                    MapStatusUpdate mLatLngBounds = MapStatusUpdateFactory
                            .newLatLng(new LatLng(mLatitude, mLongitude));
                    mMap.animateMapStatus(mLatLngBounds);
                }
            }
        });

        // marker点击事件
        mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A tap while the bubble is shown closes it; returning true consumes the click.
                if (mShowInfo) {
                    mMap.hideInfoWindow();
                    mShowInfo = false;
                    return true;
                }

                // The bubble position is computed once and cached in mInfoWindow, so later taps
                // reuse it.
                if (mInfoWindow == null) {
                    LatLng ll = marker.getPosition();
                    android.graphics.Point point = mMap.getProjection().toScreenLocation(ll);
                    // 需要修正一下 y 值
                    point.y -= 47;
                    point.x -= 20;
                    // The shifted screen point is converted back to map coordinates. For example,
                    // a marker at screen (500, 800) gets its bubble anchored at (480, 753), which
                    // is then expressed as a map position.
                    ll = mMap.getProjection().fromScreenLocation(point);

                    mInfoWindow = new InfoWindow(mPopupView, ll, 0);
                }

                mMap.showInfoWindow(mInfoWindow);
                mShowInfo = true;
                return true;
            }
        });

        // A non-zero GroupID selects the group conversation; otherwise TargetUserName and
        // TargetAppKey select a single conversation. conv can be null, and the send callback
        // checks for that.
        final String username = getIntent().getStringExtra("TargetUserName");
        final String appKey = getIntent().getStringExtra("TargetAppKey");
        final long groupID = getIntent().getLongExtra("GroupID", 0);
        final Conversation conv;
        if (groupID != 0) {
            conv = JMessageClient.getGroupConversation(groupID);
        } else {
            conv = JMessageClient.getSingleConversation(username, appKey);
        }

        // 发送
        btnSendLocation.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 缩略图大小
                int width = mWidth / 4;
                int height = (int) (2 * width / 1.2);
                int startY = (mHeight - height) / 2;
                Rect rect = new Rect(width, startY, 3 * width, startY + height);

                // 截图
                mMap.snapshotScope(rect, new BaiduMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap snapshot) {
                        // If the snapshot or the conversation is null, or no location fix has
                        // arrived yet, nothing is sent, a toast is shown and the activity stays open.
                        if (snapshot != null && conv != null
                                && mLatitude != 0 && mLongitude != 0
                                && mLatitude != Double.MIN_VALUE && mLongitude != Double.MIN_VALUE) {
                            final LocationContent locationContent =
                                    new LocationContent(mLatitude, mLongitude, 14, mDescribe);
                            final Intent intent = new Intent();
                            // Each send hands a fresh random UUID to saveBitmapToLocal as the
                            // image name.
                            String path = UUID.randomUUID().toString();

                            String imgPath = BitmapLoader.saveBitmapToLocal(IMSendLocation.this, snapshot, path);

                            // The returned local path travels in the content's string extra path,
                            // alongside the coordinates and mDescribe.
                            locationContent.setStringExtra("path", imgPath);
                            final Message msg = conv.createSendMessage(locationContent, fromName);
                            // The message ID goes on the result intent, and setResult below
                            // returns it with IMChat.RESULT_LOCATION_SENT.
                            intent.putExtra("MsgIDs", msg.getId()); // 返回发送消息的 ID
                            if (conv.getType() == ConversationType.single) {
                                UserInfo userInfo = (UserInfo) conv.getTargetInfo();
                                JMessageClient.sendMessage(msg);
                            } else {
                                JMessageClient.sendMessage(msg);
                            }

                            setResult(IMChat.RESULT_LOCATION_SENT, intent);
                            finish();
                        } else {
                            Toast.makeText(IMSendLocation.this, getString(R.string.send_location_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                IMSendLocation.instance.finish();
            }
        });
    }

    /**
     * 初使化定位相关信息
     *   高精度定位模式
     *   坐标系：bd09ll
     *   扫描频率 1秒
     *   逆地址编码（反地理编码）
     *   开启GPS
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 高精度模式
        option.setCoorType("bd09ll"); // 坐标系
        // With a 1000 ms span the listener is called roughly every second until stop in onDestroy.
        option.setScanSpan(1000); // 扫描频率
        option.setIsNeedAddress(true); // 需要地址信息
        option.setOpenGps(true); // 开启GPS
        option.setIsNeedLocationDescribe(true); // 返回结果包含地址描述
        option.setIsNeedLocationPoiList(true); // 返回结果包含可用的周边POI列表

        option.SetIgnoreCacheException(false);
        // Turns off simulated GPS results.
        option.setEnableSimulateGps(false);

        mLocationClient.setLocOption(option);
    }


    /**
     * 定位监听
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // onDestroy sets mMapView to null, so a fix that arrives after destruction is dropped
            // here.
            if (null == location || null == mMapView) {
                return;
            }

            // 维度、经度
            double latitude = location.getLatitude();
            double getLongitude = location.getLongitude();
            // A fix with 0 or Double.MIN_VALUE in either coordinate is discarded, and the previous
            // good fix is kept.
            if (latitude == 0 || getLongitude == 0
                    || latitude == Double.MIN_VALUE || getLongitude == Double.MIN_VALUE) {
                return;
            }

            // 定位成功，保存信息并显示在地图上
            mLatitude = latitude;
            mLongitude = getLongitude;
            mDescribe = location.getLocationDescribe();
            // Accuracy comes from the fix's radius, while direction is fixed at 100.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 方向，顺时针0-360
                    .direction(100)
                    .latitude(mLatitude)
                    .longitude(mLongitude)
                    .build();
            // 设置定位数据
            mMap.setMyLocationData(locData);

            // Only in send mode does the camera follow each fix. In view mode it stays on the
            // received point.
            if(isSendLocation){
                MapStatusUpdate mLatLngBounds = MapStatusUpdateFactory.newLatLng(
                        new LatLng(location.getLatitude(),location.getLongitude()));
                mMap.animateMapStatus(mLatLngBounds);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MapView is forwarded the activity's pause and resume so it tracks the activity
        // lifecycle.
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止获取定位
        mLocationClient.stop();
        mMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        // Clears the static reference only while it still points at this activity, so a newer
        // instance's reference is not erased.
        if (instance == this) {
            instance = null;
        }
    }
}
