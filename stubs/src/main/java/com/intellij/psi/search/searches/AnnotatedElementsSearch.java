// Stand-in for the IDE host: the search of elements annotated with an annotation class (no Java index here).
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.EmptyQuery;
import com.intellij.util.Query;

public class AnnotatedElementsSearch {
  public static Query<PsiMethod> searchPsiMethods(PsiClass annotationClass, SearchScope scope) {
    return EmptyQuery.getEmptyQuery();
  }
}
