package com.intellij.psi.css.impl.util.completion;

import com.intellij.codeInsight.template.Template;
import com.intellij.psi.css.CssBundle;

/**
 * The completion item of a counter: the function "counter(" with the caret before its closing parenthesis.
 */
public class CounterUserLookup extends MyUserLookupBase {
  String getDefaultValue() {
    return "counter(";
  }

  String getSuffix() {
    return ")";
  }

  String getDefaultSuffix() {
    return "";
  }

  String[] getSuffices() {
    return new String[0];
  }

  void addAdditionalVariablesAfter(Template template) {
  }

  public String getPresentation() {
    return CssBundle.message("counter.in.lookup");
  }

  public boolean equals(Object object) {
    return object instanceof CounterUserLookup;
  }

  public int hashCode() {
    return CounterUserLookup.class.hashCode();
  }
}
