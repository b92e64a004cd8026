/*
 * Binds MulChooseToysActivity's toysList field to the R.id.toys_list ListView, failing at bind
 * time if that view is missing or is not a ListView. unbind clears the field and the target
 * reference; a second call throws IllegalStateException.
 */
package com.allania.lvs.connect.works.link;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allania.lvs.connect.R;

public class MulChooseToysActivity_ViewBinding implements Unbinder {
  public MulChooseToysActivity target;

  @UiThread
  public MulChooseToysActivity_ViewBinding(MulChooseToysActivity target, View source
      ) {
    this.target = target;

    target.toysList = Utils.findRequiredViewAsType(source, R.id.toys_list, "field 'toysList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MulChooseToysActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toysList = null;
  }
}
