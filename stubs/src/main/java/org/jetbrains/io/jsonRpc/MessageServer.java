// Stand-in for the IDE host: receives a client's messages on the built-in server.
package org.jetbrains.io.jsonRpc;

public interface MessageServer {
  void messageReceived(Client client, CharSequence message);
}
