// Stand-in for the IDE host (the Python plug-in): a call.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.resolve.PyResolveContext;

public interface PyCallExpression extends PyCallSiteExpression {
  PyExpression getCallee();

  default PyArgumentList getArgumentList() {
    return null;
  }

  PyExpression[] getArguments();

  PyExpression getKeywordArgument(String keyword);

  /** The argument at that position, when it is of that class. */
  default <T extends PsiElement> T getArgument(int index, Class<T> argClass) {
    PyExpression[] arguments = getArguments();
    return index < arguments.length && argClass.isInstance(arguments[index]) ? argClass.cast(arguments[index]) : null;
  }

  /** The argument at that position or of that keyword, when it is of that class. */
  default <T extends PsiElement> T getArgument(int index, String keyword, Class<T> argClass) {
    PyExpression argument = getKeywordArgument(keyword);
    if (argument != null) return argClass.isInstance(argument) ? argClass.cast(argument) : null;
    return getArgument(index, argClass);
  }

  PyMarkedCallee resolveCallee(PyResolveContext resolveContext);

  /** The function or class the callee resolves to, or null. */
  default PyCallable resolveCalleeFunction(PyResolveContext resolveContext) {
    PyMarkedCallee callee = resolveCallee(resolveContext);
    return callee == null || !(callee.getCallable() instanceof PyCallable) ? null : (PyCallable)callee.getCallable();
  }

  /** What a call resolves to. */
  class PyMarkedCallee {
    private final Callable myCallable;

    public PyMarkedCallee(Callable callable) {
      myCallable = callable;
    }

    public Callable getCallable() {
      return myCallable;
    }
  }

  /** The argument of the known function's parameter, by keyword or position, when it is of that class. */
  default <T extends PsiElement> T getArgument(com.jetbrains.python.FunctionParameter parameter, Class<T> argClass) {
    return getArgument(parameter.getPosition(), parameter.getName(), argClass);
  }

  /** Whether the callee, as written, ends in the last component of one of the providers' names (callees are not resolved here). */
  default boolean isCallee(com.jetbrains.python.nameResolver.FQNamesProvider... providers) {
    String callee = getCallee() == null || getCallee().getText() == null ? "" : getCallee().getText().trim();
    String last = callee.substring(callee.lastIndexOf('.') + 1);
    for (com.jetbrains.python.nameResolver.FQNamesProvider provider : providers) {
      for (String name : provider.getNames()) {
        if (last.equals(name.substring(name.lastIndexOf('.') + 1))) return true;
      }
    }
    return false;
  }

  /** Whether the callee is written as that name. */
  boolean isCalleeText(String name);

  /** Whether the callee is written as one of those names. */
  default boolean isCalleeText(String... names) {
    for (String name : names) {
      if (isCalleeText(name)) return true;
    }
    return false;
  }

  /** The functions and classes the callee resolves to (none resolved here). */
  default java.util.List<PyCallable> multiResolveCalleeFunction(PyResolveContext resolveContext) {
    return java.util.List.of();
  }
}
