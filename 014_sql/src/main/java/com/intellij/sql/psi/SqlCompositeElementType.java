package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.SqlLanguage;

/**
 * A node of the SQL syntax tree.
 */
public class SqlCompositeElementType extends IElementType {
  public SqlCompositeElementType(String debugName) {
    super(debugName, SqlLanguage.INSTANCE);
  }
}
