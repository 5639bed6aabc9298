// Stand-in for the IDE host (the Python plug-in): the link between a Python console and its process.
package com.jetbrains.python.console;

public interface ConsoleCommunication {
  boolean isExecuting();
}
