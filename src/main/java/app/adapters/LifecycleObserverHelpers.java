/*
 * Static no-op versions of the six DefaultLifecycleObserver callbacks, from onCreate through
 * onDestroy. Each ignores both the observer and the owner, so calling any of them has no effect in
 * any lifecycle state.
 */
package app.adapters;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleObserverHelpers {

  /**
   * Neither argument is ever read, so null for either is accepted without error.
   */
  public static void onCreate(
      @SuppressWarnings("unused")DefaultLifecycleObserver instance,
      @SuppressWarnings("unused")LifecycleOwner owner) {
  }

  public static void onStart(
      @SuppressWarnings("unused")DefaultLifecycleObserver instance,
      @SuppressWarnings("unused")LifecycleOwner owner) {
  }

  public static void onResume(
      @SuppressWarnings("unused")DefaultLifecycleObserver instance,
      @SuppressWarnings("unused")LifecycleOwner owner) {
  }

  public static void onPause(
      @SuppressWarnings("unused")DefaultLifecycleObserver instance,
      @SuppressWarnings("unused")LifecycleOwner owner) {
  }

  public static void onStop(
      @SuppressWarnings("unused")DefaultLifecycleObserver instance,
      @SuppressWarnings("unused")LifecycleOwner owner) {
  }

  public static void onDestroy(
      @SuppressWarnings("unused")DefaultLifecycleObserver instance,
      @SuppressWarnings("unused")LifecycleOwner owner) {
  }
}
