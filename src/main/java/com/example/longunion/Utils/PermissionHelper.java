/*
 * Drives runtime permission requests for a screen that implements PermissionInterface.
 * requestPermissions asks only for permissions not yet held. The screen forwards its
 * permission-result callback to requestPermissionsResult, which reports success or failure back
 * through the same interface. Both methods use the interface's request code, so it must stay the
 * same between the request and the result.
 */
package com.example.longunion.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请 PermissionInterface 给出的权限，并把结果回调给它。
 */
public class PermissionHelper {

    private Activity mActivity;
    private PermissionInterface mPermissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        mActivity = activity;
        mPermissionInterface = permissionInterface;
    }

    //申请尚未授予的权限；都已授予时直接回调成功
    public void requestPermissions() {
        List<String> needs = new ArrayList<>();
        // Already-granted permissions are left out, so the system dialog only lists what is
        // missing.
        for (String permission : mPermissionInterface.getPermissions()) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                needs.add(permission);
            }
        }
        // With nothing missing, success is reported at once and the system is not asked at all.
        if (needs.isEmpty()) {
            mPermissionInterface.requestPermissionsSuccess();
        } else {
            ActivityCompat.requestPermissions(mActivity, needs.toArray(new String[0]),
                    mPermissionInterface.getPermissionsRequestCode());
        }
    }

    //处理权限申请结果；不是本请求码时返回false
    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A false return lets the caller pass results for other request codes on to other
        // handlers.
        if (requestCode != mPermissionInterface.getPermissionsRequestCode()) {
            return false;
        }
        boolean granted = grantResults.length > 0; //空结果表示申请被取消
        // A single denied entry makes the whole request fail; there is no partial success.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        if (granted) {
            mPermissionInterface.requestPermissionsSuccess();
        } else {
            mPermissionInterface.requestPermissionsFail();
        }
        return true;
    }
}
