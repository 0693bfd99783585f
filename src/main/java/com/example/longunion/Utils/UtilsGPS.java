/*
 * Produces attendance location data for a screen. It finds a device location from the last known
 * GPS or network fix, or else waits for one GPS update. It then asks the data service for
 * attendance sites, takes the distance to the nearest one, looks up a street address and sends the
 * result to the caller's handler as what=0 with a MyLocationData object.
 */
package com.example.longunion.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.example.longunion.CustomApplication;
import com.example.longunion.Model.RequestBase;
import com.example.longunion.Model.ResponseGetSignInSite;
import com.google.gson.Gson;

import java.util.List;

/**
 * 定位：取得设备坐标，计算到最近考勤地点的距离和地址，通过 Handler 返回 MyLocationData。
 */
public class UtilsGPS {

    /**
     * Copied into every result for the caller to compare against Distance; no comparison is made
     * here.
     */
    private static final double EFFECTIVE_RANGE = 500;       //有效考勤半径（米）
    /**
     * Used when this class itself asks for the location permission.
     */
    private static final int REQUEST_CODE_LOCATION = 10001;  //定位权限请求码

    /**
     * Result object sent in msg.obj. Coordinate and Address start as empty strings, so a failed
     * lookup leaves "" rather than null.
     */
    public static class MyLocationData {
        public String Coordinate = "";      //坐标 "经度,纬度"
        public String Address = "";         //地址
        public double Distance;             //到最近考勤地点的距离（米）
        public double EffectiveRange;       //有效考勤半径（米）
    }

    /**
     * Without fine-location permission it only requests it and returns, so the handler gets no
     * message from that call and the caller has to call again once permission is granted.
     */
    public void CallLocationData(final Activity activity, final Handler handler) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
            return;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A cached GPS fix is preferred, then a cached network fix; only if both are null does it
        // wait for a live update.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            CallSignInSite(activity, location, handler);
            return;
        }
        // One GPS fix is requested with callbacks on the main looper, and it continues on the
        // first fix. The status and provider callbacks are left empty.
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                CallSignInSite(activity, location, handler);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }

    //查询考勤地点，计算距离和地址后回调
    private void CallSignInSite(final Activity activity, final Location location, final Handler handler) {
        final MyLocationData data = new MyLocationData();
        // Longitude comes first in this string, the opposite of the argument order used for
        // distance below.
        data.Coordinate = location.getLongitude() + "," + location.getLatitude();
        data.EffectiveRange = EFFECTIVE_RANGE;

        RequestBase request = new RequestBase();
        CustomApplication application = (CustomApplication) CustomApplication.getContext();
        // The user ID is sent only when someone is logged in; otherwise the request keeps
        // RequestBase's default UserId.
        if (application.getLoginUser() != null) request.UserId = application.getLoginUser().ID;

        // The reply handler runs on the main looper, so the result is built on the main thread
        // before being passed on.
        new UtilsWcf().CallDataService("GetSignInSite", request, new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Distance starts at Double.MAX_VALUE and stays there if the service fails or
                // lists no sites, so the caller sees an effectively infinite distance.
                data.Distance = Double.MAX_VALUE;
                try {
                    ResponseGetSignInSite response = new Gson().fromJson(msg.obj.toString(), ResponseGetSignInSite.class);
                    if (response != null && response.IsSuccessful && response.SignInSiteInfo != null) {
                        for (ResponseGetSignInSite.SignInSiteInfoBean site : response.SignInSiteInfo) {
                            // SiteCord is read as "longitude,latitude", so cord[1] is the latitude
                            // and cord[0] the longitude passed to distanceBetween.
                            String[] cord = site.SiteCord.split(",");
                            float[] results = new float[1];
                            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                                    Double.parseDouble(cord[1].trim()), Double.parseDouble(cord[0].trim()), results);
                            // Keeps the smallest distance in metres across all sites, e.g. sites
                            // at 820 m and 310 m give 310.
                            data.Distance = Math.min(data.Distance, results[0]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Only the first address line of the first result is used; a missing line or a
                    // geocoder error leaves Address empty.
                    List<Address> addresses = new Geocoder(activity).getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                        data.Address = addresses.get(0).getAddressLine(0);
                    }
                } catch (Exception e) {
                    data.Address = "";
                }
                // The caller's handler receives the data once per lookup, whether or not the site
                // query succeeded.
                handler.sendMessage(Message.obtain(handler, 0, data));
                return true;
            }
        }));
    }
}
