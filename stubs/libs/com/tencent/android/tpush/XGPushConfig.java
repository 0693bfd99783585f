// Stand-in for the Tencent push SDK (XGPush): a small working replacement written from this app's callers.
// No push service here: the settings are only kept.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static boolean debug, huaweiDebug, otherPush;
    static String miPushAppId, miPushAppKey;

    public static void enableDebug(Context context, boolean enable) { debug = enable; }

    public static void setHuaweiDebug(boolean enable) { huaweiDebug = enable; }

    public static void setMiPushAppId(Context context, String appId) { miPushAppId = appId; }

    public static void setMiPushAppKey(Context context, String appKey) { miPushAppKey = appKey; }

    public static void enableOtherPush(Context context, boolean enable) { otherPush = enable; }
}
