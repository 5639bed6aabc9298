// Stand-in for the IDE host: a language's quick documentation.
package com.intellij.lang.documentation;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

import java.util.List;

/**
 * Every method is abstract here, whereas the host gives each a default that returns null.
 */
public interface DocumentationProvider {
  String getQuickNavigateInfo(PsiElement element, PsiElement originalElement);

  List<String> getUrlFor(PsiElement element, PsiElement originalElement);

  String generateDoc(PsiElement element, PsiElement originalElement);

  PsiElement getDocumentationElementForLookupItem(PsiManager psiManager, Object object, PsiElement element);

  PsiElement getDocumentationElementForLink(PsiManager psiManager, String link, PsiElement context);
}
