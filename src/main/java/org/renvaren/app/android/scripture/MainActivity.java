/*
 * Loads the app's JSON data from the assets into a ScriptureLibrary, then shows a reference line
 * and a row of footnote buttons for the current place. Three controls open the book list, the book
 * grid and the chapter popup. The popup's choices come back through the OnSelectListener methods,
 * which move the library's current book and chapter and call showSelection to redraw. The library
 * is the state this screen shares with the popup, so both read the same current book.
 */
package org.renvaren.app.android.scripture;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvaren.app.android.scripture.popup.BookChapterPopup;
import org.renvaren.app.lib.common.styles.model.Style;
import org.renvaren.app.lib.scripture.config.BookColors;
import org.renvaren.app.lib.scripture.config.Features;
import org.renvaren.app.lib.scripture.config.ScriptureConfig;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.BookCollection;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.Footnote;
import org.renvaren.app.lib.scripture.model.NumberSystem;
import org.renvaren.app.lib.scripture.model.ScriptureLibrary;

/**
 * The app's screen: controls that open the book list, the book grid and the chapter popup, the
 * current book, chapter and verse, and the current chapter's footnotes.
 */
public class MainActivity extends AppCompatActivity
    implements BookChapterPopup.OnSelectListener, View.OnClickListener {
  private ScriptureLibrary library;
  private BookChapterPopup popup;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // With the \A delimiter the whole stream is a single token, so next() returns the entire file
    // as one string; try-with-resources closes the asset stream.
    try (Scanner in = new Scanner(getAssets().open("scripture.json"), "UTF-8")) {
      library = readLibrary(new JSONObject(in.useDelimiter("\\A").next()));
    } catch (IOException | JSONException e) {
      // A missing asset or malformed JSON stops the activity at start instead of leaving library
      // null.
      throw new IllegalStateException("The app's data file can't be read", e);
    }
    // showSelection touches only the library and the views, so it can run before popup is built.
    onBookSelected(0);
    popup = new BookChapterPopup(this, library, findViewById(R.id.controls));
    popup.setFragmentManager(getSupportFragmentManager());
    // Listeners are set only after popup is assigned, so a click cannot reach onClick before popup
    // exists.
    findViewById(R.id.bookList).setOnClickListener(this);
    findViewById(R.id.bookGrid).setOnClickListener(this);
    findViewById(R.id.chapters).setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.bookList) {
      popup.showBookPopup(true, 0);
    } else if (view.getId() == R.id.bookGrid) {
      popup.showBookPopup(false, 0);
    } else if (view.getId() == R.id.chapters) {
      popup.showChapterPopup(1);
    } else {
      // Any other clicked view is a footnote button made by showSelection, and its tag holds its
      // Footnote.
      Footnote footnote = (Footnote) view.getTag();
      popup.showFootnote(footnote.getAnchor(), footnote);
    }
  }

  @Override
  public void onBookSelected(int position) {
    // position is an index into the collection's book list. The first entry of the book's chapter
    // list becomes current, so the book needs at least one chapter, and verse 0 leaves the verse
    // out of the reference.
    Book book = library.getCurrentBookCollection().getBooks().get(position);
    library.setCurrentBook(book);
    library.setCurrentChapter(book.getFirstChapter());
    showSelection(0);
  }

  @Override
  public void onChapterSelected(int position) {
    // position is a chapter number, not a list index: getChapter matches on the parsed number
    // string. 0, or a number with no chapter, sets the current chapter to null, which
    // showSelection shows with the introduction title.
    library.setCurrentChapter(library.getCurrentBook().getChapter(position));
    showSelection(0);
  }

  @Override
  public void onVerseRangeSelected(int chapter, int verseNo) {
    library.setCurrentChapter(library.getCurrentBook().getChapter(chapter));
    // chapter is also a chapter number; a verseNo above 0 is added after a colon.
    showSelection(verseNo);
  }

  /**
   * Shows the current book and chapter, the verse unless it is 0, and the chapter's footnotes.
   */
  private void showSelection(int verse) {
    Chapter chapter = library.getCurrentChapter();
    // Example: chapter "1" with verse 3 gives "1:3", and with verse 0 gives "1"; a null chapter
    // gives the interface text for Chapter_Introduction_Title. The place is then passed through
    // the collection's NumberSystem, so its digits 0-9 are rewritten in the collection's digits
    // while the book name stays as it is.
    String place = (chapter == null
        ? library.getConfig().getInterfaceText("Chapter_Introduction_Title")
        : chapter.getNumberString() + (verse > 0 ? ":" + verse : ""));
    ((TextView) findViewById(R.id.reference)).setText(library.getCurrentBook().getName() + " "
        + library.getCurrentBookCollection().getNumberSystem().format(place));
    LinearLayout footnotes = (LinearLayout) findViewById(R.id.footnotes);
    // Old footnote buttons are cleared first, so changing chapters doesn't stack rows of buttons.
    footnotes.removeAllViews();
    if (chapter != null) {
      for (Footnote footnote : chapter.getFootnotes()) {
        // Each footnote gets a plain Button, tagged with the Footnote and wired to this activity,
        // and onClick reads the tag back to open it.
        Button anchor = new Button(this);
        anchor.setAllCaps(false);
        anchor.setText(footnote.getAnchor());
        anchor.setTag(footnote);
        anchor.setOnClickListener(this);
        footnotes.addView(anchor);
      }
    }
  }

  /**
   * Reads the app's data: features, colour theme, book colours, styles, interface texts and one
   * book collection.
   */
  static ScriptureLibrary readLibrary(JSONObject data) throws JSONException {
    // Required keys are read with getX, which throws JSONException when a key is absent, so
    // features is always non-null here. Features set to false are left out of the enabled set.
    Set<String> enabled = new HashSet<String>();
    JSONObject features = data.getJSONObject("features");
    for (String name : keys(features)) {
      if (features.getBoolean(name)) {
        enabled.add(name);
      }
    }
    // book-colors maps each colour name to a map from theme name to colour string, the shape that
    // BookColors expects.
    Map<String, Map<String, String>> colors = new HashMap<String, Map<String, String>>();
    JSONObject bookColors = data.getJSONObject("book-colors");
    for (String name : keys(bookColors)) {
      colors.put(name, readStrings(bookColors.getJSONObject(name)));
    }
    Map<String, Style> styles = new HashMap<String, Style>();
    JSONObject styleData = data.getJSONObject("styles");
    for (String name : keys(styleData)) {
      styles.put(name, new Style(readStrings(styleData.getJSONObject(name))));
    }
    ScriptureConfig config = new ScriptureConfig(new Features(enabled),
        data.getString("color-theme"), new BookColors(colors), styles,
        readStrings(data.getJSONObject("interface")));

    // Builds the single collection: books in array order, each with its chapters in array order,
    // and each chapter with its verse strings and footnotes.
    JSONObject collection = data.getJSONObject("collection");
    List<Book> books = new ArrayList<Book>();
    JSONArray bookData = collection.getJSONArray("books");
    for (int i = 0; i < bookData.length(); i++) {
      JSONObject book = bookData.getJSONObject(i);
      List<Chapter> chapters = new ArrayList<Chapter>();
      JSONArray chapterData = book.getJSONArray("chapters");
      for (int j = 0; j < chapterData.length(); j++) {
        JSONObject chapter = chapterData.getJSONObject(j);
        List<String> verses = new ArrayList<String>();
        JSONArray verseData = chapter.getJSONArray("verses");
        for (int k = 0; k < verseData.length(); k++) {
          verses.add(verseData.getString(k));
        }
        List<Footnote> footnotes = new ArrayList<Footnote>();
        JSONArray footnoteData = chapter.getJSONArray("footnotes");
        for (int k = 0; k < footnoteData.length(); k++) {
          JSONObject footnote = footnoteData.getJSONObject(k);
          footnotes.add(new Footnote(footnote.getString("anchor"), footnote.getString("text")));
        }
        // optString gives "" when a chapter has no label, which Chapter.hasLabel treats as no
        // label.
        chapters.add(new Chapter(chapter.getString("number"), chapter.optString("label"), verses,
            footnotes));
      }
      // color falls back to "", and glossary and introduction fall back to false, when absent. An
      // empty colour name is what initBookColors replaces with the group.
      books.add(new Book(book.getString("id"), book.getString("name"),
          book.getString("abbreviation"), book.getString("group"), book.optString("color"),
          book.optBoolean("glossary"), book.optBoolean("introduction"), chapters));
    }
    // right-to-left and digits are required; NumberSystem indexes the digits string by digit
    // value, zero first.
    return new ScriptureLibrary(config, new BookCollection(books,
        collection.getBoolean("right-to-left"),
        new NumberSystem(collection.getString("digits"))));
  }

  private static Map<String, String> readStrings(JSONObject object) throws JSONException {
    Map<String, String> strings = new HashMap<String, String>();
    for (String key : keys(object)) {
      strings.put(key, object.getString(key));
    }
    return strings;
  }

  private static List<String> keys(JSONObject object) {
    List<String> keys = new ArrayList<String>();
    // Copies the key iterator into a list so callers can use for-each.
    for (Iterator<String> it = object.keys(); it.hasNext();) {
      keys.add(it.next());
    }
    return keys;
  }
}
