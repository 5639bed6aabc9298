// Stand-in for the IDE host (the Python plug-in): makes a completion variant of each named declaration a scope walk
// hands it.
package com.jetbrains.python.psi.resolve;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import java.util.ArrayList;
import java.util.List;

public class CompletionVariantsProcessor implements PsiScopeProcessor {
  private final PsiElement myContext;
  private final List<LookupElement> myResult = new ArrayList<>();

  public CompletionVariantsProcessor(PsiElement context) {
    myContext = context;
  }

  @Override
  public boolean execute(PsiElement element, ResolveState state) {
    String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
    if (name != null) myResult.add(LookupElementBuilder.create(name));
    return true;
  }

  public List<LookupElement> getResultList() {
    return myResult;
  }
}
