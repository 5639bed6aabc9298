// Stand-in for the IDE host (the Docker plug-in): the docker-compose kind of interpreter connection.
package com.intellij.docker.remote;

import com.intellij.remote.CredentialsType;

public class DockerComposeCredentialsType extends CredentialsType<DockerComposeCredentialsHolder> {
  private static final DockerComposeCredentialsType ourInstance = new DockerComposeCredentialsType();

  private DockerComposeCredentialsType() {
    super("Docker Compose");
  }

  public static DockerComposeCredentialsType getInstance() {
    return ourInstance;
  }
}
