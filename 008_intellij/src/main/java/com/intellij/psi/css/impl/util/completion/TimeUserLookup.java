/*
 * Completion item for time values: it reuses AngleUserLookup's behaviour with the units ms and s.
 */
package com.intellij.psi.css.impl.util.completion;

import com.intellij.psi.css.CssBundle;

import java.util.Arrays;

/**
 * The completion item of a time value (ms, s).
 */
public class TimeUserLookup extends AngleUserLookup {
  public static final String[] TIME_SUFFIXES = new String[]{"ms", "s"};

  public String getPresentation() {
    return CssBundle.message("time.in.lookup");
  }

  /**
   * ms is first in the array, so it is the default unit.
   */
  String getDefaultSuffix() {
    return TIME_SUFFIXES[0];
  }

  String[] getSuffices() {
    return TIME_SUFFIXES;
  }

  /**
   * The check is exact and case-sensitive: "s" gives true, while "S" or "sec" give false.
   */
  public static boolean isTimeSuffix(String suffix) {
    return Arrays.asList(TIME_SUFFIXES).contains(suffix);
  }

  /**
   * Any two instances are equal, which matches the class-based hashCode.
   */
  public boolean equals(Object object) {
    return object instanceof TimeUserLookup;
  }

  public int hashCode() {
    return TimeUserLookup.class.hashCode();
  }
}
