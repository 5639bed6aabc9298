// Stand-in for the IDE host (the Python plug-in): a started remote console: its handler and link.
package com.jetbrains.python.console;

import com.jetbrains.python.remote.PyRemoteProcessHandlerBase;

public class RemoteConsoleProcessData {
  private final PyRemoteProcessHandlerBase myHandler;
  private final PydevRemoteConsoleCommunication myCommunication;

  public RemoteConsoleProcessData(PyRemoteProcessHandlerBase handler, PydevRemoteConsoleCommunication communication) {
    myHandler = handler;
    myCommunication = communication;
  }

  public PyRemoteProcessHandlerBase getRemoteProcessHandlerBase() {
    return myHandler;
  }

  public PydevRemoteConsoleCommunication getPydevConsoleCommunication() {
    return myCommunication;
  }
}
