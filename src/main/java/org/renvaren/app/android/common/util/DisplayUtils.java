package org.renvaren.app.android.common.util;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Screen sizes in px, and text that fits its button.
 */
public class DisplayUtils {
  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  public static int getScreenHeight(Context context) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }

  /**
   * Makes the text smaller, a pixel at a time, until it fits the width.
   */
  public static void shrinkTextToFit(TextView view, int width) {
    String text = view.getText().toString();
    while (view.getPaint().measureText(text) > width && view.getTextSize() > 1) {
      view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() - 1);
    }
  }
}
