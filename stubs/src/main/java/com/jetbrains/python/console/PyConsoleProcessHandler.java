// Stand-in for the IDE host (the Python plug-in): the process of a Python console.
package com.jetbrains.python.console;

import com.intellij.execution.process.OSProcessHandler;

import java.nio.charset.Charset;

public class PyConsoleProcessHandler extends OSProcessHandler {
  public PyConsoleProcessHandler(Process process, PythonConsoleView consoleView, PydevConsoleCommunication consoleCommunication,
                                 String commandLine, Charset charset) {
    super(process, commandLine);
  }
}
