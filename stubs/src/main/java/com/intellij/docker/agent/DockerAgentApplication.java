// Stand-in for the IDE host (the Docker plug-in): an image or container as the Docker agent sees it.
package com.intellij.docker.agent;

public interface DockerAgentApplication {
  String getImageUser();

  int waitForExitImmediate(java.util.function.Consumer<String> log);

  void stopContainerImmediate(java.util.function.Consumer<String> log);
}
