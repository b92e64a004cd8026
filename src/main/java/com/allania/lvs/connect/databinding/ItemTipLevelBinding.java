/*
 * Exposes a SwipeLayout as the binding root; getRoot simply returns the view currently stored in
 * the public rootView field.
 */
package com.allania.lvs.connect.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.daimajia.swipe.SwipeLayout;

public final class ItemTipLevelBinding implements ViewBinding {
  @NonNull
  public SwipeLayout rootView;

  @Override
  @NonNull
  public SwipeLayout getRoot() {
    return rootView;
  }
}
