// Stand-in for the IDE host (the Python plug-in): what runs a Python console's input.
package com.jetbrains.python.console;

public class PydevConsoleExecuteActionHandler {
  private final ConsoleCommunication myConsoleCommunication;

  public PydevConsoleExecuteActionHandler(ConsoleCommunication consoleCommunication) {
    myConsoleCommunication = consoleCommunication;
  }

  public ConsoleCommunication getConsoleCommunication() {
    return myConsoleCommunication;
  }
}
