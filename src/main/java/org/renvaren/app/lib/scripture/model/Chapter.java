package org.renvaren.app.lib.scripture.model;

import java.util.List;

import org.renvaren.app.lib.common.util.StringUtils;

/**
 * A chapter, with its verse strings in order and its footnotes.
 */
public class Chapter {
  private final String numberString;
  private final String label;
  private final List<String> verses;
  private final List<Footnote> footnotes;

  /**
   * @param numberString
   *          the chapter number's digits, such as "3"
   * @param label
   *          shown in place of the number, or null
   * @param verses
   *          verse strings such as "1", "0" for text before verse 1, or "30-31" for a bridge
   */
  public Chapter(String numberString, String label, List<String> verses, List<Footnote> footnotes) {
    this.numberString = numberString;
    this.label = label;
    this.verses = verses;
    this.footnotes = footnotes;
  }

  public String getNumberString() {
    return numberString;
  }

  public boolean hasLabel() {
    return StringUtils.isNotEmpty(label);
  }

  public String getLabel() {
    return label;
  }

  public boolean hasVerses() {
    return !verses.isEmpty();
  }

  /**
   * Returns the first verse string, or null when the chapter has no verses.
   */
  public String getFirstVerse() {
    return (hasVerses() ? verses.get(0) : null);
  }

  /**
   * Returns the last verse string, or null when the chapter has no verses.
   */
  public String getLastVerse() {
    return (hasVerses() ? verses.get(verses.size() - 1) : null);
  }

  public List<Footnote> getFootnotes() {
    return footnotes;
  }
}
