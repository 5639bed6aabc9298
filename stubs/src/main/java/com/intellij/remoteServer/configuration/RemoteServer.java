// Stand-in for the IDE host: a configured remote server.
package com.intellij.remoteServer.configuration;

public interface RemoteServer<C> {
  String getName();

  C getConfiguration();
}
