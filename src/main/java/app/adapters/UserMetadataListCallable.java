/*
 * Callable that passes the stored key list to userMetadata.b when called and returns null.
 */
package app.adapters;

import com.google.firebase.crashlytics.internal.metadata.UserMetadata;

import java.util.List;
import java.util.concurrent.Callable;

public final class UserMetadataListCallable implements Callable {

  public final UserMetadata userMetadata;
  public final List keys;

  public UserMetadataListCallable(UserMetadata userMetadata, List keys) {
    this.userMetadata = userMetadata;
    // The list is held by reference, so changes made to it before call runs are seen by b.
    this.keys = keys;
  }

  @Override
  public final Object call() {
    userMetadata.b(keys);
    return null;
  }
}
