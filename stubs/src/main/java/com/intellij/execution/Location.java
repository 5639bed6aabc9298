// Stand-in for the IDE host: the place a run configuration is made from.
package com.intellij.execution;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;

public interface Location<E extends PsiElement> {
  E getPsiElement();

  Module getModule();
}
