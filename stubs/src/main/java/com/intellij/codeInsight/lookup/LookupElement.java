// Stand-in for the IDE host: a completion item
package com.intellij.codeInsight.lookup;

public abstract class LookupElement {
  public Object getObject() { return this; }

  public abstract String getLookupString();

  /** The element the item stands for, or null. */
  public com.intellij.psi.PsiElement getPsiElement() { return null; }
}
