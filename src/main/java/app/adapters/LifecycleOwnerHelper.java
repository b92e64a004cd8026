/*
 * Forwards to the owner's own getLifecycle; a null owner throws NullPointerException.
 */
package app.adapters;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistryOwner;

public final class LifecycleOwnerHelper {

  @NonNull
  public static Lifecycle getLifecycle(LifecycleRegistryOwner instance) {
    return instance.getLifecycle();
  }
}
