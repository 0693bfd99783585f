/*
 * Shows the logged-in user's attendance query screen. onStart reads the user as JSON from the
 * arguments, fills in name and department, sets the period labels to today and the month spinner
 * to the current month, asks the data service for this month's daily figures and wires the
 * buttons. The service reply comes back through the handler, which puts the summary into tv_Total.
 * The search and detail listeners read the static UserInfo and the StartDate/EndDate fields and
 * pass them as comma-separated strings to other activities, so they work only after onStart has
 * parsed a user. The radio listener switches between month mode and free-period mode by enabling
 * the matching inputs.
 */
package com.example.longunion.Fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.longunion.Model.MothlyEachDay;
import com.example.longunion.Model.RequestGetSignInDatas;
import com.example.longunion.Model.ResponseUserLogin;
import com.example.longunion.R;
import com.example.longunion.Utils.UtilsWcf;
import com.example.longunion.activity.SearchResultsActivity;
import com.example.longunion.activity.ShowWorkflowMingxiActivity;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ContactsFragment extends Fragment {

    /**
     * Static, so it is shared by every instance and holds whichever user the latest onStart
     * parsed.
     */
    public static ResponseUserLogin UserInfo;
    /**
     * Used both to read this fragment's arguments and as the extra key for each activity it
     * starts.
     */
    public static final String EXTRA_MESSAGE = "com.example.longunion.KaoQingSearchActivity.MESSAGE";

    public static final int[] dayOfMonthLs = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Hold the range sent with the next search; they keep their previous values when neither radio
     * button is checked.
     */
    String StartDate = "", EndDate = "";

    /**
     * Twelve entries in calendar order, so a spinner position equals the zero-based Calendar.MONTH
     * value.
     */
    String[] months = new String[]{"一月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "十一月", "十二月",};

    Gson gson = new Gson();

    MothlyEachDay response = null;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A reply that arrives after the fragment was detached is dropped. If the response is
            // unsuccessful, it is still parsed into the field and its ErrorMessage is shown.
            if (getActivity() == null) return true;
            response = gson.fromJson(msg.obj.toString(), MothlyEachDay.class);
            if (response.IsSuccessful) {
                // tv_Total is looked up on the activity, so it must exist in the hosting
                // activity's current view hierarchy.
                TextView v = getActivity().findViewById(R.id.tv_Total);
                v.setText(response.getSummary());
            } else {
                Toast.makeText(getActivity(), response.ErrorMessage, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    });

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    /**
     * All setup sits in one try block: a missing argument or view stops the rest of the wiring and
     * logs the exception, and super.onStart is still reached.
     */
    @Override
    public void onStart() {
        try {
            String jsonStr = (String) getArguments()
                    .get(EXTRA_MESSAGE);
            UserInfo = new Gson().fromJson(jsonStr, ResponseUserLogin.class);
            if (UserInfo != null) {
                TextView v0 = getActivity().findViewById(R.id.tv_userName);
                v0.setText(UserInfo.UserName);
                v0 = getActivity().findViewById(R.id.tv_department);
                v0.setText(UserInfo.Department);
                // The period labels start at today in yyyy-MM-dd form, and StartDate/EndDate cover
                // that whole day, from 00:00:00 to 23:59:59.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                StartDate = sdf.format(curDate) + " 00:00:00";
                EndDate = sdf.format(curDate) + " 23:59:59";
                v0 = getActivity().findViewById(R.id.tv_starttime);
                v0.setText(sdf.format(curDate));
                v0 = getActivity().findViewById(R.id.tv_endtime);
                v0.setText(sdf.format(curDate));
                Spinner spinner = getActivity().findViewById(R.id.spinner2);
                ArrayAdapter adapter2 = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, months);
                spinner.setAdapter(adapter2);
                Calendar calendar = Calendar.getInstance();
                int thisMonth = calendar.get(Calendar.MONTH);
                // Calendar months are zero-based, which matches the spinner positions of months.
                spinner.setSelection(thisMonth, true);
                RequestGetSignInDatas requestGetSignInDatas = new RequestGetSignInDatas();
                // The first request spans the current month with unpadded fields; in April it runs
                // from day 1 at 0:0:0 to day 30, the value getActualMaximum gives, at 23:59:59.
                requestGetSignInDatas.Start = String.format("%d-%d-%d 0:0:0", calendar.get(Calendar.YEAR), thisMonth + 1, 1);
                requestGetSignInDatas.End = String.format("%d-%d-%d 23:59:59", calendar.get(Calendar.YEAR), thisMonth + 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                // Only the logged-in user's ID is queried; the reply is delivered to handler.
                requestGetSignInDatas.Users = new long[]{UserInfo.ID};
                new UtilsWcf().CallDataService("GetMonthlyEachDay", requestGetSignInDatas, handler);
                Button bt0 = getActivity().findViewById(R.id.et_start);
                bt0.setOnClickListener(dateClickListener);
                bt0 = getActivity().findViewById(R.id.et_end);
                bt0.setOnClickListener(dateClickListener);
                RadioButton radioButton1 = getActivity().findViewById(R.id.rdb_ByMonth);
                radioButton1.setOnClickListener(MyRadioListener);
                radioButton1 = getActivity().findViewById(R.id.rdb_ByPeriod);
                radioButton1.setOnClickListener(MyRadioListener);

                Button bt1 = getActivity().findViewById(R.id.bt_search);
                bt1.setOnClickListener(searchClickListener);
                bt1 = getActivity().findViewById(R.id.bt_search_items);
                bt1.setOnClickListener(searchClickListener);
                Button bt2 = getActivity().findViewById(R.id.bt_chuchai);
                bt2.setOnClickListener(mingxiClickListener);
                bt2 = getActivity().findViewById(R.id.bt_jiaban);
                bt2.setOnClickListener(mingxiClickListener);
                bt2 = getActivity().findViewById(R.id.bt_qingjia);
                bt2.setOnClickListener(mingxiClickListener);
            }
        } catch (Exception e) {
            Log.e("ContactsFragment",e.toString());
        }
        super.onStart();
    }

    private View.OnClickListener mingxiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Maps the button to an action code: 0 for bt_chuchai, 1 for bt_jiaban and 2 for
            // bt_qingjia; an unknown ID keeps 0.
            int iAction = 0;
            switch (view.getId()) {
                case R.id.bt_chuchai:
                    iAction = 0;
                    break;
                case R.id.bt_jiaban:
                    iAction = 1;
                    break;
                case R.id.bt_qingjia:
                    iAction = 2;
                    break;
                default:
                    break;
            }
            Intent intent = new Intent(getActivity(), ShowWorkflowMingxiActivity.class);
            // The detail screen receives "ID,action", for example "42,1" for bt_jiaban.
            String message1 = String.format("%d,%d", UserInfo.ID, iAction);
            intent.putExtra(EXTRA_MESSAGE, message1);
            startActivity(intent);
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button bt = (Button) v;
            Spinner spinner2 = getActivity().findViewById(R.id.spinner2);
            RadioButton radioButton0 = getActivity().findViewById(R.id.rdb_ByMonth);
            RadioButton radioButton1 = getActivity().findViewById(R.id.rdb_ByPeriod);
            // Month mode builds the range from the spinner in the current year; period mode takes
            // the date labels' text and adds the day's first and last second.
            if (radioButton0.isChecked()) {
                Calendar calendar = Calendar.getInstance();
                // 定位到所选月份的第一天，以便取该月实际天数
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // The day is set to 1 before the month: on the 31st, choosing position 3 (April)
                // would otherwise give April 31, which rolls into May and makes getActualMaximum
                // return May's length.
                calendar.set(Calendar.MONTH, spinner2.getSelectedItemPosition());
                StartDate = String.format("%d-%d-%d %d:%d:%d", calendar.get(Calendar.YEAR), spinner2.getSelectedItemPosition() + 1, 1, 0, 0, 0);
                // For position 3 this yields "year-4-1 0:0:0" and "year-4-30 23:59:59".
                EndDate = String.format("%d-%d-%d %d:%d:%d", calendar.get(Calendar.YEAR), spinner2.getSelectedItemPosition() + 1,
                        calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
            } else if (radioButton1.isChecked()) {
                TextView tv0 = getActivity().findViewById(R.id.tv_starttime);
                // The labels hold either today's zero-padded date from onStart or the picker's
                // unpadded y-M-d, so the resulting strings can differ in padding.
                StartDate = tv0.getText().toString() +
                        String.format(" %d:%d:%d", 0, 0, 0);
                tv0 = getActivity().findViewById(R.id.tv_endtime);
                EndDate = tv0.getText().toString() +
                        String.format(" %d:%d:%d", 23, 59, 59);
            }
            // Only the button labeled 月度概况 sends isSearch as false; any other button using this
            // listener sends true.
            boolean isSearch = !bt.getText().toString().equals("月度概况");

            Intent intent = new Intent(getActivity(), SearchResultsActivity.class);
            // Four comma-separated fields: user ID, isSearch, StartDate and EndDate.
            String message = String.format("%d,%b,%s,%s", UserInfo.ID, isSearch, StartDate, EndDate);
            intent.putExtra(EXTRA_MESSAGE, message);
            startActivity(intent);
        }
    };
    private View.OnClickListener MyRadioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioButton radioButton0 = getActivity().findViewById(R.id.rdb_ByMonth);
            RadioButton radioButton1 = getActivity().findViewById(R.id.rdb_ByPeriod);
            Spinner spinner2 = getActivity().findViewById(R.id.spinner2);
            Button bt_start = getActivity().findViewById(R.id.et_start);
            Button bt_end = getActivity().findViewById(R.id.et_end);
            Button bt_search = getActivity().findViewById(R.id.bt_search);
            // The mode comes from the clicked button's text: 任意时间段 selects period mode and any
            // other text selects month mode. Both radio buttons are set explicitly so exactly one
            // stays checked.
            switch (((RadioButton) v).getText().toString()) {
                case "任意时间段":
                    radioButton1.setChecked(true);
                    radioButton0.setChecked(false);
                    spinner2.setEnabled(false);
                    bt_start.setEnabled(true);
                    bt_end.setEnabled(true);
                    // In period mode bt_search is disabled, so only bt_search_items, which shares
                    // searchClickListener, can start a search.
                    bt_search.setEnabled(false);
                    break;
                default:
                    radioButton0.setChecked(true);
                    radioButton1.setChecked(false);
                    spinner2.setEnabled(true);
                    bt_start.setEnabled(false);
                    bt_end.setEnabled(false);
                    bt_search.setEnabled(true);
                    break;
            }
        }
    };

    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView tv0;
            Button bt0 = (Button) view;
            // et_end writes to tv_endtime; et_start and any other button write to tv_starttime.
            switch (bt0.getId()) {
                case R.id.et_end:
                    tv0 = getActivity().findViewById(R.id.tv_endtime);
                    break;
                case R.id.et_start:
                default:
                    tv0 = getActivity().findViewById(R.id.tv_starttime);
                    break;
            }
            Calendar calendar = Calendar.getInstance();
            int nYear = calendar.get(Calendar.YEAR);
            int nMonth = calendar.get(Calendar.MONTH);
            int nDay = calendar.get(Calendar.DAY_OF_MONTH);
            // The picker opens on today's date rather than on the label's current value.
            new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    // DatePicker months are zero-based, hence month + 1; picking the 5th of March
                    // writes "year-3-5" without zero padding.
                    tv0.setText(String.format("%d-%d-%d", year, month + 1, dayOfMonth));
                }
            }, nYear, nMonth, nDay).show();
        }
    };

}
