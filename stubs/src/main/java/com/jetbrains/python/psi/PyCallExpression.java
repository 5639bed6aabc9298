// Stand-in for the IDE host (the Python plug-in): a call.
package com.jetbrains.python.psi;

import com.jetbrains.python.psi.resolve.PyResolveContext;

public interface PyCallExpression extends PyCallSiteExpression {
  PyExpression getCallee();

  PyExpression[] getArguments();

  PyExpression getKeywordArgument(String keyword);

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
