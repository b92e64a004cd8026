/*
 * Holds a RelativeLayout root and hands it back from getRoot, reflecting the public rootView
 * field's current value on each call.
 */
package com.allania.lvs.connect.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SystemFlashBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
