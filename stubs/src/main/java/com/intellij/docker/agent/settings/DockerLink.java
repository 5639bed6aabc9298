// Stand-in for the IDE host (the Docker plug-in): a link to another container.
package com.intellij.docker.agent.settings;

public interface DockerLink {
}
