/*
 * OnReceiveContentViewBehavior that passes each payload to ViewCompat._lambda$static$0 and returns
 * the same payload object unchanged.
 */
package app.adapters;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentViewBehavior;
import androidx.core.view.ViewCompat;

public final class ContentInfoBehavior implements OnReceiveContentViewBehavior {

  public static final ContentInfoBehavior instance = new ContentInfoBehavior();

  @Override
  public final ContentInfoCompat onReceiveContent(ContentInfoCompat payload) {
    ViewCompat._lambda$static$0(payload);
    return payload;
  }
}
