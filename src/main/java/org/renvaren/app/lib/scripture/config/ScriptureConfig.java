package org.renvaren.app.lib.scripture.config;

import java.util.HashMap;
import java.util.Map;

import org.renvaren.app.lib.common.styles.model.Style;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.BookCollection;

/**
 * The app's settings from its data: features, colours, styles and interface texts.
 */
public class ScriptureConfig {
  private final Features features;
  private final String colorTheme;
  private final BookColors bookColors;
  private final Map<String, Style> styles;
  private final Map<String, String> interfaceTexts;

  /**
   * @param features
   *          null when the data has no features
   */
  public ScriptureConfig(Features features, String colorTheme, BookColors bookColors,
      Map<String, Style> styles, Map<String, String> interfaceTexts) {
    this.features = features;
    this.colorTheme = colorTheme;
    this.bookColors = bookColors;
    this.styles = styles;
    this.interfaceTexts = interfaceTexts;
  }

  public boolean hasFeatures() {
    return features != null;
  }

  public Features getFeatures() {
    return features;
  }

  public boolean isFeatureEnabled(String name) {
    return hasFeatures() && features.isEnabled(name);
  }

  public String getColorTheme() {
    return colorTheme;
  }

  public BookColors getBookColors() {
    return bookColors;
  }

  /**
   * Returns the named style. The data's styles hold for every collection and book, and a name that
   * the data has no style for gives an empty style.
   */
  public Style getStyle(String name, BookCollection collection, Book book) {
    Style style = styles.get(name);
    return (style == null ? new Style(new HashMap<String, String>()) : style);
  }

  public Style getStyle(String name, BookCollection collection) {
    return getStyle(name, collection, null);
  }

  public String getStyleProperty(Style style, String property) {
    return style.getPropertyValue(property);
  }

  public String getStylePropertyByName(String styleName, String property) {
    return getStyleProperty(getStyle(styleName, null), property);
  }

  /**
   * Returns the interface text for a key such as "Chapter_Introduction_Title", or null.
   */
  public String getInterfaceText(String key) {
    return interfaceTexts.get(key);
  }
}
