/*
 * Marker type for identifier nodes, implemented by SqlIdentifierImpl.
 */
package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

public interface SqlIdentifier extends PsiElement {
}
