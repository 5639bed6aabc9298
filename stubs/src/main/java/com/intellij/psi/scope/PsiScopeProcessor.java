// Stand-in for the IDE host: visits the declarations in a scope.
package com.intellij.psi.scope;

public interface PsiScopeProcessor {
}
