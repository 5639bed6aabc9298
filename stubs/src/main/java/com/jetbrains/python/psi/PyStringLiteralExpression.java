// Stand-in for the IDE host (the Python plug-in): a string literal.
package com.jetbrains.python.psi;

public interface PyStringLiteralExpression extends PyLiteralExpression, StringLiteralExpression, com.intellij.psi.NavigatablePsiElement {
  String getStringValue();

  @Override
  default String getName() {
    return null;
  }

  @Override
  default void navigate(boolean requestFocus) {
  }

  @Override
  default boolean canNavigate() {
    return false;
  }
}
