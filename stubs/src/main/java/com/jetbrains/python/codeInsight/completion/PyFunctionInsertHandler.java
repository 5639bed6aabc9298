// Stand-in for the IDE host (the Python plug-in): inserts the parentheses after a completed function name (no editor here).
package com.jetbrains.python.codeInsight.completion;

public class PyFunctionInsertHandler {
  public static final PyFunctionInsertHandler INSTANCE = new PyFunctionInsertHandler();
}
