package com.intellij.sql.psi.impl;

import com.intellij.sql.psi.SqlTokenType;

/**
 * A keyword; its name is the keyword in upper case.
 */
public class SqlKeywordTokenType extends SqlTokenType {
  public SqlKeywordTokenType(String keyword) {
    super(keyword);
  }
}
