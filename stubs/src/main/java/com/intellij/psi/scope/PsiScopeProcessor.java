// Stand-in for the IDE host: visits the declarations in a scope.
package com.intellij.psi.scope;

public interface PsiScopeProcessor {
  /** Takes one declaration; false stops the walk. */
  default boolean execute(com.intellij.psi.PsiElement element, com.intellij.psi.ResolveState state) {
    return true;
  }
}
