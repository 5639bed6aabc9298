// Stand-in for the IDE host: a web socket end point of the built-in server.
package org.jetbrains.io.webSocket;

import io.netty.handler.codec.http.FullHttpRequest;
import org.jetbrains.io.jsonRpc.Client;
import org.jetbrains.io.jsonRpc.MessageServer;

import java.util.List;
import java.util.Map;

public abstract class WebSocketHandshakeHandler {
  public boolean isSupported(FullHttpRequest request) {
    return true;
  }

  protected abstract MessageServer getMessageServer();

  public void connected(Client client, Map<String, List<String>> parameters) {
  }

  public void disconnected(Client client) {
  }
}
