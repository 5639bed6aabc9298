/*
 * An expression that names something, with an optional qualifier and a resolve target.
 */
package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

public interface SqlReferenceExpression extends SqlExpression {
  SqlExpression getQualifierExpression();

  PsiElement resolve();
}
