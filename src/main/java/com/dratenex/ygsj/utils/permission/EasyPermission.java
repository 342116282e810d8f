/*
 * Requests runtime permissions for an Activity and reports the outcome through
 * PermissionResultCallBack, which the Activity must implement to receive anything. request asks
 * only for permissions not yet granted, under REQUEST_CODE. The Activity must forward
 * onRequestPermissionsResult to handleResult, which folds the per-permission results into one of
 * three callbacks.
 */
package com.dratenex.ygsj.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限请求：with(activity).permissions(...).request()，结果在onRequestPermissionsResult中交给handleResult，
 * 再回调activity实现的PermissionResultCallBack
 */
public class EasyPermission {

    public static final int REQUEST_CODE = 0x2101;

    private Activity mActivity;
    /**
     * With no permissions set, request finds nothing denied and reports success at once.
     */
    private String[] mPermissions = new String[0];

    private EasyPermission(Activity activity) {
        mActivity = activity;
    }

    public static EasyPermission with(Activity activity) {
        return new EasyPermission(activity);
    }

    public EasyPermission permissions(String... permissions) {
        mPermissions = permissions == null ? new String[0] : permissions;
        return this;
    }

    /**
     * 只请求尚未授予的权限；全部已授予时直接回调成功
     */
    public void request() {
        List<String> denied = new ArrayList<String>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            if (mActivity instanceof PermissionResultCallBack) {
                ((PermissionResultCallBack) mActivity).onBasicPermissionSuccess();
            }
        } else {
            // Only the missing permissions go to the system dialog, so the results cover just
            // those.
            ActivityCompat.requestPermissions(mActivity, denied.toArray(new String[denied.size()]), REQUEST_CODE);
        }
    }

    /**
     * 处理请求结果：全部授予→onBasicPermissionSuccess；被拒绝且可再次说明→onBasicPermissionFailedNeedRational；
     * 被拒绝且不再询问→onBasicPermissionFailed
     */
    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results with another request code, or for an Activity without the callback, are ignored.
        if (requestCode != REQUEST_CODE || !(activity instanceof PermissionResultCallBack)) {
            return;
        }
        PermissionResultCallBack callBack = (PermissionResultCallBack) activity;
        if (permissions == null || grantResults == null || grantResults.length == 0) {
            // 请求被中断时没有结果
            callBack.onBasicPermissionFailed();
            return;
        }
        boolean allGranted = true;
        boolean needRational = false;
        // Stops at the shorter array so mismatched lengths cannot index out of range.
        for (int i = 0; i < grantResults.length && i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                // Rationale is true for a denial the user may still be asked about, and one such
                // denial is enough: with one permission refused permanently and another refused
                // once, the result is onBasicPermissionFailedNeedRational.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    needRational = true;
                }
            }
        }
        if (allGranted) {
            callBack.onBasicPermissionSuccess();
        } else if (needRational) {
            callBack.onBasicPermissionFailedNeedRational();
        } else {
            callBack.onBasicPermissionFailed();
        }
    }
}
