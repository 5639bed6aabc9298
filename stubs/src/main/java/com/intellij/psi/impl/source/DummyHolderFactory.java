// Stand-in for the IDE host: makes the files that hold loose tree elements.
package com.intellij.psi.impl.source;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

public class DummyHolderFactory {
  public static DummyHolder createHolder(PsiManager manager, PsiElement context) {
    return new DummyHolder(manager, context);
  }
}
