/*
 * Fills MainActivity's view fields from its layout by id, in the ButterKnife way, and sets them
 * back to null on unbind. It has to be built after the content view is set, because every lookup
 * is required and throws when its view is missing. A binding can be cleared once; a second unbind
 * throws.
 */
package com.allania.lvs.connect;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allania.lvs.connect.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // With no explicit root, lookups search the window's decor view, which covers the whole
    // activity hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent or the view has a different type; the quoted field
    // name goes into that error message.
    target.bntTipScreen = Utils.findRequiredViewAsType(source, R.id.bnt_tip_screen, "field 'bntTipScreen'", ImageView.class);
    target.insertTitle = Utils.findRequiredViewAsType(source, R.id.insert_title, "field 'insertTitle'", TextView.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.pinTip = Utils.findRequiredViewAsType(source, R.id.pin_tip, "field 'pinTip'", RelativeLayout.class);
    target.tlMainIndicator = Utils.findRequiredViewAsType(source, R.id.tl_main_indicator, "field 'tlMainIndicator'", TabLayout.class);
    target.vpMainViewPage = Utils.findRequiredViewAsType(source, R.id.vp_main_viewpage, "field 'vpMainViewPage'", ViewPager.class);
    target.tabQrScan = Utils.findRequiredViewAsType(source, R.id.tab_qr_scan, "field 'tabQrScan'", TextView.class);
    target.containerForbiddenUse = Utils.findRequiredViewAsType(source, R.id.container_forbidden_use, "field 'containerForbiddenUse'", FragmentContainerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Because target is set to null first, a second unbind hits this check and the fields are
    // cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops the activity's references to the views once they are no
    // longer wanted.
    target.bntTipScreen = null;
    target.insertTitle = null;
    target.ivClose = null;
    target.pinTip = null;
    target.tlMainIndicator = null;
    target.vpMainViewPage = null;
    target.tabQrScan = null;
    target.containerForbiddenUse = null;
  }
}
