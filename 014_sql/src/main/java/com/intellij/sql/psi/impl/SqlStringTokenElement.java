/*
 * Leaf PSI for SQL_STRING tokens, made by SqlASTFactory; it adds nothing beyond LeafPsiElement.
 */
package com.intellij.sql.psi.impl;

import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;

/**
 * A string literal token.
 */
public class SqlStringTokenElement extends LeafPsiElement {
  public SqlStringTokenElement(IElementType type, CharSequence text) {
    super(type, text);
  }
}
