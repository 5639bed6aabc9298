// Stand-in for the IDE host (the coverage plug-in): the executor of "Run with Coverage".
package com.intellij.coverage;

import com.intellij.execution.Executor;

import javax.swing.Icon;

/**
 * Every icon is null here, unlike the host, which shows its coverage icons.
 */
public class CoverageExecutor extends Executor {
  public static final String EXECUTOR_ID = "Coverage";

  @Override public String getToolWindowId() { return "Coverage"; }
  @Override public Icon getToolWindowIcon() { return null; }
  @Override public Icon getIcon() { return null; }
  @Override public Icon getDisabledIcon() { return null; }
  @Override public String getDescription() { return "Run with Coverage"; }
  @Override public String getActionName() { return "Run with Coverage"; }
  @Override public String getId() { return EXECUTOR_ID; }
  @Override public String getStartActionText() { return "Run with Coverage"; }
  @Override public String getContextActionId() { return "RunCoverage"; }
  @Override public String getHelpId() { return null; }
}
