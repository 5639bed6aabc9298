package org.jetbrains.plugins.scss.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * The base of the SCSS nodes that carry a name: the first token of one of the name types.
 */
abstract class SCSSNamedElementImpl extends CompositePsiElement {
  private final TokenSet myNameTypes;

  protected SCSSNamedElementImpl(IElementType type, TokenSet nameTypes) {
    super(type);
    myNameTypes = nameTypes;
  }

  /** The token that names the element. */
  public PsiElement getNamedElement() {
    ASTNode name = findChildByType(myNameTypes);
    return name == null ? null : name.getPsi();
  }

  public String getName() {
    PsiElement name = getNamedElement();
    return name == null ? null : name.getText();
  }

  /** The references that the providers registered for SCSS nodes give (a variable's declaration, an include's mixin). */
  public PsiReference[] getReferences() {
    return ReferenceProvidersRegistry.getReferencesFromProviders(this, SCSSNamedElementImpl.class);
  }

  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof SCSSElementVisitor) acceptSCSS((SCSSElementVisitor)visitor);
    else super.accept(visitor);
  }

  protected abstract void acceptSCSS(SCSSElementVisitor visitor);
}
