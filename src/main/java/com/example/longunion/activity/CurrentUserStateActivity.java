/*
 * Shows the logged-in user's current attendance state and this month's count for each state.
 * onCreate starts two independent service calls, GetUserList and GetUserStatistics. Each has its
 * own handler that fills its own views, so they may finish in either order. A button opens the
 * attendance search screen with the user passed as JSON.
 */
package com.example.longunion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.longunion.CustomApplication;
import com.example.longunion.Model.RequestBase;
import com.example.longunion.Model.RequestGetSignInDatas;
import com.example.longunion.Model.ResponseGetUserStatistics;
import com.example.longunion.Model.ResponseUserList;
import com.example.longunion.Model.ResponseUserLogin;
import com.example.longunion.Model.UserStatisticsModel;
import com.example.longunion.R;
import com.example.longunion.Utils.UtilsWcf;
import com.google.gson.Gson;

import java.util.Calendar;

public class CurrentUserStateActivity extends AppCompatActivity {

    /**
     * Intent extra key used to pass the user as JSON to KaoQingSearchActivity.
     */
    public static final String EXTRA_MESSAGE = "com.example.longunion.CurrentUserStateActivity.MESSAGE";
    /**
     * Set in onCreate from the application's logged-in user and used for both requests and the
     * search intent.
     */
    ResponseUserLogin user = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_user_state);

        user = ((CustomApplication) getApplicationContext()).getLoginUser();

        Button bt_search = findViewById(R.id.bt_search);
        bt_search.setOnClickListener(SearchListener);

        // Both calls go out at once on separate threads; neither waits for the other.
        UtilsWcf wcf = new UtilsWcf();
        // 用户当前状态
        RequestBase req = new RequestBase();
        req.UserId = user.ID;
        wcf.CallDataService("GetUserList", req, handler);

        // 本月各状态统计
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, so thisMonth + 1 is the calendar month used in the strings.
        int thisMonth = calendar.get(Calendar.MONTH);
        RequestGetSignInDatas req2 = new RequestGetSignInDatas();
        req2.UserId = user.ID;
        req2.Users = new long[]{user.ID};
        // The range covers the whole current month without zero-padding, e.g. month index 1 gives
        // "Y-2-1 0:0:0" to "Y-2-28 23:59:59" (or 29 in a leap year).
        req2.Start = String.format("%d-%d-%d 0:0:0", calendar.get(Calendar.YEAR), thisMonth + 1, 1);
        // getActualMaximum reads the length of the current month from the same calendar, so the
        // range always matches this month.
        req2.End = String.format("%d-%d-%d 23:59:59", calendar.get(Calendar.YEAR), thisMonth + 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        wcf.CallDataService("GetUserStatistics", req2, handler2);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    // 考勤查询按钮
    private View.OnClickListener SearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CurrentUserStateActivity.this, KaoQingSearchActivity.class);
            // The user object is serialized to JSON so the search screen can rebuild it from the
            // string extra.
            intent.putExtra(EXTRA_MESSAGE, new Gson().toJson(user));
            startActivity(intent);
        }
    };

    /**
     * Handles the GetUserList reply; only the first user in UserList is shown.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ResponseUserList response = new Gson().fromJson(msg.obj.toString(), ResponseUserList.class);
            if (response != null && response.IsSuccessful) {
                // An empty or missing list leaves the views unchanged without any message.
                if (response.UserList != null && response.UserList.length > 0) {
                    ResponseUserLogin u = response.UserList[0];
                    ((TextView) findViewById(R.id.tv_userName)).setText(u.UserName);
                    ((TextView) findViewById(R.id.tv_department)).setText(u.Department);
                    ((TextView) findViewById(R.id.tv_user_state)).setText(
                            TextUtils.isEmpty(u.UserStateInfo) ? KaoQingActivity.stateLs[u.UserState] : u.UserStateInfo);
                }
            } else {
                Toast.makeText(CurrentUserStateActivity.this, response.ErrorMessage, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    });

    /**
     * Handles GetUserStatistics and writes one line per known state followed by the total.
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ResponseGetUserStatistics response = new Gson().fromJson(msg.obj.toString(), ResponseGetUserStatistics.class);
            if (response != null && response.IsSuccessful) {
                StringBuilder sb = new StringBuilder();
                // One line per entry in stateLs, in its order, so states with no statistics still
                // show "0次".
                for (int i = 0; i < KaoQingActivity.stateLs.length; i++) {
                    int count = 0;
                    if (response.UserStatistics != null) {
                        for (UserStatisticsModel m : response.UserStatistics) {
                            // Statistics are matched by their numeric state; if a state appears
                            // twice, the later entry's count is used.
                            if (m.UserState == i) count = m.StateCount;
                        }
                    }
                    sb.append(KaoQingActivity.stateLs[i]).append("：").append(count).append("次\n");
                }
                // The total is printed from the server's Total field, not summed from the lines
                // above.
                sb.append("合计：").append(response.Total);
                ((TextView) findViewById(R.id.tv_statistics)).setText(sb.toString());
            } else {
                Toast.makeText(CurrentUserStateActivity.this, response.ErrorMessage, Toast.LENGTH_SHORT).show();
            }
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
