/*
 * Factory for the remote skeleton generator of SDKs whose additional data says they connect over
 * SSH. supports decides by connection type alone, and createRemoteSkeletonGenerator then builds a
 * PyRemoteSkeletonGenerator for the SDK and skeleton path.
 */
package com.jetbrains.python.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.CredentialsType;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the skeleton generator of remote SDKs whose connection type is SSH.
 */
public class PySshSkeletonGeneratorFactory extends PyRemoteSkeletonGeneratorFactory {
  @Override
  public boolean supports(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
    // Only the SSH host credentials type matches; every other connection type returns false.
    return sdkAdditionalData.getRemoteConnectionType() == CredentialsType.SSH_HOST;
  }

  @Override
  public PyRemoteSkeletonGeneratorBase createRemoteSkeletonGenerator(@Nullable Project project,
                                                                     @Nullable Component ownerComponent,
                                                                     @NotNull Sdk sdk,
                                                                     String skeletonPath) throws ExecutionException {
    // The constructor takes the skeleton path before the SDK, the reverse of this method's
    // parameter order.
    return new PyRemoteSkeletonGenerator(project, ownerComponent, skeletonPath, sdk);
  }
}
