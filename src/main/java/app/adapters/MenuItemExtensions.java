/*
 * Static forwarders that call the matching setter on a SupportMenuItem and return whatever
 * MenuItem that setter returns; nothing is stored here.
 */
package app.adapters;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.internal.view.SupportMenuItem;

public final class MenuItemExtensions {

  @NonNull
  public static MenuItem setContentDescription(SupportMenuItem instance, CharSequence contentDescription) {
    return instance.setContentDescription(contentDescription);
  }

  @NonNull
  public static MenuItem setTooltipText(SupportMenuItem instance, CharSequence tooltipText) {
    return instance.setTooltipText(tooltipText);
  }
}
