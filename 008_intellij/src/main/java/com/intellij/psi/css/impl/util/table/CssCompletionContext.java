package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The values of a declaration seen so far, last first: each context holds one value and links to the
 * context of the value before it.
 */
public class CssCompletionContext {
  private final PsiElement myElement;
  private final CssCompletionContext myParent;
  private final int myLength;

  private CssCompletionContext(@Nullable PsiElement element, @Nullable CssCompletionContext parent) {
    myElement = element;
    myParent = parent;
    myLength = (parent == null ? 0 : parent.getLength()) + (element == null ? 0 : 1);
  }

  @NotNull
  public static CssCompletionContext createContext(@Nullable PsiElement element, @Nullable CssCompletionContext parent) {
    return new CssCompletionContext(element, parent);
  }

  @Nullable
  public PsiElement getElement() {
    return myElement;
  }

  @Nullable
  public CssCompletionContext getParent() {
    return myParent;
  }

  /** The number of values in the chain. */
  public int getLength() {
    return myLength;
  }

  public boolean isEmpty() {
    return myLength == 0;
  }

  /** True when no term type is asked for, or the context's value is a term of that type. */
  public boolean matchesTermType(@Nullable CssTermType termType) {
    if (termType == null) return true;
    return myElement instanceof CssTerm && termType == ((CssTerm)myElement).getTermType();
  }
}
