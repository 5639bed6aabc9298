package com.intellij.sql.psi;

/** An expression with an alias: expression AS name. */
public interface SqlAsExpression extends SqlExpression {
  SqlExpression getExpression();

  String getName();
}
