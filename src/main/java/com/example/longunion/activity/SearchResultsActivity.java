/*
 * Shows attendance query results for one user over a time range, in one of two forms chosen by the
 * caller. onCreate splits the comma-separated extra from the search screen into a user id, a mode
 * flag, and start and end times. It builds a RequestGetSignInDatas and asks UtilsWcf to call one
 * of two service methods, each answered through its own Handler. The sign-in callback formats each
 * record as a text row for SignInAdapter. The monthly callback passes per-day beans to MonthlyAdapter,
 * which also colours each row by state, and both callbacks fill the same RecyclerView.
 */
package com.example.longunion.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.longunion.Model.MothlyEachDay;
import com.example.longunion.Model.RequestGetSignInDatas;
import com.example.longunion.Model.ResponseGetSignInDatas;
import com.example.longunion.R;
import com.example.longunion.Utils.CalcWorkTime;
import com.example.longunion.Utils.UtilsWcf;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchResultsActivity extends AppCompatActivity {
    /**
     * Raw comma-separated extra from the search screen, kept as a field because the sign-in
     * callback splits it again; it stays empty until onCreate runs.
     */
    String Activitymsg="";
    RecyclerView recyclerView = null;
    CalcWorkTime cwt = new CalcWorkTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);

        //从kaoqingsearchActivity获取用户名,以及开始和结束时间
        Intent intent = getIntent();
        Activitymsg = intent.getStringExtra(KaoQingSearchActivity.EXTRA_MESSAGE);

        // The expected layout is id,flag,start,end; for example "42,true,S,E" gives Users {42},
        // Start S, End E and the sign-in path. Fewer than four parts or a non-numeric id make
        // onCreate throw.
        String[] msg = Activitymsg.split(",");
        RequestGetSignInDatas r = new RequestGetSignInDatas();
        r.Start = msg[2];
        r.End = msg[3];
        r.Users = new long[]{Long.parseLong(msg[0])};
        UtilsWcf u = new UtilsWcf();
        // Boolean.parseBoolean is true only for "true" in any letter case, so every other flag
        // value, such as "1" or "yes", selects the per-day monthly summary and its monthlyHandler
        // callback.
        if(!Boolean.parseBoolean(msg[1])){
            u.CallDataService("GetMonthlyEachDay",r,monthlyHandler);
        }else {
            u.CallDataService("GetSignInDatas", r, signInHandler);
        }
        //回退按钮
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        recyclerView = findViewById(R.id.lv_show_data);
        //分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    //获取签到数据的回调函数
    private Handler signInHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The reply text is parsed with Gson; when that yields null or IsSuccessful is false,
            // the callback returns without touching the list, so the screen stays empty.
            ResponseGetSignInDatas responseGetSignInDatas  = new Gson().fromJson(msg.obj.toString(), ResponseGetSignInDatas.class);
            //成功
            if(responseGetSignInDatas  != null && responseGetSignInDatas .IsSuccessful) {
                String[] msgs = Activitymsg.split(",");
                //将所有的时间截去.以后部分
                for(int i=0;i<responseGetSignInDatas.SignDataModels.length;i++){
                    // Turns the service timestamp into display form: the 'T' separator becomes a
                    // space and everything from the last '.' is cut, so <date>T<time>.<fraction>
                    // becomes <date> <time>, while values without a '.' keep their full length.
                    String s = responseGetSignInDatas.SignDataModels[i].SignInDateTime.replace('T',' ');
                    int posi = s.lastIndexOf('.');
                    if(posi != -1){
                        s = s.substring(0,posi);
                    }
                    responseGetSignInDatas.SignDataModels[i].SignInDateTime = s;
                }

                String[] data = new String[responseGetSignInDatas.SignDataModels.length];
                for(int i=0;i< responseGetSignInDatas.SignDataModels.length;i++){
                    // Cutting at the last ':' drops the seconds, so a <date> HH:mm:ss value is
                    // shown as <date> HH:mm.
                    data[i] = "["+responseGetSignInDatas.SignDataModels[i].UserName+"]于["+responseGetSignInDatas.SignDataModels[i].SignInDateTime.substring(0,responseGetSignInDatas.SignDataModels[i].SignInDateTime.lastIndexOf(":"))+"]打卡签到。\n";
                    data[i] = data[i]+"内容："+ responseGetSignInDatas.SignDataModels[i].WorkContent+"\n";
                    data[i] = data[i]+"地址："+ responseGetSignInDatas.SignDataModels[i].SignInAddress+"\n";
                    // SignInStyle 0 is labelled as the PC client and every other value as the
                    // mobile app.
                    data[i] = data[i]+"签到方式："+(responseGetSignInDatas.SignDataModels[i].SignInStyle ==0?"PC客户端":"手机APP")+"\n";
                    // UserState is used directly as an index into KaoQingActivity.stateLs.
                    data[i] = data[i]+"签到状态："+KaoQingActivity.stateLs[responseGetSignInDatas.SignDataModels[i].UserState];
                }

                ArrayList<String> ls = new ArrayList<String>();
                Collections.addAll(ls, data);
                // A new adapter and layout manager are attached on every successful reply,
                // replacing whatever the list showed before.
                SignInAdapter adapter = new SignInAdapter(R.layout.layout_animal_item, ls);
                //布局管理器
                LinearLayoutManager layoutManager = new LinearLayoutManager(SearchResultsActivity.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            }
            return true;
        }
    });

    //获取月份统计的回调函数
    private Handler monthlyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Same parse-and-check pattern as the sign-in callback, but the payload is a
            // MothlyEachDay carrying a user name and a list of per-day beans.
            MothlyEachDay getMothlyMsgs  = new Gson().fromJson(msg.obj.toString(), MothlyEachDay.class);
            //成功
            if(getMothlyMsgs  != null && getMothlyMsgs.IsSuccessful) {
                List<MothlyEachDay.ResponseDatasBean> ls = getMothlyMsgs.getResponseDatas();

                //标题
                TextView tv=SearchResultsActivity.this.findViewById(R.id.tv_userName);
                // The header TextView is only filled on success, so it keeps its layout text when
                // the call fails.
                tv.setText(getMothlyMsgs.getUserName()+"，考勤信息：");

                MonthlyAdapter adapter = new MonthlyAdapter(R.layout.layout_animal_item, ls);
                //布局管理器
                LinearLayoutManager layoutManager = new LinearLayoutManager(SearchResultsActivity.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            }
            return true;
        }
    });

    /**
     * Shows each preformatted string as one row, hiding the row's image view so only the text is
     * displayed.
     */
    class SignInAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public SignInAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setVisible(R.id.image, false);
            helper.setText(R.id.name, item);
        }
    }

    class MonthlyAdapter extends BaseQuickAdapter<MothlyEachDay.ResponseDatasBean, BaseViewHolder> {
        public MonthlyAdapter(int layoutResId, @Nullable List<MothlyEachDay.ResponseDatasBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MothlyEachDay.ResponseDatasBean item) {
            helper.setVisible(R.id.image, false);
            // The row text is the date followed by one line per state group: the state info, then
            // start and end times with any fractional-seconds tail removed.
            StringBuilder sb=new StringBuilder(item.getDate()+"\n");
            List<MothlyEachDay.ResponseDatasBean.StateGroupBean> stateGroups =item.getStateGroup();

            // Colour choice starts from the first group's state, then any group in state 4 or 3
            // overwrites it, with the later one winning. States 1,4,3 end on 3, states 3,4 end on
            // 4, and an empty list leaves 0 for the default colour.
            int userstateLimit=0;
            if(stateGroups.size()>0){
                userstateLimit= stateGroups.get(0).getUserState();
            }
            for(int j=0;j<stateGroups.size();j++){
                sb.append("状态：");
                sb.append(stateGroups.get(j).getUserStateInfo());
                sb.append("，");
                int startTimePosion=stateGroups.get(j).getStartTime().lastIndexOf(".");
                int endTimePosion=stateGroups.get(j).getEndTime().lastIndexOf(".");
                // Only a '.' after position 0 triggers the cut; -1 (no dot) or a leading dot keeps
                // the time string whole.
                sb.append(startTimePosion >0?stateGroups.get(j).getStartTime().substring(0,startTimePosion):stateGroups.get(j).getStartTime());
                sb.append("-");
                sb.append(endTimePosion >0?stateGroups.get(j).getEndTime().substring(0,endTimePosion):stateGroups.get(j).getEndTime());
                sb.append("\n");

                if( stateGroups.get(j).getUserState()==4){
                    userstateLimit=4;
                }

                if( stateGroups.get(j).getUserState()==3){
                    userstateLimit=3;
                }
            }

            // The builder always ends with a newline, at least the one after the date, so removing
            // its last character only strips that trailing newline.
            helper.setText(R.id.name,sb.toString().substring(0,sb.toString().length()-1));

            //根据状态设置背景色
            switch (userstateLimit){
                case 1:
                    helper.setBackgroundColor(R.id.root_layout, Color.argb(200, 169,208,142));//绿色
                    break;
                case 2:
                    helper.setBackgroundColor(R.id.root_layout, Color.argb(200, 112,255,100));//绿色
                    break;
                case 3:
                    helper.setBackgroundColor(R.id.root_layout, Color.argb(200, 126,106,244));//蓝色
                    break;
                case 4:
                    helper.setBackgroundColor(R.id.root_layout, Color.argb(200, 233,243,107));//黄色
                    break;
                case 5:
                    helper.setBackgroundColor(R.id.root_layout, Color.argb(200, 193,205,193));//灰色
                    break;
                case 6:
                    helper.setBackgroundColor(R.id.root_layout, Color.argb(200, 47,117,181));//深蓝色
                    break;
                default:
                    helper.setBackgroundColor(R.id.root_layout, Color.argb(150, 230,130,120));
                    break;
            }
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate closes this screen and returns to the previous one.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
