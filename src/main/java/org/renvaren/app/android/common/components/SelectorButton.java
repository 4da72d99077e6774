package org.renvaren.app.android.common.components;

import android.content.Context;
import android.widget.TextView;

/**
 * A button that keeps its own background colour, the first one set, so that it can come back after
 * a touch highlight.
 */
public class SelectorButton extends TextView {
  private Integer backColor;

  public SelectorButton(Context context) {
    super(context);
  }

  @Override
  public void setBackgroundColor(int color) {
    if (backColor == null) {
      backColor = color;
    }
    super.setBackgroundColor(color);
  }

  public int getBackColor() {
    return backColor;
  }
}
