// Stand-in for the IDE host: the plain Run executor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

import javax.swing.*;

public class DefaultRunExecutor extends Executor {
  public static final String EXECUTOR_ID = "Run";
  private static final DefaultRunExecutor INSTANCE = new DefaultRunExecutor();

  public static Executor getRunExecutorInstance() {
    return INSTANCE;
  }

  @Override public String getToolWindowId() { return "Run"; }
  /**
   * Icons are null in this stub, unlike IntelliJ's Run executor, which returns its run icons.
   */
  @Override public Icon getToolWindowIcon() { return null; }
  @Override public Icon getIcon() { return null; }
  @Override public Icon getDisabledIcon() { return null; }
  @Override public String getDescription() { return "Run"; }
  @Override public String getActionName() { return "Run"; }
  @Override public String getId() { return EXECUTOR_ID; }
  @Override public String getStartActionText() { return "Run"; }
  @Override public String getContextActionId() { return "RunClass"; }
  @Override public String getHelpId() { return null; }
}
