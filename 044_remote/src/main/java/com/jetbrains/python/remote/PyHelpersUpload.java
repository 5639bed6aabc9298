package com.jetbrains.python.remote;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.RemoteSdkCredentials;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PyHelpersUpload {
  private PyHelpersUpload() {
  }

  /**
   * Uploads the helpers to the interpreter's helpers folder; the future is done when they are there.
   */
  public static ListenableFuture<?> uploadAllHelpers(@Nullable Sdk sdk, @Nullable Project project, @Nullable Component ownerComponent,
                                                     @NotNull RemoteSdkCredentials credentials, boolean uploadOnSnapshot) {
    if (credentials instanceof PyRemoteSdkCredentials) {
      PyRemoteProcessUtil.uploadAllHelpers((PyRemoteSdkCredentials)credentials, project);
    }
    return Futures.immediateFuture(null);
  }
}
