/*
 * OkHttp Authenticator that calls AuthenticatorHelper.authenticate and then returns null whatever
 * happens, so no authenticated retry follows a challenge.
 */
package app.adapters;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public final class NoOpAuthenticator implements Authenticator {

  // Singleton
  public static final NoOpAuthenticator instance = new NoOpAuthenticator();

  @Override
  public final Request authenticate(Route route, Response response) throws IOException {
    AuthenticatorHelper.authenticate(route, response);
    return null;
  }
}
