// Stand-in for the IDE host (its SSH module): connection owners (here: the project only; nothing is asked).
package com.intellij.ssh.interaction;

import com.intellij.openapi.project.Project;

public class ConnectionOwnerFactory {
  public static ConnectionOwner createConnectionOwnerWithDialogMessages(Project project) {
    return () -> project;
  }
}
