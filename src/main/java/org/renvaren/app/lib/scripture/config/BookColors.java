package org.renvaren.app.lib.scripture.config;

import java.util.Map;

/**
 * The colour of each book colour name, one for each colour theme.
 */
public class BookColors {
  private final Map<String, Map<String, String>> colors;

  /**
   * @param colors
   *          for each colour name, the colour of each theme
   */
  public BookColors(Map<String, Map<String, String>> colors) {
    this.colors = colors;
  }

  /**
   * Returns the colour, such as "#C8E6C9", or null when the name has none in that theme.
   */
  public String getColor(String colorName, String theme) {
    Map<String, String> themes = colors.get(colorName);
    return (themes == null ? null : themes.get(theme));
  }
}
