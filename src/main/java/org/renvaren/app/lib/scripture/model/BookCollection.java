/*
 * Holds one collection's books in order, whether it reads right to left, and the NumberSystem its
 * numbers are written in; all three are set at construction.
 */
package org.renvaren.app.lib.scripture.model;

import java.util.List;

/**
 * The books of one collection, with its writing direction and digits.
 */
public class BookCollection {
  private final List<Book> books;
  private final boolean rightToLeft;
  private final NumberSystem numberSystem;

  public BookCollection(List<Book> books, boolean rightToLeft, NumberSystem numberSystem) {
    this.books = books;
    this.rightToLeft = rightToLeft;
    this.numberSystem = numberSystem;
  }

  public List<Book> getBooks() {
    return books;
  }

  public boolean isRightToLeft() {
    return rightToLeft;
  }

  public NumberSystem getNumberSystem() {
    return numberSystem;
  }
}
