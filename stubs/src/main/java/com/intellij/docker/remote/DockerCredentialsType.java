// Stand-in for the IDE host (the Docker plug-in): the Docker kind of interpreter connection.
package com.intellij.docker.remote;

import com.intellij.remote.CredentialsType;

public class DockerCredentialsType extends CredentialsType<DockerCredentialsHolder> {
  private static final DockerCredentialsType ourInstance = new DockerCredentialsType();

  private DockerCredentialsType() {
    super("Docker");
  }

  public static DockerCredentialsType getInstance() {
    return ourInstance;
  }
}
