/*
 * Copies three views out of a TipActivity's content view into its @BindView fields by resource id,
 * failing if one is missing or has the wrong type, and sets them back to null on unbind.
 * ButterKnife.bind in TipActivity.onCreate is what builds it.
 */
package com.allania.lvs.connect.works.tip;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allania.lvs.connect.R;

public class TipActivity_ViewBinding implements Unbinder {
    public TipActivity target;

    @UiThread
    public TipActivity_ViewBinding(TipActivity target, View source) {
        this.target = target;

        target.bgTipEvent = Utils.findRequiredViewAsType(source, R.id.bg_tip_event, "field 'bgTipEvent'", ImageView.class);
        target.bntSmallScreen = Utils.findRequiredViewAsType(source, R.id.bnt_small_screen, "field 'bntSmallScreen'", ImageView.class);
        target.tipCenterLayout = Utils.findRequiredViewAsType(source, R.id.tip_center_layout, "field 'tipCenterLayout'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TipActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes a repeated unbind throw instead of clearing fields
        // again.
        this.target = null;

        target.bgTipEvent = null;
        target.bntSmallScreen = null;
        target.tipCenterLayout = null;
    }
}
