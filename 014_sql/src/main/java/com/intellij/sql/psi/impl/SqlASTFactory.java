/*
 * Creates SQL_STRING leaves as SqlStringTokenElement.
 */
package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlTokens;

/**
 * Makes string tokens SqlStringTokenElement leaves.
 */
public class SqlASTFactory extends ASTFactory {
  @Override
  public LeafElement createLeaf(IElementType type, CharSequence text) {
    // Any other type gets null, which leaves its leaf to the platform's default creation.
    return type == SqlTokens.SQL_STRING ? new SqlStringTokenElement(type, text) : null;
  }
}
