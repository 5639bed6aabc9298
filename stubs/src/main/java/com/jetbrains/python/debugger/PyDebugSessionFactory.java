// Stand-in for the IDE host (the Python plug-in): makes debug sessions for a kind of interpreter.
package com.jetbrains.python.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.python.run.PythonCommandLineState;

public abstract class PyDebugSessionFactory {
  public static final ExtensionPointName<PyDebugSessionFactory> EP_NAME = ExtensionPointName.create("Pythonid.debugSessionFactory");

  protected abstract boolean appliesTo(Sdk sdk);

  public abstract XDebugSession createSession(PythonCommandLineState state, ExecutionEnvironment environment) throws ExecutionException;
}
