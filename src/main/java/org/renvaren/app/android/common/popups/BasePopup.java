package org.renvaren.app.android.common.popups;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.common.components.SelectorButton;
import org.renvaren.app.lib.common.styles.model.Style;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.config.ScriptureConfig;
import org.renvaren.app.lib.scripture.model.ScriptureLibrary;

/**
 * A popup window shown at an anchor view, styled from the app's config.
 */
public abstract class BasePopup {
  private final Activity activity;
  private final ScriptureLibrary library;
  private final View anchor;
  private PopupWindow popupWindow;

  public BasePopup(Activity activity, ScriptureLibrary library, View anchor) {
    this.activity = activity;
    this.library = library;
    this.anchor = anchor;
  }

  protected Activity getActivity() {
    return activity;
  }

  protected ScriptureConfig getAppConfig() {
    return library.getConfig();
  }

  protected int dpToPx(int dp) {
    return Math.round(dp * activity.getResources().getDisplayMetrics().density);
  }

  protected int getLayoutDirection() {
    return (library.getCurrentBookCollection().isRightToLeft() ? View.LAYOUT_DIRECTION_RTL
        : View.LAYOUT_DIRECTION_LTR);
  }

  /**
   * Shows the view below the anchor, or above it where there is no room, aligned to the anchor's
   * left or right edge by gravity.
   */
  protected void showPopup(View view, int width, int height, int gravity) {
    popupWindow = new PopupWindow(view, width, height, true);
    popupWindow.showAsDropDown(anchor, 0, 0, gravity);
  }

  /**
   * Sets the shown popup's height. While no popup shows this does nothing.
   */
  protected void setPopupHeight(int height) {
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.update(popupWindow.getWidth(), height);
    }
  }

  protected void closePopup() {
    popupWindow.dismiss();
  }

  /**
   * Returns the data's interface text for the key, or the key when it has none.
   */
  protected String getLocalizedString(String key) {
    String text = getAppConfig().getInterfaceText(key);
    return (text == null ? key : text);
  }

  protected int getHighlightColor() {
    return Color.parseColor(getAppConfig().getStylePropertyByName("ui.button.selected",
        "background-color"));
  }

  protected int getPopupBackgroundColor() {
    return Color.parseColor(getAppConfig().getStylePropertyByName("ui.popup", "background-color"));
  }

  /**
   * Creates a button of that size with margins on every side. Its layout params are
   * RelativeLayout's when direction is 1, for right-to-left rows, else LinearLayout's.
   */
  protected SelectorButton createButton(int width, int height, int margin, int padding,
      int direction) {
    SelectorButton button = new SelectorButton(activity);
    ViewGroup.MarginLayoutParams params = (direction == 1
        ? new RelativeLayout.LayoutParams(width, height)
        : new LinearLayout.LayoutParams(width, height));
    params.setMargins(margin, margin, margin, margin);
    button.setLayoutParams(params);
    button.setPadding(padding, padding, padding, padding);
    button.setGravity(Gravity.CENTER);
    return button;
  }

  /**
   * Applies the style's color, background-color, font-size (sp) and font to the view.
   */
  protected void applyStyle(TextView view, Style style) {
    String color = style.getPropertyValue("color");
    if (StringUtils.isNotEmpty(color)) {
      view.setTextColor(Color.parseColor(color));
    }
    String backColor = style.getPropertyValue("background-color");
    if (StringUtils.isNotEmpty(backColor)) {
      view.setBackgroundColor(Color.parseColor(backColor));
    }
    int fontSize = style.getPropertyInt("font-size");
    if (fontSize > 0) {
      view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }
    FontManager fonts = FontManager.INSTANCE;
    view.setTypeface(fonts.getTypeface(activity, library, style),
        fonts.getTypefaceStyle(library, style));
  }

  protected abstract int getSeekBarId();

  protected abstract int getFontSizeLayoutId();
}
