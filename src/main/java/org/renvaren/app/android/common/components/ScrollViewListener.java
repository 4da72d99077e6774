package org.renvaren.app.android.common.components;

/**
 * Told of each scroll of an ObservableScrollView.
 */
public interface ScrollViewListener {
  void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
