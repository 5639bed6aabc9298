// Stand-in for the IDE host: the project view's Project pane.
package com.intellij.ide.projectView.impl;

public class ProjectViewPane {
  public static final String ID = "ProjectPane";
}
