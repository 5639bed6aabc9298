package com.intellij.psi.css.impl.util.completion;

import com.intellij.psi.css.CssBundle;

import java.util.Arrays;

/**
 * The completion item of the other units of CSS 3 (rem, ch, vw, vh, vmin, vmax, dpi, dpcm, dppx, turn).
 */
public class MiscUserLookup extends AngleUserLookup {
  public static final String[] MISC_SUFFIXES = new String[]{"rem", "ch", "vw", "vh", "vmin", "vmax", "dpi", "dpcm", "dppx", "turn"};

  public String getPresentation() {
    return CssBundle.message("misc.in.lookup");
  }

  String getDefaultSuffix() {
    return MISC_SUFFIXES[0];
  }

  String[] getSuffices() {
    return MISC_SUFFIXES;
  }

  public static boolean isMiscSuffix(String suffix) {
    return Arrays.asList(MISC_SUFFIXES).contains(suffix);
  }

  public boolean equals(Object object) {
    return object instanceof MiscUserLookup;
  }

  public int hashCode() {
    return MiscUserLookup.class.hashCode();
  }
}
