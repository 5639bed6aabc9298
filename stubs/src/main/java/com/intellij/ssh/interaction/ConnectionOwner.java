// Stand-in for the IDE host (its SSH module): who an SSH connection asks (host keys, passwords) and for which project.
package com.intellij.ssh.interaction;

public interface ConnectionOwner {
  com.intellij.openapi.project.Project getProject();
}
