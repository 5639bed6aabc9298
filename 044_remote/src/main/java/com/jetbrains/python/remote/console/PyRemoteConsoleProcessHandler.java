/*
 * A Python console process handler for a remote process that, when destroyed, kills the remote
 * process tree instead of running the base handler's own destroy step. The same process object
 * goes both to the base handler and into myProcess.
 */
package com.jetbrains.python.remote.console;

import com.intellij.remote.RemoteProcess;
import com.jetbrains.python.console.PyConsoleProcessHandler;
import com.jetbrains.python.console.PydevConsoleCommunication;
import com.jetbrains.python.console.PythonConsoleView;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

/**
 * The process of a Python console on a remote interpreter.
 */
public class PyRemoteConsoleProcessHandler extends PyConsoleProcessHandler {
  /**
   * Kept with its RemoteProcess type because destroyProcessImpl needs killProcessTree.
   */
  @NotNull private final RemoteProcess myProcess;

  public PyRemoteConsoleProcessHandler(@NotNull RemoteProcess process, PythonConsoleView consoleView,
                                       PydevConsoleCommunication consoleCommunication, @NotNull String commandLine, Charset charset,
                                       PyRemotePathMapper pathMapper, PyRemoteSocketToLocalHostProvider remoteSocketProvider) {
    super(process, consoleView, consoleCommunication, commandLine, charset);
    myProcess = process;
  }

  /** A remote process is ended with the processes it started. */
  @Override
  protected void destroyProcessImpl() {
    myProcess.killProcessTree();
  }
}
