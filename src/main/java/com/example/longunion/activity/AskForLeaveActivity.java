/*
 * Lets the logged-in user fill in a leave request (reason, category radio, start and end time from
 * a wheel picker, and an ordered chain of approvers from a dialog), then sends it as one SQL batch
 * through UtilsWcf's "ExeSQLTransaction" service. onCreate wires the listeners and builds the
 * picker. It swaps the default approver arrays for the "GetLeaderById" reply. When the intent
 * carries a workflow JSON, it loads that leave row into the form. Non-null workflow and
 * oldAskForLeave make submit use getsql_update instead of getsql. getsql_update must run before
 * submit reads changes. The shared handler finishes the activity with RESULT_OK on success.
 */
package com.example.longunion.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.longunion.CustomApplication;
import com.example.longunion.Model.DataSet_AskForLeave;
import com.example.longunion.Model.DataSet_Workflow;
import com.example.longunion.Model.RequestBase;
import com.example.longunion.Model.RequestExeSQLTransaction;
import com.example.longunion.Model.ResponseExeSQLTransaction;
import com.example.longunion.Model.ResponseGetSignInDatas;
import com.example.longunion.Model.ResponseUserLogin;
import com.example.longunion.R;
import com.example.longunion.Utils.CalcWorkTime;
import com.example.longunion.Utils.InputMethodUtils;
import com.example.longunion.Utils.UtilsWcf;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AskForLeaveActivity extends AppCompatActivity
{

    /**
     * Written by PickTimeListener just before the picker opens and read in onTimeSelect to decide
     * whether the chosen time goes to start_time or end_time.
     */
    private boolean IsPickerStartTime=false;//是否正在选择开始日期
    /**
     * Built once by initCustomTimePicker in onCreate; PickTimeListener and the custom layout
     * buttons call it and assume it is non-null.
     */
    TimePickerView pvCustomTime = null;
    /**
     * Approver user IDs in the order chosen; entry i becomes StepIndex i of the generated
     * OA_WorkflowSteps rows and the list size becomes TotalStep. The dialog refuses duplicates.
     */
    List<Long> ApprovalUsers = new ArrayList<Long>();//审批人
    int yourChoice = 0;// 用于选择对话框中得到是哪一个条目被选中
    /**
     * itemsID[k] and items[k] must describe the same person, because the dialog shows items and
     * stores itemsID at the same index; both arrays are replaced together when GetLeaderById
     * succeeds.
     */
    long[] itemsID = {30, 36, 45, 2, 25, 64, 65, 66, 67, 62, 61};// 可供选择的审批人ID
    String[] items = {"审批人01", "审批人02", "审批人03", "审批人04", "审批人05", "审批人06", "审批人07", "审批人08", "审批人09", "审批人10", "审批人11"};// 可供选择的审批人名字
    /**
     * Dialog indices kept in step with ApprovalUsers, so the previous approver's name can be
     * looked up when a new arrow line is appended.
     */
    List<Integer> historyYourChoiceIndex = new ArrayList<Integer>();//用户选择的索引过程

    /**
     * Set from the intent JSON in onCreate; a non-null value alone does not enable update mode,
     * oldAskForLeave must also be loaded.
     */
    DataSet_Workflow workflow = null; //原事务（用于修改提交）
    /**
     * Assigned only when the edit-mode query returns at least one row; getsql_update compares
     * every field against it.
     */
    DataSet_AskForLeave oldAskForLeave = null; //原请假（用于修改提交）
    /**
     * Rebuilt on every getsql_update call and read right after by SubmitListener to extend the
     * transaction summary.
     */
    List<String> changes = null;//有变化的项（用于修改提交）

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //加载视图组件
        setContentView(R.layout.activity_ask_for_leave);

        // Both time buttons share one listener, which tells them apart by view ID.
        Button pick_start_time = findViewById(R.id.pick_start_time);
        pick_start_time.setOnClickListener(PickTimeListener);
        Button pick_end_time = findViewById(R.id.pick_end_time);
        pick_end_time.setOnClickListener(PickTimeListener);
        // Add and clear share ApprovalUsersListener, which switches on the clicked view ID.
        Button add_approval_users = findViewById(R.id.add_approval_users);
        add_approval_users.setOnClickListener(ApprovalUsersListener);

        Button clean_approval_users = findViewById(R.id.clean_approval_users);
        clean_approval_users.setOnClickListener(ApprovalUsersListener);

        final Button submit = findViewById(R.id.submit);
        submit.setOnClickListener(SubmitListener);

        // The first category is checked by default, so the category index sent on submit is 0
        // unless the user or the edit load changes it.
        RadioGroup rg_category = findViewById(R.id.rg_category);
        ((RadioButton)rg_category.getChildAt(0)).setChecked(true);

        // Must run before any pick button can be clicked, since PickTimeListener calls
        // pvCustomTime.show() without a null check.
        initCustomTimePicker();//时间选择器

        // The approval rules are only displayed; nothing in submit compares the approver count
        // with the computed day count.
        TextView tv_readme = findViewById(R.id.tv_read_me);
        StringBuilder sb=new StringBuilder();
        sb.append("填写说明：\n");
        sb.append("一天及以内，审批人为部门经理；\n");
        sb.append("一天以上，三天以内，审批人为部门经理、分管副总；\n");
        sb.append("三天及以上，审批人为部门经理、分管副总、总经理；\n");
        sb.append("请假将扣除工时，月底结算。");
        tv_readme.setText(sb.toString());

        //获取审批人
        CustomApplication application = (CustomApplication) getApplicationContext();
        // Assumes a user has already logged in; its ID is the key for the leader lookup.
        ResponseUserLogin loginUser = application.getLoginUser();
        RequestBase requestBase = new RequestBase();
        requestBase.UserId=loginUser.ID;
        final UtilsWcf utilsWcf = new UtilsWcf();
        // The Handler is created on the main thread, so its callback runs there and may touch
        // views; the reply string is parsed as ResponseGetSignInDatas, whose SignDataModels give
        // UserID and UserName pairs.
        utilsWcf.CallDataService("GetLeaderById", requestBase, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                Gson gson = new Gson();
                ResponseGetSignInDatas responseGetSignInDatas = gson.fromJson(message.obj.toString(), ResponseGetSignInDatas.class);
                if (responseGetSignInDatas != null && responseGetSignInDatas.IsSuccessful)
                {
                    // Both arrays are rebuilt with the same length so indices stay paired; if the
                    // dialog is opened before this reply arrives it shows the defaults.
                    itemsID=new long[responseGetSignInDatas.SignDataModels.length];
                    items=new String[responseGetSignInDatas.SignDataModels.length];
                    for (int i=0;i<responseGetSignInDatas.SignDataModels.length;i++)
                    {
                        itemsID[i]=responseGetSignInDatas.SignDataModels[i].UserID;
                        items[i]=responseGetSignInDatas.SignDataModels[i].UserName;
                    }
                } else {
                    // On failure the default arrays stay in use and only the error message is
                    // shown.
                    Toast.makeText(AskForLeaveActivity.this, responseGetSignInDatas.ErrorMessage, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }));

        //为修改请假准备
        String Msg = getIntent().getStringExtra(HandleWorkFlowActivity.HandleWorkFlowMsg);
        // Only an intent carrying a non-empty workflow JSON enters edit mode; otherwise the form
        // starts blank and submit inserts new rows.
        if(!(Msg==null||TextUtils.isEmpty(Msg))){
            Gson gson = new Gson();
            workflow = gson.fromJson(Msg, DataSet_Workflow.class);
            RequestExeSQLTransaction requestExeSQLTransaction = new RequestExeSQLTransaction();
            // The child row is looked up by its WF_ID through the @WF_ID parameter rather than by
            // its own ID.
            requestExeSQLTransaction.Sqlstr="SELECT * FROM [OA_WorkflowChild_AskForLeave] where [WF_ID]=@WF_ID";
            requestExeSQLTransaction.ParameterNames= new String[]{"@WF_ID"};
            requestExeSQLTransaction.values= new Object[] { workflow.getID()};
            utilsWcf.CallDataService("ExeSQLTransaction", requestExeSQLTransaction, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    Gson gson = new Gson();
                    ResponseExeSQLTransaction responseExeSQLTransaction = gson.fromJson(message.obj.toString(), ResponseExeSQLTransaction.class);
                    if (responseExeSQLTransaction != null && responseExeSQLTransaction.IsSuccessful)
                    {
                        DataSet_AskForLeave[] askForLeaves = gson.fromJson(responseExeSQLTransaction.Data, DataSet_AskForLeave[].class);
                        // Only the first row is used; with no rows oldAskForLeave stays null, so
                        // submit still takes the insert path even though workflow is set.
                        if(askForLeaves.length!=0){
                            EditText btp_content = findViewById(R.id.btp_content);
                            btp_content.setText(askForLeaves[0].getAfl_content());
                            EditText start_time = findViewById(R.id.start_time);
                            start_time.setText(askForLeaves[0].getStart_time());
                            EditText end_time = findViewById(R.id.end_time);
                            end_time.setText(askForLeaves[0].getEnd_time());
                            RadioGroup rg_category = findViewById(R.id.rg_category);
                            ((RadioButton)rg_category.getChildAt(askForLeaves[0].getAfl_Category())).setChecked(true);
                            EditText calc_days = findViewById(R.id.calc_days);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            CalcWorkTime calcWorkTime=new CalcWorkTime(sdf);
                            // Recomputes the day count from the loaded strings with the same
                            // "yyyy-MM-dd HH:mm" pattern the picker writes.
                            calc_days.setText(calcWorkTime.CalcWorkDay(askForLeaves[0].getStart_time(), askForLeaves[0].getEnd_time()));

                            // Assigning this switches submit to update mode; approvers are not
                            // restored, so ApprovalUsers stays empty and the user must pick them
                            // again before submit passes validation.
                            oldAskForLeave= askForLeaves[0];
                            // The yellow button with the workflow ID marks that submitting will
                            // rewrite that workflow instead of creating one.
                            submit.setText("重新提交申请（事务编号："+workflow.getID()+"）");
                            submit.setBackgroundColor(Color.YELLOW);
                        }

                    } else {
                        Toast.makeText(AskForLeaveActivity.this, responseExeSQLTransaction.ErrorMessage, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            }));

        }

    }

    /**
     * 加载控件事件
     */
    //选择时间按钮的单击事件
    private View.OnClickListener PickTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pick_start_time:
                    IsPickerStartTime=true;
                    break;
                case R.id.pick_end_time:
                    IsPickerStartTime=false;
                    break;
            }
            InputMethodUtils.showOrHide(AskForLeaveActivity.this,v);//显示或隐藏虚拟键盘
            // Opens the shared picker; the flag set above decides where onTimeSelect writes the
            // result.
            pvCustomTime.show();
        }
    };

    //创建审批人按钮的单击事件
    private View.OnClickListener ApprovalUsersListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Declared final so the positive-button callback can capture it.
            final EditText approval_users = findViewById(R.id.approval_users);
            switch (v.getId()) {
                case R.id.add_approval_users:
                    // Reset to 0 to match the preselected index passed to setSingleChoiceItems, so
                    // pressing OK without tapping adds the first entry.
                    yourChoice = 0;
                    // 创建单选列表对话框
                    AlertDialog.Builder singleChoiceDialog =
                            new AlertDialog.Builder(AskForLeaveActivity.this);
                    singleChoiceDialog.setTitle("单选对话框");
                    singleChoiceDialog.setSingleChoiceItems(items, 0,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    yourChoice = which;
                                }
                            });

                    // 添加确定按钮消息响应
                    singleChoiceDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Guards against -1 and against an index beyond items, which
                                    // the server reply may have shortened.
                                    if (yourChoice != -1 && yourChoice < items.length) {
                                        // The first approver starts the text as "申请人 -> name";
                                        // each later one adds a line "previous -> new". Example:
                                        // picking index 2 then 5 gives "申请人 -> items[2]" then
                                        // "\nitems[2] -> items[5]".
                                        if(ApprovalUsers.size()==0) {
                                            ApprovalUsers.add(itemsID[yourChoice]); //向审批人列表中添加一项
                                            approval_users.setText("申请人 -> " + items[yourChoice]);
                                            historyYourChoiceIndex.add(yourChoice);
                                        }else{
                                            // itemsID[yourChoice] is boxed to Long, so indexOf
                                            // finds a match through Long.equals on the stored IDs.
                                            int temp = ApprovalUsers.indexOf(itemsID[yourChoice]);
                                            if(temp== -1) {//如果没有重复项
                                                ApprovalUsers.add(itemsID[yourChoice]); //向审批人列表中添加一项
                                                historyYourChoiceIndex.add(yourChoice);
                                                String s = approval_users.getText().toString();
                                                // The entry just added is last in
                                                // historyYourChoiceIndex, so size()-2 is the
                                                // previous approver, which exists because this
                                                // branch needs at least one earlier entry.
                                                approval_users.setText(String.format("%s" + "\n" + "%s -> %s", s,items[historyYourChoiceIndex.get(historyYourChoiceIndex.size()-2)], items[yourChoice]));
                                            } else {
                                                Toast.makeText(AskForLeaveActivity.this, "审批人员不能重复！", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                            });
                    singleChoiceDialog.show();
                    break;
                case R.id.clean_approval_users:
                    // Both lists are cleared together so they stay aligned, and the text is
                    // emptied to match.
                    ApprovalUsers.clear();
                    historyYourChoiceIndex.clear();
                    approval_users.setText("");
                    break;
            }
        }
    };

    //创建提交按钮的单击事件
    private View.OnClickListener SubmitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText editText = findViewById(R.id.btp_content);
            // Checks run in a fixed order and the first failure shows its toast and stops the
            // submit.
            if (TextUtils.isEmpty(editText.getText().toString())) {
                Toast.makeText(AskForLeaveActivity.this, "请假事由不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            EditText start_time = findViewById(R.id.start_time);
            if (TextUtils.isEmpty(start_time.getText().toString())) {
                Toast.makeText(AskForLeaveActivity.this, "开始时间不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            EditText end_time = findViewById(R.id.end_time);
            if (TextUtils.isEmpty(end_time.getText().toString())) {
                Toast.makeText(AskForLeaveActivity.this, "结束时间不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            CalcWorkTime calcWorkTime=new CalcWorkTime(sdf);
            // Rejects the request when CalcWorkTime.isDateOneBigger reports true for (start, end),
            // which the toast treats as the end being before the start.
            if(calcWorkTime.isDateOneBigger(start_time.getText().toString(),end_time.getText().toString())){
                Toast.makeText(AskForLeaveActivity.this, "结束时间不能小于开始时间！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (ApprovalUsers.size() == 0) {
                Toast.makeText(AskForLeaveActivity.this, "至少要有一个审批人！", Toast.LENGTH_SHORT).show();
                return;
            }
            //获取categoryCheckedRadioButton
            RadioGroup rgCategory = findViewById(R.id.rg_category);
            // Walks all radio children and keeps the checked one's index; the group allows at most
            // one checked.
            int categoryCheckedIndex = 0;
            for(int i=0;i<rgCategory.getChildCount();i++) {
                RadioButton rb = (RadioButton) rgCategory.getChildAt(i);
                if (rb.isChecked()) {
                    categoryCheckedIndex = i;
                }
            }
            RequestExeSQLTransaction requestExeSQLTransaction = new RequestExeSQLTransaction();
            // Insert path: all values are written into the SQL text, so empty parameter arrays are
            // sent.
            if(workflow==null||oldAskForLeave==null){
                requestExeSQLTransaction.Sqlstr = getsql(editText.getText().toString(), categoryCheckedIndex,
                        start_time.getText().toString(), end_time.getText().toString(), ApprovalUsers);
                requestExeSQLTransaction.ParameterNames=new String[0];
                requestExeSQLTransaction.values=new Object[0];
            }else{
                // getsql_update must be called here, before the loop below, because it creates and
                // fills changes.
                requestExeSQLTransaction.Sqlstr = getsql_update(editText.getText().toString(), categoryCheckedIndex,
                        start_time.getText().toString(), end_time.getText().toString(), ApprovalUsers);

                // Summary is the old summary plus one line per change, with the final newline
                // trimmed. Example: old "[A]的[请假申请]" and one time change gives
                // "[A]的[请假申请]\n开始时间变更：x->y"; with no changes it ends up equal to the old summary.
                StringBuilder c=new StringBuilder("");
                c.append(workflow.getTransactionSummary()).append("\n");
                for(int i=0;i<changes.size();i++){
                    c.append(changes.get(i)).append("\n");
                }
                String TransactionSummary=c.toString();
                if(TransactionSummary.endsWith("\n")){
                    TransactionSummary=TransactionSummary.substring(0,TransactionSummary.length()-1);
                }
                // @afl_Category is always sent, even when the generated SET clause does not
                // reference it.
                requestExeSQLTransaction.ParameterNames=new String[]{"@TransactionSummary","@afl_Category"};
                requestExeSQLTransaction.values=new Object[]{TransactionSummary,categoryCheckedIndex};
            }

            UtilsWcf utilsWcf = new UtilsWcf();
            // Both the insert and update paths finish in the shared handler below.
            utilsWcf.CallDataService("ExeSQLTransaction", requestExeSQLTransaction, handler);
        }
    };

    /**
     * 初始化自定义时间选择器
     */
    private void initCustomTimePicker()
    {
        // Same pattern as CalcWorkTime and the stored strings, so picked times round-trip through
        // the text fields.
        final SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        /*
         * Calendar的月份是从0-11的，所以调用Calendar的set方法设置时间时，月份的范围也是0-11；
         * setRangDate设定起始终止时间。
         */
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        // Calendar months are 0-based, so the month arguments here are one lower than the
        // displayed month; setRangDate below bounds the wheels to this range.
        Calendar startDate = Calendar.getInstance();
        startDate.set(2014, 1, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2027, 2, 28);
        //时间选择器 ，自定义布局
        pvCustomTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Called through returnData from the custom finish button, not on every wheel
                // scroll.
                EditText start_time = findViewById(R.id.start_time);
                EditText end_time = findViewById(R.id.end_time);
                EditText calc_days = findViewById(R.id.calc_days);
                if(IsPickerStartTime) {
                    start_time.setText(format.format(date));
                }else {
                    end_time.setText(format.format(date));
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                CalcWorkTime calcWorkTime=new CalcWorkTime(sdf);
                // The day count is recomputed after every pick, using whatever the other field
                // currently holds.
                calc_days.setText(calcWorkTime.CalcWorkDay(start_time.getText().toString(), end_time.getText().toString()));
            }
        })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // The custom layout must contain tv_finish and iv_cancel or these lookups
                        // return null.
                        final TextView tvSubmit = v.findViewById(R.id.tv_finish);
                        ImageView ivCancel = v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData fires onTimeSelect with the wheel values, and only
                                // then is the picker closed.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel closes without calling returnData, so neither text field
                                // changes.
                                pvCustomTime.dismiss();
                            }
                        });
                    }
                })
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, true, true, false})//显示年月日时分，不显示秒
                .setLabel("年","月","日","时","分","秒")
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(0xff24AD9D)
                .build();
    }

    /**
     * Success sets RESULT_OK and finishes so the caller can react; failure keeps the form open
     * with the server's message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Gson gson = new Gson();
            ResponseExeSQLTransaction responseExeSQLTransaction = gson.fromJson(message.obj.toString(), ResponseExeSQLTransaction.class);
            if (responseExeSQLTransaction != null && responseExeSQLTransaction.IsSuccessful) {
                Toast.makeText(AskForLeaveActivity.this, "申请成功！在【事务待办】中可以查看当前申请的状态。", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                AskForLeaveActivity.this.setResult(RESULT_OK, intent);
                AskForLeaveActivity.this.finish();
            } else {
                Toast.makeText(AskForLeaveActivity.this, responseExeSQLTransaction.ErrorMessage, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    });

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String s){
        // Doubling each single quote keeps a value inside its '...' literal; for example O'Neil
        // becomes O''Neil.
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * 获取执行申请的SQL语句串
     */
    String getsql(String afl_content, int afl_Category, String start_time, String end_time, List<Long> ApprovalUsers){
        // Builds one T-SQL batch that inserts the leave row, the workflow row and one step row per
        // approver.
        CustomApplication application = (CustomApplication) getApplicationContext();
        ResponseUserLogin loginUser = application.getLoginUser();
        //生成sql语句串
        StringBuilder sql=new StringBuilder("");
        // Table variables catch the OUTPUT INSERTED ids so later statements in the same batch can
        // link rows without another round trip.
        sql.append("DECLARE @tempTable1 TABLE(id int)\n");//用于在子表插入时，存储插入表的ID号（只能插入一条的情况）
        sql.append("DECLARE @tempTable2 TABLE(id int)\n");//用于在事务表插入时，存储插入表的ID号（只能插入一条的情况）
        sql.append("INSERT INTO [dbo].[OA_WorkflowChild_AskForLeave]\n");
        sql.append("([afl_content]");
        sql.append(",[afl_Category]");
        sql.append(",[start_time]");
        sql.append(",[end_time])\n");
        sql.append("output  inserted.id into @tempTable1\n");//将插入表的ID号存入临时表中
        sql.append("VALUES ('");
        sql.append(escapeSql(afl_content));
        sql.append("',");
        sql.append(afl_Category);
        sql.append(",'");
        sql.append(escapeSql(start_time));
        sql.append("','");
        sql.append(escapeSql(end_time));
        sql.append("')\n");

        // Workflow row: constant category 22, ChildID from @tempTable1, state 0, summary
        // "[user]的[请假申请]", creator, server time, CurrentStep 0 and TotalStep equal to the approver
        // count.
        sql.append("INSERT INTO [dbo].[OA_Workflow]\n");
        sql.append("([TransactionCategory]");
        sql.append(",[ChildID]");
        sql.append(",[TransactionState]");
        sql.append(",[TransactionSummary]");
        sql.append(",[CreateUserID]");
        sql.append(",[CreateDateTime]");
        sql.append(",[CurrentStep]");
        sql.append(",[TotalStep])\n");
        sql.append("output inserted.id into @tempTable2\n");//将插入表的ID号存入临时表中
        sql.append("VALUES(");
        sql.append(22);
        sql.append(",(SELECT top 1 id FROM @tempTable1)\n");//从临时表中提取ID列（只能插入一条的情况）
        sql.append(",0,'[");
        sql.append(escapeSql(loginUser.UserName));
        sql.append("]的[");
        sql.append("请假申请");
        sql.append("]',");
        sql.append(loginUser.ID);
        sql.append(",GETDATE()");
        sql.append(",0,");
        sql.append(ApprovalUsers.size());
        sql.append(")\n");

        // Back-links the leave row to its workflow through WF_ID, which the edit-mode query in
        // onCreate relies on.
        sql.append("UPDATE [dbo].[OA_WorkflowChild_AskForLeave] SET [WF_ID] =(SELECT top 1 id FROM @tempTable2) WHERE ID=(SELECT top 1 id FROM @tempTable1)\n");

        // One step row per approver; with two approvers they get StepIndex 0 and 1 and summaries
        // "请假申请-第1次审批" and "请假申请-第2次审批".
        for (int i = 0; i < ApprovalUsers.size(); i++) {
            sql.append("INSERT INTO [dbo].[OA_WorkflowSteps]\n");
            sql.append("([WorkflowID]");
            sql.append(",[FromUserID]");
            sql.append(",[FromDatetime]");
            sql.append(",[ToUserID]");
            sql.append(",[StepsSummary]");
            sql.append(",[StepIndex])\n");
            sql.append("VALUES");
            sql.append("((SELECT top 1 id FROM @tempTable2)\n");
            sql.append(",");
            sql.append(loginUser.ID);
            sql.append(",GETDATE(),");
            sql.append(ApprovalUsers.get(i));
            sql.append(",'");
            sql.append("请假申请");
            sql.append("-第");
            sql.append(i + 1);
            sql.append("次审批',");
            sql.append(i);
            sql.append(")");
        }
        return sql.toString();
    }

    /**
     * 获取执行申请的SQL语句串（更新模式）
     */
    String getsql_update(String afl_content, int afl_Category, String start_time, String end_time, List<Long> ApprovalUsers){
        // Recreated each call so earlier submits leave no stale entries in the summary.
        changes = new ArrayList<String>();
        CustomApplication application = (CustomApplication) getApplicationContext();
        ResponseUserLogin loginUser = application.getLoginUser();
        //生成sql语句串
        StringBuilder sql=new StringBuilder("");
        // All existing step rows of this workflow are deleted first and then rebuilt from the
        // current approver list below.
        sql.append("delete FROM [PvDesign].[dbo].[OA_WorkflowSteps] where [WorkflowID]=");//先删除原有的OA_WorkflowSteps记录
        sql.append(workflow.getID());
        sql.append("\n");
        // Collects "\n[column]=value," pieces only for fields that differ from oldAskForLeave; the
        // trailing comma is cut when the UPDATE is assembled.
        StringBuilder temp = new StringBuilder("");
        if(!afl_content.equals(oldAskForLeave.getAfl_content())){
            temp.append("\n[afl_content]='");
            temp.append(escapeSql(afl_content));
            temp.append("',");
            changes.add("请假事由变更："+oldAskForLeave.getAfl_content()+"->"+afl_content);
        }
        if(!start_time.equals(oldAskForLeave.getStart_time())){
            temp.append("\n[start_time]='");
            temp.append(escapeSql(start_time));
            temp.append("',");
            changes.add("开始时间变更："+oldAskForLeave.getStart_time()+"->"+start_time);
        }
        if(!end_time.equals(oldAskForLeave.getEnd_time())){
            temp.append("\n[end_time]='");
            temp.append(escapeSql(end_time));
            temp.append("',");
            changes.add("结束时间变更："+oldAskForLeave.getEnd_time()+"->"+end_time);
        }
        // The category goes through the @afl_Category parameter; the change text uses the radio
        // labels at the old and new indices.
        if(afl_Category!=oldAskForLeave.getAfl_Category()){
            RadioGroup rg_category = findViewById(R.id.rg_category);
            temp.append("\n[afl_Category]=@afl_Category,");
            changes.add("请假类型变更："+((RadioButton)rg_category.getChildAt(oldAskForLeave.getAfl_Category())).getText()
                    +"->"+((RadioButton)rg_category.getChildAt(afl_Category)).getText());
        }

        // Each branch above adds to temp and changes together, so temp is non-empty exactly when
        // changes is, and an UPDATE with an empty SET is never emitted.
        if(changes.size()>0){//如果有内容变更
            sql.append(" UPDATE [dbo].[OA_WorkflowChild_AskForLeave] SET ");
            // Drops the final comma, e.g. "\n[end_time]='x'," becomes "\n[end_time]='x'".
            sql.append(temp.toString().substring(0,temp.toString().length()-1));
            sql.append("\nWHERE [WF_ID]=");
            sql.append(workflow.getID());
            sql.append("\n");
        }

        // Runs even when no field changed: resets state and CurrentStep to 0, stores the rebuilt
        // summary and sets TotalStep to the new approver count.
        sql.append("UPDATE [dbo].[OA_Workflow]\n");
        sql.append("SET [TransactionState] = 0\n");
        sql.append(",[TransactionSummary] = @TransactionSummary\n");
        sql.append(",[CurrentStep] = 0\n");
        sql.append(" ,[TotalStep] = ");
        sql.append(ApprovalUsers.size());
        sql.append("\n");
        sql.append("WHERE [ID]=");
        sql.append(workflow.getID());
        sql.append("\n");


        // Same step rows as the insert path, but WorkflowID is the known workflow ID written as a
        // literal.
        for (int i = 0; i < ApprovalUsers.size(); i++) {
            sql.append("INSERT INTO [dbo].[OA_WorkflowSteps]\n");
            sql.append("([WorkflowID]");
            sql.append(",[FromUserID]");
            sql.append(",[FromDatetime]");
            sql.append(",[ToUserID]");
            sql.append(",[StepsSummary]");
            sql.append(",[StepIndex])\n");
            sql.append("VALUES");
            sql.append("(");
            sql.append(workflow.getID());
            sql.append("\n,");
            sql.append(loginUser.ID);
            sql.append(",GETDATE(),");
            sql.append(ApprovalUsers.get(i));
            sql.append(",'");
            sql.append("请假申请");
            sql.append("-第");
            sql.append(i + 1);
            sql.append("次审批',");
            sql.append(i);
            sql.append(")");
        }
        return sql.toString();

    }

}
