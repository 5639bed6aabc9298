// Stand-in for the IDE host: finds the definitions of an element through the registered definitionsSearch executors.
package com.intellij.psi.search.searches;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.util.Query;
import com.intellij.util.QueryExecutor;

import java.util.ArrayList;
import java.util.List;

public class DefinitionsSearch {
  private static final ExtensionPointName<QueryExecutor<PsiElement, PsiElement>> EP_NAME =
    ExtensionPointName.create("com.intellij.definitionsSearch");

  public static Query<PsiElement> search(PsiElement definitionsOf) {
    return () -> {
      List<PsiElement> result = new ArrayList<>();
      for (QueryExecutor<PsiElement, PsiElement> executor : EP_NAME.getExtensionList()) {
        if (!executor.execute(definitionsOf, element -> { result.add(element); return true; })) break;
      }
      return result;
    };
  }
}
