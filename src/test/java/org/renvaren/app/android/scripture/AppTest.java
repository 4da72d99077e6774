/*
 * Robolectric tests that start the real MainActivity on the bundled scripture.json and drive it
 * through Screen taps and lookups by visible text. Most tests use the activity's own controls and
 * popup. Others edit a fresh copy of the JSON, build a separate library and popup with popupOn,
 * and open that popup directly; its selections still land in the activity's reference line, which
 * shown() reads.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.popup.BookChapterPopup;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.ScriptureLibrary;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  private MainActivity activity;

  @Before
  public void start() {
    // setup() runs the activity through onCreate, so each test starts at the first book, Genesis,
    // with its first chapter current.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  @Test
  public void bookListShowsGroupTitlesWithoutGlossaryAndSelectsBook() {
    Screen.tap("Book list");
    assertNotNull(Screen.find("New Testament"));
    assertNull(Screen.find("Glossary"));
    Screen.tap("Exodus");
    assertEquals("Exodus 1", shown());
    // A single window means the book popup closed after the selection.
    assertEquals(1, Screen.windows().size());
  }

  @Test
  public void bookListFollowsGlossaryAndTitleFeatures() throws Exception {
    JSONObject data = data();
    // Turns glossary books on and group titles off in this copy only; the asset file is unchanged.
    data.getJSONObject("features").put("book-show-glossary", true).put("book-group-titles", false);
    popupOn(data, 0).showBookPopup(true, 0);
    Screen.run(50);
    assertNull(Screen.find("Old Testament"));
    Screen.tap("Glossary");
    assertEquals("Glossary 1", shown());
  }

  @Test
  public void bookGridColoursTilesHighlightsTouchAndSelectsBook() {
    Screen.tap("Book grid");
    // Colours are ARGB ints read back from each tile's ColorDrawable.
    assertEquals(0xFFC8E6C9, color(Screen.find("Gen")));
    // Esther names no colour and takes its group's.
    assertEquals(0xFFFFE0B2, color(Screen.find("Esther (Greek)")));
    TextView matthew = Screen.find("Matt");
    Screen.touch(matthew, MotionEvent.ACTION_DOWN);
    // While pressed, Matthew shows the highlight colour and other tiles, such as Romans, keep
    // theirs. On release it goes back to the first colour it was given, and the book is selected.
    assertEquals(0xFFFFC107, color(matthew));
    assertEquals(0xFFF8BBD0, color(Screen.find("Rom")));
    Screen.touch(matthew, MotionEvent.ACTION_UP);
    assertEquals(0xFFBBDEFB, color(matthew));
    assertEquals("Matthew 1", shown());
  }

  @Test
  public void bookGridScrollsToCurrentBookBelowVisibleHeight() throws Exception {
    JSONObject data = data();
    // Taller tiles make the grid overflow the window height set below.
    data.getJSONObject("styles").getJSONObject("ui.button.book-grid").put("height", "300");
    popupOn(data, 4).showBookPopup(false, 0);
    // A device's window manager clips the popup to the screen; Robolectric's does not.
    View window = Screen.windows().get(1);
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
    // The height is applied through the window manager, so the popup lays out at 400 px.
    params.height = 400;
    activity.getWindowManager().updateViewLayout(window, params);
    Screen.run(200);
    View tile = Screen.find("Rom");
    // Climbs from the Rom tile to the ScrollView that holds the grid; a positive scrollY shows
    // that the grid scrolled toward the current book.
    while (!(tile instanceof ScrollView)) {
      tile = (View) tile.getParent();
    }
    assertTrue(tile.getScrollY() > 0);
  }

  @Test
  public void chapterGridHasIntroductionAndHidesEmptyChapters() {
    Screen.tap("Chapters");
    Screen.tap("Introduction");
    assertEquals("Genesis Introduction", shown());
    Screen.tap("Book list");
    Screen.tap("Exodus");
    Screen.tap("Chapters");
    assertNotNull(Screen.find("3"));
    // The missing 2 is Exodus's empty chapter, which the grid hides.
    assertNull(Screen.find("2"));
  }

  @Test
  public void chapterTapSelectsChapterWithoutVerseSelector() throws Exception {
    JSONObject data = data();
    data.getJSONObject("features").put("show-verse-selector", false);
    // With the verse selector off there is no Verse tab, and a chapter tap selects the chapter at
    // once.
    popupOn(data, 0).showChapterPopup(0);
    Screen.run(50);
    assertNull(Screen.find("Verse"));
    Screen.tap("3");
    assertEquals("Genesis 3", shown());
  }

  @Test
  public void verseTabShowsCurrentChapterAndPopupHeightFollowsTab() {
    Screen.tap("Chapters");
    int chapterHeight = Screen.windows().get(1).getHeight();
    Screen.tap("Verse");
    // The verse page is shorter than the chapter page, so the popup shrinks when its tab is
    // picked.
    assertTrue(Screen.windows().get(1).getHeight() < chapterHeight);
    Screen.tap("3");
    // The verse tab lists the current chapter, 1, so tapping 3 selects 1:3.
    assertEquals("Genesis 1:3", shown());
  }

  @Test
  public void chapterWithVersesOpensItsVersePageWhereSymbolSelectsChapter() {
    Screen.tap("Chapters");
    Screen.tap("2");
    Screen.tap("i");
    assertEquals("Genesis 2", shown());
  }

  @Test
  public void rightToLeftRowsStartAtRightInCollectionDigits() throws Exception {
    Screen.tap("Book list");
    // The reference is written from the activity's own library, so that library's current book is
    // moved to Esther first. Its digits stay 0-9, which is why the expected reference is "2:2".
    Screen.tap("Esther (Greek)");
    JSONObject data = data();
    data.getJSONObject("collection").put("right-to-left", true).put("digits", "٠١٢٣٤٥٦٧٨٩");
    popupOn(data, 2).showChapterPopup(0);
    Screen.run(50);
    // Right-to-left rows put A to the right of the cell tapped next, and the verse page that opens
    // keeps the same right-to-left order.
    assertTrue(left(Screen.find("A")) > left(Screen.find("٢")));
    Screen.tap("٢");
    assertTrue(left(Screen.find("١")) > left(Screen.find("٢")));
    Screen.tap("٢");
    assertEquals("Esther (Greek) 2:2", shown());
  }

  @Test
  public void footnoteOpensInDialogOnItsColourReplacingEarlierOne() {
    Screen.tap("a");
    // The dialog's TextView has the footnote colour as its background and shows the anchor, two
    // spaces, then the text.
    assertEquals(0xFFFFF9C4, color(Screen.find("a  Or: when God began to create.")));
    Screen.tap("b");
    assertNotNull(Screen.find("b  Or: wind from God."));
    // The activity plus one dialog: opening b replaced the dialog for a.
    assertEquals(2, Screen.windows().size());
  }

  private String shown() {
    return ((TextView) activity.findViewById(R.id.reference)).getText().toString();
  }

  private static int color(View view) {
    // Works only for views whose background came from setBackgroundColor, which sets a
    // ColorDrawable.
    return ((ColorDrawable) view.getBackground()).getColor();
  }

  private static int left(View view) {
    int[] at = new int[2];
    view.getLocationOnScreen(at);
    // The x position on screen, used to compare left-to-right order.
    return at[0];
  }

  private static JSONObject data() throws Exception {
    // Reads the asset from the source tree relative to the working directory, so each test edits
    // its own copy.
    return new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/scripture.json")),
        StandardCharsets.UTF_8));
  }

  /**
   * A popup of the app's screen on changed data, at the given book's first chapter.
   */
  private BookChapterPopup popupOn(JSONObject data, int book) throws Exception {
    // A library separate from the activity's; the popup is anchored on the activity's controls
    // view, as the real one is.
    ScriptureLibrary library = MainActivity.readLibrary(data);
    Book current = library.getCurrentBookCollection().getBooks().get(book);
    library.setCurrentBook(current);
    library.setCurrentChapter(current.getFirstChapter());
    return new BookChapterPopup(activity, library, activity.findViewById(R.id.controls));
  }
}
