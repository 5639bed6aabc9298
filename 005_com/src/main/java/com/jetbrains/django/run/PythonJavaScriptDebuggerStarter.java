package com.jetbrains.django.run;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;

import org.jetbrains.annotations.NotNull;

/**
 * Starts a JavaScript debugger on the pages a Python server run serves, once the server is started
 * with its JavaScript debugging switched on.
 */
public abstract class PythonJavaScriptDebuggerStarter {
  public static final ExtensionPointName<PythonJavaScriptDebuggerStarter> EP_NAME =
    ExtensionPointName.create("Pythonid.pythonJavaScriptDebuggerStarter");

  public abstract void startJavaScriptDebugger(@NotNull String url, @NotNull AbstractPythonRunConfiguration runConfiguration);
}
