// Stand-in for the IDE host (the Python plug-in): makes skeleton generators for a kind of remote interpreter.
package com.jetbrains.python.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.awt.Component;

public abstract class PyRemoteSkeletonGeneratorFactory {
  public abstract boolean supports(PyRemoteSdkAdditionalDataBase sdkAdditionalData);

  public abstract PyRemoteSkeletonGeneratorBase createRemoteSkeletonGenerator(Project project, Component ownerComponent, Sdk sdk,
                                                                              String skeletonPath) throws ExecutionException;

  public static final com.intellij.openapi.extensions.ExtensionPointName<PyRemoteSkeletonGeneratorFactory> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("Pythonid.remoteSkeletonGeneratorFactory");

  /** The registered factory for this kind of remote interpreter. */
  public static PyRemoteSkeletonGeneratorFactory getInstance(PyRemoteSdkAdditionalDataBase data) {
    for (PyRemoteSkeletonGeneratorFactory factory : EP_NAME.getExtensionList()) {
      if (factory.supports(data)) return factory;
    }
    throw new IllegalStateException("No skeleton generator for " + data.getRemoteConnectionType());
  }
}
