// Stand-in for the IDE host: makes SDKs of a kind of remote interpreter from their data.
package com.intellij.remote;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.awt.Component;
import java.util.Collection;

public interface RemoteSdkFactory<T extends RemoteSdkAdditionalData> {
  Sdk createRemoteSdk(Project project, T data, String suggestedName, Collection<Sdk> existingSdks) throws RemoteSdkException;

  String generateSdkHomePath(T data);

  Sdk createUnfinished(T data, Collection<Sdk> existingSdks);

  String getDefaultUnfinishedName();

  String sdkName();

  boolean canSaveUnfinished();

  void initSdk(Sdk sdk, Project project, Component ownerComponent) throws RemoteSdkException;
}
