/*
 * Returns the popup's LinearLayout root from getRoot, reading the public mutable rootView field on
 * each call.
 */
package com.allania.lvs.connect.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PopTestGtokenBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
