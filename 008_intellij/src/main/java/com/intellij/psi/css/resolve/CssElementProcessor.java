package com.intellij.psi.css.resolve;

import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssStylesheet;

/**
 * Receives the stylesheets, rulesets and declarations that the resolver walks.
 */
public interface CssElementProcessor {
  void process(CssRuleset ruleset);

  void process(CssDeclaration declaration);

  void process(CssStylesheet stylesheet);
}
