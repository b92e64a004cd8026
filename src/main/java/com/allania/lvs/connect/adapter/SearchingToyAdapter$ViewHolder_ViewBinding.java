/*
 * Wires each widget field of a SearchingToyAdapter.ViewHolder to the view with the matching id
 * inside a list-item view, and clears those fields again on unbind. The constructor does every
 * lookup at once, and the ButterKnife helper throws if a required id is missing or has the wrong
 * type. Unbind may run only once: a second call finds holder already null and throws.
 */
package com.allania.lvs.connect.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;
import com.allania.lvs.connect.R;

public class SearchingToyAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled; unbind sets it to null, and that null is what marks the binding as
   * cleared.
   */
  public SearchingToyAdapter.ViewHolder holder;

  @UiThread
  public SearchingToyAdapter$ViewHolder_ViewBinding(SearchingToyAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    // The quoted field description is only used in the helper's error message when the id is
    // absent from source.
    holder.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    holder.listItemBackground = Utils.findRequiredViewAsType(source, R.id.list_item_background, "field 'listItemBackground'", ImageView.class);
    holder.toySearchItemCheckSwitch = Utils.findRequiredViewAsType(source, R.id.toy_search_item_check_switch, "field 'toySearchItemCheckSwitch'", SwitchButton.class);
    // listItemTitle is bound to the id toy_defind_name, so the layout must define that id for the
    // lookup to succeed.
    holder.listItemTitle = Utils.findRequiredViewAsType(source, R.id.toy_defind_name, "field 'listItemTitle'", TextView.class);
    holder.listItemToyBattery = Utils.findRequiredViewAsType(source, R.id.list_item_toy_battery, "field 'listItemToyBattery'", ImageView.class);
    holder.listItemNotice = Utils.findRequiredViewAsType(source, R.id.list_item_notice, "field 'listItemNotice'", TextView.class);
    holder.listBottomAction = Utils.findRequiredViewAsType(source, R.id.list_bottom_action, "field 'listBottomAction'", TextView.class);
    holder.toyTypeImage = Utils.findRequiredViewAsType(source, R.id.toy_type_image, "field 'toyTypeImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchingToyAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields so a repeated unbind call hits the exception above.
    this.holder = null;

    holder.view = null;
    holder.listItemBackground = null;
    holder.toySearchItemCheckSwitch = null;
    holder.listItemTitle = null;
    holder.listItemToyBattery = null;
    holder.listItemNotice = null;
    holder.listBottomAction = null;
    holder.toyTypeImage = null;
  }
}
