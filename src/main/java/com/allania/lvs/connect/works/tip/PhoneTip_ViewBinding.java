/*
 * Copies four views out of a source view into a PhoneTip's fields, looking each up by resource id
 * and failing at once if one is missing or has the wrong type, and sets those fields back to null
 * on unbind. The binding holds its target only until the first unbind.
 */
package com.allania.lvs.connect.works.tip;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allania.lvs.connect.R;

public class PhoneTip_ViewBinding implements Unbinder {
    public PhoneTip target;

    @UiThread
    public PhoneTip_ViewBinding(PhoneTip target, View source) {
        this.target = target;

        target.phoneTipName = Utils.findRequiredViewAsType(source, R.id.phone_tip_name, "field 'phoneTipName'", TextView.class);
        target.phoneTipSecond = Utils.findRequiredViewAsType(source, R.id.phone_tip_second, "field 'phoneTipSecond'", TextView.class);
        target.phoneTipSecondLayout = Utils.findRequiredViewAsType(source, R.id.phone_tip_second_layout, "field 'phoneTipSecondLayout'", LinearLayout.class);
        target.phoneLogoBar = Utils.findRequiredViewAsType(source, R.id.phone_logo_bar, "field 'phoneLogoBar'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PhoneTip target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target before clearing the fields makes any later unbind call throw instead
        // of silently clearing them again.
        this.target = null;

        target.phoneTipName = null;
        target.phoneTipSecond = null;
        target.phoneTipSecondLayout = null;
        target.phoneLogoBar = null;
    }
}
