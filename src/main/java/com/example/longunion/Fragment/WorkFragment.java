/*
 * Drives the work tab: it inflates a fixed layout, then on every onStart wires each button to a
 * listener and refreshes the login label from the shared CustomApplication. Most feature buttons
 * follow one pattern: if the application reports a login, they start the target activity for a
 * result; otherwise they show a toast. Login returns with request code 1, which onActivityResult
 * uses to refresh the welcome text. The other screens use code 2, whose results are not acted on.
 * Logout clears the default SharedPreferences and the application's login user, and the reminder
 * button asks UtilsGPS for a location and shows its coordinate in a dialog.
 */
package com.example.longunion.Fragment;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.longunion.CustomApplication;
import com.example.longunion.R;
import com.example.longunion.Utils.UtilsGPS;
import com.example.longunion.activity.AskForLeaveActivity;
import com.example.longunion.activity.BusinessTripActivity;
import com.example.longunion.activity.ChangePassWordActivity;
import com.example.longunion.activity.CurrentUserStateActivity;
import com.example.longunion.activity.KaoQingActivity;
import com.example.longunion.activity.LoginActivity;
import com.example.longunion.activity.TransactionActivity;
import com.example.longunion.activity.WorkOvertimeActivity;

public class WorkFragment extends Fragment {
    private NotificationManager mNManager;
    /**
     * Assigned in onStart and used by the logout handler and refreshLoginInfo, so those depend on
     * onStart having run; the other listeners fetch the application context themselves.
     */
    CustomApplication application=null;
    /**
     * Starts LoginActivity with request code 1 only when no user is logged in, so that
     * onActivityResult can refresh the welcome text on return; when already logged in it shows a
     * toast and refreshes the label instead.
     */
    private View.OnClickListener LoginListener=new View.OnClickListener(){   //登录按钮 跳转到登录窗口
        @Override
        public void onClick(View v) {
            if(!((CustomApplication)getActivity().getApplicationContext()).isLogin()) { //检查用户是否已经登录
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 1);
            }
            else{
                Toast.makeText(getActivity(),"您已经登陆了！",Toast.LENGTH_SHORT).show();
                refreshLoginInfo();
            }

        }
    };
    /**
     * Needs a login. Its request code 2 is not handled in onActivityResult, so coming back from
     * the password screen changes nothing in this fragment.
     */
    private View.OnClickListener ChangePsdListener=new View.OnClickListener(){   //修改密码按钮
        @Override
        public void onClick(View v) {
            if(((CustomApplication)getActivity().getApplicationContext()).isLogin()) { //检查用户是否已经登录
                Intent intent = new Intent(getActivity(), ChangePassWordActivity.class);
                startActivityForResult(intent, 2);
            }
            else
                Toast.makeText(getActivity(),"您还没有登陆呢，请先登陆！",Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Same login gate, opening KaoQingActivity with request code 2.
     */
    private View.OnClickListener KaoQingListener=new View.OnClickListener(){   //考情统计
        @Override
        public void onClick(View v) {

            if(((CustomApplication)getActivity().getApplicationContext()).isLogin()) { //检查用户是否已经登录

                Intent intent = new Intent(getActivity(), KaoQingActivity.class);
                startActivityForResult(intent, 2);
            }
            else
                Toast.makeText(getActivity(),"您还没有登陆呢，请先登陆！",Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Same login gate, opening CurrentUserStateActivity with request code 2.
     */
    private View.OnClickListener UserStateListener=new View.OnClickListener(){   //我的当前状态
        @Override
        public void onClick(View v) {

            if(((CustomApplication)getActivity().getApplicationContext()).isLogin()) { //检查用户是否已经登录
                Intent intent = new Intent(getActivity(), CurrentUserStateActivity.class);

                startActivityForResult(intent, 2);
            }
            else
                Toast.makeText(getActivity(),"您还没有登陆呢，请先登陆！",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Only inflates, without attaching to the container; view lookups and listener wiring wait
     * until onStart, when getView() returns this layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_work, container, false);
    }

    /**
     * Runs each time the fragment becomes visible, so the version text, listeners and login label
     * are set again on every return; setting a listener again replaces the previous one.
     */
    @Override
    public void onStart() {
        application=((CustomApplication)getActivity().getApplicationContext());

        ((TextView) getView().findViewById(R.id.tv_versionName)).setText("当前版本号：V"+application.getCurrVer());

        getView().findViewById(R.id.bt_login).setOnClickListener(LoginListener);

        // Logout checks getLoginUser() for null and asks for confirmation before clearing
        // anything.
        getView().findViewById(R.id.bt_exit_login).setOnClickListener(view -> {

            if(application.getLoginUser()!=null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setIcon(R.drawable.ic_notifications_black_24dp);
                builder.setTitle("警告");
                builder.setMessage("您将退出登录，并清除登录信息！");

                // Non-cancelable, so back or an outside tap cannot dismiss it; only 确定 or 取消
                // closes it.
                builder.setCancelable(false);

                //添加AlertDialog.Builder对象的setPositiveButton()方法
                builder.setPositiveButton("确定", (dialog, which) -> {

                    // Removes every key in the app's default SharedPreferences file; apply()
                    // commits the change in memory at once and writes it to disk asynchronously.
                    SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    editor.clear();
                    editor.apply();

                    TextView loginInfo=getView().findViewById(R.id.tv_login_info);
                    application.setLoginUser(null);
                    // The label is reset here because refreshLoginInfo only writes it while
                    // someone is logged in.
                    loginInfo.setText("请登录");
                    Toast.makeText(getActivity(),"您退出登陆了！",Toast.LENGTH_SHORT).show();
                });
                // Cancel does nothing; the dialog closes and the login is kept.
                builder.setNegativeButton("取消", (dialog, which) -> {
                });
                builder.show();

            }
            else
                Toast.makeText(getActivity(),"您已经退出登陆了！",Toast.LENGTH_SHORT).show();

        });

        getView().findViewById(R.id.bt_change_psd).setOnClickListener(ChangePsdListener);

        getView().findViewById(R.id.bt_kaoqing).setOnClickListener(KaoQingListener);

        getView().findViewById(R.id.bt_user_state).setOnClickListener(UserStateListener);

        getView().findViewById(R.id.bt_jiaban).setOnClickListener(JiabanListener);
        getView().findViewById(R.id.bt_daiban).setOnClickListener(DaibanListener);

        getView().findViewById(R.id.bt_chuchai).setOnClickListener(ChuchaiListener);
        getView().findViewById(R.id.bt_qingjia).setOnClickListener(QingjiaListener);
        getView().findViewById(R.id.bt_tixing).setOnClickListener(NotificationListener);

        // Shows the welcome name if a login is already held; otherwise the label keeps its current
        // text.
        refreshLoginInfo();
        super.onStart();
    }

    /**
     * Reminder button: fetches the current location through UtilsGPS and shows it in a dialog,
     * with no login check.
     */
    private View.OnClickListener NotificationListener=new View.OnClickListener(){    //通知
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View v) {

            UtilsGPS gps=new UtilsGPS();

            // The Handler is created inside onClick on the UI thread, so its callback runs on that
            // thread's looper and can build dialogs.
            gps.CallLocationData(getActivity(), new Handler(msg -> {
                // If the fragment was detached before the location arrived, there is no activity
                // to host a dialog, so the message is consumed and nothing is shown.
                if (getActivity() == null) return true;
                // msg.obj is cast to MyLocationData, and its Coordinate string becomes the dialog
                // message.
                UtilsGPS.MyLocationData location=(UtilsGPS.MyLocationData)msg.obj;

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.drawable.ic_notifications_black_24dp);
                builder.setTitle("当前你所在位置的坐标");
                builder.setMessage(location.Coordinate);

                // Both buttons are no-ops that only dismiss the dialog.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                // Returning true marks the message as handled, so the Handler's own handleMessage
                // is not called.
                return true;
            }));
        }
    };


    /**
     * Same login gate, opening WorkOvertimeActivity with request code 2.
     */
    private View.OnClickListener JiabanListener=new View.OnClickListener(){   //加班申报
        @Override
        public void onClick(View v) {

            if(((CustomApplication)getActivity().getApplicationContext()).isLogin()) { //检查用户是否已经登录
                Intent intent = new Intent(getActivity(), WorkOvertimeActivity.class);

                startActivityForResult(intent, 2);
            }
            else
                Toast.makeText(getActivity(),"您还没有登陆呢，请先登陆！",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Same login gate, opening BusinessTripActivity with request code 2.
     */
    private View.OnClickListener ChuchaiListener=new View.OnClickListener(){   //出差申报
        @Override
        public void onClick(View v) {

            if(((CustomApplication)getActivity().getApplicationContext()).isLogin()) { //检查用户是否已经登录
                Intent intent = new Intent(getActivity(), BusinessTripActivity.class);

                startActivityForResult(intent, 2);
            }
            else
                Toast.makeText(getActivity(),"您还没有登陆呢，请先登陆！",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Same login gate, opening AskForLeaveActivity with request code 2.
     */
    private View.OnClickListener QingjiaListener=new View.OnClickListener(){   //请假申报
        @Override
        public void onClick(View v) {

            if(((CustomApplication)getActivity().getApplicationContext()).isLogin()) { //检查用户是否已经登录
                Intent intent = new Intent(getActivity(), AskForLeaveActivity.class);

                startActivityForResult(intent, 2);
            }
            else
                Toast.makeText(getActivity(),"您还没有登陆呢，请先登陆！",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Same login gate, opening TransactionActivity with request code 2.
     */
    private View.OnClickListener DaibanListener=new View.OnClickListener(){   //代办事项
        @Override
        public void onClick(View v) {

            if(((CustomApplication)getActivity().getApplicationContext()).isLogin()) { //检查用户是否已经登录
                Intent intent = new Intent(getActivity(), TransactionActivity.class);

                startActivityForResult(intent, 2);
            }
            else
                Toast.makeText(getActivity(),"您还没有登陆呢，请先登陆！",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Only request code 1 (login) triggers a refresh, whatever the result code. A cancelled login
     * therefore leaves the label as it was, because refreshLoginInfo writes only when logged in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  //startActivityForResult 返回的回调函数
        if (requestCode == 1) {  //如果是登录功能，则刷新界面文字提示信息
            refreshLoginInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets 欢迎您, plus the login user's UserName only when isLogin() is true and otherwise leaves
     * the label untouched; it relies on application having been assigned in onStart.
     */
    private void refreshLoginInfo()   {   //刷新界面
        if(application.isLogin()) {
            ((TextView) getView().findViewById(R.id.tv_login_info)).setText("欢迎您，" + application.getLoginUser().UserName);
        }
    }
}
