// Stand-in for the IDE host (the Python plug-in): runs a program in a folder and waits for its output.
package com.jetbrains.python.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Output;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;

import java.util.Map;

public final class ProcessRunner {
  public static Output runInPath(Project project, String path, boolean showProgress, Map<String, String> env, String... command)
    throws ExecutionException {
    GeneralCommandLine commandLine = new GeneralCommandLine(command).withWorkDirectory(path).withEnvironment(env);
    ProcessOutput output = new CapturingProcessHandler(commandLine).runProcess();
    return new Output(output.getStdout(), output.getStderr(), output.getExitCode());
  }
}
