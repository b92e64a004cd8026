/*
 * Finds AddDevicesFragment's two required TextViews in the inflated layout and assigns them to its
 * fields; unbind clears those fields again.
 */
package com.allania.lvs.connect.works.device;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allania.lvs.connect.R;

public class AddDevicesFragment_ViewBinding implements Unbinder {
  public AddDevicesFragment target;

  @UiThread
  public AddDevicesFragment_ViewBinding(AddDevicesFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if either id is missing or is not a TextView, and the quoted
    // field name appears in that error.
    target.ivAddDevices = Utils.findRequiredViewAsType(source, R.id.iv_add_devices, "field 'ivAddDevices'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddDevicesFragment target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAddDevices = null;
    target.tvTip = null;
  }
}
