/*
 * Provider whose get calls OptionalProvider._lambda$static$1 and then always yields null.
 */
package app.adapters;

import com.google.firebase.components.OptionalProvider;
import com.google.firebase.inject.Provider;

public final class NullProvider implements Provider {

  // Singleton
  public static final NullProvider instance = new NullProvider();

  @Override
  public final Object get() {
    OptionalProvider._lambda$static$1();
    return null;
  }
}
