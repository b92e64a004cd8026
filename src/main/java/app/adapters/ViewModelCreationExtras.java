/*
 * Returns CreationExtras.Empty.INSTANCE for any HasDefaultViewModelProviderFactory and ignores the
 * argument, so no extras are supplied.
 */
package app.adapters;

import androidx.annotation.NonNull;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class ViewModelCreationExtras {

  @NonNull
  public static CreationExtras getDefaultCreationExtras(
      @SuppressWarnings("unused")HasDefaultViewModelProviderFactory instance) {
    return CreationExtras.Empty.INSTANCE;
  }
}
