/*
 * Builds and submits a business-trip request that goes through a chain of approvals. The user
 * picks a departure and a destination from a three-level province/city/area picker, picks start
 * and end times from one shared time picker, and picks an ordered list of approvers; submitting
 * sends a parameterised SQL batch through UtilsWcf "ExeSQLTransaction", and the reply arrives on
 * `handler`. When the launching intent carries a workflow JSON string, onCreate loads that
 * workflow's trip row into the form and into oldBusinessTrip. Once that row is loaded, submit uses
 * getsql_Update's diffing update batch instead of getsql's insert batch. Address data is parsed on
 * a worker thread that mHandler starts, and the approver names and IDs begin as built-in arrays
 * until the GetLeaderById reply replaces them.
 */
package com.example.longunion.activity;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.longunion.CustomApplication;
import com.example.longunion.Model.DataSet_BusinessTrip;
import com.example.longunion.Model.DataSet_Workflow;
import com.example.longunion.Model.JsonBean;
import com.example.longunion.Model.RequestBase;
import com.example.longunion.Model.RequestExeSQLTransaction;
import com.example.longunion.Model.ResponseExeSQLTransaction;
import com.example.longunion.Model.ResponseGetSignInDatas;
import com.example.longunion.Model.ResponseUserLogin;
import com.example.longunion.R;
import com.example.longunion.Utils.CalcWorkTime;
import com.example.longunion.Utils.GetJsonDataUtil;
import com.example.longunion.Utils.InputMethodUtils;
import com.example.longunion.Utils.UtilsWcf;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class BusinessTripActivity extends AppCompatActivity {

    /**
     * Message codes posted to mHandler; its switch handles MSG_LOAD_DATA by starting the parse
     * thread and MSG_LOAD_FAILED by showing a toast.
     */
    private static final int MSG_LOAD_DATA = 1; //加载地址数据
    private static final int MSG_LOAD_SUCCESS = 2; //加载地址数据完成
    private static final int MSG_LOAD_FAILED = 3; //加载地址数据失败
    /**
     * The three option lists are parallel: options2Items.get(p) holds the city names of province
     * p, and options3Items.get(p).get(c) holds the areas of city c in that province; initJsonData
     * appends one entry per province to each list in the same loop, so the indices line up.
     */
    private List<JsonBean> options1Items 				= new ArrayList<>(); //一级地址数据
    private ArrayList<ArrayList<String>> options2Items 	= new ArrayList<>(); //二级地址数据
    private ArrayList<ArrayList<ArrayList<String>>> options3Items= new ArrayList<>(); //三级地址数据
    /**
     * Kept so the MSG_LOAD_DATA case in mHandler starts at most one parse thread.
     */
    private Thread thread; //加载地址数据线程
    /**
     * PickAddressListener sets this before the address picker opens, and the picker's select
     * callback reads it to choose which EditText gets the text.
     */
    private boolean IsPickerStartAddress = false; //是否是设置出差出发地址
    /**
     * One pvCustomTime serves both time buttons, so PickTimeListener sets this flag before show()
     * and onTimeSelect reads it to choose the target field.
     */
    private boolean IsPickerStartTime = false; //是否是设置出差开始时间
    /**
     * Built once by initCustomTimePicker during onCreate; PickTimeListener only calls show() on
     * it, so it must exist before any time button can be clicked.
     */
    TimePickerView pvCustomTime = null; //当前新建出差时间选择器
    /**
     * Approver user IDs in the order they were chosen; position i becomes StepIndex i of a step
     * row, the list size becomes TotalStep, and the add dialog rejects an ID that is already
     * present.
     */
    List<Long> ApprovalUsers = new ArrayList<>(); //当前出差申请审批人员
    /**
     * Index of the radio item currently checked in the approver dialog; it is reset to 0 on each
     * open to match the dialog's default checked item.
     */
    int yourChoice; //选中人员索引
    /**
     * itemsID[k] is the user ID shown as items[k], so both arrays must keep the same length and
     * order; the GetLeaderById reply reallocates both together.
     */
    long[] itemsID = {30,36,45,2,25,64,65,66,67,62,61};
    String[] items = {"员工01","员工02","员工03","员工04","员工05","员工06","员工07","员工08","员工09","员工10","员工11"};
    /**
     * Parallel to ApprovalUsers: it holds the items index of each chosen approver, so the previous
     * approver's name can be printed in the chain text.
     */
    List<Integer> historyYourChoiceIndex =new ArrayList<Integer>();
    /**
     * Non-null only when the activity was opened with a workflow JSON to resubmit; it is set in
     * onCreate before the trip row is queried.
     */
    DataSet_Workflow workflow=null; //出差申请事务对象
    /**
     * Set only when the trip query succeeds and returns at least one row; submit takes the update
     * path only when both this and workflow are non-null.
     */
    DataSet_BusinessTrip oldBusinessTrip =null; //原始出差申请对象
    /**
     * Rebuilt by each getsql_Update call; SubmitListener reads it right after that call, so the
     * call must come first.
     */
    List<String> changes=null; //差异表

    /*
    * 处理出发地址或目的地址
    * */
    private View.OnClickListener PickAddressListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The clicked button's id chooses start or destination; any other id leaves the flag
            // as it was.
            switch (view.getId())
            {
                case R.id.pick_start_address:
                    IsPickerStartAddress=true;
                    break;
                case R.id.pick_end_address:
                    IsPickerStartAddress=false;
                    break;
            }
            InputMethodUtils.showOrHide(BusinessTripActivity.this,view);
            //弹出地址选择
            showAddressPickerView();
        }
    };
    /*
    * 处理出差开始或结束时间
    * */
    private View.OnClickListener PickTimeListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Same routing as the address listener: the button id decides which time field the
            // shared picker fills.
            switch (view.getId())
            {
                case R.id.pick_start_time:
                    IsPickerStartTime=true;
                    break;
                case R.id.pick_end_time:
                    IsPickerStartTime=false;
                    break;
            }

            InputMethodUtils.showOrHide(BusinessTripActivity.this,view);
            //使用自定义日期选择弹窗
            pvCustomTime.show();

        }
    };
    /*
    * 提交出差申请
    * */
    private View.OnClickListener SubmitListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Fields are checked in form order; the first empty one shows its toast and returns,
            // so nothing is sent.
            EditText et_btp_content=findViewById(R.id.btp_content);
            if(TextUtils.isEmpty(et_btp_content.getText().toString()))
            {
                Toast.makeText(BusinessTripActivity.this,"出差内容不能为空！",Toast.LENGTH_SHORT).show();
                return;
            }

            EditText et_start_address=findViewById(R.id.start_address);
            if(TextUtils.isEmpty(et_start_address.getText().toString()))
            {
                Toast.makeText(BusinessTripActivity.this,"起始地址不能为空！",Toast.LENGTH_SHORT).show();
                return;
            }

            EditText et_end_address=findViewById(R.id.end_address);
            if(TextUtils.isEmpty(et_end_address.getText().toString()))
            {
                Toast.makeText(BusinessTripActivity.this,"目的地址不能为空！",Toast.LENGTH_SHORT).show();
                return;
            }

            EditText et_start_time=findViewById(R.id.start_time);
            if(TextUtils.isEmpty(et_start_time.getText().toString()))
            {
                Toast.makeText(BusinessTripActivity.this,"开始时间不能为空！",Toast.LENGTH_SHORT).show();
                return;
            }

            EditText et_end_time=findViewById(R.id.end_time);
            if(TextUtils.isEmpty((et_end_time.getText().toString())))
            {
                Toast.makeText(BusinessTripActivity.this,"结束时间不能为空！",Toast.LENGTH_SHORT).show();
                return;
            }
            // Both time fields hold text in the "yyyy-MM-dd HH:mm" pattern that the time picker
            // writes, and CalcWorkTime is built with that same pattern.
            CalcWorkTime calcWorkTime=new CalcWorkTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
            // A true result rejects the pair with the end-before-start message and sends nothing.
            if(calcWorkTime.isDateOneBigger(et_start_time.getText().toString(),et_end_time.getText().toString()))
            {
                Toast.makeText(BusinessTripActivity.this,"结束时间不能小于开始时间！",Toast.LENGTH_SHORT).show();
                return;
            }

            // At least one approver is needed because TotalStep and the step rows are both derived
            // from this list.
            if(ApprovalUsers.size()==0)
            {
                Toast.makeText(BusinessTripActivity.this,"至少要有一个审批人！",Toast.LENGTH_SHORT).show();
                return;
            }

            //向服务端发送工作流申请信息
            RequestExeSQLTransaction rest=new RequestExeSQLTransaction();
            //如果出差申请已经存在，只是update
            if(workflow!=null && oldBusinessTrip!=null)
            {
                // Reached only when both workflow and oldBusinessTrip are set. If the trip query
                // failed or returned no rows, workflow is set but oldBusinessTrip is not, and the
                // insert path below is used. getsql_Update also rebuilds `changes`, which the next
                // lines read.
                rest.Sqlstr=getsql_Update(et_btp_content.getText().toString(),
                        et_start_address.getText().toString(),
                        et_end_address.getText().toString(),
                        et_start_time.getText().toString(),
                        et_end_time.getText().toString(),
                        ApprovalUsers);
                // The new summary is the stored summary, then one line per changed field. For
                // example, summary "S" with changes ["A","B"] gives "S\nA\nB\n", which is trimmed
                // to "S\nA\nB"; with no changes it gives "S\n", which is trimmed to "S".
                StringBuilder changesSB=new StringBuilder("");
                changesSB.append(workflow.getTransactionSummary());
                changesSB.append("\n");
                for (int i=0;i<changes.size();i++)
                {
                    changesSB.append(changes.get(i));
                    changesSB.append("\n");
                }

                // Drops the single trailing newline added after the last line.
                String TransactionSummary=changesSB.toString().endsWith("\n") ?changesSB.substring(0, changesSB.length()-1) :changesSB.toString();
                // Names and values are matched by position, so both arrays must keep the same
                // order; @TransactionSummary is used only by the update batch's OA_Workflow
                // statement.
                rest.ParameterNames=new String[] {"@TransactionSummary","@btp_content","@start_address","@end_address","@start_time","@end_time"};
                rest.values=new Object[]{TransactionSummary,
                        et_btp_content.getText().toString(),
                        et_start_address.getText().toString(),
                        et_end_address.getText().toString(),
                        et_start_time.getText().toString(),
                        et_end_time.getText().toString()};
            }
            else
            {
                // New request: getsql builds an insert batch that creates the trip row, the
                // workflow row and the step rows.
                rest.Sqlstr= getsql(et_btp_content.getText().toString(),
                        et_start_address.getText().toString(),
                        et_end_address.getText().toString(),
                        et_start_time.getText().toString(),
                        et_end_time.getText().toString(),
                        ApprovalUsers);

                // Only the five form fields travel as parameters; getsql writes the user name,
                // user ID, approver IDs and approver count straight into the SQL text.
                rest.ParameterNames=new String[] {"@btp_content","@start_address","@end_address","@start_time","@end_time"};
                rest.values=new Object[]{et_btp_content.getText().toString(),
                        et_start_address.getText().toString(),
                        et_end_address.getText().toString(),
                        et_start_time.getText().toString(),
                        et_end_time.getText().toString()};
            }

            // The reply to either batch comes back on `handler`.
            UtilsWcf utilsWcf=new UtilsWcf();
            utilsWcf.CallDataService("ExeSQLTransaction",rest,handler);

        }
    };
    /**
     * Parses the submit reply as ResponseExeSQLTransaction. On success it shows a toast, returns
     * RESULT_OK with an empty Intent to the launching activity and finishes; on failure the form
     * stays open.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Gson gson =new Gson();
            // msg.obj's string form is expected to be the service's JSON reply.
            ResponseExeSQLTransaction rest=gson.fromJson(msg.obj.toString(), ResponseExeSQLTransaction.class);
            if(rest!=null&&rest.IsSuccessful)
            {
                Toast.makeText(BusinessTripActivity.this,"申请成功！在【事务待办】中可以查看当前申请的状态。",Toast.LENGTH_SHORT).show();
                Intent intent =new Intent();
                setResult(RESULT_OK,intent);
                BusinessTripActivity.this.finish();
            }
            else
            {
                // Shows the server-supplied ErrorMessage.
                Toast.makeText(BusinessTripActivity.this,rest.ErrorMessage,Toast.LENGTH_SHORT).show();
            }

            return true;
        }
    });
    /**
     * Handles both the add-approver and clear-approver buttons.
     */
    private View.OnClickListener ApprovalUsersListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Looked up before the switch so the dialog's confirm listener can capture it.
            EditText et_approval_users=findViewById(R.id.approval_users);
            switch (view.getId())
            {
                case R.id.add_approval_users:
                    // The dialog preselects item 0, so confirming without tapping an item chooses
                    // the first entry.
                    yourChoice=0;
                    AlertDialog.Builder singleChoiceDialog =
                            new AlertDialog.Builder(BusinessTripActivity.this);
                    singleChoiceDialog.setTitle("单选对话框");
                    // 第二个参数是默认选项，此处设置为0
                    singleChoiceDialog.setSingleChoiceItems(items, 0,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    yourChoice = which;
                                }
                            });
                    singleChoiceDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Keeps yourChoice inside items; if GetLeaderById returned
                                    // zero leaders, items.length is 0, so 0 < 0 fails and nothing
                                    // is added.
                                    if (yourChoice != -1 && yourChoice < items.length) {

                                        // The first approver starts the chain text with "申请人 ->
                                        // name", that is, from the applicant to the first
                                        // approver.
                                        if(ApprovalUsers.size()==0)
                                        {
                                            ApprovalUsers.add(itemsID[yourChoice]);
                                            et_approval_users.setText("申请人 -> " +
                                                    items[yourChoice]);
                                            historyYourChoiceIndex.add(yourChoice);
                                        }
                                        else
                                        {
                                            // indexOf on a List<Long> autoboxes the long and
                                            // compares by value, so choosing the same user ID a
                                            // second time lands in the duplicate toast.
                                            int pos=ApprovalUsers.indexOf(itemsID[yourChoice]);
                                            if(pos==-1)
                                            {
                                                ApprovalUsers.add(itemsID[yourChoice]);
                                                historyYourChoiceIndex.add(yourChoice);
                                                String ahtUsers=et_approval_users.getText().toString();

                                                // history size minus two is the approver chosen just
                                                // before this one, because the new index was added
                                                // first. Example: picking 0 and then 3 gives history
                                                // [0,3] and appends "员工01 -> 员工04" to the first
                                                // line.
                                                et_approval_users.setText(String.format("%s\n%s -> %s",ahtUsers,
                                                        items[historyYourChoiceIndex.get(historyYourChoiceIndex.size()-2)],
                                                        items[yourChoice] ));
                                            }
                                            else
                                            {
                                                Toast.makeText(BusinessTripActivity.this,"审批人员不能重复！",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                            });
                    singleChoiceDialog.show();
                    break;
                // Clears both parallel lists and the text together so their indices stay in step.
                case R.id.clean_approval_users:
                    ApprovalUsers.clear();
                    historyYourChoiceIndex.clear();
                    et_approval_users.setText("");
                    break;
            }
        }
    };

    /**
     * Wires the button listeners, builds the time picker, queues the address parse, loads the
     * leader list, and, when resubmitting, loads the existing trip row.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) { //创建出差申请单主界面
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_trip);

        //设置出差出发地址
        Button pick_start_address=findViewById(R.id.pick_start_address);
        pick_start_address.setOnClickListener(PickAddressListener);

        //设置出差目的地址
        Button pick_end_address=findViewById(R.id.pick_end_address);
        pick_end_address.setOnClickListener(PickAddressListener);

        Button pick_start_time=findViewById(R.id.pick_start_time);
        pick_start_time.setOnClickListener(PickTimeListener);

        Button pick_end_time=findViewById(R.id.pick_end_time);
        pick_end_time.setOnClickListener(PickTimeListener);

        //设置或清除审批人员
        Button add_approval_users=findViewById(R.id.add_approval_users);
        add_approval_users.setOnClickListener(ApprovalUsersListener);

        Button clean_approval_users=findViewById(R.id.clean_approval_users);
        clean_approval_users.setOnClickListener(ApprovalUsersListener);

        //提交出差申请单
        Button submit=findViewById(R.id.submit);
        // Listeners are attached before the time picker is built, but no click can arrive before
        // onCreate returns, and by then pvCustomTime exists.
        submit.setOnClickListener(SubmitListener);

        //初始化出差申请单日期控件
        initCustomTimePicker();

        //获取地址数据，子线程执行
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);

        //填写说明
        TextView tv_read_me=findViewById(R.id.tv_read_me);
        tv_read_me.setText(new StringBuilder("填写说明：\n")
                .append("审批人部门经理、项目经理、分管副总等\n")
                .toString());

        //加载审批人员
        CustomApplication application =(CustomApplication)getApplicationContext();
        // The logged-in user's ID is sent as UserId to look up that user's leaders.
        ResponseUserLogin responseUserLogin= application.getLoginUser();
        RequestBase request=new RequestBase();
        request.UserId=responseUserLogin.ID;
        UtilsWcf utilsWcf=new UtilsWcf();
        // Until this reply arrives, the approver dialog shows the built-in itemsID/items arrays.
        utilsWcf.CallDataService("GetLeaderById",request,new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                Gson gson =new Gson();
                ResponseGetSignInDatas rest=gson.fromJson(msg.obj.toString(), ResponseGetSignInDatas.class);
                if(rest!=null&&rest.IsSuccessful)
                {
                    // Both arrays are reallocated to the reply's length, so an empty
                    // SignDataModels leaves the dialog with no items.
                    itemsID =new long[rest.SignDataModels.length];
                    items =new  String[rest.SignDataModels.length];
                    for(int i=0;i<rest.SignDataModels.length;i++)
                    {
                        itemsID[i]=rest.SignDataModels[i].UserID;
                        items[i]=rest.SignDataModels[i].UserName;
                    }
                }
                else
                {
                    Toast.makeText(BusinessTripActivity.this,rest.ErrorMessage,Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        }));

        //加载历史出差申请信息
        String str=getIntent().getStringExtra(HandleWorkFlowActivity.HandleWorkFlowMsg);
        // Only a non-empty string enters the resubmit path; otherwise the form starts blank and
        // submit inserts.
        if((str!=null)&& !TextUtils.isEmpty(str))
        {
            // workflow is set before the query, so it stays non-null even if the query fails or
            // finds no row.
            workflow =new Gson().fromJson(str,DataSet_Workflow.class);
            RequestExeSQLTransaction rest=new RequestExeSQLTransaction();
            // The workflow ID is passed as the @WF_ID parameter.
            rest.Sqlstr="SELECT * FROM [PvDesign].[dbo].[OA_WorkflowChild_BusinessTrip] where [WF_ID]=@WF_ID";
            rest.ParameterNames=new String[] {"@WF_ID"};
            rest.values=new Object[]{workflow.getID()};
            utilsWcf.CallDataService("ExeSQLTransaction",rest,new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    Gson gson =new Gson();
                    ResponseExeSQLTransaction rest=gson.fromJson(msg.obj.toString(), ResponseExeSQLTransaction.class);
                    if(rest!=null&&rest.IsSuccessful)
                    {
                        // rest.Data holds a JSON array of trip rows, and only the first row is
                        // used.
                        DataSet_BusinessTrip[] SourceDatas=gson.fromJson(rest.Data,DataSet_BusinessTrip[].class);
                        // With no matching row the form stays blank, oldBusinessTrip stays null,
                        // and submit inserts a new request.
                        if(SourceDatas.length==0)
                        {
                            return true;
                        }
                        EditText et_btp_content=findViewById(R.id.btp_content);
                        et_btp_content.setText(SourceDatas[0].getBtp_content());

                        EditText et_start_address=findViewById(R.id.start_address);
                        et_start_address.setText(SourceDatas[0].getStart_address());

                        EditText et_end_address=findViewById(R.id.end_address);
                        et_end_address.setText(SourceDatas[0].getEnd_address());

                        EditText et_start_time=findViewById(R.id.start_time);
                        et_start_time.setText(SourceDatas[0].getStart_time());

                        EditText et_end_time=findViewById(R.id.end_time);
                        et_end_time.setText(SourceDatas[0].getEnd_time());

                        // The day count is recomputed from the stored times with the same date
                        // pattern the pickers use.
                        EditText et_calc_days=findViewById(R.id.calc_days);
                        CalcWorkTime calcWorkTime=new CalcWorkTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
                        et_calc_days.setText(calcWorkTime.CalcWorkDay(SourceDatas[0].getStart_time(),SourceDatas[0].getEnd_time()));

                        // Kept as the baseline that getsql_Update compares each field against to
                        // find what changed.
                        oldBusinessTrip=SourceDatas[0];

                        // Relabels submit with the workflow ID and colours it yellow to show a
                        // resubmission.
                        submit.setText(new StringBuilder("重新提交申请（事务编号：")
                                .append(workflow.getID())
                                .append("）")
                                .toString());
                        submit.setBackgroundColor(Color.YELLOW);
                    }
                    else
                    {
                        Toast.makeText(BusinessTripActivity.this,rest.ErrorMessage,Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }
            }));
        }
    }

    /**
     * 显示地址选择器
     *
     * 如果不只选择地址
     * 可以根据需要进行改动
     */
    private void showAddressPickerView()
    {
        // The select callback receives one index per level and joins the three names into one
        // string.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = String.format("%s，%s，%s",
                        options1Items.size()>0 ?
                        options1Items.get(options1).getPickerViewText() : "",
                        options2Items.size()>0&&options2Items.get(options1).size()>0 ?
                        options2Items.get(options1).get(options2) : "",
                        options2Items.size()>0
                                &&options3Items.get(options1).size()>0
                                &&options3Items.get(options1).get(options2).size() > 0 ?
                                options3Items.get(options1).get(options2).get(options3) : "");

                // The flag set by PickAddressListener decides which address field receives the
                // text.
                if (IsPickerStartAddress)
                {
                    EditText et_start_address=findViewById(R.id.start_address);
                    et_start_address.setText(tx);
                }
                else
                {
                    EditText et_end_address=findViewById(R.id.end_address);
                    et_end_address.setText(tx);
                }
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        // The three parallel lists are handed over together; the picker looks up levels two and
        // three by the selected indices above them.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }
    /**
     * Created on the thread that builds the activity, so messages posted from the parse thread are
     * handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    // A repeated MSG_LOAD_DATA does not start a second parse thread.
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread=new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 子线程中解析省市区数据
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;
                // Posted by parseData when the province JSON cannot be parsed.
                case MSG_LOAD_FAILED:
                    Toast.makeText(BusinessTripActivity.this,"读取数据错误，地址json！",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    // 解析数据
    // 会消耗一定时间
    // 所以放在子线程中执行
    private void initJsonData()
    {
        //  获取json数据
        String JsonData =new GetJsonDataUtil().getJson(this,"province.json");

        //  解析成bean类
        ArrayList<JsonBean> JsonDatas=parseData(JsonData);

        //  添加一级数据
        options1Items=JsonDatas;

        // For each province this builds its city-name list and a per-city area list and appends
        // them at the same index. Example: a province with two cities having three areas and one
        // area adds [c0,c1] to options2Items and [[a,b,c],[d]] to options3Items.
        for (int i=0;i<JsonDatas.size();i++)
        {
            //  该省的城市列表（第二级）
            ArrayList<String> CityList =new ArrayList<>();
            //  该省的所有地区列表（第三级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();

            //  遍历该省的城市
            for (int c=0;c<JsonDatas.get(i).getCityList().size();c++)
            {
                CityList.add(JsonDatas.get(i).getCityList().get(c).getName());

                ArrayList<String> AreaList = new ArrayList<>();
                // Copies each city's area list into a new ArrayList for the third level.
                AreaList.addAll(JsonDatas.get(i).getCityList().get(c).getArea());
                Province_AreaList.add(AreaList);
            }

            //  添加二级数据
            options2Items.add(CityList);

            //  添加三级数据
            options3Items.add(Province_AreaList);
        }
        // Sent from the worker thread and queued on mHandler's thread.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);

    }
    /**
     * Converts each element of the JSON array text into a JsonBean with Gson. Any exception stops
     * the loop, prints the stack trace, posts MSG_LOAD_FAILED and returns the beans parsed so far,
     * which may be none.
     */
    public ArrayList<JsonBean> parseData(String result)
    {

        ArrayList<JsonBean> detail=new ArrayList<>();
        try {
            JSONArray data =new JSONArray(result);
            Gson gson =new Gson();
            for (int i=0;i<data.length();i++)
            {
                // optJSONObject returns null for an element that is not an object; the toString
                // call then throws, and the catch below handles it.
                JsonBean entity =gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }
    //移除未处理的消息
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler!=null)
        {
            // Passing null removes every pending callback and message for mHandler, so no queued
            // message is handled after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Builds the single custom-layout time picker shared by both time buttons and stores it in
     * pvCustomTime.
     */
    private void initCustomTimePicker()
    {

        /*
         * @description
         *
         * 注意事项：
         * 1.自定义布局中，id为 optionspicker 或者 timepicker 的布局以及其子控件必须要有，否则会报空指针.
         * 2.因为系统Calendar的月份是从0-11的,所以如果是调用Calendar的set方法来设置时间,月份的范围也要是从0-11
         * setRangDate方法控制起始终止时间
         *
         */

        final SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // The picker opens on the current date and time.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so this sets 23 February 2014 and the next call sets 28
        // March 2027; only year, month and day are set, so hours and minutes keep the current
        // time.
        startDate.set(2014, 1, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2027, 2, 28);

        //时间选择器 ，自定义布局
        pvCustomTime = new TimePickerBuilder(this, new OnTimeSelectListener()
        {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                EditText et_start_time=findViewById(R.id.start_time);
                EditText et_end_time=findViewById(R.id.end_time);
                EditText et_calc_days=findViewById(R.id.calc_days);

                // The target field comes from the flag set by PickTimeListener; the other field is
                // left as it was.
                if(IsPickerStartTime)
                    et_start_time.setText(format.format(date));
                else
                    et_end_time.setText(format.format(date));

                // Both fields are read again after each pick, so the day count always reflects the
                // pair, even when the other field is still empty.
                CalcWorkTime calcWorkTime=new CalcWorkTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
                et_calc_days.setText(calcWorkTime.CalcWorkDay(et_start_time.getText().toString(),et_end_time.getText().toString()));

            }
        }).setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        // The custom layout must contain tv_finish and iv_cancel, or these lookups
                        // return null.
                        final TextView tvSubmit = v.findViewById(R.id.tv_finish);
                        ImageView ivCancel = v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData passes the wheels' current date to the
                                // OnTimeSelectListener above, which fills the field; dismiss then
                                // closes the picker.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel only dismisses, so neither time field changes.
                                pvCustomTime.dismiss();
                            }
                        });
                    }
                })
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .isCenterLabel(false)
                .setDividerColor(0xFF24AD9D)
                .build();
    }
    // 出差内容、地址和时间通过 @btp_content 等参数传入
    String getsql(String btp_content,String start_address,String end_address,String start_time,String end_time,List<Long> ApprovalUsers)
    {
        // The batch runs in a fixed order. It inserts the trip row and captures its id in
        // @tempTable1, inserts the workflow row whose ChildID is that id and captures the new
        // workflow id in @tempTable2, links the trip back through WF_ID, then inserts one step row
        // per approver. Each statement reads an id produced by an earlier one, so the order cannot
        // change.
        CustomApplication application =(CustomApplication)getApplicationContext();
        ResponseUserLogin responseUserLogin= application.getLoginUser();
        StringBuilder SQL =new StringBuilder("");

        // Table variables exist only within this batch and carry the generated ids between
        // statements.
        SQL.append("DECLARE @tempTable1 TABLE(id int)\n");
        SQL.append("DECLARE @tempTable2 TABLE(id int)\n");
        SQL.append("INSERT INTO [dbo].[OA_WorkflowChild_BusinessTrip]\n");
        SQL.append("([btp_content]");
        SQL.append(",[start_address]");
        SQL.append(",[end_address]");
        SQL.append(",[start_time]");
        SQL.append(",[end_time])\n");
        // OUTPUT INTO records the identity value of the inserted trip row.
        SQL.append("output  inserted.id into @tempTable1\n");

        SQL.append("VALUES (@btp_content,@start_address,@end_address,@start_time,@end_time)\n");
        SQL.append("INSERT INTO [dbo].[OA_Workflow]\n");
        SQL.append("([TransactionCategory]");
        SQL.append(",[ChildID]");
        SQL.append(",[TransactionState]");
        SQL.append(",[TransactionSummary]");
        SQL.append(",[CreateUserID]");
        SQL.append(",[CreateDateTime]");
        SQL.append(",[CurrentStep]");
        SQL.append(",[TotalStep])\n");
        SQL.append("output inserted.id into @tempTable2\n");
        // The workflow starts with TransactionState 0 and CurrentStep 0, a summary of "[user
        // name]的[出差申请]", the applicant as CreateUserID, and TotalStep set to the approver count.
        SQL.append("VALUES(").append(15)
                .append(",(SELECT top 1 id FROM @tempTable1)\n")
                .append(",0")
                .append(",'").append("[")
                            .append(responseUserLogin.UserName)
                            .append("]的[")
                            .append("出差申请")
                            .append("]")
                .append("'")
                .append(",").append(responseUserLogin.ID)
                .append(",GETDATE()")
                .append(",0")
                .append(",").append(ApprovalUsers.size()).append(")\n");
        // Writes the new workflow id into the trip row's WF_ID, which is the key the resubmit
        // query later selects on.
        SQL.append("UPDATE [dbo].[OA_WorkflowChild_BusinessTrip] SET [WF_ID]").append(" =(SELECT top 1 id FROM @tempTable2) WHERE ID=(SELECT top 1 id FROM @tempTable1)\n");
        // Each step goes from the applicant to approver i. Example: two approvers produce
        // StepIndex 0 with "出差申请-第1次审批" and StepIndex 1 with "出差申请-第2次审批".
        for (int i=0;i<ApprovalUsers.size();i++)
        {
            SQL.append("INSERT INTO [dbo].[OA_WorkflowSteps]\n");
            SQL.append("([WorkflowID]");
            SQL.append(",[FromUserID]");
            SQL.append(",[FromDatetime]");
            SQL.append(",[ToUserID]");
            SQL.append(",[StepsSummary]");
            SQL.append(",[StepIndex])\n");
            SQL.append("VALUES");
            SQL.append("(").append("(SELECT top 1 id FROM @tempTable2)\n")
                    .append(",").append(responseUserLogin.ID)
                    .append(",GETDATE(),")
                    .append(ApprovalUsers.get(i))
                    .append(",'")
                    .append("出差申请")
                    .append("-第").append(i+1)
                    .append("次审批',")
                    .append(i)
                    .append(")");
        }

        return SQL.toString();
    }

    /**
     * Builds the resubmit batch. It deletes the workflow's step rows, updates only the trip
     * columns that differ from oldBusinessTrip, resets the workflow row, and re-inserts the steps,
     * recording one readable change line per differing field in `changes`.
     */
    String getsql_Update(String btp_content,String start_address, String end_address, String start_time, String end_time, List<Long> ApprovalUsers)
    {
        // Starts a fresh list on each call so repeated submits do not pile up old change lines.
        changes=new ArrayList<>();
        CustomApplication application =(CustomApplication)getApplicationContext();
        ResponseUserLogin responseUserLogin= application.getLoginUser();
        StringBuilder SQL =new StringBuilder("");

        //重置审批步骤
        SQL.append("delete FROM [PvDesign].[dbo].[OA_WorkflowSteps] where [WorkflowID]=").append(workflow.getID()).append("\n");

        StringBuilder setSql=new StringBuilder("");
        // Each form value is compared with String.equals against the loaded row; a differing field
        // adds a "column=@param," fragment and an "old->new" description.
        if(!btp_content.equals(oldBusinessTrip.getBtp_content()))
        {
            setSql.append("\n[btp_content]=@btp_content,");
            changes.add("出差事由变更："+oldBusinessTrip.getBtp_content()+"->"+btp_content);
        }
        if(!start_address.equals(oldBusinessTrip.getStart_address()))
        {
            setSql.append("\n[start_address]=@start_address,");
            changes.add("出发地址变更："+oldBusinessTrip.getStart_address()+"->"+start_address);
        }
        if(!end_address.equals(oldBusinessTrip.getEnd_address()))
        {
            setSql.append("\n[end_address]=@end_address,");
            changes.add("目的地址变更："+oldBusinessTrip.getEnd_address()+"->"+end_address);
        }
        if(!start_time.equals(oldBusinessTrip.getStart_time()))
        {
            setSql.append("\n[start_time]=@start_time,");
            changes.add("开始时间变更："+oldBusinessTrip.getStart_time()+"->"+start_time);
        }
        if(!end_time.equals(oldBusinessTrip.getEnd_time()))
        {
            setSql.append("\n[end_time]=@end_time,");
            changes.add("结束时间变更："+oldBusinessTrip.getEnd_time()+"->"+end_time);
        }
        // With no changed field the trip UPDATE is skipped, but the workflow reset and the step
        // rebuild still run. Example: only end_time changed gives "\n[end_time]=@end_time,", and
        // the trailing comma is trimmed.
        if(changes.size()>0)
        {
            SQL.append("UPDATE [dbo].[OA_WorkflowChild_BusinessTrip] SET ")
                    .append(setSql.toString().substring(0, setSql.toString().length() - 1))//去掉最后一个,号
                    .append("\nWHERE [WF_ID]=").append(workflow.getID())
                    .append("\n");
        }

        // Puts the workflow back to state 0 and step 0 with the new summary and approver count, so
        // approval restarts from the first step.
        SQL.append(" UPDATE [dbo].[OA_Workflow]")
                    .append("\nSET [TransactionState] = 0")
                    .append("\n,[TransactionSummary] = @TransactionSummary")//[出差申请]出差事由变更：旧->新
                    .append("\n,[CurrentStep] = 0")
                    .append("\n ,[TotalStep] = ").append(ApprovalUsers.size())
                    .append("\n")
            .append("WHERE [ID]=").append(workflow.getID()).append("\n");

        // Same step rows as getsql, but the WorkflowID is the existing workflow's ID written as a
        // literal.
        for (int i=0;i<ApprovalUsers.size();i++)
        {
            SQL.append("INSERT INTO [dbo].[OA_WorkflowSteps]\n");
            SQL.append("([WorkflowID]");
            SQL.append(",[FromUserID]");
            SQL.append(",[FromDatetime]");
            SQL.append(",[ToUserID]");
            SQL.append(",[StepsSummary]");
            SQL.append(",[StepIndex])\n");
            SQL.append("VALUES");
            SQL.append("(").append(workflow.getID()).append("\n")
                    .append(",").append(responseUserLogin.ID)
                    .append(",GETDATE(),")
                    .append(ApprovalUsers.get(i))
                    .append(",'")
                    .append("出差申请")
                    .append("-第").append(i+1)
                    .append("次审批',")
                    .append(i)
                    .append(")");
        }

        return SQL.toString();
    }

}
