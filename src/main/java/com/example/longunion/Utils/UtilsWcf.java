/*
 * Client for the data service. CallDataService serializes a request to JSON and POSTs it from a
 * new thread to service_url plus the method name, with the ClientId and Token headers set through
 * SetClientId. It then delivers a JSON string to the given handler as msg.obj with what=0. That
 * string is the server's body on success or a serialized ResponseBase with IsSuccessful=false on
 * any failure, so callers always parse msg.obj as JSON.
 */
package com.example.longunion.Utils;

import android.os.Handler;
import android.os.Message;

import com.example.longunion.CustomApplication;
import com.example.longunion.Model.ResponseBase;
import com.example.longunion.R;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 调用数据服务：在后台线程把请求的JSON以POST发送到 service_url + 方法名，
 * 再把应答文本（失败或空应答时为 IsSuccessful=false 的 ResponseBase）作为 msg.obj 发给 handler。
 */
public class UtilsWcf {

    /**
     * Static, so every instance sends the same headers; they are empty strings until SetClientId
     * is called.
     */
    private static String ClientId = "";    //客户端ID（用户ID）
    private static String Token = "";       //服务端分配的Token

    public static void SetClientId(String clientId, String token) {
        ClientId = clientId;
        Token = token;
    }

    /**
     * Returns at once. The handler gets the message on its own looper, so a handler made on the
     * main thread can touch views.
     */
    public void CallDataService(final String method, final Object request, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    // The method name is appended directly, e.g. "ChangePassword" turns into
                    // service_url + "ChangePassword".
                    URL url = new URL(CustomApplication.getContext().getString(R.string.service_url) + method);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    conn.setRequestProperty("ClientId", ClientId);
                    conn.setRequestProperty("Token", Token);
                    OutputStream os = conn.getOutputStream();
                    // The body is Gson's JSON of the request object in UTF-8, matching the charset
                    // in the Content-Type header.
                    os.write(new Gson().toJson(request).getBytes("UTF-8"));
                    os.close();
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        text = readText(conn.getInputStream());
                        // A 200 body that Gson turns into null is replaced by an error reply. A
                        // body that is not JSON makes fromJson throw and falls to the
                        // connection-failure message instead.
                        if (new Gson().fromJson(text, ResponseBase.class) == null) text = errorText("服务器无应答");
                    } else {
                        text = errorText("服务器返回错误：HTTP " + code);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Timeouts after 15 seconds, DNS errors and JSON errors all become this
                    // message with the exception text attached.
                    text = errorText("连接服务器失败：" + e.getMessage());
                }
                handler.sendMessage(Message.obtain(handler, 0, text));
            }
        }).start();
    }

    /**
     * Reads the whole stream into memory and decodes it as UTF-8 only at the end, so multi-byte
     * characters split across reads stay intact.
     */
    private static String readText(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }

    /**
     * Builds the same JSON shape the server uses, so callers handle local and server errors with
     * one parse.
     */
    private static String errorText(String message) {
        ResponseBase response = new ResponseBase();
        response.IsSuccessful = false;
        response.ErrorMessage = message;
        return new Gson().toJson(response);
    }
}
