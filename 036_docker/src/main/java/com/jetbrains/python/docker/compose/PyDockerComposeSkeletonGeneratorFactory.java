/*
 * Supplies skeleton generators for Python SDKs that connect through Docker Compose. supports
 * accepts only SDK data whose connection type is the compose credentials type, and
 * createRemoteSkeletonGenerator then builds a compose skeleton generator for that SDK and skeleton
 * path.
 */
package com.jetbrains.python.docker.compose;

import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.docker.PyDockerComposeSkeletonGenerator;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSkeletonGeneratorFactory;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerComposeSkeletonGeneratorFactory extends PyRemoteSkeletonGeneratorFactory {

  public boolean supports(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
    return sdkAdditionalData.getRemoteConnectionType() == DockerComposeCredentialsType.getInstance();
  }

  @Override
  public PyDockerComposeSkeletonGenerator createRemoteSkeletonGenerator(@Nullable Project project, @Nullable Component ownerComponent, @NotNull Sdk sdk, String skeletonPath) throws ExecutionException {
    return new PyDockerComposeSkeletonGenerator(project, skeletonPath, sdk);
  }

}
