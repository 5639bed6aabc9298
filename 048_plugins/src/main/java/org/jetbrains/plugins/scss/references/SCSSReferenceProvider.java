/*
 * Picks the reference for an SCSS tree element by testing its kind in a fixed order, returning at
 * most one reference, or the shared empty array when no case applies.
 */
package org.jetbrains.plugins.scss.references;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.CssString;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SCSSElementTypes;

/**
 * The SCSS references: a variable to its declaration, an include to its mixin, an imported string to its file.
 */
public class SCSSReferenceProvider extends PsiReferenceProvider {
  @NotNull
  public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
    final ASTNode node = element.getNode();
    // An element without an AST node fails both element-type checks and can only match the
    // import-string case below.
    if (node != null && node.getElementType() == SCSSElementTypes.SCSS_VARIABLE) {
      return new PsiReference[]{new SCSSVariableReference(element)};
    }
    if (node != null && node.getElementType() == SCSSElementTypes.SCSS_INCLUDE) {
      return new PsiReference[]{new SCSSMixinReference(element)};
    }
    // Only a CSS string whose direct parent is the import counts; a string nested deeper gets no
    // reference.
    if (element instanceof CssString && element.getParent() instanceof CssImport) {
      return new PsiReference[]{new SCSSImportReference((CssString)element)};
    }
    return PsiReference.EMPTY_ARRAY;
  }
}
