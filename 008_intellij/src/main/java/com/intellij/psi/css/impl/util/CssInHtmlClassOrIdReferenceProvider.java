package com.intellij.psi.css.impl.util;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The class names (or ids) that an HTML attribute value holds.
 */
public class CssInHtmlClassOrIdReferenceProvider {
  /** The names in the value, split on white space; with ranges, their places in the value are added there too. */
  public static List<String> getClassNames(String value, PsiElement element, List<TextRange> ranges) {
    List<String> result = new ArrayList<String>();
    int i = 0;
    while (i < value.length()) {
      while (i < value.length() && Character.isWhitespace(value.charAt(i))) i++;
      int start = i;
      while (i < value.length() && !Character.isWhitespace(value.charAt(i))) i++;
      if (i > start) {
        result.add(value.substring(start, i));
        if (ranges != null) ranges.add(new TextRange(start, i));
      }
    }
    return result;
  }
}
