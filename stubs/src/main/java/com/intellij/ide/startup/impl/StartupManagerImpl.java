// Stand-in for the IDE host: the startup manager's implementation
package com.intellij.ide.startup.impl;

public class StartupManagerImpl extends com.intellij.openapi.startup.StartupManager  {
  public StartupManagerImpl(com.intellij.openapi.project.Project project) { super(project); }
  public void runStartupActivities() { }
}
