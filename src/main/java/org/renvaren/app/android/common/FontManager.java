/*
 * Turns a config Style into what a TextView needs: a Typeface from the style's font-family name,
 * and a bold/italic flag from font-weight and font-style. Callers pass either a Style or a style
 * name, and getStyle resolves a name through the library's config for the current book collection.
 */
package org.renvaren.app.android.common;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import org.renvaren.app.lib.common.styles.model.Style;
import org.renvaren.app.lib.scripture.model.ScriptureLibrary;

/**
 * Typefaces for styles, from the font families that the device has, such as "serif".
 */
public enum FontManager {
  INSTANCE;

  public Typeface getTypeface(Context context, ScriptureLibrary library, Style style) {
    // Only the family name is used here, always at NORMAL. Bold and italic reach the view as
    // setTypeface's second argument, from getTypefaceStyle.
    return Typeface.create(style.getPropertyValue("font-family"), Typeface.NORMAL);
  }

  /**
   * Returns Typeface.BOLD, ITALIC, both or neither, from font-weight and font-style.
   */
  public int getTypefaceStyle(ScriptureLibrary library, Style style) {
    int bold = ("bold".equals(style.getPropertyValue("font-weight")) ? Typeface.BOLD : 0);
    int italic = ("italic".equals(style.getPropertyValue("font-style")) ? Typeface.ITALIC : 0);
    // BOLD is 1 and ITALIC is 2, so a bold italic style gives 3 (BOLD_ITALIC) and a style with
    // neither gives 0.
    return bold | italic;
  }

  public Typeface getTypefaceForStyle(ScriptureLibrary library, String styleName, Context context) {
    return getTypeface(context, library, getStyle(library, styleName));
  }

  public void applyTypeface(ScriptureLibrary library, TextView view, String styleName,
      Typeface typeface) {
    view.setTypeface(typeface, getTypefaceStyle(library, getStyle(library, styleName)));
  }

  private Style getStyle(ScriptureLibrary library, String styleName) {
    return library.getConfig().getStyle(styleName, library.getCurrentBookCollection());
  }
}
