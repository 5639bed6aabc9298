// Stand-in for the IDE host (the Python plug-in): collects the declarations of one name that a scope walk hands it.
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import java.util.ArrayList;
import java.util.List;

public class PyResolveProcessor implements PsiScopeProcessor {
  private final String myName;
  private final List<PsiElement> myElements = new ArrayList<>();

  public PyResolveProcessor(String name) {
    myName = name;
  }

  @Override
  public boolean execute(PsiElement element, ResolveState state) {
    if (!(element instanceof PsiNamedElement) || myName.equals(((PsiNamedElement)element).getName())) myElements.add(element);
    return true;
  }

  public List<PsiElement> getElements() {
    return myElements;
  }
}
