/*
 * PSI element for a CSS function call. It reads the function's name from its function token and
 * gets its references only from providers registered for CssFunction.
 */
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;

import org.jetbrains.annotations.NotNull;

public class CssFunctionImpl extends CssElementImpl implements CssFunction {
  CssFunctionImpl() {
    super(CssElementTypes.CSS_FUNCTION);
  }

  public String getFunctionName() {
    // Returns the raw text of the function token. It returns null when the node has no such child.
    final ASTNode node = findChildByType(CssElementTypes.CSS_FUNCTION_TOKEN);
    return node != null ? node.getText() : null;
  }

  @NotNull
  @Override
  public PsiReference[] getReferences() {
    // No references are built here, so what a function resolves to depends entirely on the
    // registered providers.
    final PsiReference[] referencesFromProviders = ReferenceProvidersRegistry.getReferencesFromProviders(this, CssFunction.class);
    return referencesFromProviders;
  }
}
