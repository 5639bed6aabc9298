package com.jetbrains.python.debugger.remote.vfs;

import com.intellij.testFramework.LightVirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * A source file of a remote debug session that has no local copy: known by its path on the remote side.
 */
public class PyRemoteDebugVirtualFile extends LightVirtualFile {
  private final String myRemotePath;

  public PyRemoteDebugVirtualFile(@NotNull String remotePath) {
    super(remotePath.substring(remotePath.lastIndexOf('/') + 1), PyRemoteDebugFileType.INSTANCE, "");
    myRemotePath = remotePath;
    setWritable(false);
  }

  @NotNull
  public String getRemotePath() {
    return myRemotePath;
  }

  @NotNull
  @Override
  public String getPath() {
    return myRemotePath;
  }
}
