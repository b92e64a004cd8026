/*
 * Exposes a ConstraintLayout as the ViewBinding root; getRoot returns the public, mutable rootView
 * field, which is null until assigned.
 */
package com.allania.lvs.connect.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentDevicesSearchBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
