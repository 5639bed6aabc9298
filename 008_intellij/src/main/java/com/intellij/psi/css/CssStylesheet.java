package com.intellij.psi.css;

/**
 * A stylesheet: its imports and rulesets.
 */
public interface CssStylesheet extends CssElement  {
  CssRuleset[] getRulesets();
  CssImport[] getImports();
  CssRulesetList getRulesetList();
  CssRuleset addRuleset(CssRuleset ruleset) throws com.intellij.util.IncorrectOperationException;
}
