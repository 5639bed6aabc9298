package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

public interface SqlExpression extends PsiElement {
  /** The type of the expression's value, UNKNOWN when it cannot be told. */
  SqlType getSqlType_2();
}
