// Stand-in for the IDE host (the Python plug-in): a string literal.
package com.jetbrains.python.psi;

public interface PyStringLiteralExpression extends PyLiteralExpression, StringLiteralExpression, com.intellij.psi.NavigatablePsiElement {
  String getStringValue();

  /** The ranges of the value in the literal's text (one a string token), inside prefixes and quotes. */
  default java.util.List<com.intellij.openapi.util.TextRange> getStringValueTextRanges() {
    return java.util.List.of(com.jetbrains.python.psi.impl.PyStringLiteralExpressionImpl.valueRange(getText()));
  }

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
