package com.intellij.psi.css.impl.util.completion;

import com.intellij.codeInsight.template.Template;
import com.intellij.psi.css.CssBundle;

/**
 * The completion item of an attribute value: the function "attr(" with the caret before its closing parenthesis.
 */
public class AttrUserLookup extends MyUserLookupBase {
  String getDefaultValue() {
    return "attr(";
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
    return CssBundle.message("attr.in.lookup");
  }

  public boolean equals(Object object) {
    return object instanceof AttrUserLookup;
  }

  public int hashCode() {
    return AttrUserLookup.class.hashCode();
  }
}
