/*
 * Frequency variant of the angle lookup. It swaps in Hz and kHz as the suffix choices, offers Hz
 * as the default, and uses its own presentation text, while the template variable logic is
 * inherited.
 */
package com.intellij.psi.css.impl.util.completion;

import com.intellij.psi.css.CssBundle;

import java.util.Arrays;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class FrequencyUserLookup extends AngleUserLookup {
  @NonNls public static final String PREFERRED_FREQUENCY_SUFFIX = "Hz";
  @NonNls private static final String[] FREQUENCY_SUFFIXES = new String[] { PREFERRED_FREQUENCY_SUFFIX, "kHz" };

  public String getPresentation() {
    return CssBundle.message("frequency.in.lookup");
  }

  /**
   * Exact, case-sensitive match against Hz and kHz only.
   */
  public static boolean isFrequencySuffix(@NotNull String suffix) {
    return Arrays.asList(FREQUENCY_SUFFIXES).contains(suffix);
  }

  String getDefaultSuffix() {
    return PREFERRED_FREQUENCY_SUFFIX;
  }

  String[] getSuffices() {
    return FREQUENCY_SUFFIXES;
  }

  public boolean equals(Object object) {
		return object instanceof FrequencyUserLookup;
	}

	public int hashCode() {
		return FrequencyUserLookup.class.hashCode();
	}
}
