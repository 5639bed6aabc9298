// Stand-in for the IDE host (the Python plug-in): the reference of a Python name. Python's own name resolution is not
// here: it resolves to nothing and offers no variants; subclasses add what they find themselves.
package com.jetbrains.python.psi.impl.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.types.TypeEvalContext;

public class PyReferenceImpl implements PsiPolyVariantReference {
  protected final PyQualifiedExpression myElement;
  protected final PyResolveContext myContext;

  public PyReferenceImpl(PyQualifiedExpression element, PyResolveContext context) {
    myElement = element;
    myContext = context;
  }

  /** The rate a target resolves with (all targets rate alike here). */
  public static int getRate(PsiElement elt, TypeEvalContext context) {
    return 0;
  }

  /** What the processor collected, each rated alike. */
  protected java.util.List<com.jetbrains.python.psi.resolve.RatedResolveResult> getResultsFromProcessor(
    String referencedName, com.jetbrains.python.psi.resolve.PyResolveProcessor processor, PsiElement realContext, PsiElement resolveRoof) {
    java.util.List<com.jetbrains.python.psi.resolve.RatedResolveResult> results = new java.util.ArrayList<>();
    for (PsiElement element : processor.getElements()) {
      results.add(new com.jetbrains.python.psi.resolve.RatedResolveResult(com.jetbrains.python.psi.resolve.RatedResolveResult.RATE_NORMAL, element));
    }
    return results;
  }

  @Override
  public PsiElement getElement() {
    return myElement;
  }

  /** The name after the qualifier. */
  @Override
  public TextRange getRangeInElement() {
    String text = myElement.getText();
    String name = myElement.getReferencedName();
    int start = name == null ? 0 : Math.max(0, text.lastIndexOf(name));
    return new TextRange(start, name == null ? text.length() : start + name.length());
  }

  @Override
  public PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length >= 1 ? results[0].getElement() : null;
  }

  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    return ResolveResult.EMPTY_ARRAY;
  }

  @Override
  public String getCanonicalText() {
    return myElement.getReferencedName();
  }

  @Override
  public PsiElement handleElementRename(String newElementName) {
    return myElement;
  }

  @Override
  public PsiElement bindToElement(PsiElement element) {
    return myElement;
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    return element != null && element.equals(resolve());
  }

  @Override
  public Object[] getVariants() {
    return new Object[0];
  }

  @Override
  public boolean isSoft() {
    return false;
  }
}
