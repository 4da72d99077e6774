package org.renvaren.app.lib.scripture.config;

import java.util.Set;

/**
 * The features that the data turns on, such as "show-verse-selector".
 */
public class Features {
  private final Set<String> enabled;

  public Features(Set<String> enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled(String name) {
    return enabled.contains(name);
  }
}
