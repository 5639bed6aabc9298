/*
 * Completion item for percentages: it keeps AngleUserLookup's behaviour but offers one unit, '%',
 * as both the default and the only choice.
 */
package com.intellij.psi.css.impl.util.completion;

import com.intellij.psi.css.CssBundle;

/**
 * The completion item of a percentage: a number, then "%".
 */
public class PercentageUserLookup extends AngleUserLookup {
  private static final String[] PERCENTAGE_SUFFIXES = new String[]{"%"};

  public String getPresentation() {
    return CssBundle.message("percentage.in.lookup");
  }

  String getDefaultSuffix() {
    return PERCENTAGE_SUFFIXES[0];
  }

  String[] getSuffices() {
    return PERCENTAGE_SUFFIXES;
  }

  /**
   * Equality depends on the class alone, so any two instances are equal; hashCode uses the class's
   * hash to match.
   */
  public boolean equals(Object object) {
    return object instanceof PercentageUserLookup;
  }

  public int hashCode() {
    return PercentageUserLookup.class.hashCode();
  }
}
