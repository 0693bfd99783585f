// Stand-in for Android-PickerView (com.bigkoo.pickerview): a small working replacement written from this app's callers.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final PickerOptions o = new PickerOptions();

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        o.context = context;
        o.optionsSelectListener = listener;
    }

    public OptionsPickerBuilder setTitleText(String text) { o.titleText = text; return this; }

    public OptionsPickerBuilder setDividerColor(int dividerColor) { o.dividerColor = dividerColor; return this; }

    public OptionsPickerBuilder setTextColorCenter(int textColorCenter) { o.textColorCenter = textColorCenter; return this; }

    public OptionsPickerBuilder setContentTextSize(int textSize) { o.textSizeContent = textSize; return this; }

    public OptionsPickerView build() { return new OptionsPickerView(o); }
}
