/*
 * Supplies the RelativeLayout root to ViewBinding callers via getRoot, returning the current value
 * of the public rootView field.
 */
package com.allania.lvs.connect.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentExistListBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
