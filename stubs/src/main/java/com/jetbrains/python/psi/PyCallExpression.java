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

  /** Whether the callee is written as that name. */
  boolean isCalleeText(String name);
}
