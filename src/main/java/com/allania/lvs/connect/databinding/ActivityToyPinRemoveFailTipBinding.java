/*
 * Exposes a LinearLayout as the ViewBinding root; getRoot returns the public, mutable rootView
 * field, null until assigned.
 */
package com.allania.lvs.connect.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityToyPinRemoveFailTipBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
