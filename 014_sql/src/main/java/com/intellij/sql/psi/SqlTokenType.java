package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.SqlLanguage;

/**
 * A token of the SQL lexer.
 */
public class SqlTokenType extends IElementType {
  public SqlTokenType(String debugName) {
    super(debugName, SqlLanguage.INSTANCE);
  }
}
