/*
 * Looks up each widget of a TipsSettingAdapter.ViewHolder by id in an item view and assigns it;
 * unbind clears those fields again. All lookups happen in the constructor, and the helper throws
 * if a required id is absent. Unbind may run once, since a second call finds holder already null
 * and throws.
 */
package com.allania.lvs.connect.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allania.lvs.connect.R;

public class TipsSettingAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled; unbind sets it to null to mark the binding cleared.
   */
  public TipsSettingAdapter.ViewHolder holder;

  @UiThread
  public TipsSettingAdapter$ViewHolder_ViewBinding(TipsSettingAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    // The quoted field description only appears in the helper's error message when the id is
    // missing.
    holder.tvDelete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    holder.layoutBack = Utils.findRequiredViewAsType(source, R.id.layout_back, "field 'layoutBack'", LinearLayout.class);
    holder.tvTokens = Utils.findRequiredViewAsType(source, R.id.tv_tokens, "field 'tvTokens'", TextView.class);
    holder.tvSec = Utils.findRequiredViewAsType(source, R.id.tv_sec, "field 'tvSec'", TextView.class);
    holder.ivVibration = Utils.findRequiredViewAsType(source, R.id.iv_vibration, "field 'ivVibration'", ImageView.class);
    holder.tvEdit = Utils.findRequiredViewAsType(source, R.id.tv_edit, "field 'tvEdit'", TextView.class);
    holder.tvLevel = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'tvLevel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TipsSettingAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared first so that calling unbind again throws instead of clearing twice.
    this.holder = null;

    holder.tvDelete = null;
    holder.layoutBack = null;
    holder.tvTokens = null;
    holder.tvSec = null;
    holder.ivVibration = null;
    holder.tvEdit = null;
    holder.tvLevel = null;
  }
}
