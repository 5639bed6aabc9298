// Stand-in for the IDE host (the Python plug-in): the Python debugger's process.
package com.jetbrains.python.debugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;

public class PyDebugProcess extends XDebugProcess {
  public static final com.intellij.notification.NotificationGroup NOTIFICATION_GROUP =
    com.intellij.notification.NotificationGroup.toolWindowGroup("Python Debugger", "Debug", false);

  /**
   * Ignores all but the session, unlike the plug-in's class, which keeps them.
   */
  public PyDebugProcess(XDebugSession session, ExecutionConsole console, ProcessHandler handler, String host, int port) {
    super(session);
  }
}
