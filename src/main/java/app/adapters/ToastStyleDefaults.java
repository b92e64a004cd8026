/*
 * Static defaults for an IToastStyle: centered gravity and zero offsets and margins, with the
 * style argument ignored.
 */
package app.adapters;

import android.view.Gravity;

import com.hjq.toast.config.IToastStyle;

public final class ToastStyleDefaults {

  public static int gravity(@SuppressWarnings("unused") IToastStyle instance) {
    // Gravity.CENTER centers the toast both horizontally and vertically.
    return Gravity.CENTER;
  }

  public static int xOffset(@SuppressWarnings("unused") IToastStyle instance) {
    return 0;
  }

  public static int yOffset(@SuppressWarnings("unused") IToastStyle instance) {
    return 0;
  }

  public static float horizontalMargin(@SuppressWarnings("unused") IToastStyle instance) {
    return 0.0f;
  }

  public static float verticalMargin(@SuppressWarnings("unused") IToastStyle instance) {
    return 0.0f;
  }
}
