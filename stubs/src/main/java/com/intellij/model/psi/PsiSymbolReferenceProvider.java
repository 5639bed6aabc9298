// Stand-in for the IDE host: gives the symbol references of a PSI element (com.intellij.psi.symbolReferenceProvider).
package com.intellij.model.psi;

import com.intellij.model.Symbol;
import com.intellij.model.search.SearchRequest;
import com.intellij.openapi.project.Project;

import java.util.Collection;

public interface PsiSymbolReferenceProvider {
  Collection<? extends PsiSymbolReference> getReferences(PsiExternalReferenceHost element, PsiSymbolReferenceHints hints);

  Collection<? extends SearchRequest> getSearchRequests(Project project, Symbol target);
}
