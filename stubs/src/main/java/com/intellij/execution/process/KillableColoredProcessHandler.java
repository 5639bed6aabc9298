// Stand-in for the IDE host: an OS process handler that hands its text on to coloured-text listeners.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

public class KillableColoredProcessHandler extends OSProcessHandler {
  public KillableColoredProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  public KillableColoredProcessHandler(Process process, String commandLine) {
    super(process, commandLine);
  }

  /** A handler that does not report its process's exit code in the console. */
  public static class Silent extends KillableColoredProcessHandler {
    public Silent(Process process, String commandLine, java.nio.charset.Charset charset, java.util.Set<java.io.File> filesToDelete) {
      super(process, commandLine);
    }
  }

  public void addColoredTextListener(ColoredTextListener listener) {
    addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        listener.coloredTextAvailable(event.getText(), outputType);
      }
    });
  }
}
