// Stand-in for com.contrarywind:Android-PickerView (TimePickerBuilder): only the members the app calls.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    private final Context context;
    private final OnTimeSelectListener listener;
    private Calendar startDate;
    private Calendar endDate;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    /**
     * Colour of the dimmed area around the picker; the stand-in's system dialog keeps its own.
     */
    public TimePickerBuilder setOutSideColor(int color) {
        return this;
    }

    /**
     * Unit labels shown after each wheel; the stand-in's system dialog shows none.
     */
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        return this;
    }

    public TimePickerView build() {
        // Only the context, listener and date range reach the view here; the library's build hands
        // TimePickerView every option set on the builder.
        return new TimePickerView(context, listener, startDate, endDate);
    }
}
