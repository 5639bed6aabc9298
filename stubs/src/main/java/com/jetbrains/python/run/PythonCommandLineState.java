// Stand-in for the IDE host (the Python plug-in): the state of a Python run.
package com.jetbrains.python.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.sdk.flavors.PythonSdkFlavor;

public abstract class PythonCommandLineState {
  public abstract Sdk getSdk();

  public PythonSdkFlavor getSdkFlavor() {
    return null;
  }

  public boolean isMultiprocessDebug() {
    return false;
  }

  public abstract ExecutionResult execute(Executor executor, CommandLinePatcher... patchers) throws ExecutionException;

  public abstract ExecutionResult execute(Executor executor, PythonProcessStarter processStarter, CommandLinePatcher... patchers)
    throws ExecutionException;

  public interface PythonProcessStarter {
    ProcessHandler start(AbstractPythonRunConfiguration<?> config, GeneralCommandLine commandLine) throws ExecutionException;
  }
}
