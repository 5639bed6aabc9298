// Stand-in for the IDE host: a reference that may resolve to several elements; it resolves to the one valid result.
package com.intellij.psi;

public abstract class PsiPolyVariantReferenceBase<T extends PsiElement> extends PsiReferenceBase<T> {
  protected PsiPolyVariantReferenceBase(T element) {
    super(element);
  }

  public abstract ResolveResult[] multiResolve(boolean incompleteCode);

  @Override
  public PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 && results[0].isValidResult() ? results[0].getElement() : null;
  }
}
