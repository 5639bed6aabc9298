// Stand-in for the IDE host: makes a handler print the exit code when its process ends.
package com.intellij.execution.process;

public final class ProcessTerminatedListener {
  public static void attach(ProcessHandler handler, com.intellij.openapi.project.Project project) {
    attach(handler);
  }

  public static void attach(ProcessHandler handler) {
    handler.addProcessListener(new ProcessListener() {
      @Override
      public void processTerminated(ProcessEvent event) {
        handler.notifyTextAvailable("\nProcess finished with exit code " + event.getExitCode() + "\n", ProcessOutputTypes.SYSTEM);
      }
    });
  }
}
