// Stand-in for the IDE host (the Docker plug-in): notices about the docker-compose command line tool.
package com.intellij.docker.compose.cli;

import com.intellij.execution.process.ProcessNotCreatedException;
import com.intellij.openapi.project.Project;

public class DockerComposeCliUtil {
  public static void notifyDockerComposeExecutionFailed(Project project, ProcessNotCreatedException e) {
  }
}
