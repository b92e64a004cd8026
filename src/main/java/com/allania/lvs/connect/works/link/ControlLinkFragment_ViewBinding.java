/*
 * Wires the fragment's five view fields to their views in the inflated layout, and clears them
 * again on unbind. ButterKnife's findRequiredViewAsType fails at bind time if a view id is missing
 * or has another type. Unbinding nulls the target reference first, so a second unbind throws
 * IllegalStateException instead of clearing the fields again.
 */
package com.allania.lvs.connect.works.link;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allania.lvs.connect.R;

public class ControlLinkFragment_ViewBinding implements Unbinder {
  public ControlLinkFragment target;

  @UiThread
  public ControlLinkFragment_ViewBinding(ControlLinkFragment target, View source
      ) {
    this.target = target;

    target.etControlTimes = Utils.findRequiredViewAsType(source, R.id.et_control_times, "field 'etControlTimes'", EditText.class);
    target.btCreateControlLink = Utils.findRequiredViewAsType(source, R.id.bt_create_control_link, "field 'btCreateControlLink'", Button.class);
    target.layoutControMessage = Utils.findRequiredViewAsType(source, R.id.layout_contro_message, "field 'layoutControMessage'", LinearLayout.class);
    target.tvTimesUntis = Utils.findRequiredViewAsType(source, R.id.tv_times_untis, "field 'tvTimesUntis'", TextView.class);
    target.tvToysUntis = Utils.findRequiredViewAsType(source, R.id.tv_toys_untis, "field 'tvToysUntis'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the fields be cleared after the target reference is set to null.
    ControlLinkFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etControlTimes = null;
    target.btCreateControlLink = null;
    target.layoutControMessage = null;
    target.tvTimesUntis = null;
    target.tvToysUntis = null;
  }
}
