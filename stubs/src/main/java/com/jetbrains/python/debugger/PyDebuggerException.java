// Stand-in for the IDE host (the Python plug-in): a failure of the Python debugger's or console's protocol.
package com.jetbrains.python.debugger;

public class PyDebuggerException extends Exception {
  public PyDebuggerException(String message) {
    super(message);
  }
}
