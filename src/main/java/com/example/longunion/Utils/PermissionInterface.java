package com.example.longunion.Utils;

/**
 * 由需要申请运行时权限的界面实现，配合 PermissionHelper 使用。
 */
public interface PermissionInterface {

    String[] getPermissions();              //需要的权限

    int getPermissionsRequestCode();        //请求码

    void requestPermissionsSuccess();       //全部权限已授予

    void requestPermissionsFail();          //有权限被拒绝
}
