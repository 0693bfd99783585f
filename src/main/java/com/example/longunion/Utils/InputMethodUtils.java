/*
 * Toggles the soft keyboard for a view's window with the system input method service.
 */
package com.example.longunion.Utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 虚拟键盘工具。
 */
public class InputMethodUtils {

    //键盘显示时隐藏，否则显示
    public static void showOrHide(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow returns true only if it actually hid the keyboard, so a false
        // result means the keyboard was not shown and is shown instead.
        if (!imm.hideSoftInputFromWindow(view.getWindowToken(), 0)) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
