/*
 * Exposes a FrameLayout as the ViewBinding root; getRoot returns the public rootView field, null
 * until assigned.
 */
package com.allania.lvs.connect.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogChangeEmailBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
