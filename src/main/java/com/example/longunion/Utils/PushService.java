/*
 * Background service that only asks the system to recreate it after it is killed; it does no work
 * of its own in the methods here.
 */
package com.example.longunion.Utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台服务：由 SplashActivity 启动，被系统回收后重新启动，不提供绑定。
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY means the system restarts the service after killing it, calling
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to it; it can only be started.
        return null;
    }
}
