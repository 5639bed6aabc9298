package com.jetbrains.django.ref;

import com.intellij.psi.PsiReference;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A template reference whose target has a Python type; the member references after a dot resolve through it.
 */
public interface TypedReference extends PsiReference {
  @Nullable
  PyType resolveType();

  /** The type, evaluated in the given context (here: as without one). */
  @Nullable
  default PyType resolveType(@NotNull TypeEvalContext context) {
    return resolveType();
  }
}
