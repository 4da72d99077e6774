package org.renvaren.app.android.scripture;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What a user sees and does: the open windows (the activity, popups, dialogs), the views that show
 * a text, and taps on them.
 */
final class Screen {
  static List<View> windows() {
    return new ArrayList<View>(WindowManagerGlobal.getInstance().getWindowViews());
  }

  /**
   * Returns the shown view with exactly this text in the topmost window that has one, or null.
   */
  static TextView find(String text) {
    List<View> windows = windows();
    for (int i = windows.size() - 1; i >= 0; i--) {
      List<TextView> found = new ArrayList<TextView>();
      collect(windows.get(i), found);
      for (TextView view : found) {
        if (view.getText().toString().equals(text)) {
          return view;
        }
      }
    }
    return null;
  }

  /**
   * Puts a finger down on the view's centre, or lifts it, and lets the app run.
   */
  static void touch(View view, int action) {
    View root = view.getRootView();
    int[] at = new int[2];
    int[] window = new int[2];
    view.getLocationOnScreen(at);
    root.getLocationOnScreen(window);
    long now = SystemClock.uptimeMillis();
    // Raw coordinates are the screen's; the root gets them in its window's coordinates.
    MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f,
        at[1] + view.getHeight() / 2f, 0);
    event.offsetLocation(-window[0], -window[1]);
    root.dispatchTouchEvent(event);
    event.recycle();
    run(action == MotionEvent.ACTION_UP ? 500 : 50);
  }

  static void tap(String text) {
    TextView view = find(text);
    if (view == null) {
      throw new AssertionError("No open window shows \"" + text + "\"");
    }
    touch(view, MotionEvent.ACTION_DOWN);
    touch(view, MotionEvent.ACTION_UP);
  }

  /**
   * Lets the app run, drawing every window each frame as a device does: a ViewPager's and a
   * ScrollView's scrolls move only as they are drawn.
   */
  static void run(long millis) {
    for (long time = 0; time < millis; time += 16) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      for (View window : windows()) {
        window.draw(new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()),
            Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888)));
      }
    }
  }

  /**
   * Returns each open window's shown texts, one window a line, with a colour for a text on its own
   * background colour.
   */
  static String describe() {
    StringBuilder out = new StringBuilder();
    for (View window : windows()) {
      List<TextView> found = new ArrayList<TextView>();
      collect(window, found);
      out.append(window.getClass().getSimpleName()).append(':');
      for (TextView view : found) {
        out.append(" [").append(view.getText());
        if (view.getBackground() instanceof ColorDrawable) {
          out.append(String.format(" #%06X",
              ((ColorDrawable) view.getBackground()).getColor() & 0xFFFFFF));
        }
        out.append(']');
      }
      out.append('\n');
    }
    return out.toString();
  }

  static void writePngs(File folder) throws IOException {
    folder.mkdirs();
    List<View> windows = windows();
    for (int i = 0; i < windows.size(); i++) {
      View window = windows.get(i);
      Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
          Bitmap.Config.ARGB_8888);
      window.draw(new Canvas(bitmap));
      try (FileOutputStream out = new FileOutputStream(new File(folder, "window-" + i + ".png"))) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
    }
  }

  private static void collect(View view, List<TextView> found) {
    if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      found.add((TextView) view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), found);
      }
    }
  }
}
