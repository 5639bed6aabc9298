// Stand-in for the IDE host (the Docker plug-in): a label of a container.
package com.intellij.docker.agent.settings;

public interface DockerLabel {
}
