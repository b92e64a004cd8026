/*
 * Binds views from a ControlLinkWebViewActivity layout onto that activity's fields, and clears
 * them again. The constructor looks up each view by its resource id inside the source view and
 * casts it to the field's widget type. unbind nulls the same five fields and drops the target, so
 * it can run only once per binding.
 */
package com.allania.lvs.connect.controlLink;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allania.lvs.connect.R;

public class ControlLinkWebViewActivity_ViewBinding implements Unbinder {
    public ControlLinkWebViewActivity target;

    @UiThread
    public ControlLinkWebViewActivity_ViewBinding(ControlLinkWebViewActivity target, View source) {
        this.target = target;

        target.actionbarBack = Utils.findRequiredViewAsType(source, R.id.actionbar_back, "field 'actionbarBack'", ImageButton.class);
        target.actionbarTitle = Utils.findRequiredViewAsType(source, R.id.actionbar_title, "field 'actionbarTitle'", TextView.class);
        target.control_end = Utils.findRequiredViewAsType(source, R.id.control_end, "field 'control_end'", LinearLayout.class);

        target.control_time = Utils.findRequiredViewAsType(source, R.id.control_time, "field 'control_time'", TextView.class);
        target.ivReport = Utils.findRequiredViewAsType(source, R.id.iv_report, "field 'ivReport'", ImageView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        ControlLinkWebViewActivity target = this.target;
        // A second call throws here, because the first call already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.actionbarBack = null;
        target.actionbarTitle = null;
        target.control_end = null;
        target.control_time = null;
        target.ivReport = null;

    }
}
