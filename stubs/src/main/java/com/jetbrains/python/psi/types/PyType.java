// Stand-in for the IDE host (the Python plug-in): a type of a Python value.
package com.jetbrains.python.psi.types;

public interface PyType {
  String getName();

  /** The members of that name of a value of this type (none known here). */
  default java.util.List<? extends com.jetbrains.python.psi.resolve.RatedResolveResult> resolveMember(
    String name, com.jetbrains.python.psi.PyExpression location, com.jetbrains.python.psi.AccessDirection direction,
    com.jetbrains.python.psi.resolve.PyResolveContext resolveContext) {
    return java.util.List.of();
  }

  /** The completion variants after "value." (none known here). */
  default Object[] getCompletionVariants(String completionPrefix, com.jetbrains.python.psi.PyExpression location,
                                         com.intellij.util.ProcessingContext context) {
    return new Object[0];
  }

  default boolean isBuiltin(TypeEvalContext context) {
    return false;
  }

  default void assertValid(String message) {
  }
}
