// Stand-in for the IDE host: the run tool window's contents (no tool window here).
package com.intellij.execution.ui;

import com.intellij.execution.Executor;
import com.intellij.execution.process.ProcessHandler;

public class RunContentManager {
  public void toFrontRunContent(Executor requestor, ProcessHandler handler) {
  }
}
