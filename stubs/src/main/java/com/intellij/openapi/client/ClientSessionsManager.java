// Stand-in for the IDE host: the application's client sessions (no remote client connects to this host, so there are none)
package com.intellij.openapi.client;

import java.util.List;

public final class ClientSessionsManager {
  private ClientSessionsManager() {
  }

  public static List<ClientAppSession> getAppSessions(ClientKind kind) {
    return List.of();
  }

  /** Takes a remote client's application or project session (as an application or project service); not listed here. */
  public void registerSession(com.intellij.openapi.Disposable disposable, ClientSession session) {
  }
}
