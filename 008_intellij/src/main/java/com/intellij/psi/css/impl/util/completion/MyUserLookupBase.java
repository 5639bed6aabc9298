package com.intellij.psi.css.impl.util.completion;

/**
 * The base of the completion items that insert a value with a unit as a live template: a number, then the unit,
 * picked from the lookup's units.
 */
public abstract class MyUserLookupBase {
  abstract String getDefaultValue();

  abstract String getSuffix();

  abstract String getDefaultSuffix();

  abstract String[] getSuffices();

  abstract void addAdditionalVariablesAfter(com.intellij.codeInsight.template.Template template);

  public abstract String getPresentation();
}
