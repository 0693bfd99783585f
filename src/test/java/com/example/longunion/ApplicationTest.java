/*
 * Logs in as the first seeded account and fills the leave, business-trip and overtime forms
 * through their dialogs and pickers. After each submit it compares the rows written to
 * OA_Workflow, each form's child table and OA_WorkflowSteps. The check tests tap submit repeatedly
 * with fields missing and expect each validation toast in turn, then confirm that no workflow row
 * was written. form waits until the activity's private items array holds the loaded approvers: two
 * for the account used here, none for "wangwu".
 */
package com.example.longunion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.longunion.activity.AskForLeaveActivity;
import com.example.longunion.activity.BusinessTripActivity;
import com.example.longunion.activity.Main2Activity;
import com.example.longunion.activity.WorkOvertimeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest extends AppTestBase {
    /**
     * The success toast every form must show after a submit, before it finishes.
     */
    static final String OK = "申请成功！在【事务待办】中可以查看当前申请的状态。";

    @Test
    public void leaveApplication() {
        login("zhangsan");
        AskForLeaveActivity a = open(AskForLeaveActivity.class, R.id.bt_qingjia);
        // The approver dialog lists the user's two leaders in order, so index 0 and index 1 map to
        // user IDs 2 and 3 in the step rows.
        AlertDialog d = pickApprover(a, 0);
        assertEquals("李四", d.getListView().getAdapter().getItem(0));
        assertEquals("王五", d.getListView().getAdapter().getItem(1));
        pickApprover(a, 1);
        // Each pick on the leave form appends a step from the previous approver, giving a chain of
        // two.
        assertEquals("申请人 -> 李四\n李四 -> 王五", text(a, R.id.approval_users));
        // The wheels take calendar values, so a month of 3 shows as "03".
        pickTime(a, R.id.pick_start_time, 2026, 3, 2, 8, 30);
        pickTime(a, R.id.pick_end_time, 2026, 3, 3, 17, 30);
        assertEquals("2026-03-02 08:30", text(a, R.id.start_time));
        assertEquals("2026-03-03 17:30", text(a, R.id.end_time));
        // From 08:30 on the 2nd to 17:30 on the 3rd counts as 2.0 days.
        assertEquals("2.0", text(a, R.id.calc_days));
        set(a, R.id.btp_content, "家中有事");
        submit(a);
        // TotalStep 2 matches the two chained approvers, and a new workflow starts at CurrentStep
        // 0.
        assertEquals("[{TransactionCategory=22, TransactionState=0, TransactionSummary=[张三]的[请假申请], CreateUserID=1,"
                + " CurrentStep=0, TotalStep=2}]", workflows());
        assertEquals("[{ID=1, WF_ID=1, afl_content=家中有事, afl_Category=0, start_time=2026-03-02 08:30:00,"
                + " end_time=2026-03-03 17:30:00}]", service.query("SELECT * FROM OA_WorkflowChild_AskForLeave").toString());
        // One step row per approver, with StepIndex following the order of the picks.
        assertEquals("[{WorkflowID=1, FromUserID=1, ToUserID=2, StepsSummary=请假申请-第1次审批, StepIndex=0},"
                + " {WorkflowID=1, FromUserID=1, ToUserID=3, StepsSummary=请假申请-第2次审批, StepIndex=1}]", steps(service));
    }

    @Test
    public void businessTrip() throws Exception {
        login("zhangsan");
        BusinessTripActivity a = open(BusinessTripActivity.class, R.id.bt_chuchai);
        // Waits up to five seconds for the form's background thread, read by reflection, so the
        // address picker has its data before it opens.
        ReflectionHelpers.<Thread>getField(a, "thread").join(5000);
        a.findViewById(R.id.pick_start_address).performClick();
        // Confirming without turning any wheel takes the first entry on each wheel.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals("江苏省，南京市，玄武区", text(a, R.id.start_address));
        a.findViewById(R.id.pick_end_address).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Moving only the first wheel to 1 gives the second top-level entry, with the first entry
        // on each following wheel.
        views(picker, NumberPicker.class).get(0).setValue(1);
        click(picker, "确定");
        assertEquals("浙江省，杭州市，上城区", text(a, R.id.end_address));
        pickTime(a, R.id.pick_start_time, 2026, 3, 2, 8, 30);
        pickTime(a, R.id.pick_end_time, 2026, 3, 2, 17, 30);
        // From 08:30 to 17:30 on the same day counts as 1.0 day.
        assertEquals("1.0", text(a, R.id.calc_days));
        set(a, R.id.btp_content, "拜访客户");
        // Only the second leader is picked, so the single step goes to user 3 and TotalStep is 1.
        pickApprover(a, 1);
        submit(a);
        assertEquals("[{TransactionCategory=15, TransactionState=0, TransactionSummary=[张三]的[出差申请], CreateUserID=1,"
                + " CurrentStep=0, TotalStep=1}]", workflows());
        assertEquals("[{ID=1, WF_ID=1, btp_content=拜访客户, start_address=江苏省，南京市，玄武区, end_address=浙江省，杭州市，上城区,"
                + " start_time=2026-03-02 08:30:00, end_time=2026-03-02 17:30:00}]",
                service.query("SELECT * FROM OA_WorkflowChild_BusinessTrip").toString());
        assertEquals("[{WorkflowID=1, FromUserID=1, ToUserID=3, StepsSummary=出差申请-第1次审批, StepIndex=0}]", steps(service));
    }

    @Test
    public void workOvertime() {
        login("zhangsan");
        WorkOvertimeActivity a = open(WorkOvertimeActivity.class, R.id.bt_jiaban);
        set(a, R.id.wot_content, "上线部署");
        set(a, R.id.wot_address, "机房");
        // The overtime form has only an end-time picker.
        pickTime(a, R.id.pick_end_time, 2030, 1, 5, 20, 0);
        assertEquals("2030-01-05 20:00", text(a, R.id.end_time));
        pickApprover(a, 1);
        // On this form a new pick replaces the earlier one instead of chaining: after picking 1
        // then 0, only the first leader remains, and the workflow has a single step to user 2.
        pickApprover(a, 0);
        assertEquals("李四", text(a, R.id.approval_users));
        submit(a);
        assertEquals("[{TransactionCategory=16, TransactionState=0, TransactionSummary=[张三]的[加班申请], CreateUserID=1,"
                + " CurrentStep=0, TotalStep=1}]", workflows());
        assertEquals("[{WF_ID=1, wot_Content=上线部署, wot_Address=机房, EndTime=2030-01-05 20:00:00}]",
                service.query("SELECT WF_ID, wot_Content, wot_Address, EndTime FROM OA_WorkOvertime").toString());
        assertEquals("[{WorkflowID=1, FromUserID=1, ToUserID=2, StepsSummary=加班申请-第1次审批, StepIndex=0}]", steps(service));
    }

    @Test
    public void leaveFormChecks() {
        login("zhangsan");
        AskForLeaveActivity a = form(AskForLeaveActivity.class);
        // The arguments come in triples of toast, field and value. Setting the end time earlier
        // than the start produces the ordering error, and the next triple corrects it. The last
        // toast has no field after it.
        checks(a, "请假事由不能为空！", R.id.btp_content, "事由", "开始时间不能为空！", R.id.start_time, "2026-03-03 08:30",
                "结束时间不能为空！", R.id.end_time, "2026-03-02 08:30", "结束时间不能小于开始时间！", R.id.end_time, "2026-03-03 17:30",
                "至少要有一个审批人！");
        pickApprover(a, 0);
        // Picking the same leader a second time is refused with a duplicate toast.
        pickApprover(a, 0);
        assertEquals("审批人员不能重复！", ShadowToast.getTextOfLatestToast());
        // Clearing the approvers sends the form back to the missing-approver error.
        a.findViewById(R.id.clean_approval_users).performClick();
        checks(a, "至少要有一个审批人！");
        // None of the rejected submits may have written a workflow row.
        assertEquals("[]", workflows());
        noApprovers(AskForLeaveActivity.class);
    }

    @Test
    public void tripFormChecks() {
        login("zhangsan");
        BusinessTripActivity a = form(BusinessTripActivity.class);
        checks(a, "出差内容不能为空！", R.id.btp_content, "拜访", "起始地址不能为空！", R.id.start_address, "江苏省，南京市，玄武区",
                "目的地址不能为空！", R.id.end_address, "浙江省，杭州市，上城区", "开始时间不能为空！", R.id.start_time, "2026-03-03 08:30",
                "结束时间不能为空！", R.id.end_time, "2026-03-02 08:30", "结束时间不能小于开始时间！", R.id.end_time, "2026-03-03 17:30",
                "至少要有一个审批人！");
        assertEquals("[]", workflows());
        noApprovers(BusinessTripActivity.class);
    }

    @Test
    public void overtimeFormChecks() {
        login("zhangsan");
        WorkOvertimeActivity a = form(WorkOvertimeActivity.class);
        checks(a, "加班内容不能为空！", R.id.wot_content, "部署", "加班地点不能为空！", R.id.wot_address, "机房",
                "结束时间不能为空！", R.id.end_time, "2030-01-05 20:00", "请选择审批人！");
        assertEquals("[]", workflows());
    }

    /** A user without leaders: 确定 in the empty approver dialog adds nobody. */
    private void noApprovers(Class<? extends Activity> form) {
        login("wangwu");
        Activity a = Robolectric.buildActivity(form).setup().get();
        // An account without leaders loads an empty items array, so the wait here is for length 0
        // instead of 2.
        waitFor(() -> ReflectionHelpers.<String[]>getField(a, "items").length == 0);
        a.findViewById(R.id.add_approval_users).performClick();
        // Confirming the empty dialog must leave the approver text empty rather than fail.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(a, R.id.approval_users));
    }

    /** Opens the form from the Work tab's button as the user does. */
    private static <T extends Activity> T open(Class<T> form, int button) {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Idling lets the Work tab attach before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The tapped button must start exactly this form; the form is then built from that intent.
        assertEquals(form.getName(), next.getComponent().getClassName());
        return form(form, next);
    }

    static <T extends Activity> T form(Class<T> form) {
        return form(form, new Intent());
    }

    /** Builds the form and waits for its approvers (GetLeaderById). */
    static <T extends Activity> T form(Class<T> form, Intent intent) {
        T a = Robolectric.buildActivity(form, intent).setup().get();
        // Returns only after GetLeaderById has answered and the two leaders of the logged-in
        // account are in items.
        waitFor(() -> ReflectionHelpers.<String[]>getField(a, "items").length == 2);
        return a;
    }

    static AlertDialog pickApprover(Activity a, int index) {
        a.findViewById(R.id.add_approval_users).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Selects the list row; the positive button then applies the selection, and idling runs
        // the update it posts.
        shadowOf(d).clickOnItem(index);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /** Opens the time picker, turns its wheels (year, month, day, hour, minute) and taps 完成. */
    private static void pickTime(Activity a, int button, int... values) {
        a.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = views(picker, NumberPicker.class);
        // Turning the wheels is only meaningful once the dialog is laid out, which a non-zero
        // height shows.
        assertTrue("the wheels have no height", wheels.get(0).getHeight() > 0);
        // Values are applied to the wheels in order, and any wheel without a value keeps its
        // current setting.
        for (int i = 0; i < values.length; i++) wheels.get(i).setValue(values[i]);
        picker.findViewById(R.id.tv_finish).performClick();
    }

    static void submit(Activity a) {
        // Resetting first guarantees that the toast waited for comes from this submit.
        ShadowToast.reset();
        a.findViewById(R.id.submit).performClick();
        waitForToast(OK);
        assertTrue(a.isFinishing());
    }

    /** Taps submit and expects the toast; then fills the named field: toast, field, value, toast, ... */
    private static void checks(Activity a, Object... s) {
        for (int i = 0; i < s.length; i += 3) {
            ShadowToast.reset();
            a.findViewById(R.id.submit).performClick();
            assertEquals(s[i], ShadowToast.getTextOfLatestToast());
            // The index guard lets an array whose length leaves one element over end with a check
            // of the toast alone: 13 arguments give toasts at indexes 0, 3, 6, 9 and 12, with no
            // field after 12.
            if (i + 1 < s.length) set(a, (Integer) s[i + 1], (String) s[i + 2]);
        }
    }

    private static void click(View root, String label) {
        // contentEquals compares the button's CharSequence text directly, and every button with
        // that label is clicked.
        for (Button b : views(root, Button.class)) if (label.contentEquals(b.getText())) b.performClick();
    }

    /**
     * Collects matches depth first, each parent before its children, so index 0 is the first
     * matching view in layout order.
     */
    private static <V extends View> List<V> views(View v, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            found.addAll(views(((ViewGroup) v).getChildAt(i), type));
        return found;
    }

    static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String workflows() {
        return service.query("SELECT TransactionCategory, TransactionState, TransactionSummary, CreateUserID, CurrentStep, TotalStep"
                + " FROM OA_Workflow").toString();
    }

    static String steps(com.example.dataservice.DataService service) {
        // Rows are sorted by StepIndex so the string matches the order of the approvers.
        return service.query("SELECT WorkflowID, FromUserID, ToUserID, StepsSummary, StepIndex FROM OA_WorkflowSteps"
                + " ORDER BY StepIndex").toString();
    }
}
