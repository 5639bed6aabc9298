/*
 * Callable type for a Cython function that holds nothing but the function element. It resolves and
 * completes no members, never reports itself as builtin, and returns no call type for any call
 * site.
 */
package com.jetbrains.cython.types;

import com.intellij.util.ProcessingContext;
import com.jetbrains.cython.psi.CythonFunction;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import com.jetbrains.python.psi.types.PyCallableType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonFunctionType implements CythonType, PyCallableType {

  private final CythonFunction function;

  public CythonFunctionType(@NotNull CythonFunction function) {
    this.function = function;
  }

  @Override
  public List<? extends RatedResolveResult> resolveMember(String name,
                                                          @Nullable PyExpression location,
                                                          AccessDirection direction,
                                                          PyResolveContext resolveContext) {
    return Collections.emptyList();
  }

  @Override
  public Object[] getCompletionVariants(String completionPrefix, PyExpression location, ProcessingContext context) {
    return new Object[0];
  }

  @Override
  public String getName() {
    // The name wraps the function element's toString text in angle brackets, as in "<type of …>".
    return String.format("<type of %s>", function);
  }

  @Override
  public boolean isBuiltin(TypeEvalContext context) {
    return false;
  }

  @Override
  public void assertValid(String message) {

  }

  @Nullable
  @Override
  public PyType getCallType(@NotNull TypeEvalContext context, @Nullable PyQualifiedExpression callSite) {
    return null;
  }
}
