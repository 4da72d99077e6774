/*
 * Checks that StringUtils reads the first and last number of a verse range such as "30-31", giving
 * zero when there is none.
 */
package org.renvaren.app.lib.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {
  @Test
  public void verseStringGivesItsFirstAndLastNumberAndNoneGivesZero() {
    assertEquals(30, StringUtils.getFirstInt("30-31"));
    assertEquals(31, StringUtils.getLastInt("30-31"));
    // Null input and a string without digits both give zero rather than throwing.
    assertEquals(0, StringUtils.getFirstInt(null));
    assertEquals(0, StringUtils.getLastInt("i"));
  }
}
