// Stand-in for the IDE host (the Python plug-in): the handler of a remote Python process (its output handed to the listeners as an OS process's).
package com.jetbrains.python.remote;

import com.intellij.execution.process.OSProcessHandler;
import com.intellij.remote.RemoteProcess;

import java.io.OutputStream;

public class PyRemoteProcessHandlerBase extends OSProcessHandler {
  protected final RemoteProcess myProcess;

  protected PyRemoteProcessHandlerBase(RemoteProcess process) {
    super(process);
    myProcess = process;
  }

  public RemoteProcess getProcess() {
    return myProcess;
  }

  @Override
  protected void destroyProcessImpl() {
    myProcess.destroy();
  }

  @Override
  public OutputStream getProcessInput() {
    return myProcess.getOutputStream();
  }

  public com.jetbrains.python.debugger.remote.PyPathMappingSettings getMappingSettings() {
    return null;
  }

  /** The files the remote process writes that are copied back when it ends. */
  public java.util.List<com.intellij.util.PathMappingSettings.PathMapping> getFileMappings() {
    return new java.util.ArrayList<>();
  }
}
