/*
 * Covers the approval workflow: listing open and finished transactions, approving through two
 * steps, rejecting, and deleting or editing by the creator. Workflows are created either by
 * overtime(), which calls the SubmitWorkOvertime service directly, or by apply(), which fills the
 * leave or trip form through ApplicationTest helpers. handle() queries a workflow joined with its
 * current step and passes it as JSON, so HandleWorkFlowActivity opens as it would from the list.
 * count() clears data_count and waits for it to be refilled, which is how each reload is detected.
 */
package com.example.longunion;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.longunion.Model.DataSet_Workflow;
import com.example.longunion.Model.RequestSubmitWorkOvertime;
import com.example.longunion.Utils.UtilsWcf;
import com.example.longunion.activity.AskForLeaveActivity;
import com.example.longunion.activity.BusinessTripActivity;
import com.example.longunion.activity.HandleWorkFlowActivity;
import com.example.longunion.activity.Main2Activity;
import com.example.longunion.activity.TransactionActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.YearMonth;

import static com.example.longunion.ApplicationTest.form;
import static com.example.longunion.ApplicationTest.pickApprover;
import static com.example.longunion.ApplicationTest.set;
import static com.example.longunion.ApplicationTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransactionTest extends AppTestBase {

    @Test
    public void transactions() {
        overtime();
        login("lisi");
        TransactionActivity t = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        // Lisi's first load shows no entries; after the daiban_list button is clicked, the
        // overtime waiting on him appears.
        assertEquals("共0条", count(t, null));
        assertEquals("共1条", count(t, () -> t.findViewById(R.id.daiban_list).performClick()));

        login("zhangsan");
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.bt_daiban).performClick();
        TransactionActivity mine = Robolectric.buildActivity(TransactionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("共1条", count(mine, null));
        RecyclerView list = mine.findViewById(R.id.id_recyclerview);
        // The list is measured and laid out by hand so that it creates a child view for
        // getChildAt(0).
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.name)).getText().toString()
                .contains("事务类型：加班申请\n申请时间："));
        row.performClick();
        Intent handle = shadowOf(mine).getNextStartedActivity();
        assertEquals(HandleWorkFlowActivity.class.getName(), handle.getComponent().getClassName());
        DataSet_Workflow w = new Gson().fromJson(handle.getStringExtra(TransactionActivity.EXTRA_MESSAGE), DataSet_Workflow.class);
        // Workflow 1 was created by 张三 and its current step is addressed to 李四.
        assertEquals("1 张三 李四", w.getID() + " " + w.getCreateUser() + " " + w.getToUser());

        // Once every workflow is marked finished, a refresh shows 0 open entries and show_finished
        // shows 1. The previous month shows 0 because the workflow was created this month.
        service.update("UPDATE OA_Workflow SET TransactionState=1");
        SwipeRefreshLayout swipe = mine.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is read from the layout's mListener field and called directly, as a
        // swipe gesture would.
        assertEquals("共0条", count(mine, () -> ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh()));
        assertEquals("共1条", count(mine, () -> mine.findViewById(R.id.show_finished).performClick()));
        assertEquals("共0条", count(mine, () -> mine.findViewById(R.id.bt_last_month).performClick()));
        // cur_date shows the previous month in YearMonth form, e.g. 2024-02 when run in March
        // 2024.
        assertEquals(YearMonth.now().minusMonths(1).toString(), text(mine, R.id.cur_date));
    }

    @Test
    public void agreeMovesToNextStepThenFinishes() {
        login("zhangsan");
        // Two approvers (indexes 0 and 1) make a two-step workflow; lisi handles the first step.
        apply(AskForLeaveActivity.class, 0, 1);
        HandleWorkFlowActivity h = handle("lisi");
        assertTrue(text(h, R.id.info).endsWith("----请假申请----\n开始时间：2026-03-02 08:30:00\n"
                + "结束时间：2026-03-03 17:30:00\n请假类型：事假\n请假事由：事由"));
        // Renaming the table makes the first agree fail on the server. Any toast is awaited, then
        // the table is restored and the agree is retried.
        service.update("ALTER TABLE OA_Workflow RENAME TO OA_Workflow_away");
        ShadowToast.reset();
        h.findViewById(R.id.bt_agree).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        service.update("ALTER TABLE OA_Workflow_away RENAME TO OA_Workflow");
        act(h, R.id.bt_agree);
        // Only the retried agree advanced the workflow: it is on step 1 and still open.
        assertEquals("[{CurrentStep=1, TransactionState=0}]", state());
        act(handle("wangwu"), R.id.bt_agree);
        // Wangwu approves the last step, so CurrentStep stays 1 and TransactionState becomes 1.
        assertEquals("[{CurrentStep=1, TransactionState=1}]", state());
        assertEquals("[{StepResult=同意}, {StepResult=同意}]",
                service.query("SELECT StepResult FROM OA_WorkflowSteps ORDER BY StepIndex").toString());
    }

    @Test
    public void disagreeNeedsSuggestion() {
        overtime();
        HandleWorkFlowActivity h = handle("lisi");
        assertTrue(text(h, R.id.info).contains("----加班申请----\n开始时间："));
        h.findViewById(R.id.bt_disagree).performClick();
        // Disagreeing without a suggestion is refused before any request is sent, so the toast is
        // read immediately.
        assertEquals("若不同意，请填写审批意见！", ShadowToast.getTextOfLatestToast());
        set(h, R.id.suggestion, "时间不合理");
        act(h, R.id.bt_disagree);
        // A rejection leaves the workflow on step 0 with state 2 and stores the suggestion as the
        // step result.
        assertEquals("[{CurrentStep=0, TransactionState=2}]", state());
        assertEquals("[{StepResult=时间不合理}]", service.query("SELECT StepResult FROM OA_WorkflowSteps").toString());
    }

    @Test
    public void deleteOnlyWhileOpen() {
        overtime();
        // A finished workflow cannot be deleted, as the toast below confirms.
        service.update("UPDATE OA_Workflow SET TransactionState=1");
        HandleWorkFlowActivity h = handle("zhangsan");
        confirm(h, R.id.bt_ask_delete);
        assertEquals("删除失败！暂时只能删除正在审批的事务！", ShadowToast.getTextOfLatestToast());

        // The trip becomes workflow 2 with a single approver.
        apply(BusinessTripActivity.class, 0);
        h = handle("zhangsan", 2);
        assertTrue(text(h, R.id.info).contains("----出差申请----\n出发地址：江苏省，南京市，玄武区\n目的地址：浙江省"));
        confirm(h, R.id.bt_ask_delete);
        waitForToast("执行成功！");
        // Only the trip workflow and its detail row are removed; the overtime workflow 1 and its
        // row remain.
        assertEquals("[{ID=1}]", service.query("SELECT ID FROM OA_Workflow").toString());
        assertEquals("[{WF_ID=1}]", service.query("SELECT WF_ID FROM OA_WorkOvertime").toString());
        assertEquals("[]", service.query("SELECT ID FROM OA_WorkflowChild_BusinessTrip").toString());
    }

    @Test
    public void editReopensLeaveForm() {
        login("zhangsan");
        apply(AskForLeaveActivity.class, 0);
        HandleWorkFlowActivity h = handle("zhangsan");
        // Confirming edit reopens the leave form with the existing workflow loaded.
        confirm(h, R.id.bt_ask_edit);
        Intent edit = shadowOf(h).getNextStartedActivity();
        assertEquals(AskForLeaveActivity.class.getName(), edit.getComponent().getClassName());
        AskForLeaveActivity a = form(AskForLeaveActivity.class, edit);
        // The submit label names the transaction being resubmitted. calc_days shows 2.0 for the
        // two working days.
        waitFor(() -> text(a, R.id.submit).equals("重新提交申请（事务编号：1）"));
        assertEquals("事由 2026-03-02 08:30:00 2.0", text(a, R.id.btp_content) + " " + text(a, R.id.start_time)
                + " " + text(a, R.id.calc_days));
        set(a, R.id.btp_content, "新事由");
        ((RadioButton) ((RadioGroup) a.findViewById(R.id.rg_category)).getChildAt(1)).setChecked(true);
        pickApprover(a, 1);
        ApplicationTest.submit(a);
        assertEquals("[{afl_content=新事由, afl_Category=1}]",
                service.query("SELECT afl_content, afl_Category FROM OA_WorkflowChild_AskForLeave").toString());
        // The summary is rewritten to list each changed field as old->new.
        assertEquals("[{TransactionSummary=[张三]的[请假申请]\n请假事由变更：事由->新事由\n请假类型变更：事假->病假}]",
                service.query("SELECT TransactionSummary FROM OA_Workflow").toString());
        assertTrue(text(handle("zhangsan"), R.id.info).contains("请假类型：病假\n"));
        // Resubmitting rebuilds the steps: a single step 0 addressed to user 3, the approver at
        // index 1.
        assertEquals("[{WorkflowID=1, FromUserID=1, ToUserID=3, StepsSummary=请假申请-第1次审批, StepIndex=0}]",
                ApplicationTest.steps(service));
    }

    /** Runs the action (null: the screen's first load) and answers data_count once the list is back. */
    private static String count(TransactionActivity t, Runnable action) {
        TextView n = t.findViewById(R.id.data_count);
        if (action != null) {
            // Clearing the count before the action makes the wait see the reloaded value rather
            // than the old one. A null action just waits for the first load.
            n.setText("");
            action.run();
        }
        waitFor(() -> n.length() > 0);
        return n.getText().toString();
    }

    /** Zhangsan's overtime to Lisi through the service. */
    private static void overtime() {
        RequestSubmitWorkOvertime q = new RequestSubmitWorkOvertime();
        q.UserId = 1;
        q.wot_Content = "部署";
        q.wot_Address = "机房";
        // An end time far in the future, so the overtime is accepted regardless of when the test
        // runs.
        q.EndTime = "2030-01-05 20:00";
        q.ToUserID = 2;
        String[] reply = new String[1];
        new UtilsWcf().CallDataService("SubmitWorkOvertime", q,
                new Handler(Looper.getMainLooper(), m -> (reply[0] = m.obj.toString()) != null));
        waitFor(() -> reply[0] != null);
        // The test only needs the service to accept the request; the reply is otherwise ignored.
        assertTrue(reply[0].contains("\"IsSuccessful\":true"));
    }

    /** Fills the leave or trip form of the logged-in user and submits it to the approvers (indexes). */
    private static void apply(Class<? extends Activity> type, int... approvers) {
        Activity a = form(type);
        set(a, R.id.btp_content, "事由");
        set(a, R.id.start_time, "2026-03-02 08:30");
        set(a, R.id.end_time, "2026-03-03 17:30");
        // Only the trip form has address fields, so the leave form skips them.
        if (a.findViewById(R.id.start_address) != null) {
            set(a, R.id.start_address, "江苏省，南京市，玄武区");
            set(a, R.id.end_address, "浙江省，杭州市，上城区");
        }
        // Each approver index adds one approval step in the order given.
        for (int i : approvers) pickApprover(a, i);
        ApplicationTest.submit(a);
    }

    private HandleWorkFlowActivity handle(String account) {
        return handle(account, 1);
    }

    /** Opens the workflow as TransactionActivity hands it over: the row of its current step. */
    private HandleWorkFlowActivity handle(String account, int id) {
        login(account);
        // Joining on StepIndex = CurrentStep picks the row of the current step. The aliases give
        // the activity the names and category text it reads, and ? binds the workflow ID.
        String json = new Gson().toJson(service.query("SELECT t1.ID, s.ywlxName AS TransactionCategory, t2.ID AS WorkflowStepID,"
                + " t1.TransactionState, t1.TransactionSummary, t1.CurrentStep, t1.TotalStep, c.UserName AS CreateUser,"
                + " t1.CreateDateTime, u.UserName AS ToUser FROM OA_Workflow t1 JOIN OA_WorkflowSteps t2 ON t1.ID=t2.WorkflowID"
                + " AND t2.StepIndex=t1.CurrentStep JOIN OA_WorkflowSchema s ON s.ID=t1.TransactionCategory"
                + " JOIN [User] c ON c.ID=t1.CreateUserID JOIN [User] u ON u.ID=t2.ToUserID WHERE t1.ID=?", id).get(0));
        HandleWorkFlowActivity h = Robolectric.buildActivity(HandleWorkFlowActivity.class,
                new Intent().putExtra(TransactionActivity.EXTRA_MESSAGE, json)).setup().get();
        // The info text is filled asynchronously once the workflow details arrive.
        waitFor(() -> text(h, R.id.info).length() > 0);
        return h;
    }

    private static void act(HandleWorkFlowActivity h, int button) {
        // The toast is reset first so an earlier success toast cannot satisfy the wait.
        ShadowToast.reset();
        h.findViewById(button).performClick();
        waitForToast("执行成功！");
    }

    private static void confirm(HandleWorkFlowActivity h, int button) {
        h.findViewById(button).performClick();
        // Both delete and edit ask for confirmation, so the dialog's positive button is pressed
        // and the looper idled to run its effects.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String state() {
        return service.query("SELECT CurrentStep, TransactionState FROM OA_Workflow").toString();
    }
}
