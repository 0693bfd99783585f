/*
 * Lists the approval detail records for one user and transaction category. onCreate splits the
 * comma-separated extra into those two integers and sends a WorkflowRequest to the
 * GetWorkflowMingxi service method. The Handler callback then turns the parsed
 * ResponseWorkflowMingxi into rows in the RecyclerView through WorkflowMingxAdapter.
 */
package com.example.longunion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.longunion.Model.ResponseGetWorkOvertime;
import com.example.longunion.Model.ResponseWorkflowMingxi;
import com.example.longunion.Model.WorkflowRequest;
import com.example.longunion.R;
import com.example.longunion.Utils.UtilsWcf;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

public class ShowWorkflowMingxiActivity extends AppCompatActivity{
    RecyclerView recyclerView=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_mingxi);
        recyclerView = findViewById(R.id.id_recyclerview);
        //分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        //从上一个界面获取传递的值
        Intent intent = getIntent();
        String msg = intent.getStringExtra(KaoQingSearchActivity.EXTRA_MESSAGE);
        // The extra must hold at least two comma-separated integers, user id first and category
        // second; otherwise indexing or Integer.parseInt throws inside onCreate.
        String[] params = msg.split(",");

        //获取审批明细
        WorkflowRequest workflowRequest = new WorkflowRequest();
        workflowRequest.UserId = Integer.parseInt(params[0]);
        workflowRequest.TransactionCategory = Integer.parseInt(params[1]);
        UtilsWcf utilsWcf = new UtilsWcf();
        utilsWcf.CallDataService("GetWorkflowMingxi",workflowRequest, handler);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // If parsing yields null or the reply reports failure, the list is left without an
            // adapter and shows nothing.
            ResponseWorkflowMingxi responseWorkflowMingxi = new Gson().fromJson(msg.obj.toString(), ResponseWorkflowMingxi.class);

            //成功
            if (responseWorkflowMingxi != null && responseWorkflowMingxi.IsSuccessful) {
                // Arrays.asList gives the adapter a fixed-size list backed by the response array.
                List<ResponseGetWorkOvertime> list = Arrays.asList(responseWorkflowMingxi.WorkflowMingxi);
                WorkflowMingxAdapter homeAdapter = new WorkflowMingxAdapter(R.layout.layout_animal_item, list);
                //布局管理器
                LinearLayoutManager layoutManager = new LinearLayoutManager(ShowWorkflowMingxiActivity.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(homeAdapter);
            }
            return true;
        }
    });

    class WorkflowMingxAdapter extends BaseQuickAdapter<ResponseGetWorkOvertime, BaseViewHolder> {
        public WorkflowMingxAdapter(int layoutResId, @Nullable List<ResponseGetWorkOvertime> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ResponseGetWorkOvertime item) {
            // Each row shows three labelled lines: start time, end time, and the wot_Content field
            // under the content label. Unlike the other adapters, this one does not hide the image
            // view.
            StringBuilder sb=new StringBuilder("");
            sb.append("开始时间：");
            sb.append(item.StartTime);
            sb.append("\n");
            sb.append("结束时间：");
            sb.append(item.EndTime);
            sb.append("\n");
            sb.append("内容：");
            sb.append(item.wot_Content);
            helper.setText(R.id.name, sb.toString());
        }
    }

}
