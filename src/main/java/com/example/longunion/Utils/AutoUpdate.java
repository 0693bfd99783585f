/*
 * Offers an app update through a confirm dialog. On confirm, a background thread downloads the
 * package from the data service by file ID. It then switches to the UI thread and hands the file
 * to the system installer, or shows a toast on any failure. The caller sets the file ID with
 * SetFileInfoId before the user confirms, because the download reads that field when it starts.
 */
package com.example.longunion.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.example.longunion.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本升级：提示对话框，确定后从数据服务下载安装包并启动安装。
 */
public class AutoUpdate {

    /**
     * Used for the dialog, string resources, the download directory, posting back to the UI thread
     * and starting the installer.
     */
    private Activity activity;
    /**
     * Stays 0 unless SetFileInfoId is called, and is then sent as-is in the FileInfoID query.
     */
    private long FileInfoId = 0;     //安装包文件ID

    public AutoUpdate(Activity activity) {
        this.activity = activity;
    }

    public void SetFileInfoId(long fileInfoId) {
        FileInfoId = fileInfoId;
    }

    /**
     * Only the positive button starts the download; the negative button just closes the dialog.
     */
    public void showUpdataDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.ic_notifications_black_24dp);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                downLoadApk();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    //后台线程下载安装包，完成后在主线程启动安装
    private void downLoadApk() {
        // Network work can't run on the main thread, so the download runs in its own thread and
        // posts its outcome back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The URL is the service_url resource with DownloadFile?FileInfoID=<id>
                    // appended, so service_url must end where a method name can follow.
                    URL url = new URL(activity.getString(R.string.service_url) + "DownloadFile?FileInfoID=" + FileInfoId);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // Any status other than 200 becomes an IOException, so it reaches the same
                    // toast as network errors, e.g. "下载失败：HTTP 404".
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    // Each download writes to the same update.apk in the app's external files
                    // directory, replacing the previous one.
                    final File file = new File(activity.getExternalFilesDir(null), "update.apk");
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
                    out.close();
                    in.close();
                    conn.disconnect();
                    // installApk starts an activity, so it is run on the UI thread after the file
                    // is fully written and closed.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            installApk(file);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception, including a timeout after 15 seconds of connecting or
                    // reading, ends here and is shown as a short toast.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "下载失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A content URI from FileProvider is used instead of a file path. The authority is the
        // package name plus ".fileprovider", so a provider with that authority must be declared
        // for this call to succeed.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task, and GRANT_READ_URI_PERMISSION lets it
        // read the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
