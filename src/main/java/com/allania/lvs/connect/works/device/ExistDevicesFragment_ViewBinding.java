/*
 * Binds the views of an ExistDevicesFragment layout to that fragment's public fields and clears
 * them again. The constructor finds nine views in the given source view by resource ID and stores
 * each one on the target. unbind nulls the same nine fields and drops its own target reference, so
 * each binding can be released only once.
 */
package com.allania.lvs.connect.works.device;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allania.lvs.connect.R;

public class ExistDevicesFragment_ViewBinding implements Unbinder {
  public ExistDevicesFragment target;

  @UiThread
  public ExistDevicesFragment_ViewBinding(ExistDevicesFragment target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws if the ID is absent from source or the view is not the
    // requested class. The quoted field name is used in that error message.
    target.existList = Utils.findRequiredViewAsType(source, R.id.exist_list, "field 'existList'", ListView.class);
    target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.empty_title, "field 'emptyTitle'", TextView.class);
    target.emptyNotice = Utils.findRequiredViewAsType(source, R.id.empty_notice, "field 'emptyNotice'", TextView.class);
    target.dataEmpty = Utils.findRequiredViewAsType(source, R.id.data_empty, "field 'dataEmpty'", LinearLayout.class);
    target.listBottomAction = Utils.findRequiredViewAsType(source, R.id.list_bottom_action, "field 'listBottomAction'", TextView.class);
    target.listBottomHint = Utils.findRequiredViewAsType(source, R.id.list_bottom_hint, "field 'listBottomHint'", TextView.class);
    target.messagelayout = Utils.findRequiredViewAsType(source, R.id.messge_layout, "field 'messagelayout'", FrameLayout.class);
    target.messageTip = Utils.findRequiredViewAsType(source, R.id.messge_tip, "field 'messageTip'", ImageView.class);
    // bottomRootLayout is fetched without a type check, so it stays a plain View.
    target.bottomRootLayout = Utils.findRequiredView(source, R.id.root_layout, "field 'bottomRootLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ExistDevicesFragment target = this.target;
    // A second unbind call finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.existList = null;
    target.emptyTitle = null;
    target.emptyNotice = null;
    target.dataEmpty = null;
    target.listBottomAction = null;
    target.listBottomHint = null;
    target.messagelayout = null;
    target.messageTip = null;
    target.bottomRootLayout = null;
  }
}
