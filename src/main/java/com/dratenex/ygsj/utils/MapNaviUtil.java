/*
 * Launches driving directions in one of two external map apps through their URI schemes; callers
 * check installation first with the isXxxInstalled methods. Each open method builds a scheme URI
 * from bd09ll start and end points, leaving out the start when it is zero so the app routes from
 * the current position. startMap sends it as an ACTION_VIEW intent bound to that app's package.
 * For PN_GAODE_MAP, points are first converted by bd09ToGcj02.
 */
package com.dratenex.ygsj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dratenex.ygsj.BaseApplication;

/**
 * 调用第三方地图客户端(百度地图、高德地图)导航。坐标均为百度坐标(bd09ll)
 */
public class MapNaviUtil {

    private static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";
    private static final String PN_GAODE_MAP = "com.autonavi.minimap";

    public static boolean isBaiduMapInstalled() {
        return isInstalled(PN_BAIDU_MAP);
    }

    public static boolean isGdMapInstalled() {
        return isInstalled(PN_GAODE_MAP);
    }

    /**
     * Uses the application context; a missing context or a failed package lookup (the app not
     * installed) both yield false.
     */
    private static boolean isInstalled(String packageName) {
        Context context = BaseApplication.getContext();
        if (context == null) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 百度地图驾车导航，起点经纬度为0时从当前位置出发
     */
    public static void openBaiDuNavi(Context context, double startLat, double startLng, String startName,
                                     double endLat, double endLng, String endName) {
        StringBuilder uri = new StringBuilder("baidumap://map/direction?");
        // The start is dropped if either coordinate is exactly 0, not only when both are.
        if (startLat != 0 && startLng != 0) {
            uri.append("origin=").append(point(startName, startLat + "," + startLng)).append('&');
        }
        uri.append("destination=").append(point(endName, endLat + "," + endLng));
        uri.append("&coord_type=bd09ll&mode=driving&src=").append(context.getPackageName());
        startMap(context, uri.toString(), PN_BAIDU_MAP);
    }

    /**
     * 高德地图驾车导航，百度坐标先转为高德(GCJ-02)坐标
     */
    public static void openGaoDeNavi(Context context, double startLat, double startLng, String startName,
                                     double endLat, double endLng, String endName) {
        StringBuilder uri = new StringBuilder("amapuri://route/plan/?sourceApplication=");
        uri.append(context.getPackageName());
        if (startLat != 0 && startLng != 0) {
            double[] start = bd09ToGcj02(startLat, startLng);
            uri.append("&slat=").append(start[0]).append("&slon=").append(start[1])
                    .append("&sname=").append(Uri.encode(startName == null ? "" : startName));
        }
        double[] end = bd09ToGcj02(endLat, endLng);
        uri.append("&dlat=").append(end[0]).append("&dlon=").append(end[1])
                .append("&dname=").append(Uri.encode(endName == null ? "" : endName))
                .append("&dev=0&t=0");
        startMap(context, uri.toString(), PN_GAODE_MAP);
    }

    /**
     * Example: name "Home" with "39.9,116.4" gives name:Home|latlng:39.9,116.4; a null or empty
     * name gives latlng:39.9,116.4.
     */
    private static String point(String name, String latlng) {
        if (name == null || name.equals("")) {
            return "latlng:" + latlng;
        }
        return "name:" + Uri.encode(name) + "|latlng:" + latlng;
    }

    private static void startMap(Context context, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(packageName);
        // A non-Activity context has no task to start into, so NEW_TASK is needed there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Launch failures, such as the target package being absent, are only logged and the caller
        // gets no signal.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            System.out.println("----MapNaviUtil startMap-->" + e.getMessage());
        }
    }

    /** 百度坐标(BD-09)转高德坐标(GCJ-02)，返回{纬度, 经度} */
    private static double[] bd09ToGcj02(double lat, double lng) {
        // Shifts the input by fixed offsets, moves to polar form with small sine and cosine
        // corrections on radius and angle, then converts back; the sine term becomes latitude and
        // the cosine term longitude, matching the {lat, lng} order that both callers read.
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }
}
