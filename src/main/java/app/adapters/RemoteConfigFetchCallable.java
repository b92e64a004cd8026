/*
 * Callable bound to one FirebaseRemoteConfig: it runs remoteConfig.d() when called and returns
 * null, so any result read from it is null.
 */
package app.adapters;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.concurrent.Callable;

public final class RemoteConfigFetchCallable implements Callable {

  public final FirebaseRemoteConfig remoteConfig;

  public RemoteConfigFetchCallable(FirebaseRemoteConfig remoteConfig) {
    this.remoteConfig = remoteConfig;
  }

  @Override
  public final Object call() {
    remoteConfig.d();
    return null;
  }
}
