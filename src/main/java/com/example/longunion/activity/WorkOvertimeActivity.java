/*
 * Overtime request form. onCreate sets up the end-time picker and asks GetLeaderById for the
 * possible approvers, keeping their IDs and names in parallel arrays. One button opens the time
 * picker and another a single-choice approver dialog built from those arrays. Submit checks
 * content, place, end time and approver in that order and then sends SubmitWorkOvertime. The reply
 * handler closes the screen with RESULT_OK on success or shows the error message.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.longunion.CustomApplication;
import com.example.longunion.Model.RequestBase;
import com.example.longunion.Model.RequestSubmitWorkOvertime;
import com.example.longunion.Model.ResponseBase;
import com.example.longunion.Model.ResponseGetSignInDatas;
import com.example.longunion.Model.ResponseUserLogin;
import com.example.longunion.R;
import com.example.longunion.Utils.InputMethodUtils;
import com.example.longunion.Utils.UtilsWcf;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WorkOvertimeActivity extends AppCompatActivity {

    /**
     * Built once in initCustomTimePicker and reused each time the end-time button is clicked.
     */
    TimePickerView pvCustomTime = null;
    /**
     * 0 means no approver chosen yet, which is what submit checks for.
     */
    long ApprovalUser = 0;              // 审批人ID（只有一个）
    /**
     * Index into items and itemsID; reset to 0 each time the dialog opens.
     */
    int yourChoice = 0;                 // 对话框中选中的条目
    /**
     * itemsID[i] and items[i] describe the same approver; both arrays are replaced together when
     * the leader list arrives.
     */
    long[] itemsID = new long[0];       // 可供选择的审批人ID
    /**
     * Stays empty until GetLeaderById replies, so an early dialog shows no entries.
     */
    String[] items = new String[0];     // 可供选择的审批人名字
    /**
     * Logged-in user from the application; its ID is sent with both requests.
     */
    ResponseUserLogin loginUser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_overtime);

        Button pick_end_time = findViewById(R.id.pick_end_time);
        pick_end_time.setOnClickListener(PickTimeListener);
        Button add_approval_users = findViewById(R.id.add_approval_users);
        add_approval_users.setOnClickListener(ApprovalUsersListener);
        Button submit = findViewById(R.id.submit);
        submit.setOnClickListener(SubmitListener);

        // The picker must exist before the time button can be clicked, since the listener calls
        // show() on it directly.
        initCustomTimePicker();

        //获取审批人
        loginUser = ((CustomApplication) getApplicationContext()).getLoginUser();
        RequestBase requestBase = new RequestBase();
        requestBase.UserId = loginUser.ID;
        // The leader list reply is read as ResponseGetSignInDatas; each SignDataModels entry gives
        // an approver's UserID and UserName.
        new UtilsWcf().CallDataService("GetLeaderById", requestBase, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                ResponseGetSignInDatas response = new Gson().fromJson(message.obj.toString(), ResponseGetSignInDatas.class);
                if (response != null && response.IsSuccessful) {
                    // The arrays are built with the reply's length, e.g. two leaders give itemsID
                    // {id0, id1} and items {name0, name1}.
                    itemsID = new long[response.SignDataModels.length];
                    items = new String[response.SignDataModels.length];
                    for (int i = 0; i < response.SignDataModels.length; i++) {
                        itemsID[i] = response.SignDataModels[i].UserID;
                        items[i] = response.SignDataModels[i].UserName;
                    }
                } else {
                    Toast.makeText(WorkOvertimeActivity.this, response.ErrorMessage, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    //选择结束时间
    private View.OnClickListener PickTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the keyboard before the picker opens, so the keyboard does not cover it.
            InputMethodUtils.showOrHide(WorkOvertimeActivity.this, v);//显示或隐藏虚拟键盘
            pvCustomTime.show();
        }
    };

    //选择审批人（再次选择则替换）
    private View.OnClickListener ApprovalUsersListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resetting to 0 matches the preselected row below, so confirming without tapping
            // picks the first approver.
            yourChoice = 0;
            AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(WorkOvertimeActivity.this);
            singleChoiceDialog.setTitle("选择审批人");
            // Tapping a row only records the index; the selection is applied when the dialog is
            // confirmed.
            singleChoiceDialog.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    yourChoice = which;
                }
            });
            singleChoiceDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // With an empty list yourChoice is 0 and items.length is 0, so confirming does
                    // nothing and ApprovalUser stays 0.
                    if (yourChoice < items.length) {
                        // Choosing again overwrites both the stored ID and the shown name, so
                        // there is only ever one approver.
                        ApprovalUser = itemsID[yourChoice];
                        ((EditText) findViewById(R.id.approval_users)).setText(items[yourChoice]);
                    }
                }
            });
            singleChoiceDialog.show();
        }
    };

    //提交
    private View.OnClickListener SubmitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText wot_content = findViewById(R.id.wot_content);
            // Each check returns at the first empty field, so only one message is shown per press.
            if (TextUtils.isEmpty(wot_content.getText().toString())) {
                Toast.makeText(WorkOvertimeActivity.this, "加班内容不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            EditText wot_address = findViewById(R.id.wot_address);
            if (TextUtils.isEmpty(wot_address.getText().toString())) {
                Toast.makeText(WorkOvertimeActivity.this, "加班地点不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            EditText end_time = findViewById(R.id.end_time);
            if (TextUtils.isEmpty(end_time.getText().toString())) {
                Toast.makeText(WorkOvertimeActivity.this, "结束时间不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Blocks submission until an approver was picked in the dialog.
            if (ApprovalUser == 0) {
                Toast.makeText(WorkOvertimeActivity.this, "请选择审批人！", Toast.LENGTH_SHORT).show();
                return;
            }
            RequestSubmitWorkOvertime req = new RequestSubmitWorkOvertime();
            req.UserId = loginUser.ID;
            req.wot_Content = wot_content.getText().toString();
            req.wot_Address = wot_address.getText().toString();
            // The end time is sent exactly as the picker wrote it, in "yyyy-MM-dd HH:mm" form.
            req.EndTime = end_time.getText().toString();
            req.ToUserID = ApprovalUser;
            // The reply goes to the activity's handler field, which closes the screen on success.
            new UtilsWcf().CallDataService("SubmitWorkOvertime", req, handler);
        }
    };

    /**
     * 初始化自定义时间选择器
     */
    private void initCustomTimePicker() {
        // Minutes are the finest unit, matching the picker's hidden seconds column.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The picker starts at the current time and uses a custom layout with a finish text and a
        // cancel icon. Only year through minute columns are shown. The chosen date is written into
        // end_time in the format above.
        pvCustomTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                ((EditText) findViewById(R.id.end_time)).setText(format.format(date));
            }
        })
                .setDate(Calendar.getInstance())
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // These IDs must exist in pickerview_custom_time, or the listeners below
                        // cannot be attached.
                        TextView tvSubmit = v.findViewById(R.id.tv_finish);
                        ImageView ivCancel = v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData delivers the current wheel values to onTimeSelect,
                                // which writes end_time, and the picker is then closed.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel closes the picker without calling returnData, so end_time
                                // keeps its previous text.
                                pvCustomTime.dismiss();
                            }
                        });
                    }
                })
                .setType(new boolean[]{true, true, true, true, true, false})//显示年月日时分，不显示秒
                .setLabel("年", "月", "日", "时", "分", "秒")
                .build();
    }

    /**
     * Receives the SubmitWorkOvertime reply on the main thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            ResponseBase response = new Gson().fromJson(message.obj.toString(), ResponseBase.class);
            if (response != null && response.IsSuccessful) {
                Toast.makeText(WorkOvertimeActivity.this, "申请成功！在【事务待办】中可以查看当前申请的状态。", Toast.LENGTH_SHORT).show();
                // RESULT_OK lets the screen that opened this one know the request was accepted.
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                // Failures show ErrorMessage from the server or from UtilsWcf, and the form stays
                // open so it can be sent again.
                Toast.makeText(WorkOvertimeActivity.this, response.ErrorMessage, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    });

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
