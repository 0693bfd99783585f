/*
 * Signs the user in against the data service and optionally remembers the account and password in
 * default SharedPreferences. onCreate refills the fields when remembering was on. The button sends
 * the name, password and app version, and the handler parses the reply. On success it saves or
 * clears the stored credentials, stores the user in the application for later screens, and returns
 * RESULT_OK.
 */
package com.example.longunion.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.example.longunion.CustomApplication;
import com.example.longunion.Model.RequestUserLogin;
import com.example.longunion.Model.ResponseUserLogin;
import com.example.longunion.R;
import com.example.longunion.Utils.UtilsWcf;
import com.google.gson.Gson;

/**
 * A login screen that offers login via account/password.
 */
public class LoginActivity extends AppCompatActivity  {

    public static final String ACCOUNT_PREF = "account";    // 账号
    public static final String PASSWORD_PREF = "password";  // 密码
    public static final String REMEMBER_PWD_PREF  = "rememberPwd";
    public static final String Automatic_Login = "false"; //自动登陆判断
    SharedPreferences preference = null;
    CustomApplication application =null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        EditText etAccount = findViewById(R.id.account);
        EditText etPassword = findViewById(R.id.password);

        preference = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false when nothing has been stored, which leaves the fields empty.
        boolean isRemember = preference.getBoolean(REMEMBER_PWD_PREF, false);

        CheckBox rememberPwd = findViewById(R.id.remember_pwd);
        if(isRemember)
        {
            // 密码信息的存储取出。
            etAccount.setText(preference.getString(ACCOUNT_PREF, ""));
            try {
                etPassword.setText(preference.getString(PASSWORD_PREF, ""));
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            rememberPwd.setChecked(true);
        }

        // 得到当前App的状态信息。
         application=(CustomApplication)getApplicationContext();


        final Button signInButton = findViewById(R.id.email_sign_in_button);
        signInButton.setOnClickListener(view -> {
            // Stays disabled until the handler's reply re-enables it, which prevents overlapping
            // login requests.
            signInButton.setEnabled(false);
            AutoCompleteTextView etAccount2 = findViewById(R.id.account);
            EditText etPassword2 = findViewById(R.id.password);

            RequestUserLogin req = new RequestUserLogin();
            req.UserName = etAccount2.getText().toString();
            req.UserPwd = etPassword2.getText().toString();
            req.Current_Version = ((CustomApplication) getApplicationContext()).getCurrVer();

            UtilsWcf wcf = new UtilsWcf();
            wcf.CallDataService("UserLogin", req, handler);
        });

    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            EditText etAccount = LoginActivity.this.findViewById(R.id.account);
            EditText etPassword = LoginActivity.this.findViewById(R.id.password);

            CheckBox rememberPwd = LoginActivity.this.findViewById(R.id.remember_pwd);


            // The fields are read when the reply arrives, so the saved credentials are whatever
            // the fields hold at that moment.
            String strAccount=etAccount.getText().toString();
            String strPassword= etPassword.getText().toString();

            // 解析Json数据。
            ResponseUserLogin user = (new Gson()).fromJson(msg.obj.toString(), ResponseUserLogin.class);

            if(user!=null&&user.IsSuccessful)
            {
                // 登陆成功后密码信息的存储
                SharedPreferences.Editor editor=preference.edit() ;
                if(rememberPwd.isChecked())
                {
                    // 每次自动登陆
                    editor.putBoolean(REMEMBER_PWD_PREF, true);
                    editor.putBoolean(Automatic_Login, true);
                    editor.putString(ACCOUNT_PREF, strAccount);
                    editor.putString(PASSWORD_PREF, strPassword);
                }else{
                    // clear() empties the whole default preferences file, not just these keys, so
                    // unticking the box forgets everything stored there.
                    editor.clear();
                }editor.apply();

                // KaoQingActivity and Main2Activity read this user back through getLoginUser.
                application.setLoginUser(user);



                Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();

                Intent data=new Intent();
                setResult(RESULT_OK,data);
                finish();
            }else{
                Toast.makeText(LoginActivity.this, user.ErrorMessage, Toast.LENGTH_SHORT).show();
            }
            Button signInButton = LoginActivity.this.findViewById(R.id.email_sign_in_button);
            signInButton.setEnabled(true);
            return true;
        }
    });

}
