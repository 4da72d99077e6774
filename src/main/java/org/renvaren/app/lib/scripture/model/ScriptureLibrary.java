package org.renvaren.app.lib.scripture.model;

import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.config.ScriptureConfig;

/**
 * The app's config and book collection, with the book and chapter that the reader is at.
 */
public class ScriptureLibrary {
  private final ScriptureConfig config;
  private final BookCollection bookCollection;
  private Book currentBook;
  private Chapter currentChapter;

  public ScriptureLibrary(ScriptureConfig config, BookCollection bookCollection) {
    this.config = config;
    this.bookCollection = bookCollection;
  }

  public ScriptureConfig getConfig() {
    return config;
  }

  public BookCollection getCurrentBookCollection() {
    return bookCollection;
  }

  public Book getCurrentBook() {
    return currentBook;
  }

  public void setCurrentBook(Book currentBook) {
    this.currentBook = currentBook;
  }

  /**
   * Returns the current chapter, or null when none is, as at a book's introduction.
   */
  public Chapter getCurrentChapter() {
    return currentChapter;
  }

  public void setCurrentChapter(Chapter currentChapter) {
    this.currentChapter = currentChapter;
  }

  /**
   * A book that names no colour takes its group's name as its colour name.
   */
  public void initBookColors() {
    for (Book book : bookCollection.getBooks()) {
      if (StringUtils.isEmpty(book.getColorName())) {
        book.setColorName(book.getGroup());
      }
    }
  }
}
