/*
 * Keeps a ConstraintLayout root for this layout and returns it from getRoot, reading the public,
 * non-final rootView field on each call.
 */
package com.allania.lvs.connect.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class LayoutListBottomBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
