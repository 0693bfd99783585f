/*
 * Password change screen. The submit listener checks that all three fields are filled and that the
 * new password matches its repeat. It then sends the logged-in user's ID, name, old and new
 * password to the ChangePassword service and disables the button while waiting. The handler
 * reports the outcome, updates the remembered password if one is stored, and closes the screen
 * with RESULT_OK on success.
 */
package com.example.longunion.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.longunion.CustomApplication;
import com.example.longunion.Model.RequestUserLogin;
import com.example.longunion.Model.ResponseBase;
import com.example.longunion.Model.ResponseUserLogin;
import com.example.longunion.R;
import com.example.longunion.Utils.UtilsWcf;
import com.google.gson.Gson;

public class ChangePassWordActivity extends AppCompatActivity {

    /**
     * Kept after the request is sent because the reply handler needs it to update the remembered
     * password.
     */
    String newPwd = "";   // 提交的新密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain bt_submit, old_password, new_password and new_password_again,
        // since the listener and handler look them up by ID.
        setContentView(R.layout.activity_change_password);

        Button bt_submit = findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(SubmitListener);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    // 确定修改按钮
    private View.OnClickListener SubmitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fields are read at click time, so whatever is typed when the button is pressed
            // is what gets sent.
            String oldPwd = ((EditText) findViewById(R.id.old_password)).getText().toString();
            String pwd = ((EditText) findViewById(R.id.new_password)).getText().toString();
            String pwdAgain = ((EditText) findViewById(R.id.new_password_again)).getText().toString();
            // Checks run in order and stop at the first failure, so an empty field is reported
            // before a mismatch.
            if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdAgain)) {
                Toast.makeText(ChangePassWordActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!pwd.equals(pwdAgain)) {
                Toast.makeText(ChangePassWordActivity.this, "两次输入的新密码不一致！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Relies on a logged-in user being stored in the application; the request carries that
            // user's ID and DomainName.
            ResponseUserLogin user = ((CustomApplication) getApplicationContext()).getLoginUser();
            RequestUserLogin req = new RequestUserLogin();
            req.UserId = user.ID;
            req.UserName = user.DomainName;
            req.UserPwd = oldPwd;
            req.UserNewPwd = pwd;
            newPwd = pwd;
            // The button stays disabled until the reply arrives, which prevents a second
            // submission while one is pending.
            v.setEnabled(false);
            new UtilsWcf().CallDataService("ChangePassword", req, handler);
        }
    };

    /**
     * Made with the no-looper constructor while the activity is built on the main thread, so
     * replies are handled there and can update views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ResponseBase response = new Gson().fromJson(msg.obj.toString(), ResponseBase.class);
            if (response != null && response.IsSuccessful) {
                Toast.makeText(ChangePassWordActivity.this, "密码修改成功！", Toast.LENGTH_SHORT).show();
                // 已记住的密码同步替换
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(ChangePassWordActivity.this);
                // A remembered password is replaced only if the login screen had already stored
                // one; otherwise nothing is written.
                if (preference.contains(LoginActivity.PASSWORD_PREF)) {
                    preference.edit().putString(LoginActivity.PASSWORD_PREF, newPwd).apply();
                }
                // RESULT_OK tells the screen that opened this one that the change succeeded.
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                // Failures show the server's or UtilsWcf's ErrorMessage, such as a connection
                // error.
                Toast.makeText(ChangePassWordActivity.this, response.ErrorMessage, Toast.LENGTH_SHORT).show();
            }
            // Re-enables the button after every reply so the user can try again after a failure.
            findViewById(R.id.bt_submit).setEnabled(true);
            return true;
        }
    });

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
