/*
 * Overriding one visit method handles just that kind; others go up the chain, so overriding
 * visitCssElement catches every CSS kind not overridden more narrowly.
 */
package com.intellij.psi.css;

import com.intellij.psi.XmlElementVisitor;

/**
 * Visits the elements of a CSS tree; each kind falls back to visitCssElement, and the tokens come to visitXmlToken.
 */
public class CssElementVisitor extends XmlElementVisitor {
  /**
   * Hands CSS elements to the generic visitElement, so a visitor that overrides only visitElement
   * still sees them; a ruleset, for example, goes visitCssRuleset, then visitCssElement, then
   * visitElement unless a subclass stops it.
   */
  public void visitCssElement(CssElement element) {
    visitElement(element);
  }

  public void visitCssStylesheet(CssStylesheet stylesheet) {
    visitCssElement(stylesheet);
  }

  public void visitCssRulesetList(CssRulesetList rulesetList) {
    visitCssElement(rulesetList);
  }

  public void visitCssRuleset(CssRuleset ruleset) {
    visitCssElement(ruleset);
  }

  public void visitCssSelector(CssSelector selector) {
    visitCssElement(selector);
  }

  public void visitCssBlock(CssBlock block) {
    visitCssElement(block);
  }

  public void visitCssDeclaration(CssDeclaration declaration) {
    visitCssElement(declaration);
  }

  public void visitCssTerm(CssTerm term) {
    visitCssElement(term);
  }

  public void visitCssString(CssString string) {
    visitCssElement(string);
  }

  public void visitCssImport(CssImport cssImport) {
    visitCssElement(cssImport);
  }
}
