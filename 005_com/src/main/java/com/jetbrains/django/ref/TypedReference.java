package com.jetbrains.django.ref;

import com.intellij.psi.PsiReference;
import com.jetbrains.python.psi.types.PyType;
import org.jetbrains.annotations.Nullable;

/**
 * A template reference whose target has a Python type; the member references after a dot resolve through it.
 */
public interface TypedReference extends PsiReference {
  @Nullable
  PyType resolveType();
}
