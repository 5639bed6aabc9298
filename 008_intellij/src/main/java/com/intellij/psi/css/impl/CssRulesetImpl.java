package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssSelector;
import com.intellij.psi.css.CssSelectorList;

/**
 * A ruleset: its selector list and its declaration block.
 */
final class CssRulesetImpl extends CssElementImpl implements CssRuleset {
  CssRulesetImpl() {
    super(CssElementTypes.CSS_RULESET);
  }

  public CssBlock getBlock() {
    return (CssBlock)getChildOfType(CssBlock.class);
  }

  public CssSelectorList getSelectorList() {
    return (CssSelectorList)getChildOfType(CssSelectorListImpl.class);
  }

  public CssSelector[] getSelectors() {
    CssSelectorListImpl list = (CssSelectorListImpl)getChildOfType(CssSelectorListImpl.class);
    return list == null ? CssSelector.EMPTY_ARRAY : list.getSelectors();
  }

  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof CssElementVisitor) ((CssElementVisitor)visitor).visitCssRuleset(this);
    else visitor.visitElement(this);
  }
}
