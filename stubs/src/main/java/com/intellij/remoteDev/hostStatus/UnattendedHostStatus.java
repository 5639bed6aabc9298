// Stand-in for the IDE host: the unattended host's status (the process id and the open projects)
package com.intellij.remoteDev.hostStatus;

import java.util.List;

public class UnattendedHostStatus {
  public final long pid;
  public final List<Project> projects;

  public UnattendedHostStatus(long pid, List<Project> projects) {
    this.pid = pid;
    this.projects = projects;
  }

  public static class Project {
    public final String name;
    public final String basePath;

    public Project(String name, String basePath) {
      this.name = name;
      this.basePath = basePath;
    }
  }
}
