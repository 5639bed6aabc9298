// Stand-in for the JavaScript debugger (WIP): the network setup of a project's debugger connections.
package com.jetbrains.debugger.wip;

import com.intellij.openapi.project.Project;

public class BootstrapProvider {
  public BootstrapProvider(Project project) {
  }
}
