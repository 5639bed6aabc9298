package com.intellij.psi.css;

/**
 * The selectors of a ruleset, separated by commas.
 */
public interface CssSelectorList extends CssElement {
  CssSelector[] getSelectors();

  /** True when the parser found an error inside the list. */
  boolean containsErrors();
}
