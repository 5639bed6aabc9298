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
}
