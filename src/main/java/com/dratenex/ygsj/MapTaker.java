/*
 * Lets the user pick one of two external navigation apps to reach a destination given in the
 * intent extras Latitude, Longitude and AddressPosition. Each app button asks MapNaviUtil whether
 * that app is installed. If it is installed and the coordinates pass the check, the button starts
 * navigation and closes the screen; otherwise it shows a toast or a download dialog. The
 * background area, the cancel button and the back key just close the screen.
 */
package com.dratenex.ygsj;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dratenex.ygsj.controls.AlertDialogCustom;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.MapNaviUtil;

public class MapTaker extends Activity {
    /**
     * Static handle that the listeners and the dialog use to reach this activity. onDestroy clears
     * it only while it still refers to this one.
     */
    public static MapTaker instance = null;

    private double endLat;
    private double endLng;
    private String endAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_taker);
        instance = this;
        initControls();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void initControls() {
        Intent startIntent = getIntent();
        // A missing extra defaults to 0.0, which the button checks then reject.
        endLat = startIntent.getDoubleExtra("Latitude", 0.0);
        endLng = startIntent.getDoubleExtra("Longitude", 0.0);
        endAddress = startIntent.getStringExtra("AddressPosition");

        findViewById(R.id.btnTakeMapBaidu).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 判断是否安装百度地图客户端，如果安装了百度地图，直接启动百度地图进行导航
                if (MapNaviUtil.isBaiduMapInstalled()) {

                    // Only strictly positive latitude and longitude start navigation. For example,
                    // 0.0 from a missing extra, or any negative coordinate, shows the toast
                    // instead.
                    if (endLat > 0 && endLng > 0) {
                        // 通过百度地图导航
                        MapNaviUtil.openBaiDuNavi(MapTaker.instance, 0, 0,
                                null, endLat, endLng, endAddress);
                        // The screen closes right after handing the destination to the navigation
                        // app.
                        MapTaker.instance.finish();
                    } else {
                        CommonUtil.showToast(instance, "位置信息有误，无法定导航");
                    }

                } else {
                    // When the app is not installed, the dialog offers to open a download page for
                    // it.
                    showDialog("下载百度地图", "您还未安装百度地图", "http://map.baidu.com/zt/client/index/");
                }
            }
        });

        findViewById(R.id.btnTakeMapGaode).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 判断是否安装高德地图客户端
                if (MapNaviUtil.isGdMapInstalled()) {

                    if (endLat > 0 && endLng > 0) {
                        // 通过高德地图导航
                        MapNaviUtil.openGaoDeNavi(MapTaker.instance, 0, 0,
                                null, endLat, endLng, endAddress);
                        MapTaker.instance.finish();
                    } else {
                        CommonUtil.showToast(instance, "位置信息有误，无法定导航");
                    }

                } else {
                    showDialog("下载高德地图", "您还未安装高德地图", "http://daohang.amap.com/index.php");
                }
            }
        });

        // Tapping the layoutBase area closes the screen, the same as cancel.
        findViewById(R.id.layoutBase).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                MapTaker.instance.finish();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                MapTaker.instance.finish();
            }
        });
    }

    /**
     * Builds a two-button dialog. The positive button opens url with whatever handles ACTION_VIEW
     * and then closes this screen; the callback does nothing for the negative button.
     */
    public void showDialog(String title, String message, final String url) {
        AlertDialogCustom alert = new AlertDialogCustom(MapTaker.instance,
                title,
                message,
                "下载",
                MapTaker.instance.getResources().getString(R.string.cancel),
                true,
                new AlertDialogCustom.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(boolean isPositiveButton) {

                        if (isPositiveButton) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            MapTaker.instance.finish();
                        }
                    }
                });
        alert.show();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and just closes the screen; other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MapTaker.instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
