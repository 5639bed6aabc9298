/*
 * Connects Docker-based SDKs to remote skeleton generation. supports accepts only SDK data whose
 * connection type is the Docker credentials instance, and for that data the factory creates a
 * PyDockerSkeletonGenerator.
 */
package com.jetbrains.python.docker;

import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSkeletonGeneratorFactory;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerSkeletonGeneratorFactory extends PyRemoteSkeletonGeneratorFactory {

  @Override
  public boolean supports(@NotNull final PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
    // Compared by identity with the single DockerCredentialsType instance.
    return sdkAdditionalData.getRemoteConnectionType() == DockerCredentialsType.getInstance();
  }

  @Override
  public PyDockerSkeletonGenerator createRemoteSkeletonGenerator(@Nullable Project project,
                                                                 @Nullable Component ownerComponent,
                                                                 @NotNull Sdk sdk,
                                                                 String skeletonPath) throws ExecutionException {
    // The constructor takes the skeleton path before the SDK, the reverse of this method's
    // parameters.
    return new PyDockerSkeletonGenerator(project, skeletonPath, sdk);
  }
}
