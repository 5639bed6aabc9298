/*
 * Keeps the application-wide list of web servers, persisted in webServers.xml under the
 * application config directory and exported as that options file. The live list is in myState, and
 * saving and caller writes go through clones, so later outside edits don't change stored entries.
 * Of the methods shown, only addServer publishes a deployment config change on the application
 * message bus.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.ExportableComponent;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ultimate.PluginVerifier;
import com.intellij.ultimate.UltimateVerifier;
import com.intellij.util.xmlb.annotations.AbstractCollection;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@com.intellij.openapi.components.State(
  name = "WebServers",
  storages = {@Storage(
    id = "other",
    file = "$APP_CONFIG$/webServers.xml")})
public class WebServersConfigManagerImpl extends WebServersConfigManager implements PersistentStateComponent<WebServersConfigManagerImpl.State>, ExportableComponent {
  // In the serialized form, servers appear as sibling elements with no wrapping collection tag.
  public static class State {
    @AbstractCollection(surroundWithTag = false)
    public List<WebServerConfig> servers = new ArrayList<WebServerConfig>();
  }

  private State myState = new State();

  // Runs the plugin verification check when the component is constructed.
  public WebServersConfigManagerImpl(UltimateVerifier verifier) {
    PluginVerifier.verifyUltimatePlugin(verifier);
  }

  // Returns a deep copy for serialization, so the saved snapshot is independent of the live list.
  public State getState() {
    State state = new State();
    for (WebServerConfig server : myState.servers) {
      state.servers.add(server.clone());
    }
    return state;
  }

  // Adopts the loaded object itself rather than a copy, and gives each server whose id is null or
  // empty a new UUID.
  public void loadState(State state) {
    myState = state;
    for (WebServerConfig server : myState.servers) {
      if (StringUtil.isEmpty(server.getId())) {
        server.setId(WebServerConfig.getNextId());
      }
    }
  }

  @Override
  public List<WebServerConfig> getServers(final boolean remoteOnly) {
    // The filtered result is a new list that holds the live server objects. The unfiltered result
    // is a read-only view of the live list, so later changes show through it.
    if (remoteOnly) {
      final List<WebServerConfig> result = new ArrayList<WebServerConfig>();
      for (WebServerConfig server : myState.servers) {
        if (server.needsTransfer()) {
          result.add(server);
        }
      }
      return result;
    }
    return Collections.unmodifiableList(myState.servers);
  }

  @Override
  public void setServers(final List<WebServerConfig> servers) {
    // Replaces all entries with clones, and unlike addServer publishes no change event.
    myState.servers.clear();
    for (WebServerConfig server : servers) {
      myState.servers.add(server.clone());
    }
  }

  @Override
  public void addServer(final WebServerConfig newServer) {
    // Stores a clone, so later edits to newServer are not seen, then notifies listeners
    // synchronously.
    myState.servers.add(newServer.clone());
    ((DeploymentConfigChangeListener)ApplicationManager.getApplication().getMessageBus().syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG)).deploymentConfigChanged();
  }

  @NotNull
  public File[] getExportFiles() {
    return new File[] {PathManager.getOptionsFile("webServers")};
  }

  @NotNull
  public String getPresentableName() {
    return WDBundle.message("web.servers.exportable.component.name");
  }
}
