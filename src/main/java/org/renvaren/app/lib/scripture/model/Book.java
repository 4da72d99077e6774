package org.renvaren.app.lib.scripture.model;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.util.StringUtils;

/**
 * A book of a collection, with its chapters.
 */
public class Book {
  private final String bookId;
  private final String name;
  private final String abbreviation;
  private final String group;
  private String colorName;
  private final boolean glossary;
  private final boolean introduction;
  private final List<Chapter> chapters;

  /**
   * @param group
   *          the book's group, such as "Old Testament", or ""
   * @param colorName
   *          the name of the book's colour in the book colours, or "" to take the group's
   */
  public Book(String bookId, String name, String abbreviation, String group, String colorName,
      boolean glossary, boolean introduction, List<Chapter> chapters) {
    this.bookId = bookId;
    this.name = name;
    this.abbreviation = abbreviation;
    this.group = group;
    this.colorName = colorName;
    this.glossary = glossary;
    this.introduction = introduction;
    this.chapters = chapters;
  }

  public String getBookId() {
    return bookId;
  }

  public String getName() {
    return name;
  }

  public String getAbbreviation() {
    return abbreviation;
  }

  public String getGroup() {
    return group;
  }

  public String getColorName() {
    return colorName;
  }

  public void setColorName(String colorName) {
    this.colorName = colorName;
  }

  public boolean isGlossary() {
    return glossary;
  }

  public boolean hasIntroduction() {
    return introduction;
  }

  public List<Chapter> getChapters() {
    return chapters;
  }

  /**
   * Returns the chapters that have verses.
   */
  public List<Chapter> getNonEmptyChapters() {
    List<Chapter> nonEmpty = new ArrayList<Chapter>();
    for (Chapter chapter : chapters) {
      if (chapter.hasVerses()) {
        nonEmpty.add(chapter);
      }
    }
    return nonEmpty;
  }

  /**
   * Returns the chapter with this number, or null when the book has none, as for 0, the
   * introduction.
   */
  public Chapter getChapter(int number) {
    for (Chapter chapter : chapters) {
      if (StringUtils.toInt(chapter.getNumberString()) == number) {
        return chapter;
      }
    }
    return null;
  }

  public Chapter getFirstChapter() {
    return chapters.get(0);
  }

  /**
   * A glossary has no verses to select.
   */
  public boolean canShowVerseSelector() {
    return !glossary;
  }
}
