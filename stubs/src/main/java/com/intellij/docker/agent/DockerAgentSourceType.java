// Stand-in for the IDE host (the Docker plug-in): what a deployment starts from.
package com.intellij.docker.agent;

public enum DockerAgentSourceType {
  IMAGE
}
