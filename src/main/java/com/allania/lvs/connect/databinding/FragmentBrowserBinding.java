/*
 * Holds typed references to the views of the fragment_browser layout: a root LinearLayout, four
 * AppCompatImageViews, a bottom LinearLayoutCompat, a progress indicator and a BrowserWebView, all
 * in final fields. inflate builds the layout and passes its root to bind. bind looks up each child
 * by id, in a fixed order, and then constructs the holder. If a child is missing, the lookup stops
 * and a NullPointerException naming that id is thrown.
 */
package com.allania.lvs.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.widget.webview.BrowserWebView;

public final class FragmentBrowserBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivHome;

  @NonNull
  public final AppCompatImageView ivNext;

  @NonNull
  public final AppCompatImageView ivRefresh;

  @NonNull
  public final LinearLayoutCompat llBottomContainer;

  @NonNull
  public final LinearProgressIndicator progressIndicator;

  @NonNull
  public final BrowserWebView webView;

  /**
   * bind calls this only after every lookup has succeeded, so each argument it passes is non-null.
   */
  public FragmentBrowserBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView ivBack,
      @NonNull AppCompatImageView ivHome, @NonNull AppCompatImageView ivNext,
      @NonNull AppCompatImageView ivRefresh, @NonNull LinearLayoutCompat llBottomContainer,
      @NonNull LinearProgressIndicator progressIndicator, @NonNull BrowserWebView webView) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivHome = ivHome;
    this.ivNext = ivNext;
    this.ivRefresh = ivRefresh;
    this.llBottomContainer = llBottomContainer;
    this.progressIndicator = progressIndicator;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so no parent's layout parameters are applied to the
    // inflated root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout root itself.
    // Attaching, when requested, happens separately below.
    View root = inflater.inflate(R.layout.fragment_browser, parent, false);
    if (attachToParent) {
      // attachToParent set to true requires a non-null parent, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBrowserBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves id naming the view that was not
    // found. For example, a layout that lacks iv_next breaks with id = R.id.iv_next after ivBack
    // and ivHome were found.
    missingId: {
      id = R.id.iv_back;
      AppCompatImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_home;
      AppCompatImageView ivHome = rootView.findViewById(id);
      if (ivHome == null) {
        break missingId;
      }

      id = R.id.iv_next;
      AppCompatImageView ivNext = rootView.findViewById(id);
      if (ivNext == null) {
        break missingId;
      }

      id = R.id.iv_refresh;
      AppCompatImageView ivRefresh = rootView.findViewById(id);
      if (ivRefresh == null) {
        break missingId;
      }

      id = R.id.ll_bottom_container;
      LinearLayoutCompat llBottomContainer = rootView.findViewById(id);
      if (llBottomContainer == null) {
        break missingId;
      }

      id = R.id.progress_indicator;
      LinearProgressIndicator progressIndicator = rootView.findViewById(id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.webView;
      BrowserWebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. The cast requires the layout root to be a
      // LinearLayout, or it throws ClassCastException.
      return new FragmentBrowserBinding((LinearLayout) rootView, ivBack, ivHome, ivNext, ivRefresh,
          llBottomContainer, progressIndicator, webView);
    }
    // getResourceName turns the numeric id into its resource name, so the message ends with a
    // readable name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
