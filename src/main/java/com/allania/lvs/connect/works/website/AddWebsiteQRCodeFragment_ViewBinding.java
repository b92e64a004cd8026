/*
 * Looks up the scan button of AddWebsiteQRCodeFragment by id and stores it, failing fast if the
 * layout lacks it. unbind clears that field again and works only once, because it nulls target and
 * throws on a second call.
 */
package com.allania.lvs.connect.works.website;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allania.lvs.connect.R;

public class AddWebsiteQRCodeFragment_ViewBinding implements Unbinder {
  public AddWebsiteQRCodeFragment target;

  @UiThread
  public AddWebsiteQRCodeFragment_ViewBinding(AddWebsiteQRCodeFragment target, View source) {
    this.target = target;

    target.ivScanRqCode = Utils.findRequiredViewAsType(source, R.id.iv_scan_rq_code, "field 'ivScanRqCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddWebsiteQRCodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivScanRqCode = null;
  }
}
