/*
 * Shows one workflow request passed in as JSON, loads its category-specific detail row from the
 * data service, and lets the current approver agree or disagree, or other users delete, edit or
 * just leave. onCreate decodes the workflow and the logged-in user, calls Refresh, wires the
 * buttons and hides controls by role. Refresh sets jsontype and sends a SELECT whose reply
 * detailHandler parses using that same jsontype. Deletes and approvals send SQL batches through
 * UtilsWcf to resultHandler, which returns RESULT_OK and closes on success; edits come back
 * through onActivityResult, which reloads the details.
 */
package com.example.longunion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.app.AlertDialog;

import com.example.longunion.CustomApplication;
import com.example.longunion.Model.DataSet_AskForLeave;
import com.example.longunion.Model.DataSet_BusinessTrip;
import com.example.longunion.Model.DataSet_WorkOverTime;
import com.example.longunion.Model.DataSet_Workflow;
import com.example.longunion.Model.RequestExeSQLTransaction;
import com.example.longunion.Model.ResponseExeSQLTransaction;
import com.example.longunion.Model.ResponseUserLogin;
import com.example.longunion.R;
import com.example.longunion.Utils.UtilsWcf;
import com.google.gson.Gson;

public class HandleWorkFlowActivity extends AppCompatActivity {
  /**
   * Extra key under which the workflow JSON is handed to the business-trip and leave editor
   * activities.
   */
  public static final String HandleWorkFlowMsg = "HandleWorkFlowActivity.Msg";

  /**
   * Both are set once in onCreate and then read by every handler and listener, so they must be
   * non-null before any button is used.
   */
  ResponseUserLogin user = null;
  DataSet_Workflow workflow = null;
  /**
   * Indexed directly by the leave record's category, so that category must be 0 to 4.
   */
  String[] leaveTypes = {"事假", "病假", "年休", "(陪)产假", "其他"};
  /**
   * Written by Refresh before the SELECT is sent and read by detailHandler when the reply arrives:
   * 0 overtime, 1 business trip, 2 leave, -1 unknown category with no request sent.
   */
  int jsontype = 0;

  /**
   * Receives the reply to Refresh's SELECT and renders the workflow header plus the first matching
   * detail row into the info view.
   */
  private Handler detailHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(final Message msg) {
      Gson gs = new Gson();
      // msg.obj carries the service's JSON reply; its Data field holds the selected rows as a JSON
      // array.
      ResponseExeSQLTransaction re = gs.fromJson(msg.obj.toString(), ResponseExeSQLTransaction.class);
      if (re == null || !(re.IsSuccessful)) {
        Toast.makeText(HandleWorkFlowActivity.this, re.ErrorMessage, Toast.LENGTH_SHORT).show();
      } else {
        StringBuilder listdata = new StringBuilder();
        // Header lines come from the workflow passed in the intent, not from the service reply.
        listdata.append("编号：" + workflow.getID() + "    事务类型：" + workflow.getTransactionCategory() + "\n");
        listdata.append("申请时间：" + workflow.getCreateDateTime() + "\n");
        listdata.append("摘要：" + workflow.getTransactionSummary() + "\n");
        listdata.append("申请人：" + workflow.getCreateUser() + "  ->  当前批准人：" + workflow.getToUser() + "\n");

        switch (jsontype) {
          case 0://加班
            // Only the first row is shown; an empty array leaves just the header.
            DataSet_WorkOverTime[] wo = gs.fromJson(re.Data, DataSet_WorkOverTime[].class);
            if (!(wo.length == 0)) {
              listdata.append("----加班申请----\n");
              listdata.append("开始时间：" + wo[0].getStartTime() + "\n");
              listdata.append("结束时间：" + wo[0].getEndTime() + "\n");
              listdata.append("加班内容：" + wo[0].getWot_Content());
            }
            break;
          case 1://出差
            DataSet_BusinessTrip[] bt = gs.fromJson(re.Data, DataSet_BusinessTrip[].class);
            if (!(bt.length == 0)) {
              listdata.append("----出差申请----\n");
              listdata.append("出发地址：" + bt[0].getStart_address() + "\n");
              listdata.append("目的地址：" + bt[0].getEnd_address() + "\n");
              listdata.append("开始时间：" + bt[0].getStart_time() + "\n");
              listdata.append("结束时间：" + bt[0].getEnd_time() + "\n");
              listdata.append("出差内容：" + bt[0].getBtp_content());
            }
            break;
          case 2://请假
            DataSet_AskForLeave[] afl = gs.fromJson(re.Data, DataSet_AskForLeave[].class);
            if (!(afl.length == 0)) {
              listdata.append("----请假申请----\n");
              listdata.append("开始时间：" + afl[0].getStart_time() + "\n");
              listdata.append("结束时间：" + afl[0].getEnd_time() + "\n");
              // For example, a category of 2 selects the third entry, "年休".
              listdata.append("请假类型：" + leaveTypes[afl[0].getAfl_Category()] + "\n");
              listdata.append("请假事由：" + afl[0].getAfl_content());
            }
            break;
        }
        TextView info = findViewById(R.id.info);
        info.setText(listdata.toString());
      }
      return true;
    }
  });


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_handle_work_overtime);

    Intent intent = getIntent();
    String msg = intent.getStringExtra(TransactionActivity.EXTRA_MESSAGE);
    Gson gson = new Gson();
    // The workflow arrives as JSON produced by the list screen under TransactionActivity's extra
    // key.
    workflow = gson.fromJson(msg, DataSet_Workflow.class);
    user = ((CustomApplication) getApplicationContext()).getLoginUser();
    //查询相应数据（从数据库中获取数据）
    Refresh();
    //删除按钮
    Button bt_ask_delete = findViewById(R.id.bt_ask_delete);
    bt_ask_delete.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HandleWorkFlowActivity.this);
        alertDialog.setIcon(R.drawable.ic_notifications_black_24dp);
        alertDialog.setTitle("警告");
        alertDialog.setMessage("您确定要删除一条申请事务记录？注意一旦删除数据，该过程是不可逆的！");
        alertDialog.setPositiveButton("确定", (dialog, which) -> {
          // Only state 0 (still in approval) may be deleted; states 1 and 2 are finished and just
          // show a toast.
          if (workflow.getTransactionState() == 0) {
            //进行表始工作流删除操作
            RequestExeSQLTransaction request = new RequestExeSQLTransaction();
            // The child detail row is deleted before the parent workflow row, both keyed by the
            // same workflow ID.
            if (workflow.getTransactionCategory().equals("加班申请")) {
              request.Sqlstr = "delete FROM [OA_WorkOvertime] where [WF_ID]=@WF_ID";
            } else if (workflow.getTransactionCategory().equals("出差申请")) {
              request.Sqlstr = "delete FROM [OA_WorkflowChild_BusinessTrip] where [WF_ID]=@WF_ID";
            } else if (workflow.getTransactionCategory().equals("请假申请")) {
              request.Sqlstr = "delete FROM [OA_WorkflowChild_AskForLeave] where [WF_ID]=@WF_ID";
            }
            // Appended so that both deletes go in one request and share the single @WF_ID
            // parameter.
            request.Sqlstr += " \n delete FROM [OA_Workflow] where ID=@WF_ID";
            request.ParameterNames = new String[]{"@WF_ID"};
            request.values = new Object[]{workflow.getID()};
            UtilsWcf utilsWcf = new UtilsWcf();
            utilsWcf.CallDataService("ExeSQLTransaction", request, resultHandler);
          } else if (workflow.getTransactionState() == 1) {
            Toast.makeText(HandleWorkFlowActivity.this, "删除失败！暂时只能删除正在审批的事务！", Toast.LENGTH_SHORT).show();
          } else if (workflow.getTransactionState() == 2) {
            Toast.makeText(HandleWorkFlowActivity.this, "删除失败！暂时只能删除正在审批的事务！", Toast.LENGTH_SHORT).show();
          }
        });
        alertDialog.setNegativeButton("关闭", (dialog, which) -> {
        });
        alertDialog.show();
      }
    });
    //修改按钮
    Button bt_ask_edit = findViewById(R.id.bt_ask_edit);
    bt_ask_edit.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HandleWorkFlowActivity.this);
        alertDialog.setIcon(R.drawable.ic_notifications_black_24dp);
        alertDialog.setTitle("警告");
        alertDialog.setMessage("您确定要修改该申请事务记录？");
        alertDialog.setPositiveButton("确定", (dialog, which) -> {
          if (workflow.getTransactionCategory().equals("出差申请")) {
            Intent intent = new Intent(HandleWorkFlowActivity.this, BusinessTripActivity.class);
            intent.putExtra(HandleWorkFlowActivity.HandleWorkFlowMsg, new Gson().toJson(workflow));
            // Request code 3 makes onActivityResult call Refresh when the editor returns, so the
            // edited details are shown.
            startActivityForResult(intent, 3);
          } else if (workflow.getTransactionCategory().equals("请假申请")) {
            Intent intent = new Intent(HandleWorkFlowActivity.this, AskForLeaveActivity.class);
            intent.putExtra(HandleWorkFlowActivity.HandleWorkFlowMsg, new Gson().toJson(workflow));
            startActivityForResult(intent, 3);
          }
        });
        alertDialog.setNegativeButton("关闭", (dialog, which) -> {
        });
        alertDialog.show();
      }
    });
    //同意按钮
    Button bt_agree = findViewById(R.id.bt_agree);
    bt_agree.setOnClickListener(HandleClickListener);
    //不同意按钮
    Button bt_disagree = findViewById(R.id.bt_disagree);
    bt_disagree.setOnClickListener(HandleClickListener);
    //退出按钮
    Button bt_exit = findViewById(R.id.bt_exit);
    bt_exit.setOnClickListener(exitClickListener);
    //意见栏
    AutoCompleteTextView suggestion = findViewById(R.id.suggestion);
    // Approval controls are only shown to the user named as the current approver while the request
    // is still in state 0; that user then has no exit button.
    if (workflow.getTransactionState() == 0 && user.UserName.equals(workflow.getToUser())) {
      bt_exit.setVisibility(View.GONE);
    } else {
      suggestion.setVisibility(View.GONE);
      bt_agree.setVisibility(View.GONE);
      bt_disagree.setVisibility(View.GONE);
    }
    // The current approver cannot delete or edit the request, whatever its state.
    if (user.UserName.equals(workflow.getToUser())) {
      bt_ask_delete.setVisibility(View.GONE);
      bt_ask_edit.setVisibility(View.GONE);
    }
  }

  private View.OnClickListener HandleClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Result doubles as the final TransactionState value: 1 means agree, 2 means disagree.
      int result = 1;//1为同意
      switch (v.getId()) {
        case R.id.bt_agree:
          result = 1;
          break;
        case R.id.bt_disagree:
          result = 2;
          break;
      }

      //意见栏
      AutoCompleteTextView suggestion = findViewById(R.id.suggestion);
      String s = suggestion.getText().toString();
      if (result == 1) {
        // An empty opinion on agreement is stored as "同意".
        if (TextUtils.isEmpty(s)) s = "同意";
      } else {
        // Disagreement needs a written opinion; the request is not sent without one.
        if (TextUtils.isEmpty(suggestion.getText().toString())) {
          Toast.makeText(HandleWorkFlowActivity.this, "若不同意，请填写审批意见！", Toast.LENGTH_LONG).show();
          return;
        }
      }

      //审批后跳转至下一位审批人
      RequestExeSQLTransaction request = new RequestExeSQLTransaction();
      // Agreement before the last step moves to the next approver; for example, with TotalStep 3,
      // agreeing at CurrentStep 1 sets CurrentStep to 2, while agreeing at step 2 or disagreeing
      // at any step goes to the else branch.
      if (workflow.CurrentStep != workflow.TotalStep - 1 && result != 2) {
        request.Sqlstr = "UPDATE [OA_WorkflowSteps] SET [StepResult] =@StepResult where ID=@WorkflowStepID \n " +
          "UPDATE [OA_Workflow] SET [CurrentStep] =@CurrentStep where ID=@ID ";
        request.ParameterNames = new String[]{"@StepResult", "@WorkflowStepID", "@CurrentStep", "@ID"};
        request.values = new Object[]{s, workflow.getWorkflowStepID(), workflow.CurrentStep + 1, workflow.getID()};
      } else {
        // Finishes the workflow: the step's opinion is saved and TransactionState becomes 1
        // (agreed) or 2 (disagreed).
        request.Sqlstr = "UPDATE [OA_WorkflowSteps] SET [StepResult] =@StepResult where ID=@WorkflowStepID \n " +
          "UPDATE [OA_Workflow] SET [TransactionState] =@TransactionState where ID=@ID ";
        request.ParameterNames = new String[]{"@StepResult", "@WorkflowStepID", "@TransactionState", "@ID"};
        request.values = new Object[]{s, workflow.getWorkflowStepID(), result, workflow.getID()};
      }

      UtilsWcf utilsWcf = new UtilsWcf();
      utilsWcf.CallDataService("ExeSQLTransaction", request, resultHandler);
    }
  };

  /**
   * Handles replies to both delete and approval requests; on success it returns RESULT_OK so the
   * caller can reload, and on failure it stays open with the error shown.
   */
  Handler resultHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(final Message msg) {
      Gson gs = new Gson();
      ResponseExeSQLTransaction re = gs.fromJson(msg.obj.toString(), ResponseExeSQLTransaction.class);
      if (re != null && re.IsSuccessful) {
        Toast.makeText(HandleWorkFlowActivity.this, "执行成功！", Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
      } else {
        Toast.makeText(HandleWorkFlowActivity.this, re.ErrorMessage, Toast.LENGTH_SHORT).show();
      }
      return true;
    }
  });

  /**
   * Leaves without changing anything but still reports RESULT_OK to the caller.
   */
  private View.OnClickListener exitClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = new Intent();
      setResult(RESULT_OK, intent);
      finish();
    }
  };

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request code 3, the editor, triggers a reload; the result code is not checked.
    switch (requestCode) {
      case 3:
        Refresh();
        break;
      default:
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Chooses the detail table from the workflow category and records the matching jsontype before
   * the asynchronous call, so detailHandler parses the reply with the right type.
   */
  void Refresh() {
    RequestExeSQLTransaction request = new RequestExeSQLTransaction();
    if (workflow.getTransactionCategory().equals("加班申请")) {
      request.Sqlstr = "SELECT * FROM [OA_WorkOvertime] where [WF_ID]=@WF_ID";
      jsontype = 0;
    } else if (workflow.getTransactionCategory().equals("出差申请")) {
      request.Sqlstr = "SELECT * FROM [OA_WorkflowChild_BusinessTrip] where [WF_ID]=@WF_ID";
      jsontype = 1;
    } else if (workflow.getTransactionCategory().equals("请假申请")) {
      request.Sqlstr = "SELECT * FROM [OA_WorkflowChild_AskForLeave] where [WF_ID]=@WF_ID";
      jsontype = 2;
    } else {
      // Unknown categories send no query, so the info view keeps whatever it showed before.
      jsontype = -1;
      return;
    }
    request.ParameterNames = new String[]{"@WF_ID"};
    request.values = new Object[]{workflow.getID()};
    UtilsWcf utilsWcf = new UtilsWcf();
    // The reply is delivered later to detailHandler, not returned here.
    utilsWcf.CallDataService("ExeSQLTransaction", request, detailHandler);
  }
}
