// Stand-in for the IDE host (the Python plug-in): a member that a provider adds to a type.
package com.jetbrains.python.codeInsight;

import com.intellij.psi.PsiElement;

public class PyDynamicMember {
  private final String myName;
  private final PsiElement myTarget;

  public PyDynamicMember(String name, PsiElement target) {
    myName = name;
    myTarget = target;
  }

  public String getName() {
    return myName;
  }

  public PsiElement resolve(PsiElement context) {
    return myTarget;
  }
}
