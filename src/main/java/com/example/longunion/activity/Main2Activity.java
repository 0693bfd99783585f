/*
 * Main screen with bottom navigation; each tab replaces the fragment in R.id.content. The contacts
 * tab receives the logged-in user as a JSON argument. onCreate opens the work tab and asks the
 * service for update information. When the server version compares as newer, it shows an
 * AutoUpdate dialog.
 */
package com.example.longunion.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.example.longunion.CustomApplication;
import com.example.longunion.Fragment.ContactsFragment;
import com.example.longunion.Fragment.NotificationsFragment;
import com.example.longunion.Fragment.ScheduleFragment;
import com.example.longunion.Fragment.SettingFragment;
import com.example.longunion.Fragment.WorkFragment;
import com.example.longunion.Model.RequestBase;
import com.example.longunion.Model.ResponseUserLogin;
import com.example.longunion.Model.UpdateInfoResponse;
import com.example.longunion.R;
import com.example.longunion.Utils.AutoUpdate;
import com.example.longunion.Utils.UtilsWcf;
import com.google.gson.Gson;

public class Main2Activity extends AppCompatActivity {




    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    CustomApplication application = null;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each selection opens a fresh transaction and commits it only in a matching case. An
            // unknown item returns false, so BottomNavigationView does not mark it as selected.
            fragmentManager = getSupportFragmentManager();
            transaction = fragmentManager.beginTransaction();
            switch (item.getItemId()) {
                case R.id.navigation_schedule:
                    transaction .replace(R.id.content,  new ScheduleFragment());
                    transaction .commit();
                    return true;
                case R.id.navigation_work:
                    transaction .replace(R.id.content,  new WorkFragment());
                    transaction .commit();
                    return true;
                case R.id.navigation_contacts:
                    //----------切换页面前先将当前用户信息传入
                    application=(CustomApplication)getApplicationContext();
                    ResponseUserLogin loginUser = application.getLoginUser();
                    Gson gson= new Gson();
                    ContactsFragment selfSearch=new ContactsFragment();
                    Bundle bd=new Bundle();
                    // The user is serialized with Gson under KaoQingSearchActivity.EXTRA_MESSAGE,
                    // the same key that activity uses, so ContactsFragment parses one format in
                    // both places.
                    bd.putString(KaoQingSearchActivity.EXTRA_MESSAGE, gson.toJson(loginUser));
                    selfSearch.setArguments(bd);
                    transaction .replace(R.id.content, selfSearch);
                    transaction .commit();
                    //------------
                    return true;
                case R.id.navigation_notifications:
                    transaction .replace(R.id.content,  new NotificationsFragment());
                    transaction .commit();
                    return true;
                case R.id.navigation_setting:
                    transaction .replace(R.id.content,  new SettingFragment());
                    transaction .commit();
                    return true;
            }
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        // The listener must be attached before the work tab is selected. Otherwise the selection
        // would not run the listener, and no fragment would be loaded.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // 切换至指定界面，这一步很重要
        navigation.setSelectedItemId(R.id.navigation_work);


        // 检查服务器上是否有新版本
        RequestBase body = new RequestBase();
        UtilsWcf wcf = new UtilsWcf();
        wcf.CallDataService("GetUpdateInfo", body, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Gson gson = new Gson();
                UpdateInfoResponse response = gson.fromJson(msg.obj.toString(), UpdateInfoResponse.class);
                if (response != null && response.IsSuccessful) {
                    String Current_Version = ((CustomApplication) getApplicationContext()).getCurrVer();// 当前版本

                    String server_Version = response.versionName; // 服务器版本
                    if (!TextUtils.isEmpty(server_Version) && !TextUtils.isEmpty(Current_Version)) {
                        // The prompt appears only when both versions are non-empty and
                        // compareVersion is strictly positive, meaning the server is newer. An
                        // equal or older server version shows nothing.
                        if (compareVersion(server_Version, Current_Version) > 0) {
                            // 服务器版本较新,提示用户更新版本
                            AutoUpdate autoUpdate = new AutoUpdate(Main2Activity.this);
                            // The file id is set before the dialog is shown, so a download started
                            // from the dialog has it.
                            autoUpdate.SetFileInfoId(response.FileInfoID);
                            autoUpdate.showUpdataDialog("版本升级(V" + response.versionName + ")", response.versionDescription);
                        }
                    }
                } else {
                    Toast.makeText(Main2Activity.this, response.ErrorMessage, Toast.LENGTH_SHORT).show();

                }
                return true;
            }
        }));



    }

    // 逐段比较版本号，每段先比位数再比字符，如 1.10 新于 1.9
    private static int compareVersion(String a, String b) {
        // Returns a positive value when a is newer, negative when older, and 0 when equal. A
        // missing segment counts as "0", so 1.2 equals 1.2.0. A longer segment wins before any
        // characters are compared: for 1.10 against 1.9, the first segments match, then "10" is
        // longer than "9", giving d = 1. Segments of equal length fall back to String.compareTo,
        // so "3" against "5" gives -2.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int d = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
            if (d != 0) return d;
        }
        return 0;
    }


}
