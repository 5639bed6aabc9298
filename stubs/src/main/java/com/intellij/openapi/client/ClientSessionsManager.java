// Stand-in for the IDE host: the application's client sessions (no remote client connects to this host, so there are none)
package com.intellij.openapi.client;

import java.util.List;

public final class ClientSessionsManager {
  private ClientSessionsManager() {
  }

  public static List<ClientAppSession> getAppSessions(ClientKind kind) {
    return List.of();
  }
}
