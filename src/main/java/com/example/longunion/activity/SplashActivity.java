/*
 * Runs at launch: it hides the action bar, requests storage and fine-location permissions through
 * PermissionHelper, starts PushService, and tries an automatic login from saved preferences. The
 * login reply arrives through a Handler and stores the user on CustomApplication. Moving on to
 * Main2Activity depends only on the permission outcome. Success waits SPLASH_DISPLAY_LENGHT
 * milliseconds without waiting for the login reply, while failure just finishes this activity.
 */
package com.example.longunion.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.example.longunion.CustomApplication;
import com.example.longunion.Model.RequestUserLogin;
import com.example.longunion.Model.ResponseUserLogin;
import com.example.longunion.R;
import com.example.longunion.Utils.PermissionHelper;
import com.example.longunion.Utils.PermissionInterface;
import com.example.longunion.Utils.PushService;
import com.example.longunion.Utils.UtilsWcf;
import com.google.gson.Gson;

public class SplashActivity extends AppCompatActivity implements PermissionInterface {
    private PermissionHelper mPermissionHelper;
    /**
     * Delay in milliseconds, two seconds here, before leaving the splash screen after permissions
     * are granted.
     */
    private final  int SPLASH_DISPLAY_LENGHT = 2000;
    CustomApplication application =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_splash);
        mPermissionHelper = new PermissionHelper(this, this);
        mPermissionHelper.requestPermissions();

        //开启后台服务
        Intent intent = new Intent(this, PushService.class);
        startService(intent);

        application = (CustomApplication) getApplicationContext();
        AutomaticLogin();
    }

    //自动登录
    void AutomaticLogin(){
        // Skips the login when the application already holds a logged-in user.
        if(application.getLoginUser()==null){
            SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
            // The auto-login flag is read under the key Automatic_Login ("false") with default
            // false, so nothing is sent unless that key was stored as true.
            boolean isAutomatic = setting.getBoolean(LoginActivity.Automatic_Login, false);
            if (isAutomatic) {
                String account = setting.getString(LoginActivity.ACCOUNT_PREF, "");
                String password = setting.getString(LoginActivity.PASSWORD_PREF, "");
                RequestUserLogin r = new RequestUserLogin();
                r.UserName = account;
                r.UserPwd = password;
                // The stored account and password are sent together with the current app version
                // taken from the application object.
                r.Current_Version=application.getCurrVer();

                UtilsWcf u = new UtilsWcf();
                u.CallDataService("UserLogin", r, handler);


            }
        }
    }
    //自动登录回调函数
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Any null or unsuccessful reply, whatever the cause, is reported to the user as a
            // wrong account or password.
            ResponseUserLogin responseUserLogin = new Gson().fromJson(msg.obj.toString(), ResponseUserLogin.class);
            //成功
            if(responseUserLogin != null && responseUserLogin.IsSuccessful) {
                application.setLoginUser(responseUserLogin);
                Toast.makeText(SplashActivity.this, "自动登录成功！", Toast.LENGTH_SHORT).show();

            }
            //失败
            else {
                Toast.makeText(SplashActivity.this, "账号或密码不正确", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    });

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The helper handles the result first; only results it does not consume reach the default
        // implementation.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            //权限请求结果，并已经处理了该回调
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
    }

    @Override
    public void requestPermissionsSuccess() {
        // The jump to the main screen is delayed by SPLASH_DISPLAY_LENGHT. finish then removes the
        // splash from the back stack, so Back does not return to it.
        new Handler().postDelayed(new Runnable() {

            public void run() {

                //跳转到主界面Main2Activity
                Intent intent = new Intent(SplashActivity.this, Main2Activity.class);
                startActivity(intent);
                //把SplashActivity从历史栈中移除
                finish();

            }

        }, SPLASH_DISPLAY_LENGHT);

    }

    @Override
    public void requestPermissionsFail() {
       // Denied permissions end the splash without opening the main screen.
       finish();
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }
}
