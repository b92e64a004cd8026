/*
 * Holds the activity's two action bar views: it looks them up from a root view and stores them in
 * the activity's fields, then clears those fields again on unbind. ButterKnife.bind(this) in
 * onCreate creates it, and only one unbind is allowed.
 */
package com.allania.lvs.connect.orgySetting;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allania.lvs.connect.R;

public class OrgyWebViewActivity_ViewBinding implements Unbinder {
  private OrgyWebViewActivity target;

  @UiThread
  public OrgyWebViewActivity_ViewBinding(OrgyWebViewActivity target) {
    // Uses the window's decor view as the root, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrgyWebViewActivity_ViewBinding(OrgyWebViewActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or has another type; the quoted text names the field in that
    // error.
    target.actionbarBack = Utils.findRequiredViewAsType(source, R.id.actionbar_back, "field 'actionbarBack'", ImageButton.class);
    target.actionbarTitle = Utils.findRequiredViewAsType(source, R.id.actionbar_title, "field 'actionbarTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrgyWebViewActivity target = this.target;
    // A second unbind throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionbarBack = null;
    target.actionbarTitle = null;
  }
}
