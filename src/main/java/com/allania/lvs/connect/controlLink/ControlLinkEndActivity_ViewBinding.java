/*
 * Binds four views of the link end screen into fields of ControlLinkEndActivity by resource id,
 * and clears those fields again. The one-argument constructor searches the window's decor view, so
 * it must run after the activity has set its content. Each lookup is required, so a missing id
 * fails at bind time, and unbind may run only once.
 */
package com.allania.lvs.connect.controlLink;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allania.lvs.connect.R;

public class ControlLinkEndActivity_ViewBinding implements Unbinder {
  private ControlLinkEndActivity target;

  @UiThread
  public ControlLinkEndActivity_ViewBinding(ControlLinkEndActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ControlLinkEndActivity_ViewBinding(ControlLinkEndActivity target, View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    target.tv_confirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tv_confirm'", TextView.class);
    // The field actionbar is filled from the view with id actionbar_back, not from an id that
    // matches its own name.
    target.actionbar = Utils.findRequiredViewAsType(source, R.id.actionbar_back, "field 'actionbar'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ControlLinkEndActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_content = null;
    target.tv_confirm = null;
    target.actionbar = null;
  }
}
