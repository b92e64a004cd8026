/*
 * Callable that calls userMetadata.a() on the UserMetadata given at construction and always
 * returns null.
 */
package app.adapters;

import com.google.firebase.crashlytics.internal.metadata.UserMetadata;

import java.util.concurrent.Callable;

public final class UserMetadataCallable implements Callable {

  public final UserMetadata userMetadata;

  public UserMetadataCallable(UserMetadata userMetadata) {
    this.userMetadata = userMetadata;
  }

  @Override
  public final Object call() {
    userMetadata.a();
    return null;
  }
}
