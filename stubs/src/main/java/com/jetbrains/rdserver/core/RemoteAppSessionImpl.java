// Stand-in for the IDE host: a remote client's session in the application (its protocol is its service).
package com.jetbrains.rdserver.core;

import com.intellij.codeWithMe.ClientId;
import com.intellij.openapi.client.ClientAppSession;
import com.jetbrains.rd.framework.IProtocol;

public class RemoteAppSessionImpl implements ClientAppSession {
  private final ClientId myClientId;
  private final IProtocol myProtocol;
  private final boolean myController;

  public RemoteAppSessionImpl(ClientId clientId, IProtocol protocol, boolean controller) {
    myClientId = clientId;
    myProtocol = protocol;
    myController = controller;
  }

  @Override public ClientId getClientId() { return myClientId; }
  @Override public boolean isLocal() { return false; }
  @Override public boolean isController() { return myController; }

  /**
   * Only the protocol is served here, and any other class gives null, unlike the host's session,
   * which looks services up in its container.
   */
  @Override
  public <T> T getService(Class<T> serviceClass) {
    return serviceClass.isInstance(myProtocol) ? serviceClass.cast(myProtocol) : null;
  }
}
