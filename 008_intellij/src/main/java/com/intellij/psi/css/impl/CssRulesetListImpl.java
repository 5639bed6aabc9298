/*
 * A list of CSS rulesets. It flattens top-level rulesets together with those inside screen media
 * blocks, and it steers insertions without an anchor so they land before the closing SGML comment
 * token, if there is one. Visitors that handle CSS get a dedicated callback.
 */
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssRulesetList;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlToken;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

final class CssRulesetListImpl extends CssElementImpl implements CssRulesetList {

  CssRulesetListImpl() {
    super(CssElementTypes.CSS_RULESET_LIST);
  }

  /**
   * Keeps document order and adds a media block's rulesets in place of the block. Media blocks for
   * which isScreen is false are skipped along with their rulesets.
   */
  public CssRuleset[] getRulesets() {
    final Collection<CssRuleset> collection = new ArrayList<CssRuleset>();
    final PsiElement[] elements = getChildren();
    for (PsiElement element : elements) {
      if (element instanceof CssRuleset) {
        collection.add((CssRuleset)element);
      }
      else if (element instanceof CssMediaImpl) {
        final CssMediaImpl media = (CssMediaImpl)element;
        if (media.isScreen()) {
          ContainerUtil.addAll(collection, media.getRulesets());
        }
      }
    }
    // The collection is copied into a typed CssRuleset array for callers.
    return ArrayUtil.toObjectArray(collection, CssRuleset.class);
  }

  @Override
  public TreeElement addInternal(final TreeElement first, final ASTNode last, final ASTNode anchor, final Boolean before) {
    ASTNode actualAnchor = anchor;
    Boolean actualBefore = before;
    // without an anchor, insert before the closing "-->" token if there is one
    if (actualAnchor == null) {
      // Only used when no anchor is given. When the token is missing, the anchor stays null and
      // the parent's default insertion applies.
      final ASTNode token = findClosingSgmlCommentToken();
      if (token != null) {
        actualAnchor = token;
        actualBefore = Boolean.TRUE;
      }
    }
    return super.addInternal(first, last, actualAnchor, actualBefore);
  }

  /**
   * Scans direct children in order and stops at the first CSS XmlToken of type CSS_CDC. It returns
   * null if there is none.
   */
  private ASTNode findClosingSgmlCommentToken() {
    XmlToken result = null;
    ASTNode child = getFirstChildNode();
    while (child != null) {
      final IElementType elementType = child.getElementType();
      // The element-type check keeps the search to CSS tokens before the token type is compared.
      if (elementType instanceof CssElementType && child instanceof XmlToken) {
        final XmlToken token = (XmlToken)child;
        if (token.getTokenType() == CssElementTypes.CSS_CDC) {
          result = token;
          break;
        }
      }
      child = child.getTreeNext();
    }
    return (ASTNode)result;
  }

  /**
   * CssElementVisitor gets visitCssRulesetList. Any other visitor gets the generic visitElement.
   */
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof CssElementVisitor) {
      ((CssElementVisitor)visitor).visitCssRulesetList(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
