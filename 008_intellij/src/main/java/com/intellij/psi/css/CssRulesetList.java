package com.intellij.psi.css;

/**
 * The rulesets of a stylesheet or of a media rule.
 */
public interface CssRulesetList extends CssElement  {
  CssRuleset[] getRulesets();
}
