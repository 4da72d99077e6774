package org.renvaren.app.lib.scripture.model;

/**
 * A note on a chapter's text, shown by its anchor, such as "a".
 */
public class Footnote {
  private final String anchor;
  private final String text;

  public Footnote(String anchor, String text) {
    this.anchor = anchor;
    this.text = text;
  }

  public String getAnchor() {
    return anchor;
  }

  public String getText() {
    return text;
  }
}
