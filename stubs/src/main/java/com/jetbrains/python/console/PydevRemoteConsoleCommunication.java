// Stand-in for the IDE host (the Python plug-in): the link to a Python console process on another machine.
package com.jetbrains.python.console;

import com.intellij.openapi.project.Project;

public class PydevRemoteConsoleCommunication {
  public PydevRemoteConsoleCommunication(Project project, int clientPort, Process process, int serverPort, String host) {
  }
}
