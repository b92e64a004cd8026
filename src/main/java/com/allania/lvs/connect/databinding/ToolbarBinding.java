/*
 * Uses an AndroidX Toolbar as the binding root, with getRoot returning the public rootView field's
 * current value.
 */
package com.allania.lvs.connect.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

public final class ToolbarBinding implements ViewBinding {
  @NonNull
  public Toolbar rootView;

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }
}
