package com.intellij.psi.css.impl.util.completion;

import com.intellij.codeInsight.template.Template;
import com.intellij.psi.css.CssBundle;

/**
 * The completion item of a URI: the function "url(" with the caret before its closing parenthesis.
 */
public class UriUserLookup extends MyUserLookupBase {
  String getDefaultValue() {
    return "url(";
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
    return CssBundle.message("uri.in.lookup");
  }

  public boolean equals(Object object) {
    return object instanceof UriUserLookup;
  }

  public int hashCode() {
    return UriUserLookup.class.hashCode();
  }
}
