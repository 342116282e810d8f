/*
 * Declares three callbacks, one per outcome, that an implementer supplies to receive a result.
 */
package com.dratenex.ygsj.utils.permission;

//权限请求返回
public interface PermissionResultCallBack {
    void onBasicPermissionSuccess();
    void onBasicPermissionFailed();
    void onBasicPermissionFailedNeedRational();
}
