// Stand-in for the IDE host (the Python plug-in): the view of a Python console.
package com.jetbrains.python.console;

public class PythonConsoleView {
  private PydevConsoleExecuteActionHandler myExecuteActionHandler;

  public PydevConsoleExecuteActionHandler getExecuteActionHandler() {
    return myExecuteActionHandler;
  }

  public void setExecuteActionHandler(PydevConsoleExecuteActionHandler handler) {
    myExecuteActionHandler = handler;
  }
}
