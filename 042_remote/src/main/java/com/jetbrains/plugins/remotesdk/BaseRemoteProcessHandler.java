package com.jetbrains.plugins.remotesdk;

import com.intellij.execution.process.OSProcessHandler;

import java.nio.charset.Charset;

/**
 * The handler of a process that runs on a remote host: its output and exit code reach the listeners as a local process's
 * do; stopping it closes its channel.
 */
public class BaseRemoteProcessHandler<T extends Process> extends OSProcessHandler {
  private final Charset myCharset;

  public BaseRemoteProcessHandler(T process, String commandLine, Charset charset) {
    super(process, commandLine);
    myCharset = charset;
  }

  @SuppressWarnings("unchecked")
  @Override
  public T getProcess() {
    return (T)super.getProcess();
  }

  public Charset getCharset() {
    return myCharset;
  }
}
