/*
 * Binds the fragment_forbidden_use layout: inflate builds the view tree, then bind finds the exit
 * TextView and packs the root and that child into an immutable holder. The same root LinearLayout
 * is stored twice, as rootView and rootLayout.
 */
package com.allania.lvs.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.allania.lvs.connect.R;

public final class FragmentForbiddenUseBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView exitText;

  public FragmentForbiddenUseBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rootLayout, @NonNull TextView exitText) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.exitText = exitText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForbiddenUseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container layout params are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForbiddenUseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here means the view is attached once, by the addView below; when
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_forbidden_use, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForbiddenUseBinding bind(@NonNull View rootView) {
    // A root that is not a LinearLayout fails here with ClassCastException.
    LinearLayout rootLayout = (LinearLayout) rootView;

    TextView exitText = rootView.findViewById(R.id.tv_exit);
    // A missing tv_exit stops binding with the full resource name in the message rather than
    // leaving a null field.
    if (exitText == null) {
      String missingId = rootView.getResources().getResourceName(R.id.tv_exit);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new FragmentForbiddenUseBinding((LinearLayout) rootView, rootLayout, exitText);
  }
}
