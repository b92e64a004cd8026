/*
 * Exposes a RelativeLayout as the ViewBinding root; getRoot returns the public rootView field,
 * null until assigned.
 */
package com.allania.lvs.connect.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class AcitivityPinTipBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
