/*
 * Length variant of the angle lookup. It offers px as the default and eight length units as
 * choices, while the template variable logic is inherited.
 */
package com.intellij.psi.css.impl.util.completion;

import com.intellij.psi.css.CssBundle;

import java.util.Arrays;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class LengthUserLookup extends AngleUserLookup {
 @NonNls public static final String PREFERRED_LENGTH_SUFFIX = "px";
 @NonNls public static final String[] LENGTH_SUFFIXES = new String[] { PREFERRED_LENGTH_SUFFIX, "pt", "em", "ex", "in", "cm", "mm", "pc" };

 public String getPresentation() {
   return CssBundle.message("length.in.lookup");
 }

 String getDefaultSuffix() {
    return PREFERRED_LENGTH_SUFFIX;
  }

  String[] getSuffices() {
    return LENGTH_SUFFIXES;
  }

 /**
  * Exact, case-sensitive match: "px" matches, "PX" does not.
  */
 public static boolean isLengthSuffix(@NotNull String suffix){
    return Arrays.asList(LENGTH_SUFFIXES).contains(suffix);
  }

 public boolean equals(Object object) {
		return object instanceof LengthUserLookup;
	}

	public int hashCode() {
		return LengthUserLookup.class.hashCode();
	}
}
