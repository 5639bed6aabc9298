// Stand-in for the IDE host: the configured remote servers, by name and kind.
package com.intellij.remoteServer.configuration;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.remoteServer.ServerType;

import java.util.ArrayList;
import java.util.List;

public class RemoteServersManager {
  private final List<RemoteServer<?>> myServers = new ArrayList<>();
  private final List<ServerType<?>> myTypes = new ArrayList<>();

  public static RemoteServersManager getInstance() {
    return ApplicationManager.getApplication().getService(RemoteServersManager.class);
  }

  /**
   * Type passed alongside here; IntelliJ's addServer takes only the server, which carries its
   * type.
   */
  public <C> void addServer(RemoteServer<C> server, ServerType<C> type) {
    myServers.add(server);
    myTypes.add(type);
  }

  @SuppressWarnings("unchecked")
  public <C> RemoteServer<C> findByName(String name, ServerType<C> type) {
    for (int i = 0; i < myServers.size(); i++) {
      if (myTypes.get(i) == type && name.equals(myServers.get(i).getName())) return (RemoteServer<C>)myServers.get(i);
    }
    return null;
  }
}
