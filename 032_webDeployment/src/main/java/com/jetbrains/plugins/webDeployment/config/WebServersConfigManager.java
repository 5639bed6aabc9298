package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.components.ServiceManager;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * The application's deployment servers.
 */
public abstract class WebServersConfigManager {
  /** The servers a project sees: the IDE's list, which holds the project-level ones too. */
  public static WebServersConfigManager getInstance(com.intellij.openapi.project.Project project) {
    return getInstance();
  }

  public static WebServersConfigManager getInstance() {
    return ServiceManager.getService(WebServersConfigManager.class);
  }

  /** remoteOnly: only the servers that need a transfer (not LOCAL ones). */
  public abstract List<WebServerConfig> getServers(boolean remoteOnly);

  public abstract void setServers(List<WebServerConfig> servers);

  public abstract void addServer(WebServerConfig server);

  @Nullable
  public WebServerConfig findServer(@Nullable String idOrName) {
    if (idOrName == null) return null;
    for (WebServerConfig server : getServers(false)) {
      if (idOrName.equals(server.getId())) return server;
    }
    for (WebServerConfig server : getServers(false)) {
      if (idOrName.equals(server.getName())) return server;
    }
    return null;
  }
}
