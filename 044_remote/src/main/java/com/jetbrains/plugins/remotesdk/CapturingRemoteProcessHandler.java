package com.jetbrains.plugins.remotesdk;

import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.remote.RemoteProcess;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a remote process to its end and keeps what it printed.
 */
public class CapturingRemoteProcessHandler extends CapturingProcessHandler {
  public CapturingRemoteProcessHandler(@NotNull RemoteProcess process, @Nullable Charset charset, @Nullable String commandLine) {
    super(process, charset);
  }
}
