// Stand-in for the IDE host (the Python plug-in): how far name resolution may go.
package com.jetbrains.python.psi.resolve;

public class PyResolveContext {
  private static final PyResolveContext NO_IMPLICITS = new PyResolveContext();

  private PyResolveContext() {
  }

  public static PyResolveContext noImplicits() {
    return NO_IMPLICITS;
  }

  public static PyResolveContext defaultContext() {
    return NO_IMPLICITS;
  }

  /** The context evaluating types in that type context. */
  public PyResolveContext withTypeEvalContext(com.jetbrains.python.psi.types.TypeEvalContext context) {
    return defaultContext(context);
  }

  private com.jetbrains.python.psi.types.TypeEvalContext myTypeEvalContext;

  public static PyResolveContext defaultContext(com.jetbrains.python.psi.types.TypeEvalContext context) {
    PyResolveContext result = new PyResolveContext();
    result.myTypeEvalContext = context;
    return result;
  }

  public com.jetbrains.python.psi.types.TypeEvalContext getTypeEvalContext() {
    return myTypeEvalContext;
  }
}
