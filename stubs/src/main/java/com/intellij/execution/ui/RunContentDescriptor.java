// Stand-in for the IDE host: the content a run shows in the Run tool window: console, process, component.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

import javax.swing.*;

/**
 * Holds the console, process handler, component, display name and icon given at construction; the
 * four-argument constructor leaves the icon null.
 */
public class RunContentDescriptor {
  private final ExecutionConsole myExecutionConsole;
  private final ProcessHandler myProcessHandler;
  private final JComponent myComponent;
  private final String myDisplayName;
  private final Icon myIcon;

  public RunContentDescriptor(ExecutionConsole executionConsole, ProcessHandler processHandler, JComponent component, String displayName, Icon icon) {
    myExecutionConsole = executionConsole;
    myProcessHandler = processHandler;
    myComponent = component;
    myDisplayName = displayName;
    myIcon = icon;
  }

  public RunContentDescriptor(ExecutionConsole executionConsole, ProcessHandler processHandler, JComponent component, String displayName) {
    this(executionConsole, processHandler, component, displayName, null);
  }

  public ExecutionConsole getExecutionConsole() { return myExecutionConsole; }
  public ProcessHandler getProcessHandler() { return myProcessHandler; }
  public JComponent getComponent() { return myComponent; }
  public String getDisplayName() { return myDisplayName; }
  public Icon getIcon() { return myIcon; }
}
