// Stand-in for the IDE host: which client sessions a lookup takes
package com.intellij.openapi.client;

public enum ClientKind {
  REMOTE,
  ALL
}
