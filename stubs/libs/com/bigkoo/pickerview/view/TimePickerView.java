// Stand-in for Android-PickerView (com.bigkoo.pickerview): a small working replacement written from this app's callers.
// The custom layout's container R.id.timepicker gets one wheel per field that setType turns on.
package com.bigkoo.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.R;
import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final View root;

    public TimePickerView(PickerOptions o) {
        super(o);
        Calendar date = o.date != null ? o.date : Calendar.getInstance();
        // Only the year of startDate and endDate bounds the wheels here; the month, day and time
        // wheels always span their full ranges, while the library also narrows those fields at the
        // ends of the range.
        int[] min = {o.startDate != null ? o.startDate.get(Calendar.YEAR) : 1900, 1, 1, 0, 0, 0};
        int[] max = {o.endDate != null ? o.endDate.get(Calendar.YEAR) : 2100, 12, 31, 23, 59, 59};
        root = LayoutInflater.from(o.context).inflate(o.layoutRes, null);
        ViewGroup container = (ViewGroup) root.findViewById(R.id.timepicker);
        LinearLayout hidden = new LinearLayout(o.context); // keeps the fields that are off at setDate's value
        for (int i = 0; i < 6; i++) {
            wheels[i] = addWheel(o.type[i] ? container : hidden);
            String[] texts = new String[max[i] - min[i] + 1];
            for (int j = 0; j < texts.length; j++) texts[j] = (min[i] + j) + o.labels[i];
            setTexts(wheels[i], min[i], texts);
            int value = date.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            wheels[i].setValue(Math.max(min[i], Math.min(max[i], value)));
        }
        NumberPicker.OnValueChangeListener monthChanged = (picker, oldVal, newVal) -> updateDays();
        wheels[0].setOnValueChangedListener(monthChanged);
        wheels[1].setOnValueChangedListener(monthChanged);
        updateDays();
        if (o.customListener != null) o.customListener.customLayout(root);
        setContent(root);
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        wheels[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** Calls onTimeSelect with the date picked and the custom layout's root. */
    public void returnData() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue(),
                wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
        options.timeSelectListener.onTimeSelect(c.getTime(), root);
    }
}
