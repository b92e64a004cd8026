/*
 * Connects the four views SearchDevicesFragment uses to its public fields from a given root view,
 * and clears them on unbind. Each lookup throws if its ID is missing or the view has the wrong
 * class, so the root view must contain all four IDs.
 */
package com.allania.lvs.connect.works.device;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allania.lvs.connect.R;

public class SearchDevicesFragment_ViewBinding implements Unbinder {
  public SearchDevicesFragment target;

  @UiThread
  public SearchDevicesFragment_ViewBinding(SearchDevicesFragment target, View source) {
    this.target = target;

    target.ivToySearching = Utils.findRequiredViewAsType(source, R.id.iv_toy_searching, "field 'ivToySearching'", ImageButton.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
    target.lvToyList = Utils.findRequiredViewAsType(source, R.id.lv_toy_list, "field 'lvToyList'", ListView.class);
    target.listBoomAction = Utils.findRequiredViewAsType(source, R.id.list_bottom_action, "field 'listBoomAction'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchDevicesFragment target = this.target;
    // A cleared target marks the binding as already released, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivToySearching = null;
    target.textView = null;
    target.lvToyList = null;
    target.listBoomAction = null;
  }
}
