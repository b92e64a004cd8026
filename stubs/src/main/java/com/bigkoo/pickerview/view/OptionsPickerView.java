// Stand-in for Android-PickerView (not served by any reachable registry): an options picker made
// of android.widget.NumberPicker wheels, shown in the app's layout inside the decor view.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.List;

/**
 * Built by {@link OptionsPickerBuilder#a()}: inflates the layout given to j(..) (a plain
 * LinearLayout without one), lets the app bind it through CustomListener.a, puts the wheels into
 * its ViewGroup with id "optionspicker" when it has one (else at its end) and adds it to the
 * decor view given to f(..). Each wheel move is reported to the change listener; returnData()
 * reports the current choice to the select listener.
 */
public class OptionsPickerView<T> {

    private final OptionsPickerBuilder options;
    private final View rootView;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private final TextView[] labels = new TextView[3];
    private final boolean[] filled = new boolean[3];
    /** Back key cancels; only meaningful for a dialog. */
    private boolean keyBackCancelable = true;

    public OptionsPickerView(OptionsPickerBuilder options) {
        this.options = options;
        Context context = options.context;
        rootView = options.layoutRes != 0
                ? LayoutInflater.from(context).inflate(options.layoutRes, options.decorView, false)
                : new LinearLayout(context);
        ViewGroup container = wheelContainer(context);
        float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize,
                context.getResources().getDisplayMetrics());
        for (int i = 0; i < 3; i++) {
            NumberPicker wheel = new NumberPicker(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wheel.setTextSize(textSizePx);
                if (options.textColorCenter != 0) {
                    wheel.setTextColor(options.textColorCenter);
                }
            }
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (OptionsPickerView.this.options.changeListener != null) {
                        OptionsPickerView.this.options.changeListener.a(selected(0), selected(1), selected(2));
                    }
                }
            });
            TextView label = new TextView(context);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize);
            wheel.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
            container.addView(wheel);
            container.addView(label);
            wheels[i] = wheel;
            labels[i] = label;
        }
        if (options.customListener != null) {
            options.customListener.a(rootView);
        }
        if (options.decorView != null) {
            options.decorView.addView(rootView);
        }
    }

    private ViewGroup wheelContainer(Context context) {
        int id = context.getResources().getIdentifier("optionspicker", "id", context.getPackageName());
        View holder = id != 0 ? rootView.findViewById(id) : null;
        if (holder instanceof ViewGroup) {
            return (ViewGroup) holder;
        }
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        ((ViewGroup) rootView).addView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return container;
    }

    /** Independent wheels: one list each; a null list leaves its wheel out. */
    public void B(List<T> options1, List<T> options2, List<T> options3) {
        fill(0, options1, options.label1, options.cyclic1);
        fill(1, options2, options.label2, options.cyclic2);
        fill(2, options3, options.label3, options.cyclic3);
    }

    private void fill(int index, List<T> items, String label, boolean cyclic) {
        NumberPicker wheel = wheels[index];
        filled[index] = items != null && !items.isEmpty();
        wheel.setVisibility(filled[index] ? View.VISIBLE : View.GONE);
        boolean besideWheel = options.centerLabel && label != null;
        labels[index].setText(besideWheel ? label : "");
        labels[index].setVisibility(filled[index] && besideWheel ? View.VISIBLE : View.GONE);
        if (!filled[index]) {
            return;
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(items.get(i)) + (!options.centerLabel && label != null ? label : "");
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(0);
        wheel.setWrapSelectorWheel(cyclic);
    }

    /** Selects the given index on the first two wheels (clamped to their lists). */
    public void C(int option1, int option2) {
        select(0, option1);
        select(1, option2);
    }

    private void select(int index, int option) {
        if (filled[index]) {
            NumberPicker wheel = wheels[index];
            wheel.setValue(Math.max(wheel.getMinValue(), Math.min(wheel.getMaxValue(), option)));
        }
    }

    public void w(boolean cancelable) {
        this.keyBackCancelable = cancelable;
    }

    /** Reports the current choice to the OnOptionsSelectListener (a layout's confirm button). */
    public void returnData() {
        if (options.selectListener != null) {
            options.selectListener.a(selected(0), selected(1), selected(2), rootView);
        }
    }

    private int selected(int index) {
        return filled[index] ? wheels[index].getValue() : -1;
    }
}
