/*
 * Shows a month's workflow transactions for the logged-in user, either those the user created or
 * those whose current step is assigned to the user. The month text in cur_date, the radio buttons
 * and the show-finished checkbox together decide the query: every control change calls Refresh,
 * which builds a SQL request from them and hands it to UtilsWcf with the handler. The handler
 * parses the JSON reply, shows the row count and replaces the RecyclerView adapter. Tapping a row
 * opens HandleWorkFlowActivity with that row as JSON, and returning from it triggers another
 * Refresh.
 */
package com.example.longunion.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.longunion.CustomApplication;
import com.example.longunion.Model.DataSet_Workflow;
import com.example.longunion.Model.RequestExeSQLTransaction;
import com.example.longunion.Model.ResponseExeSQLTransaction;
import com.example.longunion.Model.ResponseUserLogin;
import com.example.longunion.R;
import com.example.longunion.Utils.CalcWorkTime;
import com.example.longunion.Utils.UtilsWcf;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TransactionActivity extends AppCompatActivity {
    /**
     * Intent extra key under which a tapped row's JSON is passed to HandleWorkFlowActivity.
     */
    public final static String EXTRA_MESSAGE="com.example.longunion.TransactionActivity.MESSAGE";
    /**
     * Taken from the application object in onCreate; its ID is the only value bound into the
     * query.
     */
    ResponseUserLogin user=null;
    SwipeRefreshLayout swipeRefreshLayout=null;
    RecyclerView recyclerView=null;
    /**
     * Month format for cur_date; bt_last and GetshenqingRequest split that text on "-" and rely on
     * it being exactly year then month.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
    TextView cur_date=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        // user must be set before the first Refresh below, because GetshenqingRequest reads
        // user.ID.
        user=((CustomApplication)this.getApplicationContext()).getLoginUser();
        recyclerView=findViewById(R.id.id_recyclerview);
        //添加分割线
        final DividerItemDecoration itemDecoration =new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        RadioButton shenqing=findViewById(R.id.shenqing_list);
        shenqing.setOnClickListener(RadioListener);
        RadioButton daiban=findViewById(R.id.daiban_list);
        daiban.setOnClickListener(RadioListener);

        cur_date= this.findViewById(R.id.cur_date);
        final Button bt_cur=this.findViewById(R.id.bt_cur_month);
        bt_cur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date   =   new   Date(System.currentTimeMillis());
                cur_date.setText(formatter.format(date));
                Refresh();
            }
        });
        // Fills cur_date with the current month and loads it, so cur_date already holds parseable
        // text before any other listener reads it.
        bt_cur.performClick();

        Button bt_last=this.findViewById(R.id.bt_last_month);
        bt_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                String[] ds=cur_date.getText().toString().split("-");
                // Calendar months are zero-based, so the shown month minus 2 is the previous
                // month: text ending in -03 gives month field 1, which is February. For -01 the
                // field is -1, which the default lenient Calendar rolls to December of the year
                // before.
                c.set(Integer.parseInt(ds[0]), Integer.parseInt(ds[1])-2, 1);
                Date date=c.getTime();
                cur_date.setText(formatter.format(date));
                Refresh();
            }
        });

        this.swipeRefreshLayout=findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }
        });

        CheckBox finished=findViewById(R.id.show_finished);
        // Checking or unchecking the box reloads, because the finished filter is applied inside
        // the SQL rather than on the loaded list.
        finished.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Refresh();
            }
        });
    }

    //申请列表sql
    RequestExeSQLTransaction GetshenqingRequest(boolean isshenqing){
        RequestExeSQLTransaction request=new RequestExeSQLTransaction();
        String date=cur_date.getText().toString();
        String[] ds=cur_date.getText().toString().split("-");
        int year=Integer.parseInt(ds[0]);
        int month=Integer.parseInt(ds[1]);
        Date endDay= CalcWorkTime.getSupportEndDayofMonth(year,month);
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Appending to the "yyyy-MM" text yields a start such as "...-03-1 0:0:0", the first
        // moment of the month; the query compares with > so only later times match.
        String starttime=String.format("%s-1 0:0:0",date);
        // The upper bound comes from CalcWorkTime for the same year and month and is compared with
        // < in the query.
        String endtime=formatter.format(endDay);
        CheckBox finished=findViewById(R.id.show_finished);
        StringBuilder strbld=new StringBuilder("");
        if(isshenqing){
            strbld.append("SELECT t1.ID,(select top 1 ywlxName FROM [OA_WorkflowSchema] where [ID]=t1.TransactionCategory) as TransactionCategory,\n");
            strbld.append("  t2.ID as WorkflowStepID,t1.TransactionState,t1.TransactionSummary,t1.CurrentStep,t1.TotalStep,\n");
            strbld.append(" (select top 1 UserName FROM [User] where [ID]=t1.CreateUserID) as CreateUser,t1.CreateDateTime,\n");
            strbld.append(" (select top 1 UserName FROM [User] where [ID]=t2.ToUserID) as ToUser\n");
            strbld.append(" FROM [OA_Workflow] as t1 join [OA_WorkflowSteps] as t2 on t1.ID= t2.WorkflowID");
            strbld.append(" where t1.CreateUserID=@CreateUserID and t1.CreateDateTime>'");
            strbld.append(starttime);
            strbld.append("' and t1.CreateDateTime<'");
            strbld.append(endtime);
            strbld.append("' ");
            // With the box unchecked, rows with TransactionState 1 are excluded, the state the
            // adapter paints green.
            if(!finished.isChecked()){
                strbld.append(" and t1.TransactionState<>1");
            }
            // Restricts the joined step rows to those whose StepIndex equals the workflow's
            // CurrentStep, so ToUser is the current approver.
            strbld.append(" and t2.StepIndex=t1.CurrentStep");
            strbld.append(" order by t1.CreateDateTime desc");
            request.Sqlstr=strbld.toString();
            request.ParameterNames=new String[]{"@CreateUserID"};
        }else{
            strbld.append("SELECT t1.ID,(select top 1 ywlxName FROM [OA_WorkflowSchema] where [ID]=t1.TransactionCategory) as TransactionCategory,\n");
            strbld.append("  t2.ID as WorkflowStepID,t1.TransactionState,t1.TransactionSummary,t1.CurrentStep,t1.TotalStep,\n");
            strbld.append(" (select top 1 UserName FROM [User] where [ID]=t1.CreateUserID) as CreateUser,t1.CreateDateTime,\n");
            strbld.append(" (select top 1 UserName FROM [User] where [ID]=t2.ToUserID ) as ToUser\n");
            strbld.append(" FROM [OA_Workflow] as t1 join [OA_WorkflowSteps] as t2 on t1.ID= t2.WorkflowID");
            strbld.append(" where t2.ToUserID=@ToUserID and t1.CreateDateTime>'");
            strbld.append(starttime);
            strbld.append("' and t1.CreateDateTime<'");
            strbld.append(endtime);
            strbld.append("' ");
            if(!finished.isChecked()){
                strbld.append(" and t1.TransactionState<>1");
            }
            strbld.append(" and t2.StepIndex=t1.CurrentStep");
            strbld.append(" order by t1.CreateDateTime desc");
            request.Sqlstr=strbld.toString();
            request.ParameterNames=new String[]{"@ToUserID"};
        }
        // One value matches the single parameter name set in either branch, binding the user's ID
        // to @CreateUserID or @ToUserID.
        request.values=new Object[]{user.ID};
        return request;
    }
    //刷新
    void Refresh(){
        RadioButton shenqing_list=this.findViewById(R.id.shenqing_list);
        RequestExeSQLTransaction request=GetshenqingRequest(shenqing_list.isChecked());
        UtilsWcf utilsWcf=new UtilsWcf();
        utilsWcf.CallDataService("ExeSQLTransaction",request,handler);
    }
    //远程回调
    private Handler handler =new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message message) {
            Gson gson=new Gson();
            ResponseExeSQLTransaction responseExeSQLTransaction = gson.fromJson(
                    message.obj.toString(), ResponseExeSQLTransaction.class);
            if(responseExeSQLTransaction!=null&&responseExeSQLTransaction.IsSuccessful){
                Type type = new TypeToken<List<DataSet_Workflow>>() {}.getType();
                final List<DataSet_Workflow> Workflows = gson.fromJson(responseExeSQLTransaction.Data, type);
                //显示数量
                TextView textview=findViewById(R.id.data_count);
                // Shows the count of rows in the reply.
                textview.setText("共"+Workflows.size()+"条");
                // A new adapter is built on each successful reply, so the list shown is exactly
                // the latest result.
                TransactionAdapter adapter = new TransactionAdapter(R.layout.layout_animal_item,Workflows);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener(){
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        Intent intent = new Intent(TransactionActivity.this, HandleWorkFlowActivity.class);
                        // The row is serialized back to JSON so the next activity gets all its
                        // fields as one string.
                        String message=new Gson().toJson(Workflows.get(position));
                        intent.putExtra(EXTRA_MESSAGE,message);
                        // Request code 2 is what onActivityResult checks to reload the list after
                        // the workflow screen closes.
                        TransactionActivity.this.startActivityForResult(intent,2);
                    }
                });
                //设置RecyclerView布局
                final LinearLayoutManager layoutManager = new LinearLayoutManager(TransactionActivity.this);

                recyclerView.setLayoutManager( layoutManager );
                recyclerView.setAdapter(adapter);
            }
            // Runs whether or not the call succeeded, so the swipe spinner always stops once a
            // reply arrives.
            swipeRefreshLayout.setRefreshing(false);
            return true;
        }
    });
    //radiobox按钮事件监听
    private View.OnClickListener RadioListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RadioButton shenqingbtn=findViewById(R.id.shenqing_list);
            RadioButton daibanbtn=findViewById(R.id.daiban_list);
            switch(view.getId()) {
                case R.id.daiban_list:
                    shenqingbtn.setChecked(false);
                    daibanbtn.setChecked(true);
                    break;
                case R.id.shenqing_list:
                    shenqingbtn.setChecked(true);
                    daibanbtn.setChecked(false);
                    break;
            }
            Refresh();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Reloads for any result code, since the workflow may have changed state in
        // HandleWorkFlowActivity.
        if (requestCode == 2) {
            Refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds each DataSet_Workflow row to layout_animal_item: a color marker for the state and one
     * multi-line text block.
     */
    class TransactionAdapter extends BaseQuickAdapter<DataSet_Workflow, BaseViewHolder> {

        public TransactionAdapter(int layoutResId, @Nullable List<DataSet_Workflow> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DataSet_Workflow item) {
            // States 1, 2, 0 and 3 map to green, red, yellow and blue. Any other value sets no
            // background color.
            if(item.getTransactionState()==1){
                helper.setBackgroundColor(R.id.image,Color.GREEN);
            }else if(item.getTransactionState()==2){
                helper.setBackgroundColor(R.id.image,Color.RED);
            }else if(item.getTransactionState()==0){
                helper.setBackgroundColor(R.id.image,Color.YELLOW);
            }else  if(item.getTransactionState()==3){
                helper.setBackgroundColor(R.id.image,Color.BLUE);
            }
            // Joins ID, category, creation time, summary, creator and current approver into one
            // string, using "\n" for line breaks.
            helper.setText(R.id.name, "编号："+item.getID()+"    事务类型："+item.getTransactionCategory()+"\n申请时间："+item.getCreateDateTime()+"\n摘要："+item.getTransactionSummary()+"\n申请人："+item.getCreateUser()+"  ->  当前批准人："+item.getToUser());
        }
    }
}
