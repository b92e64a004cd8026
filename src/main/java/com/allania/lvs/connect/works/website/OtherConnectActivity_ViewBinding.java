/*
 * Fills the nine view fields of OtherConnectActivity from the given source view and clears them
 * again on unbind. Each lookup goes through findRequiredViewAsType, so a missing id or a view of
 * another class throws during construction, and the message names the field. unbind works once: it
 * nulls target first, so a second call throws IllegalStateException.
 */
package com.allania.lvs.connect.works.website;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allania.lvs.connect.R;

public class OtherConnectActivity_ViewBinding implements Unbinder {
  public OtherConnectActivity target;

  @UiThread
  public OtherConnectActivity_ViewBinding(OtherConnectActivity target, View source) {
    // Kept so unbind can reach the same activity later; it is the only state this object holds.
    this.target = target;

    // Each lookup is independent of the others, so their order has no effect; all nine ids must
    // exist in the layout.
    target.toolbarBack = Utils.findRequiredViewAsType(source, R.id.toolbar_back, "field 'toolbarBack'", LinearLayout.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.rightAction = Utils.findRequiredViewAsType(source, R.id.right_action, "field 'rightAction'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.editCode = Utils.findRequiredViewAsType(source, R.id.edit_code, "field 'editCode'", EditText.class);
    target.upgrade = Utils.findRequiredViewAsType(source, R.id.upgrade, "field 'upgrade'", Button.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    target.loadingLayer = Utils.findRequiredViewAsType(source, R.id.loading_layer, "field 'loadingLayer'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OtherConnectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears exactly the nine fields set in the constructor, dropping the activity's references to
    // its views.
    target.toolbarBack = null;
    target.toolbarTitle = null;
    target.rightAction = null;
    target.toolbar = null;
    target.tvContent = null;
    target.editCode = null;
    target.upgrade = null;
    target.tvCode = null;
    target.loadingLayer = null;
  }
}
