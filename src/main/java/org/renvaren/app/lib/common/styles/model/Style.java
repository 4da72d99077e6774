package org.renvaren.app.lib.common.styles.model;

import java.util.Map;

import org.renvaren.app.lib.common.util.StringUtils;

/**
 * A named set of CSS-like properties, such as "background-color" or "font-size".
 */
public class Style {
  private final Map<String, String> properties;

  public Style(Map<String, String> properties) {
    this.properties = properties;
  }

  /**
   * Returns the property's value, or null when it is not set.
   */
  public String getPropertyValue(String name) {
    return properties.get(name);
  }

  /**
   * Returns the property's first integer, so "16px" gives 16, and 0 when it is not set.
   */
  public int getPropertyInt(String name) {
    return StringUtils.getFirstInt(getPropertyValue(name));
  }
}
