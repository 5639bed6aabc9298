package com.intellij.psi.css;

/**
 * A ruleset: selectors and a declaration block.
 */
public interface CssRuleset extends CssElement  {
  CssBlock getBlock();
  CssSelector[] getSelectors();
  CssSelectorList getSelectorList();
}
