package com.jetbrains.python.remote;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.JdkFutureAdapters;
import com.google.common.util.concurrent.ListenableFuture;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.RemoteSdkCredentials;
import com.jetbrains.plugins.remotesdk.RemoteUpload;
import com.jetbrains.python.PythonHelpersLocator;

import java.awt.Component;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PyHelpersUpload {
  private PyHelpersUpload() {
  }

  /**
   * Uploads the helpers to the interpreter's helpers folder over SFTP, as one archive that carries the IDE's build in its
   * build.txt, unless that folder already holds this build; the future is done when they are there.
   */
  public static ListenableFuture<?> uploadAllHelpers(@Nullable Sdk sdk, @Nullable Project project, @Nullable Component ownerComponent,
                                                     @NotNull RemoteSdkCredentials credentials, boolean uploadOnSnapshot) {
    String helpersPath = credentials instanceof PyRemoteSdkCredentials ? ((PyRemoteSdkCredentials)credentials).getHelpersPath() : null;
    if (helpersPath == null) {
      return Futures.immediateFuture(null);
    }
    RemoteUpload upload = new RemoteUpload(credentials, project, ownerComponent, PySshInterpreterBundle.message("remote.interpreter.uploading.helpers"),
                                           true, false, List.of(PythonHelpersLocator.getHelpersRoot().getPath()), helpersPath) {
      @Override
      protected boolean helpersArchiveCopyEnabled() {
        return true;
      }
    };
    upload.setUploadOnSnapshot(uploadOnSnapshot);
    return JdkFutureAdapters.listenInPoolThread(upload.upload());
  }
}
