package com.mivato.commonmodule.util.permissionutil;

import java.util.List;

/**
 * 权限申请结果：全部授予回调 onSuccess，否则回调 onFailure（被拒绝的权限）
 */
public interface IOnRequestPermissionResultCallBack {
    void onSuccess();

    void onFailure(List<String> deniedPermissions);
}
