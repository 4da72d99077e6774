package org.renvaren.app.lib.scripture.model;

/**
 * The digits that a book collection writes its numbers in.
 */
public class NumberSystem {
  private final int[] digits;

  /**
   * @param digits
   *          the collection's ten digits, zero first, such as "0123456789"
   */
  public NumberSystem(String digits) {
    this.digits = digits.codePoints().toArray();
  }

  /**
   * Returns the text with each digit 0-9 written in this system's digits.
   */
  public String format(String text) {
    StringBuilder result = new StringBuilder();
    for (int c : text.codePoints().toArray()) {
      result.appendCodePoint(c >= '0' && c <= '9' ? digits[c - '0'] : c);
    }
    return result.toString();
  }
}
