/*
 * Runs the attendance sign-in screen for the logged-in user and submits one sign-in to the data
 * service. onCreate starts two independent requests: a query for the user's ten latest sign-ins,
 * answered in historyHandler, and a location lookup. The location callback records whether the
 * user is in range and then asks for the user's state, answered in userStateHandler.
 * historyHandler sets the button label and the default work text, and userStateHandler decides
 * whether the button is enabled. SubmitData sends the form, and submitHandler closes the screen
 * with RESULT_OK on success.
 */
package com.example.longunion.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.longunion.CustomApplication;
import com.example.longunion.Model.RequestExeSQLTransaction;
import com.example.longunion.Model.RequestSubmitSignInData;
import com.example.longunion.Model.ResponseBase;
import com.example.longunion.Model.ResponseExeSQLTransaction;
import com.example.longunion.Model.ResponseUserList;
import com.example.longunion.Model.ResponseUserLogin;
import com.example.longunion.Model.SignDataModel;
import com.example.longunion.R;
import com.example.longunion.Utils.CalcWorkTime;
import com.example.longunion.Utils.UtilsGPS;
import com.example.longunion.Utils.UtilsWcf;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KaoQingActivity extends AppCompatActivity {


    /**
     * Taken from the application in onCreate, so a login must have stored a user before this
     * screen opens.
     */
    ResponseUserLogin user=null;
    Button bt_submit=null;
    /**
     * Written in the location callback just before the state request is sent, and read later by
     * userStateHandler.
     */
    boolean IsEffectiveRange=false;
    boolean IsFieldSignIn=false;    //出差状态下的外勤签到
    /**
     * The index is the UserState code, so 0 is 缺勤 and 3 is 出差, the state that userStateHandler
     * treats as field sign-in.
     */
    public static final String[] stateLs = {"缺勤","在岗","加班","出差","请假","考勤异常","下班"};    //1在岗,2加班,3出差,4请假,5考勤异常,6下班

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kaoqing);

        CustomApplication application=(CustomApplication)getApplicationContext();
        user= application.getLoginUser();
        TextView tv_userName = findViewById(R.id.tv_userName);
        tv_userName.setText(user.UserName);
        TextView tv_department = findViewById(R.id.tv_department);
        tv_department.setText(user.Department);
        TextView tv_read_me = findViewById(R.id.tv_read_me);
        tv_read_me.setText("填写说明：\n" +
                "1、总原则，按照《示例集团管理标准-考勤管理办法》的有关规定执行；" +
                "2、在08:30之前，请至少签到一次（必须项）；" +
                "3、在17:30之后，请至少签到一次（必须项）；" +
                "4、在08:30-17:30之间，工作状态变化，如开会、出差等，请签到（可选项）；"
                );


        // 提交按钮
        bt_submit = findViewById(R.id.bt_submit);
        // Stays disabled until userStateHandler finds the user on a business trip or within range.
        bt_submit.setEnabled(false);
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SubmitData();
            }
        });

        RequestExeSQLTransaction req = new RequestExeSQLTransaction();
        // Returns the newest ten rows first; ParameterNames and values are parallel arrays, so
        // @UserID is bound to user.ID.
        req.Sqlstr      = "SELECT top 10 * FROM [OA_SignInEveryHour] where UserID=@UserID order by SignInDateTime desc";
        req.ParameterNames      = new String[]{"@UserID"};
        req.values      = new Object[]{user.ID};
        final UtilsWcf wcf=new UtilsWcf();
        wcf.CallDataService("ExeSQLTransaction",req,historyHandler);

        new UtilsGPS().CallLocationData(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                UtilsGPS.MyLocationData location=(UtilsGPS.MyLocationData)msg.obj;


                //------------------查询用户状态
                req.UserId=user.ID;
                // The distance must be strictly below the range, so being exactly on the boundary
                // counts as out of range. The same request object is reused for the state lookup
                // with UserId added, and the flag is set first so it is ready when
                // userStateHandler runs.
                IsEffectiveRange=location.Distance<location.EffectiveRange;
                wcf.CallDataService("GetUserList",req,userStateHandler);
                //-------------------------



                TextView tv_work_space = findViewById(R.id.tv_work_space);

                // An empty address falls back to a fixed place name, and SubmitData later reads
                // this text back as the sign-in address.
                String workspace=TextUtils.isEmpty(location.Address)?"南京市":location.Address;
                tv_work_space.setText(workspace);

                return true;
            }
        }));



        // Enabling the up arrow delivers android.R.id.home to onOptionsItemSelected, which closes
        // the screen.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    private Handler submitHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            Gson gson= new Gson();
            // 提交考勤数据
            ResponseBase Response= gson.fromJson(message.obj.toString(),ResponseBase.class);
            // The success branch ends the screen with an empty result Intent, so the calling
            // screen only sees RESULT_OK.
            if(Response!=null&&Response.IsSuccessful)
            {
                // 提示成功。
                Toast.makeText(KaoQingActivity.this, "签到成功。感谢您为公司所做的贡献，愿您一天好心情！", Toast.LENGTH_SHORT).show();

                Intent data=new Intent();
                setResult(RESULT_OK,data);
                finish();
            }else
            {
                Toast.makeText(KaoQingActivity.this, Response.ErrorMessage, Toast.LENGTH_SHORT).show();
            }

            // The button is re-enabled after every reply, which undoes the disabling in SubmitData
            // and lets a failed submit be retried.
            Button bt_submit=findViewById(R.id.bt_submit);
            bt_submit.setEnabled(true);
            return true;
        }
    });

    private Handler historyHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            Gson gson= new Gson();
            // 查询最近10条考勤信息
            ResponseExeSQLTransaction Response= gson.fromJson(message.obj.toString(),ResponseExeSQLTransaction.class);
            if(Response!=null&&Response.IsSuccessful)
            {

                // Response.Data holds the rows as a JSON array string and is parsed a second time
                // into records.
                final SignDataModel[] signDatas=gson.fromJson(Response.Data,SignDataModel[].class);

                // 1、 判断 当前状态
                SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Digits and colons are not pattern letters, so these formats keep today's date
                // and fix the time part. BeginTime ends in 00:00:00 and OverTime ends in 17:30:00.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd 17:30:00");
                Date d=new Date(System.currentTimeMillis());
                String CurrentTime=sdf0.format(d);
                String BeginTime=sdf1.format(d);
                String OverTime=sdf2.format(d);
                CalcWorkTime calcWorkTime=new CalcWorkTime(sdf0);
                List<SignDataModel> signIn=new ArrayList<SignDataModel>();
                List<SignDataModel> signOut=new ArrayList<SignDataModel>();
                // Each record is checked against both cut-offs with isDateOneBigger. Records
                // passing the midnight check go into signIn, and records passing the 17:30 check
                // go into signOut.
                for(int i=0;i<signDatas.length;i++)
                {
                    // 当前日期签到
                    boolean isNextDay= calcWorkTime.isDateOneBigger(signDatas[i].SignInDateTime,BeginTime);
                    if(isNextDay) signIn.add(signDatas[i]);

                    boolean isNextDay2= calcWorkTime.isDateOneBigger(signDatas[i].SignInDateTime,OverTime);
                    if(isNextDay2) signOut.add(signDatas[i]);
                }
                if(signIn.size()==0)
                {
                    bt_submit.setText("上班签到");
                    EditText workContent=findViewById(R.id.et_workContent);
                    workContent.setText(user.UserName + "的上班签到");
                }
                // This check runs after the morning one, so when both lists are empty and
                // isDateOneBigger(CurrentTime, OverTime) holds, the 下班签到 label and text replace
                // the 上班签到 ones.
                if(signOut.size()==0)
                {
                    boolean isNextDay= calcWorkTime.isDateOneBigger(CurrentTime,OverTime);
                    if(isNextDay)
                    {
                        bt_submit.setText("下班签到");
                        EditText workContent=findViewById(R.id.et_workContent);
                        workContent.setText(user.UserName + "的下班签到");
                    }
                }


                // The click listener captures signDatas, so the dialog always lists the rows from
                // this reply in newest-first order.
                Button bt_history = findViewById(R.id.bt_history);
                //按钮弹出最近的打卡记录
                bt_history.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        String[] items = new String[signDatas.length]; ;
                        for(int i=0;i<signDatas.length;i++)
                        {
                            items[i]=signDatas[i].WorkContent;
                        }
                        // dialog参数设置
                        AlertDialog.Builder builder = new AlertDialog.Builder(KaoQingActivity.this);  //先得到构造器
                        builder.setTitle("历史考勤数据："); //设置标题
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 内容填充，并定位到文字最后面
                                EditText workContent=findViewById(R.id.et_workContent);
                                // Picking an entry copies its text into the work-content field,
                                // and setSelection places the cursor at its end so the user can
                                // append.
                                workContent.setText(items[which]);
                                workContent.setSelection(items[which].length());
                            }
                        });

                        // 显示
                        builder.show();
                    }
                });

            }else
            {
                Toast.makeText(KaoQingActivity.this, Response.ErrorMessage, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    });


    private Handler userStateHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {


            Gson gson= new Gson();
            // 获取指定用户、部门的考勤状态

            ResponseUserList Response= gson.fromJson(message.obj.toString(),ResponseUserList.class);
            if(Response!=null&&Response.IsSuccessful)
            {
                //---------------------改变签到按钮状态
                Button bt_submit = findViewById(R.id.bt_submit);
                // An empty UserList yields state 0, which follows the normal in-range path.
                int userState=(Response.UserList.length>0)?Response.UserList[0].UserState:0;

                // On a business trip (state 3), the button is enabled wherever the user is, and
                // IsFieldSignIn switches SubmitData to field codes.
                if(userState==3)
                {
                    bt_submit.setEnabled(true);
                    bt_submit.setText("外勤签到");
                    IsFieldSignIn=true;
                }else
                {
                    if(IsEffectiveRange)
                    {
                        bt_submit.setEnabled(true);
                    }else{
                        // Out of range, only the label changes and the button keeps the disabled
                        // state set in onCreate.
                        bt_submit.setText("您尚未达到有效考勤地址！");
                    }
                }
            }else
            {
                Toast.makeText(KaoQingActivity.this, Response.ErrorMessage, Toast.LENGTH_SHORT).show();
            }

            return true;
        }
    });

    void SubmitData()
    {
        Button bt_submit = findViewById(R.id.bt_submit);
        // Disabled until submitHandler replies, which blocks a second submission while one is in
        // flight.
        bt_submit.setEnabled(false);

        TextView tv_work_space = findViewById(R.id.tv_work_space);
        EditText editWorkContent = findViewById(R.id.et_workContent);

        RequestSubmitSignInData req = new RequestSubmitSignInData();
        req.UserId=user.ID;
        req.SignInAddress=tv_work_space.getText().toString();     // 位置地址
        // A field sign-in sends style 2 and state 3; otherwise it sends style 1 and state 1.
        req.SignInStyle=IsFieldSignIn?2:1;                        //1正常上班,2外勤上班
        req.WorkContent=editWorkContent.getText().toString();     // 工作内容
        req.UserState=IsFieldSignIn?3:1;                          // 在岗，外勤签到时仍为出差

        UtilsWcf wcf=new UtilsWcf();

        // 提交信息签到信息。
        wcf.CallDataService("SubmitSignInData",req,submitHandler);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
}
