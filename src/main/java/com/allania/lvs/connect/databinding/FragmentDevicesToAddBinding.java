/*
 * Exposes the layout's ConstraintLayout root through getRoot, which returns whatever view the
 * public mutable rootView field currently holds.
 */
package com.allania.lvs.connect.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentDevicesToAddBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
