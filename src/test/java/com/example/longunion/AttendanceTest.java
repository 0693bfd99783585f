/*
 * Exercises the attendance screens under Robolectric against the data service: password change,
 * hourly sign-in, the location dialog, the current-state screen, the attendance query tab and
 * approval details. Each test seeds rows through the inherited service, logs a user in with login,
 * then opens a tab with tab(). It reaches the screen under test through start(), which clicks the
 * tab's button and builds the activity from the intent that click fired. Server replies come back
 * asynchronously on the main looper, so checks poll with waitFor or waitForToast instead of
 * asserting at once. row() binds list rows by hand, and userLogin() asks the service directly
 * which password is accepted.
 */
package com.example.longunion;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.longunion.Model.RequestUserLogin;
import com.example.longunion.Model.ResponseBase;
import com.example.longunion.Model.ResponseUserLogin;
import com.example.longunion.Utils.UtilsWcf;
import com.example.longunion.activity.ChangePassWordActivity;
import com.example.longunion.activity.CurrentUserStateActivity;
import com.example.longunion.activity.KaoQingActivity;
import com.example.longunion.activity.KaoQingSearchActivity;
import com.example.longunion.activity.Main2Activity;
import com.example.longunion.activity.SearchResultsActivity;
import com.example.longunion.activity.ShowWorkflowMingxiActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends AppTestBase {
    /**
     * Format template with two holes. The first is the sign-in time and is inserted unquoted, so
     * callers pass either a quoted literal or GETDATE(). The second is the work content, which the
     * template quotes itself. The row is always for user 1 with UserState 1.
     */
    private static final String SIGN = "INSERT INTO OA_SignInEveryHour(UserID, SignInDateTime, WorkContent, SignInAddress, UserState)"
            + " VALUES (1, %s, '%s', '公司总部', 1)";

    @Test
    public void changePassword() {
        login("zhangsan");
        // Zhangsan's starting password is 123456, as the final assertions of both password tests
        // rely on.
        ChangePassWordActivity a = start(ChangePassWordActivity.class, tab(0), R.id.bt_change_psd);
        fill(a, "123456", "654321", "654321");
        a.findViewById(R.id.bt_submit).performClick();
        waitForToast("密码修改成功！");
        assertTrue(a.isFinishing());
        // Both passwords are checked against the service rather than the screen, which proves the
        // change reached the server: the new one logs in and the old one is rejected.
        assertTrue(userLogin("654321").IsSuccessful);
        assertFalse(userLogin("123456").IsSuccessful);
    }

    @Test
    public void changePasswordRefusesBadInput() {
        login("zhangsan");
        // Only validation is tested here, so the activity is built directly rather than through
        // the Work tab.
        ChangePassWordActivity a = Robolectric.setupActivity(ChangePassWordActivity.class);
        View submit = a.findViewById(R.id.bt_submit);
        // The empty and mismatched cases are refused before any request is sent, so their toasts
        // can be read immediately. The wrong old password needs a server round trip, hence
        // waitForToast below.
        fill(a, "123456", "", "");
        submit.performClick();
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        fill(a, "123456", "654321", "654322");
        submit.performClick();
        assertEquals("两次输入的新密码不一致！", ShadowToast.getTextOfLatestToast());
        fill(a, "111111", "654321", "654321");
        submit.performClick();
        waitForToast("原密码不正确");
        // After the server refuses, the button is usable again, the screen stays open and the
        // stored password is still 123456.
        assertTrue(submit.isEnabled());
        assertFalse(a.isFinishing());
        assertTrue(userLogin("123456").IsSuccessful);
    }

    @Test
    public void signIn() {
        // A sign-in on a fixed past date, so the history dialog has a known entry to show.
        service.update(String.format(SIGN, "'2020-01-02 08:00:00'", "旧的签到"));
        login("zhangsan");
        // A point close enough to count as a valid attendance address; the next test moves north
        // to 32.1 to fall outside it.
        locate(32.0605, 118.7978);
        KaoQingActivity a = start(KaoQingActivity.class, tab(0), R.id.bt_kaoqing);
        Button submit = a.findViewById(R.id.bt_submit);
        // Both conditions are set asynchronously, so the test waits for both before reading any
        // label.
        waitFor(() -> submit.isEnabled() && a.findViewById(R.id.bt_history).hasOnClickListeners());
        // The expected label depends on the clock: after 17:30:00 it is the evening sign-in,
        // otherwise the morning one. String comparison works because HH:mm:ss is zero-padded, e.g.
        // "09:05:00" sorts before "17:30:00".
        String label = new SimpleDateFormat("HH:mm:ss").format(new Date()).compareTo("17:30:00") > 0 ? "下班签到" : "上班签到";
        assertEquals(label, submit.getText().toString());
        assertEquals("张三", text(a, R.id.tv_userName));
        assertEquals("技术部", text(a, R.id.tv_department));
        assertEquals("南京市", text(a, R.id.tv_work_space));
        a.findViewById(R.id.bt_history).performClick();
        assertEquals("旧的签到", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));

        submit.performClick();
        waitFor(a::isFinishing);
        // ORDER BY ID DESC picks the row just written rather than the seeded one. Its content is
        // the user's name joined to the button label.
        assertEquals("张三的" + label, service.query("SELECT top 1 WorkContent FROM OA_SignInEveryHour WHERE UserID=1"
                + " ORDER BY ID DESC").get(0).get("WorkContent"));
        assertEquals(1, service.query("SELECT UserState FROM [User] WHERE ID=1").get(0).get("UserState"));
    }

    @Test
    public void signInButtonFollowsDistanceAndState() {
        // A sign-in dated today, so the user already has today's record when the screen loads.
        service.update(String.format(SIGN, "GETDATE()", "今天"));
        login("zhangsan");
        // Latitude 32.1 is far enough from the office point that the button shows the not-reached
        // text and is disabled.
        locate(32.1, 118.7969);
        Button far = Robolectric.setupActivity(KaoQingActivity.class).findViewById(R.id.bt_submit);
        waitFor(() -> far.getText().toString().equals("您尚未达到有效考勤地址！"));
        assertFalse(far.isEnabled());
        // With UserState 3 the same distance is accepted as a field sign-in. A new activity is
        // built so that the changed state is loaded.
        service.update("UPDATE [User] SET UserState=3 WHERE ID=1");
        KaoQingActivity field = Robolectric.setupActivity(KaoQingActivity.class);
        Button away = field.findViewById(R.id.bt_submit);
        waitFor(away::isEnabled);
        assertEquals("外勤签到", away.getText().toString());
        away.performClick();
        waitFor(field::isFinishing);
        // The field sign-in is stored with SignInStyle 2 and keeps UserState 3.
        assertEquals("[{SignInStyle=2, UserState=3}]", service.query("SELECT top 1 SignInStyle, UserState"
                + " FROM OA_SignInEveryHour ORDER BY ID DESC").toString());
    }

    @Test
    public void myLocation() {
        // No login is needed here; the location button only reads the simulated fix.
        locate(32.060255, 118.796877);
        tab(0).getView().findViewById(R.id.bt_tixing).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前你所在位置的坐标", shadowOf(d).getTitle().toString());
        // The message puts longitude first and latitude second, the reverse of locate's argument
        // order.
        assertEquals("118.796877,32.060255", shadowOf(d).getMessage().toString());
    }

    @Test
    public void myCurrentState() {
        // One sign-in today plus UserState 1, so the state label reads 在岗 and the statistics total
        // is 1.
        service.update(String.format(SIGN, "GETDATE()", "签到"));
        service.update("UPDATE [User] SET UserState=1 WHERE ID=1");
        login("zhangsan");
        CurrentUserStateActivity a = start(CurrentUserStateActivity.class, tab(0), R.id.bt_user_state);
        waitFor(() -> text(a, R.id.tv_user_state).equals("在岗") && text(a, R.id.tv_statistics).endsWith("合计：1"));
        assertTrue(text(a, R.id.tv_statistics).startsWith("缺勤：0次\n在岗：1次\n加班：0次"));
        a.findViewById(R.id.bt_search).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(KaoQingSearchActivity.class.getName(), next.getComponent().getClassName());
        // The search button hands the logged-in user to the next screen as JSON under this extra
        // key; decoding it shows user ID 1.
        String json = next.getStringExtra("com.example.longunion.CurrentUserStateActivity.MESSAGE");
        assertEquals(1, new Gson().fromJson(json, ResponseUserLogin.class).ID);
    }

    @Test
    public void attendanceQuery() {
        service.update(String.format(SIGN, "GETDATE()", "检查设备"));
        login("zhangsan");
        // Switches Main2Activity to the contacts tab, whose summary loads asynchronously.
        Fragment f = tab(R.id.navigation_contacts);
        waitFor(() -> text(f.getActivity(), R.id.tv_Total).contains("在岗：1天"));

        SearchResultsActivity days = start(SearchResultsActivity.class, f, R.id.bt_search);
        // The daily list has one row per day of the month up to today, so today's row is at index
        // today - 1. For example, on the 5th there are 5 rows and today is index 4.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        View row = row(days, R.id.lv_show_data, today - 1);
        assertEquals(today, ((RecyclerView) days.findViewById(R.id.lv_show_data)).getAdapter().getItemCount());
        assertTrue(((TextView) row.findViewById(R.id.name)).getText().toString().contains("状态：在岗"));
        // A day spent in post is drawn with this translucent green background.
        assertEquals(Color.argb(200, 169, 208, 142), ((ColorDrawable) row.getBackground()).getColor());

        // The items button lists the individual sign-in records, and the seeded one comes first.
        SearchResultsActivity items = start(SearchResultsActivity.class, f, R.id.bt_search_items);
        assertTrue(((TextView) row(items, R.id.lv_show_data, 0).findViewById(R.id.name)).getText().toString()
                .contains("]打卡签到。\n内容：检查设备\n地址：公司总部"));

        // Choosing the by-period option enables both date fields and disables the day-based
        // search.
        f.getView().findViewById(R.id.rdb_ByPeriod).performClick();
        assertTrue(f.getView().findViewById(R.id.et_start).isEnabled());
        assertTrue(f.getView().findViewById(R.id.et_end).isEnabled());
        assertFalse(f.getView().findViewById(R.id.bt_search).isEnabled());
        f.getView().findViewById(R.id.et_start).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March. It is shown without zero padding,
        // as 2024-3-5.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date listener write the chosen date before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-3-5", text(f.getActivity(), R.id.tv_starttime));
        f.getView().findViewById(R.id.bt_search_items).performClick();
        // The extra starts with the user ID, a flag and the chosen start date at midnight.
        assertTrue(shadowOf(f.getActivity()).getNextStartedActivity()
                .getStringExtra(KaoQingSearchActivity.EXTRA_MESSAGE).startsWith("1,true,2024-3-5 0:0:0,"));

        // The fragment's handler is captured before switching tabs. A reply is then delivered to
        // it after the fragment has been replaced, and the test passes as long as that late
        // dispatch does not throw.
        Handler late = ReflectionHelpers.getField(f, "handler");
        f.getActivity().findViewById(R.id.navigation_work).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        late.dispatchMessage(Message.obtain(late, 0, "{\"IsSuccessful\":true,\"Summary\":\"在岗：1天\"}"));
    }

    @Test
    public void approvalDetails() {
        // Parallel arrays: index i pairs a kind's content prefix with the button that opens its
        // details.
        String[] kinds = {"出差", "加班", "请假"};
        int[] buttons = {R.id.bt_chuchai, R.id.bt_jiaban, R.id.bt_qingjia};
        String times = "'2024-03-04 08:30:00','2024-03-05 17:30:00'";
        // Three workflows created by user 1, each tied by WF_ID to one row in its own detail
        // table. All three detail rows share the same start and end times.
        service.update("INSERT INTO OA_Workflow(ID, TransactionCategory, CreateUserID) VALUES (91,15,1),(92,16,1),(93,22,1)");
        service.update("INSERT INTO OA_WorkflowChild_BusinessTrip(WF_ID, btp_content, end_address, start_time, end_time)"
                + " VALUES (91,'出差内容','上海'," + times + ")");
        service.update("INSERT INTO OA_WorkOvertime(WF_ID, wot_Content, wot_Address, StartTime, EndTime)"
                + " VALUES (92,'加班内容','机房'," + times + ")");
        service.update("INSERT INTO OA_WorkflowChild_AskForLeave(WF_ID, afl_content, start_time, end_time)"
                + " VALUES (93,'请假内容'," + times + ")");
        login("zhangsan");
        Fragment f = tab(R.id.navigation_contacts);
        for (int i = 0; i < 3; i++) {
            // Each button opens the detail screen; its first row shows the shared times and that
            // kind's content.
            ShowWorkflowMingxiActivity a = start(ShowWorkflowMingxiActivity.class, f, buttons[i]);
            assertEquals("开始时间：2024-03-04 08:30:00\n结束时间：2024-03-05 17:30:00\n内容：" + kinds[i] + "内容",
                    ((TextView) row(a, R.id.id_recyclerview, 0).findViewById(R.id.name)).getText().toString());
        }
    }

    /** Main2Activity on the Work tab, or on the tab of the given navigation item. */
    private static Fragment tab(int item) {
        // A fresh Main2Activity is built on every call, so each call returns a fragment of a new
        // activity.
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // An item of 0 means staying on the first tab.
        if (item != 0) main.findViewById(item).performClick();
        // Idling commits the pending fragment transaction before the content fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Clicks the fragment's button and builds the activity it started. */
    private static <T extends Activity> T start(Class<T> cls, Fragment f, int button) {
        f.getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The next started intent is consumed here. Building the activity from it carries over the
        // extras the fragment put in.
        Intent next = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Waits for the list's adapter and binds its row i. */
    private static View row(Activity a, int list, int i) {
        RecyclerView rv = a.findViewById(list);
        // The adapter is installed only after the list's data arrives, so the test waits for it.
        waitFor(() -> rv.getAdapter() != null);
        RecyclerView.Adapter ad = rv.getAdapter();
        // Creating and binding a holder directly yields row i's view without measuring or laying
        // the list out.
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
        ad.bindViewHolder(h, i);
        return h.itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void fill(Activity a, String old, String pwd, String again) {
        ((EditText) a.findViewById(R.id.old_password)).setText(old);
        ((EditText) a.findViewById(R.id.new_password)).setText(pwd);
        ((EditText) a.findViewById(R.id.new_password_again)).setText(again);
    }

    private void locate(double lat, double lon) {
        // The permission is granted first so that the screen is allowed to read the simulated
        // location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // An accuracy and the current time are set so the simulated fix is a complete, fresh
        // reading.
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    private static ResponseBase userLogin(String pwd) {
        RequestUserLogin request = new RequestUserLogin();
        request.UserName = "zhangsan";
        request.UserPwd = pwd;
        String[] reply = new String[1];
        new UtilsWcf().CallDataService("UserLogin", request,
                new Handler(Looper.getMainLooper(), msg -> (reply[0] = msg.obj.toString()) != null));
        waitFor(() -> reply[0] != null);
        return new Gson().fromJson(reply[0], ResponseBase.class);
    }
}
