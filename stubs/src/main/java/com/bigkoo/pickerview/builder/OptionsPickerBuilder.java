// Stand-in for Android-PickerView (not served by any reachable registry): collects the options of
// an options picker under the short names the app calls, then builds it.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {

    public final Context context;
    public final OnOptionsSelectListener selectListener;
    public OnOptionsSelectChangeListener changeListener;
    public boolean cyclic1;
    public boolean cyclic2;
    public boolean cyclic3;
    /** Whether the picker is a dialog; this stand-in always shows it inside the decor view. */
    public boolean dialog;
    public int textColorCenter;
    /** Tapping outside cancels; only meaningful for a dialog. */
    public boolean outSideCancelable = true;
    public ViewGroup decorView;
    /** Text size in sp. */
    public int contentTextSize = 18;
    /** Line spacing; the wheels (NumberPicker) keep their own. */
    public float lineSpacingMultiplier = 1.6F;
    /** Visible rows; the wheels (NumberPicker) show three. */
    public int itemVisibleCount = 3;
    public String label1;
    public String label2;
    public String label3;
    /** true: each label stands once beside its wheel; false: it follows every option text. */
    public boolean centerLabel;
    public int layoutRes;
    public CustomListener customListener;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.selectListener = listener;
    }

    public OptionsPickerBuilder l(OnOptionsSelectChangeListener listener) {
        this.changeListener = listener;
        return this;
    }

    public OptionsPickerBuilder e(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        this.cyclic1 = cyclic1;
        this.cyclic2 = cyclic2;
        this.cyclic3 = cyclic3;
        return this;
    }

    public OptionsPickerBuilder c(boolean dialog) {
        this.dialog = dialog;
        return this;
    }

    public OptionsPickerBuilder g(int color) {
        this.textColorCenter = color;
        return this;
    }

    public OptionsPickerBuilder m(boolean cancelable) {
        this.outSideCancelable = cancelable;
        return this;
    }

    public OptionsPickerBuilder f(ViewGroup decorView) {
        this.decorView = decorView;
        return this;
    }

    public OptionsPickerBuilder d(int textSize) {
        this.contentTextSize = textSize;
        return this;
    }

    public OptionsPickerBuilder k(float multiplier) {
        this.lineSpacingMultiplier = multiplier;
        return this;
    }

    public OptionsPickerBuilder h(int count) {
        this.itemVisibleCount = count;
        return this;
    }

    public OptionsPickerBuilder i(String label1, String label2, String label3) {
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        return this;
    }

    public OptionsPickerBuilder b(boolean centerLabel) {
        this.centerLabel = centerLabel;
        return this;
    }

    public OptionsPickerBuilder j(int layoutRes, CustomListener listener) {
        this.layoutRes = layoutRes;
        this.customListener = listener;
        return this;
    }

    public <T> OptionsPickerView<T> a() {
        return new OptionsPickerView<>(this);
    }
}
