/*
 * Keeps process-wide state for the app: the static application context, the logged-in user and the
 * cached version name. At startup it also registers the device with the XG push service. The push
 * token and the login user arrive independently, one from the registration callback and one from
 * setLoginUser. Each path calls SubmitToken, which sends only once both are present, so whichever
 * arrives second triggers the upload, and the handler logs the reply.
 */
package com.example.longunion;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.example.longunion.Model.RequestUserLogin;
import com.example.longunion.Model.ResponseBase;
import com.example.longunion.Model.ResponseUserLogin;
import com.example.longunion.Utils.AESUtils;
import com.example.longunion.Utils.UtilsWcf;
import com.google.gson.Gson;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class CustomApplication extends Application {

    /**
     * Set in onCreate, so getContext returns null before the Application has been created.
     */
    private static Context context;

    /**
     * Empty means not yet read; getCurrVer fills it once from the package's versionName and
     * returns the cached value afterwards.
     */
    private String currVer = "";

    private ResponseUserLogin loginUser;
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        initXG();
        new AESUtils();
    }

    public ResponseUserLogin getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(ResponseUserLogin loginUser) {
        this.loginUser = loginUser;
        // A null user skips client registration, but SubmitToken is still called; it then does
        // nothing because loginUser is null.
        if(loginUser != null) UtilsWcf.SetClientId(Long.toString(loginUser.ID),loginUser.DynamicToken);
        SubmitToken();
    }

    public boolean isLogin() {
        return this.loginUser != null;
    }

    public static Context getContext() {
        return context;
    }

    public String getCurrVer() {
        if(TextUtils.isEmpty(currVer)){
            PackageInfo packageInfo = null;
            try {
                packageInfo =getApplicationContext()
                        .getPackageManager()
                        .getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            currVer = packageInfo.versionName;
        }
        return currVer;
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ResponseBase responseBase = new Gson().fromJson(msg.obj.toString(),ResponseBase.class);
            // A null parse result and an IsSuccessful of false both end in the error log;
            // returning true marks the message as handled.
            if(responseBase != null && responseBase.IsSuccessful){
                Log.e("SubmitToken","Successful");
            } else {
                Log.e("SubmitToken",responseBase != null ? responseBase.ErrorMessage : "Empty response");
            }
            return true;
        }
    });

    private String thisToken = "";
    private void initXG() {
        // 开启调试日志
        XGPushConfig.enableDebug(this, true);
        XGPushConfig.setHuaweiDebug(true);
        XGPushConfig.setMiPushAppId(getApplicationContext(), "YOUR_MIPUSH_APP_ID");
        XGPushConfig.setMiPushAppKey(getApplicationContext(), "YOUR_MIPUSH_APP_KEY");

        // 厂商通道：允许使用厂商通道
        XGPushConfig.enableOtherPush(getApplicationContext(), true);


        XGPushManager.registerPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("TPush", "注册成功，设备token为：" + data);
                // Stored before SubmitToken so the check there sees the token; if no user is
                // logged in yet, a later setLoginUser sends it instead.
                thisToken = data.toString();
                SubmitToken();
            }
            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }

    private void SubmitToken() {
        if(!TextUtils.isEmpty(thisToken)&&loginUser!=null){
            RequestUserLogin requestUserLogin = new RequestUserLogin();
            requestUserLogin.UserId = loginUser.ID;
            // The push token travels in the AES_Key field of the request, alongside the user's ID.
            requestUserLogin.AES_Key = thisToken;
            new UtilsWcf().CallDataService("SubmitToken",requestUserLogin,handler);
        }
    }
}
