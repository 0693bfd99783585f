// Stand-in for Android-PickerView (com.bigkoo.pickerview): a small working replacement written from this app's callers.
// The builders' settings; looks that no plain NumberPicker honours are only kept.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;
    public Calendar date, startDate, endDate;
    public int layoutRes;
    public CustomListener customListener;
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = {"", "", "", "", "", ""};
    public int[] textXOffsets = new int[6];
    public float lineSpacingMultiplier = 1.6f;
    public boolean isCenterLabel = true;
    public int textSizeContent = 18, textColorCenter = 0xFF2A2A2A, dividerColor = 0xFFD5D5D5;
    public String titleText = "";
}
