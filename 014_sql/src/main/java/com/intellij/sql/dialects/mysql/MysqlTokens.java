/*
 * Declares a single MySQL token type, created as a plain SqlTokenType.
 */
package com.intellij.sql.dialects.mysql;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlTokenType;

/**
 * MySQL's own tokens.
 */
public interface MysqlTokens {
  IElementType MYSQL_DELIMITER_TOKEN = new SqlTokenType("MYSQL_DELIMITER_TOKEN");
}
