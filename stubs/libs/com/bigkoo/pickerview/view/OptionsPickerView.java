// Stand-in for Android-PickerView (com.bigkoo.pickerview): a small working replacement written from this app's callers.
// Three linked wheels: the first list's choice picks the second's list, both pick the third's.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView extends BasePickerView {
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<? extends List<?>> options2;
    private List<? extends List<? extends List<?>>> options3;

    public OptionsPickerView(PickerOptions o) {
        super(o);
        Context c = o.context;
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(c);
        Button cancel = new Button(c);
        cancel.setText("取消");
        TextView title = new TextView(c);
        title.setText(o.titleText);
        title.setGravity(Gravity.CENTER);
        Button submit = new Button(c);
        submit.setText("确定");
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(submit);
        LinearLayout row = new LinearLayout(c);
        for (int i = 0; i < 3; i++) wheels[i] = addWheel(row);
        root.addView(bar);
        root.addView(row);
        wheels[0].setOnValueChangedListener((picker, oldVal, newVal) -> refresh(true));
        wheels[1].setOnValueChangedListener((picker, oldVal, newVal) -> refresh(false));
        cancel.setOnClickListener(v -> dismiss());
        submit.setOnClickListener(v -> {
            o.optionsSelectListener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), v);
            dismiss();
        });
        setContent(root);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2,
                          List<? extends List<? extends List<?>>> options3) {
        this.options2 = options2;
        this.options3 = options3;
        setItems(wheels[0], options1);
        refresh(true);
    }

    private void refresh(boolean second) {
        int i1 = wheels[0].getValue();
        if (second) setItems(wheels[1], options2 != null && i1 < options2.size() ? options2.get(i1) : null);
        int i2 = wheels[1].getValue();
        List<? extends List<?>> areas = options3 != null && i1 < options3.size() ? options3.get(i1) : null;
        setItems(wheels[2], areas != null && i2 < areas.size() ? areas.get(i2) : null);
    }

    private static void setItems(NumberPicker wheel, List<?> items) {
        // A null or empty list leaves its wheel showing one blank item at index 0, while the
        // library instead hides the second or third wheel when its list is null.
        int n = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(n, 1)];
        texts[0] = "";
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        setTexts(wheel, 0, texts);
    }
}
