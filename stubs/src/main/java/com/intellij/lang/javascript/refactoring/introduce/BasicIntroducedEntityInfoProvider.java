// Stand-in for the JavaScript plug-in: name suggestions for an expression.
package com.intellij.lang.javascript.refactoring.introduce;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class BasicIntroducedEntityInfoProvider {
  public static Set<String> getNameCandidates(JSExpression expression, PsiElement context, Collection<String> usedNames) {
    return Collections.emptySet();
  }
}
