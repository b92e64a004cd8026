/*
 * Ignores route and response and always returns null, which tells OkHttp to make no retried
 * request.
 */
package app.adapters;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public final class AuthenticatorHelper {

  public static Request authenticate(@SuppressWarnings("unused")Route route,
      @SuppressWarnings("unused")Response response) throws IOException {
    return null;
  }
}
