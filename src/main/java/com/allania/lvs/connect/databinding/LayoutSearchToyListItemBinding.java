/*
 * Exposes the ConstraintLayout root of a search list item; getRoot reads the public rootView
 * field, which is mutable, so it returns its latest value.
 */
package com.allania.lvs.connect.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class LayoutSearchToyListItemBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
