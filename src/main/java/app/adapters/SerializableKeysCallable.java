/*
 * Callable that runs keysMap.a() on the UserMetadata.SerializeableKeysMap given at construction
 * and always yields null.
 */
package app.adapters;

import com.google.firebase.crashlytics.internal.metadata.UserMetadata;

import java.util.concurrent.Callable;

public final class SerializableKeysCallable implements Callable {

  public final UserMetadata.SerializeableKeysMap keysMap;

  public SerializableKeysCallable(UserMetadata.SerializeableKeysMap keysMap) {
    this.keysMap = keysMap;
  }

  @Override
  public final Object call() {
    keysMap.a();
    return null;
  }
}
