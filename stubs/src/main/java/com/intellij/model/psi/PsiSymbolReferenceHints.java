// Stand-in for the IDE host: what a caller asks of the references of an element (none asked here).
package com.intellij.model.psi;

public interface PsiSymbolReferenceHints {
}
