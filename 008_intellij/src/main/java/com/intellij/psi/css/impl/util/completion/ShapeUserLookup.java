package com.intellij.psi.css.impl.util.completion;

import com.intellij.codeInsight.template.Template;
import com.intellij.psi.css.CssBundle;

/**
 * The completion item of a shape: the function "rect(" with the caret before its closing parenthesis.
 */
public class ShapeUserLookup extends MyUserLookupBase {
  String getDefaultValue() {
    return "rect(";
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
    return CssBundle.message("shape.in.lookup");
  }

  public boolean equals(Object object) {
    return object instanceof ShapeUserLookup;
  }

  public int hashCode() {
    return ShapeUserLookup.class.hashCode();
  }
}
