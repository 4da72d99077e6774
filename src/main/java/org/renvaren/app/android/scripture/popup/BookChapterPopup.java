/*
 * Builds the popup that lets the user pick a book, a chapter or a verse, laid out as rows of
 * coloured tiles inside a scroll view, and reports each pick to the hosting activity through
 * OnSelectListener. showBookPopup and showChapterPopup each rebuild the tile rows, add up the
 * popup height row by row, and pass the result to showPopup. When the verse selector is enabled,
 * the chapter popup uses a two-page tabbed layout, and populateVerseButtons refills the second
 * page from fields that showChapterPopup sets first (verseRows, pager, maxColumns, contentHeight).
 * Touch highlighting compares raw touch points against tile screen rectangles; these are cached in
 * two maps and recomputed only after rectsCached has been cleared by a rebuild.
 */
package org.renvaren.app.android.scripture.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.common.components.ObservableScrollView;
import org.renvaren.app.android.common.components.ScrollViewListener;
import org.renvaren.app.android.common.components.SelectorButton;
import org.renvaren.app.android.common.popups.BasePopup;
import org.renvaren.app.android.common.util.DisplayUtils;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.adapters.TabsPagerAdapter;
import org.renvaren.app.android.scripture.dialogs.FootnoteDialog;
import org.renvaren.app.lib.common.styles.model.Style;
import org.renvaren.app.lib.common.util.StringUtils;
import org.renvaren.app.lib.scripture.config.ScriptureConfig;
import org.renvaren.app.lib.scripture.model.Book;
import org.renvaren.app.lib.scripture.model.BookCollection;
import org.renvaren.app.lib.scripture.model.Chapter;
import org.renvaren.app.lib.scripture.model.Footnote;
import org.renvaren.app.lib.scripture.model.ScriptureLibrary;

/**
 * Popup that lays out selector tiles in rows and reports taps through OnSelectListener; it also
 * listens to its ObservableScrollViews so it can clear tile highlights when the main list scrolls.
 */
public class BookChapterPopup extends BasePopup implements ScrollViewListener {
  /**
   * Tag on the introduction tile; the chapter click handler maps it to chapter 0 and parses every
   * other tag as an integer chapter number.
   */
  private static String INTRO_TAG = "intro";
  /**
   * Holds the verse rows on the second tab; it is assigned only when showChapterPopup inflates the
   * tabbed layout, and populateVerseButtons empties and refills it.
   */
  private LinearLayout verseRows;
  private ObservableScrollView mainScrollView;
  private ObservableScrollView secondaryScrollView;
  private ViewPager pager;
  private boolean showGlossary;
  /**
   * Fixed vertical space in pixels (padding, gaps, spacers, insets) computed by showChapterPopup;
   * populateVerseButtons starts its height from this value, so the chapter popup must be built
   * first.
   */
  private int contentHeight;
  /**
   * Tiles per row chosen by showChapterPopup's fitting loop; verse rows reuse it so they break at
   * the same column count as the chapter rows.
   */
  private int maxColumns;
  /**
   * Chapter whose verses the verse page shows; verse taps report it together with the verse
   * number.
   */
  private int selectedChapter;
  /**
   * Tile height captured for the delayed scroll runnable in showBookPopup, which reads it when it
   * runs.
   */
  private int scrollButtonHeight;
  /**
   * Stays null until the verse page is first filled; while it is null, cacheButtonRects skips the
   * secondary rects.
   */
  private List<SelectorButton> verseButtons;
  private List<SelectorButton> allButtons;
  private ScriptureLibrary scripture;
  private FragmentManager fragmentManager;
  /**
   * Cleared whenever the tile lists are rebuilt; cacheButtonRects recomputes both maps only while
   * it is false and then sets it to true.
   */
  private boolean rectsCached;
  private Map<SelectorButton, Rect> mainRects = new HashMap<SelectorButton, Rect>();
  private Map<SelectorButton, Rect> secondaryRects = new HashMap<SelectorButton, Rect>();
  /**
   * Vertical offset in pixels, measured from the top of the rows, of the row holding the current
   * book; 0 means no scroll is scheduled.
   */
  private int scrollTarget = 0;
  private OnSelectListener listener = null;
  /**
   * All size constants below are in dp and are converted to pixels with dpToPx where they are
   * used.
   */
  private final int popupPadding;
  private final int buttonGap;
  private final int rowPadding;
  private final int innerPadding;
  // CONSTANTS for sizes in dps
  private final int defaultButtonWidth;
  private final int defaultButtonHeight;
  private final int defaultTitleHeight;
  private final int edgeMargin;
  private final int tilePadding;
  private final int defaultChapterWidth;
  private final int defaultChapterHeight;
  private final int defaultIntroHeight;
  private final int bookMargin;
  private final int minBookColumns;

  /**
   * Stores the library and requires the activity to implement OnSelectListener; the cast failure
   * is rethrown with a message naming the activity, so construction fails early instead of at the
   * first tap.
   */
  public BookChapterPopup(Activity parent, ScriptureLibrary scripture, View anchor) {
    super(parent, scripture, anchor);

    // Constants for sizes, etc
    popupPadding = 8;
    buttonGap = 6;
    rowPadding = 3;
    innerPadding = 3;
    defaultButtonWidth = 50;
    defaultButtonHeight = 50;
    defaultTitleHeight = 30;
    edgeMargin = 2;
    tilePadding = 3;
    defaultChapterWidth = 50;
    defaultChapterHeight = 50;
    defaultIntroHeight = 35;
    bookMargin = 2;
    minBookColumns = 3;

    this.scripture = scripture;
    try {
      listener = (OnSelectListener) parent;
    } catch (ClassCastException e) {
      throw new ClassCastException(parent.toString()
          + " must implement OnSelectListener");
    }
  }

  @SuppressLint("RtlHardcoded")
  private int getTextGravity(BookCollection bookCollection) {
    return (bookCollection.isRightToLeft() ? Gravity.RIGHT | Gravity.CENTER_VERTICAL
        : Gravity.LEFT | Gravity.CENTER_VERTICAL);
  }

  /**
   * Reads the first integer of a style property as dp and converts it to pixels; any parsed value
   * of zero or below falls back to the default, so a width of "0" with default 50 yields
   * dpToPx(50).
   */
  private int readDimension(Style style, String property, int defaultValue) {
    int value = StringUtils.getFirstInt(style.getPropertyValue(property));
    if (value <= 0) {
      value = defaultValue;
    }
    return dpToPx(value);
  }

  /**
   * Builds the view's rectangle in screen coordinates, shifted left by xOffset; the main tiles
   * pass 0, and the verse tiles pass the secondary scroll view's left edge.
   */
  private Rect getViewRect(View view, int xOffset) {
    int[] viewLoc = new int[2];
    view.getLocationOnScreen(viewLoc);
    Rect pos = new Rect();
    pos.left = viewLoc[0] - xOffset;
    pos.top = viewLoc[1];
    pos.right = pos.left + view.getWidth();
    pos.bottom = pos.top + view.getHeight();
    return pos;
  }

  private void dispatchVerseRange(int chapter, int verse) {
    listener.onVerseRangeSelected(chapter, verse);
  }

  /**
   * Colours the tabs from the ui.selector.tabs style, shows unselected tab text in light grey, and
   * makes the popup height follow the selected tab.
   */
  private void styleTabs(TabLayout tabs) {
    if (tabs != null) {
      String bgcolor = getAppConfig().getStylePropertyByName("ui.selector.tabs", "background-color");
      if (StringUtils.isNotEmpty(bgcolor)) {
        tabs.setBackgroundColor(Color.parseColor(bgcolor));
      }
      String color = getAppConfig().getStylePropertyByName("ui.selector.tabs", "color");
      if (StringUtils.isNotEmpty(color)) {
        int colorInt = Color.parseColor(color);
        tabs.setSelectedTabIndicatorColor(colorInt);
        tabs.setTabTextColors(Color.LTGRAY, colorInt);
      }
      tabs.setTabMode(TabLayout.MODE_SCROLLABLE);

      tabs.setSelectedTabIndicatorHeight(dpToPx(4));
      // setLayoutDirection exists only from API 17, so older devices keep the default direction.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        tabs.setLayoutDirection(getLayoutDirection());
      }

      tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
          // tabOneHeight is the height computed for the chapter grid and tabTwoHeight the height
          // for the verse grid; any other tab position passes 0.
          int selectedHeight = 0;
          int pos = tab.getPosition();
          if (pos == 0) {
            selectedHeight = tabOneHeight;
          } else if (pos == 1) {
            selectedHeight = tabTwoHeight;
          }
          setPopupHeight(selectedHeight);
        }
      });
    }
  }

  /**
   * Walks the TabLayout's first child, the tab strip, and each tab view's children, and applies
   * the style's typeface to every TextView it finds; the tabs must already exist, which is why
   * this runs after setupWithViewPager.
   */
  private void applyTabFont(TabLayout tabs, String styleName) {
    Typeface specialTypeface = getFontManager().getTypefaceForStyle(scripture, styleName, getActivity());
    ViewGroup tabStrip = (ViewGroup) tabs.getChildAt(0);
    int tabCount = tabStrip.getChildCount();
    for (int i = 0; i < tabCount; i++) {
      ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(i);
      int tabChildCount = tabView.getChildCount();
      for (int j = 0; j < tabChildCount; j++) {
        View tabViewChild = tabView.getChildAt(j);
        if (tabViewChild instanceof TextView) {
          TextView childView = (TextView) tabViewChild;
          getFontManager().applyTypeface(scripture, childView, styleName, specialTypeface);
        }
      }
    }
  }

  /**
   * Highlights the tile under the finger by testing the raw touch point against the cached rects;
   * on ACTION_UP no tile matches, so every tile returns to its back colour, and other actions such
   * as cancel change nothing.
   */
  private void highlightTouched(MotionEvent event, ObservableScrollView view,
      Map<SelectorButton, Rect> rects) {
    if (event.getAction() == MotionEvent.ACTION_DOWN
        || event.getAction() == MotionEvent.ACTION_MOVE
        || event.getAction() == MotionEvent.ACTION_UP) {
      int absX = (int) event.getRawX();
      int absY = (int) event.getRawY();
      // The scroll offset is added before testing, e.g. a touch at raw y 400 with the view
      // scrolled by 120 is tested at y 520.
      absY += view.getScrollY();
      // Does nothing unless a rebuild has cleared rectsCached.
      cacheButtonRects();
      for (Map.Entry<SelectorButton, Rect> entry : rects.entrySet()) {
        SelectorButton child = entry.getKey();
        Rect pos = entry.getValue();
        // add selection
        if (pos.contains(absX, absY) && event.getAction() != MotionEvent.ACTION_UP) {
          child.setBackgroundColor(getHighlightColor());
        } else {
          child.setBackgroundColor(child.getBackColor());
        }
      }
    }
  }

  /**
   * Recomputes the rects on every global layout pass, but cacheButtonRects returns at once while
   * rectsCached is true, so only the first pass after a rebuild stores new positions.
   */
  private void refreshRectsOnLayout(View view) {
    // Catch times when the layout changes or it doesn't recompute rects
    view.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          public void onGlobalLayout() {
            cacheButtonRects();
          }
        });
  }

  /**
   * The tag holds the book's index in the collection's full book list as a string; the popup
   * closes before the listener is told.
   */
  private void setBookClickListener(TextView child) {
    /**
     * On click that selects the book.
     */
    child.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int bookNumber = StringUtils.toInt((String) view.getTag());
        closePopup();
        selectBook(bookNumber);
      }
    });
  }

  private void setChapterClickListener(TextView child) {
    trackMainTouch(child);
    /**
     * On click that selects the chapter or shows its verses.
     */
    child.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String tag = (String) view.getTag();
        // The introduction tile becomes chapter 0, which skips the chapter lookup and always ends
        // in onChapterSelected.
        int chapNum = tag.equals(INTRO_TAG) ? 0 : Integer.parseInt(tag);
        boolean showVerses = false;
        Chapter chapter = null;
        if (chapNum > 0) {
          chapter = scripture.getCurrentBook().getChapter(chapNum);
          // The verse page opens only if the feature is on, the book allows it, and this chapter
          // has verses.
          showVerses = showVerseSelector() && chapter.hasVerses();
        }
        if (showVerses) {
          selectedChapter = chapNum;
          populateVerseButtons(chapter);
          // Moves to the verse page with animation; the popup stays open until a verse is tapped.
          pager.setCurrentItem(1, true);
        } else {
          closePopup();
          selectChapter(chapNum);
        }
      }
    });
  }

  /**
   * Builds one tile per number from the first integer of the chapter's first verse to the last
   * integer of its last verse, in rows of maxColumns; for verses 1 to 12 with 5 columns, that is 3
   * rows, giving a height of contentHeight - 2*spacer + tab height + 3*rowHeight.
   */
  private void populateVerseButtons(Chapter chapter) {
    // The verse page's taps report the chapter whose verses it shows.
    selectedChapter = StringUtils.toInt(chapter.getNumberString());
    ScriptureConfig appSettings = scripture.getConfig();
    Book scripBook = scripture.getCurrentBook();
    BookCollection bookCollection = getBookCollection();

    verseButtons = createButtonList();
    // A range starting at verse 0 gives verse 0 the introduction symbol as its label.
    int verseNo = StringUtils.getFirstInt(chapter.getFirstVerse());
    int end = StringUtils.getLastInt(chapter.getLastVerse());
    Style verseStyle = appSettings.getStyle("ui.button.verse-number",
        bookCollection, scripBook);
    int width = readDimension(verseStyle, "width", 50);
    int height = readDimension(verseStyle, "height", 50);

    int margin = dpToPx(edgeMargin);
    int gap = dpToPx(rowPadding);
    int spacer = dpToPx(tilePadding);
    int rowHeight = height + (margin * 2);
    int backColor = Color.parseColor(appSettings.getStyleProperty(verseStyle, "background-color"));
    String color = appSettings.getStyleProperty(verseStyle, "color");
    int fgColor = Color.BLACK;
    if (StringUtils.isNotEmpty(color)) {
      fgColor = Color.parseColor(color);
    }
    Typeface font = getFontManager().getTypeface(getActivity(), scripture, verseStyle);
    int fontSize = verseStyle.getPropertyInt("font-size");
    int fontStyle = getFontManager().getTypefaceStyle(scripture, verseStyle);

    int popupHeight = contentHeight - 2 * spacer + getTabHeight();
    ViewGroup row = null;
    boolean isRightToLeft = bookCollection.isRightToLeft();
    // Passed to createButton; 1 marks right-to-left placement.
    int direction = (isRightToLeft ? 1 : 0);
    SelectorButton btn = null;

    // Old verse tiles are dropped before refilling, so switching chapters never stacks rows.
    verseRows.removeAllViews();

    int column = 0;
    while (verseNo <= end) {
      String verse = Integer.toString(verseNo);
      String verseLabel = (verseNo > 0 ? bookCollection.getNumberSystem().format(verse)
          : getLocalizedString("Chapter_Introduction_Symbol"));
      // Keeps the previous tile so that, in right-to-left rows, the new tile can be placed to its
      // left.
      SelectorButton anchor = btn;
      if (row == null || column == maxColumns) {
        column = 0;
        // Left-to-right rows are plain horizontal LinearLayouts; right-to-left rows are
        // RelativeLayouts where the first tile sticks to the right edge and each next one sits
        // left of the one before.
        if (!isRightToLeft) {
          row = new LinearLayout(getActivity());
          ((LinearLayout) row).setOrientation(LinearLayout.HORIZONTAL);
        } else {
          row = new RelativeLayout(getActivity());
          row.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                  RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        verseRows.addView(row);
        popupHeight += rowHeight;
        anchor = null;
      }

      btn = createButton(width, height, margin, gap, direction);

      // Offsetting by 1000 gives each verse tile a distinct id that the next tile's LEFT_OF rule
      // can reference.
      btn.setId(verseNo + 1000);
      btn.setBackgroundColor(backColor);
      btn.setTextColor(fgColor);
      btn.setTypeface(font, fontStyle);
      btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
      btn.setText(verseLabel);
      // The tag keeps the plain verse number, while the label may be formatted in the collection's
      // number system.
      btn.setTag(verse);
      setVerseClickListener(btn);
      if (isRightToLeft) {
        RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
        if (anchor == null) {
          currentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
          currentParams.addRule(RelativeLayout.LEFT_OF, anchor.getId());
        }
      }

      row.addView(btn);
      verseButtons.add(btn);
      verseNo++;
      column++;
    }

    // The verse tiles were replaced, so the cached rects no longer match and must be recomputed.
    rectsCached = false;
    // Stored so that switching back to the verse tab restores this height.
    tabTwoHeight = popupHeight;
    setPopupHeight(popupHeight);
  }

  private void setVerseClickListener(TextView child) {
    trackSecondaryTouch(child);
    /**
     * On click that selects the verse, or the chapter for the introduction.
     */
    child.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Verse 0 is the introduction, which is reported as a chapter selection instead of a verse
        // range.
        int verseNo = StringUtils.toInt((String) view.getTag());
        closePopup();
        if (verseNo > 0) {
          dispatchVerseRange(selectedChapter, verseNo);
        } else {
          selectChapter(selectedChapter);
        }
      }
    });
  }

  /**
   * Returns false so the touch is not consumed and the tile's click listener still fires.
   */
  private void trackMainTouch(TextView child) {
    child.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        highlightTouched(event, mainScrollView, mainRects);
        return false;
      }
    });
  }

  private void trackSecondaryTouch(TextView child) {
    child.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        highlightTouched(event, secondaryScrollView, secondaryRects);
        return false;
      }
    });
  }

  /**
   * Calls the listener's onSelect method for the selected
   * book.
   * 
   * @param book
   *          index of the selected book
   */
  private void selectBook(int book) {
    listener.onBookSelected(book);
  }

  /**
   * Calls the listener's onSelect method for the selected
   * chapter.
   * 
   * @param chapter
   *          index of the selected chapter
   */
  private void selectChapter(int chapter) {
    listener.onChapterSelected(chapter);
  }

  /**
   * Glossary books appear only when the book-show-glossary feature is on; all other books always
   * appear.
   */
  private boolean isBookVisible(Book book) {
    if (book.isGlossary()) {
      return showGlossary;
    }
    return true;
  }

  /**
   * Builds a localisation key from the group name, e.g. "Old Testament" becomes
   * "Book_Group_Old_Testament"; an empty group gives an empty key.
   */
  private String groupLabelKey(String groupName) {
    return (StringUtils.isNotEmpty(groupName) ? ("Book_Group_" + groupName).replace(" ", "_") : "");
  }

  private BookCollection getBookCollection() {
    return scripture.getCurrentBookCollection();
  }

  private ArrayList<SelectorButton> createButtonList() {
    return new ArrayList<SelectorButton>();
  }

  private FontManager getFontManager() {
    return FontManager.INSTANCE;
  }

  /**
   * Requires a features section, the show-verse-selector feature, and the current book's own
   * permission.
   */
  private boolean showVerseSelector() {
    ScriptureConfig appSettings = scripture.getConfig();
    return appSettings.hasFeatures() && appSettings.getFeatures().isEnabled("show-verse-selector")
        && scripture.getCurrentBook().canShowVerseSelector();
  }

  /**
   * Returns the height that the tabs take up.
   * 
   * @return Height in pixels
   */
  private int getTabHeight() {
    // Fixed 48dp added to popup heights for the tab strip.
    return dpToPx(48);
  }

  // Caches the screen positions of the buttons for touch highlighting
  private void cacheButtonRects() {
    // Main rects cover allButtons with no offset; verse rects are rebuilt only once verse tiles
    // exist.
    if (!rectsCached) {
      mainRects.clear();
      for (SelectorButton child : allButtons) {
        Rect childPos = getViewRect(child, 0);
        mainRects.put(child, childPos);
      }
      if (verseButtons != null) {
        secondaryRects.clear();
        for (SelectorButton child : verseButtons) {
          Rect childPos = getViewRect(child, secondaryScrollView.getLeft());
          secondaryRects.put(child, childPos);
        }
      }
      rectsCached = true;
    }
  }

  private FragmentManager getFragmentManager() {
    return fragmentManager;
  }

  public void setFragmentManager(FragmentManager fragmentManager) {
    this.fragmentManager = fragmentManager;
  }

  /**
   * Replaces any fragment tagged "popup", adds the transaction to the back stack, and shows the
   * footnote with the body.footnote background colour; setFragmentManager must have been called
   * first.
   */
  public void showFootnote(String anchor, Footnote footnote) {
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    Fragment prev = getFragmentManager().findFragmentByTag("popup");
    if (prev != null) {
      ft.remove(prev);
    }

    ft.addToBackStack(null);

    FootnoteDialog newFragment = FootnoteDialog
        .newInstance(anchor, Color.parseColor(scripture.getConfig().getStylePropertyByName(
            "body.footnote", "background-color")));
    newFragment.setFootnote(footnote);
    newFragment.show(ft, "popup");
  }

  /**
   * Positions are the indices carried in tile tags; chapter 0 stands for the book introduction.
   */
  public interface OnSelectListener {
    public void onBookSelected(int position);

    public void onChapterSelected(int position);

    public void onVerseRangeSelected(int chapter, int verseNo);
  }

  /**
   * Set by showChapterPopup and populateVerseButtons, and read when a tab is selected to resize
   * the popup.
   */
  private int tabOneHeight = 0;
  private int tabTwoHeight = 0;

  /**
   * Only a vertical scroll of the main list clears the highlights; horizontal changes and the
   * verse list are ignored.
   */
  @Override
  public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
      int oldx, int oldy) {
    if (scrollView == mainScrollView && y != oldy) {
      // then the popup has scrolled. remove the "selection" from
      // the tiles; it is added again when the user
      // changes the finger position.
      for (Map.Entry<SelectorButton, Rect> entry : mainRects.entrySet()) {
        SelectorButton child = entry.getKey();
        child.setBackgroundColor(child.getBackColor());
      }
    }
  }

  /**
   * Show the select books popup positioned above the view.
   * 
   * @param wantList
   *          true if the popup should be in list view, false if
   *          in grid view
   * @param gravity
   *          1 to align the popup to the right, otherwise it is
   *          aligned to the left
   */
  @SuppressLint({ "RtlHardcoded", "InflateParams" })
  public void showBookPopup(boolean wantList, final int gravity) {
    ScriptureConfig appSettings = scripture.getConfig();
    Book scripBook = scripture.getCurrentBook();
    BookCollection bookCollection = getBookCollection();
    scrollTarget = 0;
    int margin = dpToPx(edgeMargin);
    int gap = dpToPx(rowPadding);
    int spacer = dpToPx(tilePadding);
    int padding = dpToPx(popupPadding);
    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    final View view = inflater.inflate(R.layout.popup_select, null);
    LinearLayout rows = (LinearLayout) view.findViewById(R.id.rows);
    mainScrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
    mainScrollView.setScrollViewListener(this);
    rows.setPadding(gap + spacer, gap, gap + spacer, gap);
    mainScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    ViewGroup row = null;
    // Usable width is the screen width minus 20 px, capped at 800 px.
    int screenWidth = Math.min(DisplayUtils.getScreenWidth(getActivity()) - 20, 800);
    // Horizontal chrome on both sides: popup padding, button gap, row gap and tile spacer.
    int margins = padding * 2 + dpToPx(buttonGap) * 2 + gap * 2 + spacer * 2;
    Style style = appSettings
        .getStyle(wantList ? "ui.button.book-list"
            : "ui.button.book-grid", bookCollection);
    int columnWidth;
    int columns;
    int width;
    int height;
    int buttonSpacing;
    if (wantList) {
      height = readDimension(style, "height",
          defaultButtonHeight);
      buttonSpacing = dpToPx(innerPadding) * 2;
      columnWidth = screenWidth - margins;
      columns = 1;
      width = columnWidth - margin * 2;
    } else {
      height = readDimension(style, "height",
          defaultButtonHeight);
      width = readDimension(style, "width", defaultButtonWidth);
      buttonSpacing = dpToPx(innerPadding);
      columnWidth = margin * 2 + width;
      // Integer division already truncates, e.g. (800 - 80) / 104 gives 6 columns, not 6.92.
      columns = (int) Math.floor((screenWidth - margins) / columnWidth);
    }
    int popupWidth = margins + columnWidth * columns;
    int textWidth = width - dpToPx(9);
    // The two spacers are left out of the starting height, which the rowTop calculation below
    // relies on.
    int popupHeight = margins - spacer * 2;

    Style titleStyle = appSettings.getStyle(
        "ui.text.book-group-title", bookCollection);
    int titleHeight = readDimension(titleStyle, "height", defaultTitleHeight);
    String lastTitle = "";
    String lastColor = "";
    int column = 0;

    allButtons = createButtonList();
    rectsCached = false;
    showGlossary = appSettings.isFeatureEnabled("book-show-glossary");
    SelectorButton btn = null;
    String colorTheme = appSettings.getColorTheme();
    scripture.initBookColors();
    int defaultColor;
    String backColor = appSettings.getStyleProperty(style, "background-color");
    if (StringUtils.isNotEmpty(backColor)) {
      defaultColor = Color.parseColor(backColor);
    } else {
      defaultColor = Color.WHITE;
    }
    String color = appSettings.getStyleProperty(style, "color");
    int fgColor = Color.BLACK;
    if (StringUtils.isNotEmpty(color)) {
      fgColor = Color.parseColor(color);
    }
    Typeface font = getFontManager().getTypeface(getActivity(), scripture, style);
    int fontSize = style.getPropertyInt("font-size");
    int fontStyle = getFontManager().getTypefaceStyle(scripture, style);

    boolean showTitles = appSettings
        .isFeatureEnabled("book-group-titles");
    int rowTop = 0;
    boolean isTitleRow = false;
    int bookCount = bookCollection.getBooks().size();
    boolean isRightToLeft = bookCollection.isRightToLeft();
    int direction = (isRightToLeft ? 1 : 0);
    int currentColor = defaultColor;
    for (int i = 0; i < bookCount; i++) {
      Book bookInfo = bookCollection.getBooks().get(i);
      if (!isBookVisible(bookInfo)) {
        continue;
      }
      // A title row is added whenever the group differs from the previous visible book's group.
      if (showTitles && !bookInfo.getGroup().equals(lastTitle)) {
        lastTitle = bookInfo.getGroup();
        String bookTitle = getLocalizedString(groupLabelKey(lastTitle));
        LinearLayout titleRow = new LinearLayout(getActivity());
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        rows.addView(titleRow);

        // full width of layout (-1), fixed height
        TextView child = new TextView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);
        lp.setMargins(margin, margin, margin, margin);
        child.setLayoutParams(lp);
        applyStyle(child, titleStyle);
        child.setGravity(getTextGravity(bookCollection));
        // A leading space keeps right-to-left text off the edge.
        if (isRightToLeft) {
          bookTitle = " " + bookTitle;
        }
        child.setText(bookTitle);
        titleRow.addView(child);
        // Clearing the row forces the next book to open a new row under the title.
        row = null;
        popupHeight += margin * 2 + titleHeight;
        isTitleRow = true;
      }
      // Colour changes follow the book's colour name in grid mode only; list mode keeps the
      // default colour for every book.
      if (!bookInfo.getColorName().equals(lastColor) && !wantList) {
        lastColor = bookInfo.getColorName();
        if (!StringUtils.isEmpty(lastColor)) {
          String bookColor = appSettings.getBookColors().getColor(bookInfo.getColorName(),
              colorTheme);
          if (StringUtils.isNotEmpty(bookColor)) {
            currentColor = Color.parseColor(bookColor);
          } else {
            currentColor = defaultColor;
          }
        } else {
          currentColor = defaultColor;
        }
      }

      SelectorButton anchor = btn;
      if (row == null || column == columns) {
        if (!isRightToLeft) {
          row = new LinearLayout(getActivity());
          ((LinearLayout) row).setOrientation(LinearLayout.HORIZONTAL);
        } else {
          row = new RelativeLayout(getActivity());
          row.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                  RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        rows.addView(row);
        // Subtracting the starting height leaves the height of everything added so far, so the
        // first row gets 0; after a title, the title's height is also taken off so the scroll
        // shows the title too, e.g. a 68 px title block before the first row still gives rowTop 0.
        rowTop = popupHeight - margins + spacer * 2;
        if (isTitleRow) {
          rowTop -= margin * 2 + titleHeight;
        }
        column = 0;
        popupHeight += margin * 2 + height;
        anchor = null;
        isTitleRow = false;
      }

      // Compared by identity with the current Book object.
      if (bookInfo == scripBook) {
        scrollTarget = rowTop;
      }
      btn = createButton(width, height, margin,
          buttonSpacing, direction);
      // The id gives the next tile a LEFT_OF anchor, and the tag keeps the index i, which also
      // counts hidden books, so it addresses the full book list.
      btn.setId(i + 100);
      btn.setTag(Integer.toString(i));
      btn.setBackgroundColor(currentColor);
      btn.setTextColor(fgColor);
      btn.setTypeface(font, fontStyle);
      btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

      String labelText;

      // List tiles show the name, falling back to the book id; grid tiles try the abbreviation,
      // then the name, then the id.
      if (wantList) {
        btn.setGravity(getTextGravity(bookCollection));
        labelText = bookInfo.getName();
        if (StringUtils.isEmpty(labelText)) {
          labelText = bookInfo.getBookId();
        }
        if (bookCollection.isRightToLeft()) {
          labelText = " " + labelText;
        }
        btn.setText(labelText);
      } else {
        labelText = bookInfo.getAbbreviation();
        if (StringUtils.isEmpty(labelText)) {
          labelText = bookInfo.getName();
        }
        if (StringUtils.isEmpty(labelText)) {
          labelText = bookInfo.getBookId();
        }
        btn.setText(labelText);
        if (isRightToLeft) {
          RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
          if (anchor == null) {
            currentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          } else {
            currentParams.addRule(RelativeLayout.LEFT_OF, anchor.getId());
          }
        }
      }

      // Text may shrink to stay within the button width minus 9dp.
      DisplayUtils.shrinkTextToFit(btn, textWidth);

      // Touch highlighting is wired only for grid tiles.
      if (!wantList) {
        trackMainTouch(btn);
      }

      setBookClickListener(btn);
      row.addView(btn);
      allButtons.add(btn);
      column++;
    }

    int useColor = getPopupBackgroundColor();

    view.findViewById(R.id.insideView).setBackgroundColor(useColor);
    rows.setBackgroundColor(useColor);

    refreshRectsOnLayout(rows);

    showPopup(view, popupWidth, popupHeight,
        (gravity == 1 ? Gravity.RIGHT : Gravity.LEFT));

    // Runs after a 100 ms delay to give the popup time to lay out, and scrolls only when the
    // current book's row would end below the visible height of the scroll view.
    if (scrollTarget > 0) {
      scrollButtonHeight = height;
      Handler h = new Handler();
      Runnable r = new Runnable() {
        public void run() {
          if (mainScrollView.getHeight() < scrollTarget + scrollButtonHeight) {
            mainScrollView.scrollTo(0, scrollTarget);
          }
        }
      };
      h.postDelayed(r, 100);
    }
  }

  @Override
  protected int getSeekBarId() {
    return R.id.seekBar1;
  }

  @Override
  protected int getFontSizeLayoutId() {
    return R.layout.popup_fontsize;
  }

  /**
   * Show the select chapter popup positioned above the view.
   * 
   * @param gravity
   *          1 to align the popup to the right, otherwise it is
   *          aligned to the left
   */
  @SuppressLint({ "RtlHardcoded", "InflateParams" })
  public void showChapterPopup(int gravity) {
    ScriptureConfig appSettings = scripture.getConfig();
    BookCollection bookCollection = getBookCollection();
    Book scripBook = scripture.getCurrentBook();
    Style chapterStyle = appSettings.getStyle(
        "ui.button.chapter-number", bookCollection, scripBook);
    Style introStyle = appSettings.getStyle(
        "ui.button.chapter-intro", bookCollection, scripBook);
    int width = readDimension(chapterStyle, "width",
        defaultChapterWidth);
    int height = readDimension(chapterStyle, "height",
        defaultChapterHeight);
    int introHeight = readDimension(introStyle, "height",
        defaultIntroHeight);
    int margin = dpToPx(edgeMargin);
    int gap = dpToPx(rowPadding);
    int spacer = dpToPx(tilePadding);
    int padding = dpToPx(popupPadding);
    int inset = dpToPx(innerPadding);
    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    // Chooses between the tabbed layout with a verse page and the plain single list.
    boolean showTabs = showVerseSelector();
    LinearLayout rows;
    View view;
    if (showTabs) {
      view = inflater.inflate(R.layout.popup_select_tabs, null);
      rows = (LinearLayout) view.findViewById(R.id.rows1);
      verseRows = (LinearLayout) view.findViewById(R.id.rows2);
      mainScrollView = (ObservableScrollView) view.findViewById(R.id.scrollView1);
      mainScrollView.setScrollViewListener(this);
      secondaryScrollView = (ObservableScrollView) view.findViewById(R.id.scrollView2);
      secondaryScrollView.setScrollViewListener(this);
      pager = (ViewPager) view.findViewById(R.id.pager);
      TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);
      styleTabs(tabs);
      TabsPagerAdapter adapter = new TabsPagerAdapter(view);

      pager.setAdapter(adapter);
      tabs.setupWithViewPager(pager);

      applyTabFont(tabs, "ui.selector.tabs");
    } else {
      view = inflater.inflate(R.layout.popup_select, null);
      rows = (LinearLayout) view.findViewById(R.id.rows);
      mainScrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
      mainScrollView.setScrollViewListener(this);
    }
    rows.setPadding(spacer + inset, spacer, spacer + inset, spacer);
    // verseRows stays null until a tabbed popup has been built.
    if (verseRows != null) {
      verseRows.setPadding(spacer + inset, spacer, spacer + inset, spacer);
    }
    mainScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

    // With hide-empty-chapters, empty chapters get no tile, so tiles count only the remaining
    // chapters.
    List<Chapter> chapters;
    if (appSettings
        .isFeatureEnabled("hide-empty-chapters")) {
      chapters = scripBook.getNonEmptyChapters();
    } else {
      chapters = scripBook.getChapters();
    }
    // Computed once here and reused by populateVerseButtons for the verse page.
    contentHeight = padding * 2 + dpToPx(buttonGap) * 2
        + spacer * 2 + inset * 2;
    int screenWidth = (int) (DisplayUtils.getScreenWidth(getActivity()) * 0.97);
    int screenHeight = (int) (DisplayUtils.getScreenHeight(getActivity()) * 0.8);
    int rowHeight = height + margin * 2;
    int introRowHeight = introHeight + margin * 2;
    maxColumns = 5;
    boolean doneCal = false;
    // Each pass adds a column only while the grid is too tall and one more column still fits;
    // since width grows every pass, the loop ends. For example, 150 chapters in 108 px rows
    // overflow 1600 px at 5 columns, so columns are added until the height fits or the width limit
    // stops it.
    while (!doneCal) {
      int testScreenHeight = (int) Math.ceil((double) chapters.size() / maxColumns) * rowHeight
          + contentHeight;
      int testScreenWidth = contentHeight + (margin * 2 + width) * maxColumns;
      if (scripBook.hasIntroduction()) {
        testScreenHeight += introRowHeight;
      }
      doneCal = true;
      if (testScreenHeight > screenHeight) {
        // Adds a column only if the current width plus one more column stays within the usable
        // width.
        if (testScreenWidth < screenWidth - (margin * 2 + width)) {
          doneCal = false;
          maxColumns++;
        }
      }
    }

    int column = 0;

    allButtons = createButtonList();
    rectsCached = false;
    int popupHeight = contentHeight - inset * 2;
    int popupWidth = contentHeight + (margin * 2 + width) * maxColumns;

    if (scripBook.hasIntroduction()) {
      LinearLayout introRow = new LinearLayout(getActivity());
      introRow.setOrientation(LinearLayout.HORIZONTAL);
      rows.addView(introRow);
      // The intro tile spans every column plus the margins between them, e.g. 5 columns of 100 px
      // with 4 px margins give 500 + 32 = 532 px.
      int introWidth = maxColumns * width;
      introWidth = margin * 2 * (maxColumns - 1) + introWidth;
      popupHeight = introRowHeight + popupHeight;
      SelectorButton introButton = createButton(introWidth, introHeight,
          margin, gap, 0);

      introButton.setBackgroundColor(Color.parseColor(appSettings.getStyleProperty(introStyle, "background-color")));
      String color = appSettings.getStyleProperty(introStyle, "color");
      int fgColor = Color.BLACK;
      if (StringUtils.isNotEmpty(color)) {
        fgColor = Color.parseColor(color);
      }
      introButton.setTextColor(fgColor);
      applyStyle(introButton, introStyle);
      introButton.setText(getLocalizedString("Chapter_Introduction_Title"));
      introButton.setTag(INTRO_TAG);
      setChapterClickListener(introButton);
      introRow.addView(introButton);
      allButtons.add(introButton);
    }

    int currentColor = Color.parseColor(appSettings.getStyleProperty(chapterStyle, "background-color"));
    String color = appSettings.getStyleProperty(chapterStyle, "color");
    int fgColor = Color.BLACK;
    if (StringUtils.isNotEmpty(color)) {
      fgColor = Color.parseColor(color);
    }
    Typeface font = getFontManager().getTypeface(getActivity(), scripture, chapterStyle);
    int fontSize = chapterStyle.getPropertyInt("font-size");
    int fontStyle = getFontManager().getTypefaceStyle(scripture, chapterStyle);
    boolean isRightToLeft = bookCollection.isRightToLeft();
    int direction = (isRightToLeft ? 1 : 0);
    ViewGroup row = null;
    SelectorButton btn = null;

    // Show chapters
    for (int i = 0; i < chapters.size(); i++) {
      Chapter chapter = chapters.get(i);
      String chText = chapter.getNumberString();
      // A chapter's own label takes precedence over its number formatted in the collection's
      // number system.
      String label = (chapter.hasLabel() ? chapter.getLabel() : bookCollection
          .getNumberSystem().format(chText));

      SelectorButton anchor = btn;
      if (row == null || column == maxColumns) {
        if (!isRightToLeft) {
          row = new LinearLayout(getActivity());
          ((LinearLayout) row).setOrientation(LinearLayout.HORIZONTAL);
        } else {
          row = new RelativeLayout(getActivity());
          row.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                  RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        rows.addView(row);
        popupHeight += rowHeight;
        anchor = null;
        column = 0;
      }
      btn = createButton(width, height,
          margin, gap, direction);
      // Ids i+100 let each right-to-left tile anchor to the previous one.
      btn.setId(i + 100);
      btn.setBackgroundColor(currentColor);
      btn.setTextColor(fgColor);
      btn.setTypeface(font, fontStyle);
      btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
      btn.setText(label);
      // The tag keeps the raw chapter number string, which the click handler parses.
      btn.setTag(chText);
      setChapterClickListener(btn);
      if (isRightToLeft) {
        RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
        if (anchor == null) {
          currentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
          currentParams.addRule(RelativeLayout.LEFT_OF, anchor.getId());
        }
      }

      row.addView(btn);
      allButtons.add(btn);
      column++;
    }

    // Fills the verse page with the current chapter, or the book's first chapter when there is
    // none, and adds the tab strip to the chapter height.
    if (showTabs) {
      Chapter firstChapter = scripture.getCurrentChapter();
      populateVerseButtons(firstChapter == null ? scripBook.getFirstChapter() : firstChapter);
      popupHeight += getTabHeight();
    }

    int useColor = getPopupBackgroundColor();

    view.findViewById(R.id.insideView).setBackgroundColor(useColor);
    rows.setBackgroundColor(useColor);

    refreshRectsOnLayout(rows);
    // Width is capped at 97% of the screen.
    int shownWidth = Math.min(screenWidth, popupWidth);
    // Saved so that reselecting the chapter tab restores this height.
    tabOneHeight = popupHeight;
    showPopup(view, shownWidth, popupHeight,
        (gravity == 1 ? Gravity.RIGHT : Gravity.LEFT));
  }

}
