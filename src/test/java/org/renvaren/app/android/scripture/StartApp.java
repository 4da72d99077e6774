package org.renvaren.app.android.scripture;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, taps the view that shows each text given in -Dtap (commas
 * between texts), then prints what each open window shows and writes it to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  @Test
  public void start() throws Exception {
    Robolectric.buildActivity(MainActivity.class).setup();
    for (String text : System.getProperty("tap", "").split(",")) {
      if (!text.isEmpty()) {
        System.out.println("tap " + text);
        Screen.tap(text);
      }
    }
    System.out.print(Screen.describe());
    Screen.writePngs(new File("target/screens"));
  }
}
