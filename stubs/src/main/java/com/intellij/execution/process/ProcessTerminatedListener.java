// Stand-in for the IDE host: prints the exit code when a process ends.
package com.intellij.execution.process;

public class ProcessTerminatedListener {
  public static void attach(ProcessHandler handler) {
  }
}
