// Stand-in for the Tencent push SDK (XGPush): a small working replacement written from this app's callers.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
