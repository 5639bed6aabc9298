package com.jetbrains.python.debugger.remote.vfs;

import com.intellij.openapi.fileTypes.FileType;

import javax.swing.Icon;

/**
 * The type of the files a remote debug session shows for sources that are on the remote side only.
 */
public class PyRemoteDebugFileType implements FileType {
  public static final PyRemoteDebugFileType INSTANCE = new PyRemoteDebugFileType();

  private PyRemoteDebugFileType() {
  }

  @Override
  public String getName() {
    return "PyRemoteDebug";
  }

  @Override
  public String getDescription() {
    return "Python remote debug source";
  }

  @Override
  public String getDefaultExtension() {
    return "";
  }

  @Override
  public Icon getIcon() {
    return null;
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }
}
