/*
 * Exposes a ScrollView as the ViewBinding root; getRoot returns the public rootView field, null
 * until assigned.
 */
package com.allania.lvs.connect.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentControlLinkBinding implements ViewBinding {
  @NonNull
  public ScrollView rootView;

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }
}
