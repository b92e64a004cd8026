/*
 * Fills the activity's view fields from a root view and clears them again on unbind; each instance
 * can be unbound only once.
 */
package com.allania.lvs.connect.pin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allania.lvs.connect.R;

public class ToyPinClickTipsActivity_ViewBinding implements Unbinder {
    public ToyPinClickTipsActivity target;

    @UiThread
    public ToyPinClickTipsActivity_ViewBinding(ToyPinClickTipsActivity toyPinClickTipsActivity, View view) {
        this.target = toyPinClickTipsActivity;
        // findRequiredViewAsType fails when the id is missing from the view or the view has
        // another type, and the quoted field name is used in that error.
        toyPinClickTipsActivity.ivClose = Utils.findRequiredViewAsType(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
        toyPinClickTipsActivity.tvTitle = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ToyPinClickTipsActivity toyPinClickTipsActivity = this.target;
        if (toyPinClickTipsActivity != null) {
            this.target = null;
            toyPinClickTipsActivity.ivClose = null;
            toyPinClickTipsActivity.tvTitle = null;
            return;
        }
        // A second unbind finds target already null and throws here.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
