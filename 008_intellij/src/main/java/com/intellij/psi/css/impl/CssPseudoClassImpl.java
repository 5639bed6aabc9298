/*
 * A CSS pseudo-class selector suffix whose name is read from its second child and which matches
 * every tag.
 */
package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssPseudoClass;
import com.intellij.psi.css.resolve.CssResolver;
import com.intellij.psi.xml.XmlTag;

final class CssPseudoClassImpl extends CssElementImpl implements CssPseudoClass {

  CssPseudoClassImpl() {
    super(CssElementTypes.CSS_PSEUDO_CLASS);
  }

  public String getName() {
    // Index 1 skips the first child and takes the text after it. A node with fewer than two
    // children throws.
    return getChildren()[1].getText();
  }

  public boolean isMatch(final XmlTag element, final CssResolver resolver) {
    // Pseudo-classes never narrow a match, so a selector's result depends only on its other parts.
    return true;
  }
}
