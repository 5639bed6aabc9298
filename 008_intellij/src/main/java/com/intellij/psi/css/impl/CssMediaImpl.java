package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssRulesetList;

/**
 * An @media rule: its media and its rulesets.
 */
final class CssMediaImpl extends CssElementImpl {
  CssMediaImpl() {
    super(CssElementTypes.CSS_MEDIA);
  }

  /** True when the rule applies to the screen: its media name "all" or "screen". */
  public boolean isScreen() {
    ASTNode media = findChildByType(CssElementTypes.CSS_MEDIUM_LIST);
    return media == null || isScreen(media.getText());
  }

  static boolean isScreen(String media) {
    for (String medium : media.toLowerCase().split("[,\\s]+")) {
      if (medium.equals("all") || medium.equals("screen")) return true;
    }
    return false;
  }

  public CssRuleset[] getRulesets() {
    CssRulesetList list = (CssRulesetList)getChildOfType(CssRulesetList.class);
    return list == null ? new CssRuleset[0] : list.getRulesets();
  }
}
