/*
 * Serves two pages, chapter and verse, that already exist inside the given view, so the pager only
 * looks them up and never inflates or adds them.
 */
package org.renvaren.app.android.scripture.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.renvaren.app.android.scripture.R;

/**
 * The chapter and verse pages that the tabs layout already holds, with their tab titles.
 */
public class TabsPagerAdapter extends PagerAdapter {
  private static final int[] PAGES = { R.id.scrollView1, R.id.scrollView2 };
  private static final int[] TITLES = { R.string.tab_chapter, R.string.tab_verse };
  private final View view;

  public TabsPagerAdapter(View view) {
    this.view = view;
  }

  @Override
  public int getCount() {
    return PAGES.length;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // Position 0 is the chapter page and 1 is the verse page; the found view itself is returned as
    // the page's key object.
    return view.findViewById(PAGES[position]);
  }

  @Override
  public boolean isViewFromObject(View page, Object object) {
    // The key object is the page view itself, so an identity comparison is enough.
    return page == object;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return view.getContext().getString(TITLES[position]);
  }
}
