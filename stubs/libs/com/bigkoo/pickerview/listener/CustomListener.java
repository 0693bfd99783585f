// Stand-in for Android-PickerView (com.bigkoo.pickerview): a small working replacement written from this app's callers.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
