// Stand-in for the IDE host: the decision on a connecting client.
package com.jetbrains.rdserver.connection;

public enum ClientAcceptState {
  Accepted, Declined
}
