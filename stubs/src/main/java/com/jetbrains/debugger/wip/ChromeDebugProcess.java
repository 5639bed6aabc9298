// Stand-in for the JavaScript debugger (WIP): the debug process of a Chrome-protocol connection.
package com.jetbrains.debugger.wip;

import com.intellij.execution.ExecutionResult;
import com.intellij.javascript.debugger.RemoteDebuggingFileFinder;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;

public class ChromeDebugProcess extends XDebugProcess {
  public ChromeDebugProcess(XDebugSession session, RemoteDebuggingFileFinder finder, Object connection, ExecutionResult executionResult) {
    super(session);
  }
}
