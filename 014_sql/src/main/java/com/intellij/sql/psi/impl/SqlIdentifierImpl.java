/*
 * PSI class for SQL_IDENTIFIER nodes; it adds only the SqlIdentifier type to the AST wrapper.
 */
package com.intellij.sql.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.sql.psi.SqlIdentifier;

public class SqlIdentifierImpl extends ASTWrapperPsiElement implements SqlIdentifier {
  public SqlIdentifierImpl(ASTNode node) {
    super(node);
  }
}
