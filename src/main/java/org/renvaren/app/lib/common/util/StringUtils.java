package org.renvaren.app.lib.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers. A null string counts as empty, and text with no digits gives 0.
 */
public class StringUtils {
  private static final Pattern DIGITS = Pattern.compile("\\d+");

  public static boolean isEmpty(String text) {
    return text == null || text.length() == 0;
  }

  public static boolean isNotEmpty(String text) {
    return !isEmpty(text);
  }

  /**
   * Returns the first run of digits, so "30-31" gives 30.
   */
  public static int getFirstInt(CharSequence text) {
    Matcher matcher = DIGITS.matcher(text == null ? "" : text);
    return matcher.find() ? Integer.parseInt(matcher.group()) : 0;
  }

  /**
   * Returns the last run of digits, so "30-31" gives 31.
   */
  public static int getLastInt(CharSequence text) {
    Matcher matcher = DIGITS.matcher(text == null ? "" : text);
    int value = 0;
    while (matcher.find()) {
      value = Integer.parseInt(matcher.group());
    }
    return value;
  }

  public static int toInt(CharSequence text) {
    return Integer.parseInt(text.toString().trim());
  }
}
