/*
 * Fills the two description TextViews of a ControlLinkBanDialog from its view tree, and on unbind
 * clears the target and both fields.
 */
package com.allania.lvs.connect.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allania.lvs.connect.R;

public class ControlLinkBanDialog_ViewBinding implements Unbinder {
  private ControlLinkBanDialog target;

  @UiThread
  public ControlLinkBanDialog_ViewBinding(ControlLinkBanDialog target, View source) {
    this.target = target;

    // Fails with the quoted field name in the message if the id is missing or the view is not a
    // TextView.
    target.tvDes1 = Utils.findRequiredViewAsType(source, R.id.tv_des1, "field 'tvDes1'", TextView.class);
    target.tvDes2 = Utils.findRequiredViewAsType(source, R.id.tv_des2, "field 'tvDes2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ControlLinkBanDialog target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDes1 = null;
    target.tvDes2 = null;
  }
}
