// Stand-in for the IDE host: a terminal-emulating console (none here: no process runs in one).
package com.intellij.terminal;

import com.intellij.execution.process.ProcessHandler;

public class TerminalExecutionConsole {
  public static boolean isAcceptable(ProcessHandler processHandler) {
    return false;
  }
}
