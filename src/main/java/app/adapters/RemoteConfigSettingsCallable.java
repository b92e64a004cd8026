/*
 * Callable that, when called, passes the settings fixed at construction to remoteConfig.e and
 * returns null.
 */
package app.adapters;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.concurrent.Callable;

public final class RemoteConfigSettingsCallable implements Callable {

  public final FirebaseRemoteConfig remoteConfig;
  public final FirebaseRemoteConfigSettings firebaseRemoteConfigSettings;

  /**
   * Both references are stored as given; the settings are read only when call runs, not here.
   */
  public RemoteConfigSettingsCallable(FirebaseRemoteConfig remoteConfig,
      FirebaseRemoteConfigSettings firebaseRemoteConfigSettings) {
    this.remoteConfig = remoteConfig;
    this.firebaseRemoteConfigSettings = firebaseRemoteConfigSettings;
  }

  @Override
  public final Object call() {
    remoteConfig.e(firebaseRemoteConfigSettings);
    return null;
  }
}
