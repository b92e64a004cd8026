/*
 * Connects PadTip's view fields to the views in a given layout and detaches them again. The
 * constructor looks up each id in source and assigns the cast view to the matching field of
 * target. unbind drops the target and nulls those same fields.
 */
package com.allania.lvs.connect.works.tip;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allania.lvs.connect.R;

public class PadTip_ViewBinding implements Unbinder {
  private PadTip target;

  @UiThread
  public PadTip_ViewBinding(PadTip target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type makes findRequiredViewAsType
    // throw instead of leaving the field null.
    target.tvTipTotalLeft = Utils.findRequiredViewAsType(source, R.id.tv_tip_total_left, "field 'tvTipTotalLeft'", TextView.class);
    target.tvTipNameLeft = Utils.findRequiredViewAsType(source, R.id.tv_tip_name_left, "field 'tvTipNameLeft'", TextView.class);
    target.tvTipTotalMid = Utils.findRequiredViewAsType(source, R.id.tv_tip_total_mid, "field 'tvTipTotalMid'", TextView.class);
    target.tvTipNameMid = Utils.findRequiredViewAsType(source, R.id.tv_tip_name_mid, "field 'tvTipNameMid'", TextView.class);
    target.tvTipTotalRight = Utils.findRequiredViewAsType(source, R.id.tv_tip_total_right, "field 'tvTipTotalRight'", TextView.class);
    target.tvTipNameRight = Utils.findRequiredViewAsType(source, R.id.tv_tip_name_right, "field 'tvTipNameRight'", TextView.class);
    target.padTipName = Utils.findRequiredViewAsType(source, R.id.pad_tip_name, "field 'padTipName'", TextView.class);
    target.padTipSecond = Utils.findRequiredViewAsType(source, R.id.pad_tip_second, "field 'padTipSecond'", TextView.class);
    target.padTipShowLayout = Utils.findRequiredViewAsType(source, R.id.pad_tip_show_layout, "field 'padTipShowLayout'", LinearLayout.class);
    target.padTipShowListview = Utils.findRequiredViewAsType(source, R.id.pad_tip_show_listview, "field 'padTipShowListview'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PadTip target = this.target;
    // A second unbind call throws, because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTipTotalLeft = null;
    target.tvTipNameLeft = null;
    target.tvTipTotalMid = null;
    target.tvTipNameMid = null;
    target.tvTipTotalRight = null;
    target.tvTipNameRight = null;
    target.padTipName = null;
    target.padTipSecond = null;
    target.padTipShowLayout = null;
    target.padTipShowListview = null;
  }
}
