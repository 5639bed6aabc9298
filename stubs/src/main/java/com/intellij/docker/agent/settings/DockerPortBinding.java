// Stand-in for the IDE host (the Docker plug-in): a container port published on the host.
package com.intellij.docker.agent.settings;

public interface DockerPortBinding {
}
