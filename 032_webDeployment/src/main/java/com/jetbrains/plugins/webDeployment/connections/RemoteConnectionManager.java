/*
 * Application service that hands out remote connections, keeping one pool per distinct root URI
 * and connection options so that callers with equal settings share a pool. openConnection builds
 * the key, finds or creates the pool under LOCK and ties the map entry to the owner's lifetime. It
 * then asks the pool for a new handle outside the lock. Deployment configuration changes arrive
 * over the message bus and push each server's max-connections setting into every pool, and a pool
 * applies it only when the server id matches.
 */
package com.jetbrains.plugins.webDeployment.connections;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ui.update.Activatable;
import com.intellij.util.ui.update.UiNotifyConnector;
import com.intellij.openapi.progress.ProgressIndicator;
import com.jetbrains.plugins.webDeployment.ConnectionOwner;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;

import java.awt.Component;
import java.util.EventListener;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemOptions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteConnectionManager implements DeploymentConfigChangeListener {
  /**
   * Map key ordered by URI, then by the options' own ordering. The TreeMap relies only on
   * compareTo, so two keys with equal URI and options compare as 0 and share one pool.
   */
  private static class ConnectionKey implements Comparable<ConnectionKey> {
    private final String myUri;
    private final FileSystemOptions myFileSystemOptions;

    private ConnectionKey(String uri, FileSystemOptions fileSystemOptions) {
      myUri = uri;
      myFileSystemOptions = fileSystemOptions;
    }

    @Override
    public int compareTo(ConnectionKey o) {
      int i = myUri.compareTo(o.myUri);
      if (i == 0) {
        i = myFileSystemOptions.compareTo(o.myFileSystemOptions);
      }
      return i;
    }
  }

  public interface ForceDisconnectListener extends EventListener {
    void forceDisconnect();
  }

  /**
   * Guards myPools: pool creation, removal on owner disposal or hiding, and the config update loop
   * all take it.
   */
  private final Object LOCK = new Object();
  private final Map<ConnectionKey, RemoteConnectionPool> myPools = new TreeMap<ConnectionKey, RemoteConnectionPool>();

  public static RemoteConnectionManager getInstance() {
    return ServiceManager.getService(RemoteConnectionManager.class);
  }

  public RemoteConnectionManager() {
    // register as permanent deployment config listener
    final Application app = ApplicationManager.getApplication();
    // Connecting with the application as parent disposable keeps this subscription for the
    // application's lifetime.
    app.getMessageBus().connect(app).subscribe(WebDeploymentTopics.DEPLOYMENT_CONFIG, this);
    // initialize maxConnections
    deploymentConfigChanged();
  }

  public RemoteConnection openConnection(@NotNull final Object projectOrComponent, @NotNull final String title,
                                         @NotNull final WebServerConfig server, @NotNull FileTransferConfig.Origin origin,
                                         @Nullable EventDispatcher<ForceDisconnectListener> forceDisconnectDispatcher)
    throws FileSystemException {
    // Options are computed before the lookup because they are part of the key, so differing
    // options give a separate pool even for the same root URI.
    final ConnectionKey key =
      new ConnectionKey(server.getFileTransferConfig().getRootUri(),
                        server.getConnectionOptions(projectOrComponent, title, origin, forceDisconnectDispatcher));
    RemoteConnectionPool pool;
    synchronized (LOCK) {
      pool = myPools.get(key);
      if (pool == null) {
        pool = new RemoteConnectionPool(server, projectOrComponent, title, origin);
        myPools.put(key, pool);
        // A real project removes the entry when it is disposed. Anything else is cast to an AWT
        // Component, and the entry is removed when that component is hidden. Removal only drops
        // the map entry; handles already issued keep their reference to the pool.
        if (projectOrComponent instanceof Project && !((Project)projectOrComponent).isDefault()) {
          Disposer.register(((Project) projectOrComponent), new Disposable() {
            @Override
            public void dispose() {
              synchronized (LOCK) {
                myPools.remove(key);
              }
            }
          });
        } else {
          new UiNotifyConnector((Component)projectOrComponent, new Activatable.Adapter() {
              @Override
              public void hideNotify() {
                synchronized (LOCK) {
                  myPools.remove(key);
                }
              }
          });
        }
      }
    }
    // Called outside LOCK, and the pool synchronizes on itself, so opening a first connection to a
    // slow server does not hold up lookups for other keys.
    return pool.createConnection(forceDisconnectDispatcher);
  }

  public RemoteConnection openConnection(@NotNull ConnectionOwner connectionOwner, @NotNull String title, @NotNull Deployable deployable,
                                         @NotNull FileTransferConfig.Origin origin,
                                         @Nullable EventDispatcher<ForceDisconnectListener> forceDisconnectDispatcher,
                                         @Nullable ProgressIndicator pi) throws FileSystemException {
    // The deployable is cast to WebServerConfig, and the owner is reduced to its project or
    // component.
    return openConnection(connectionOwner.getProjectOrComponent(), title, (WebServerConfig)deployable, origin, forceDisconnectDispatcher);
  }

  @Override
  public void optionsChanged() {
  }

  @Override
  public void deploymentConfigChanged() {
    // Each server is offered to every pool. For example, two servers and three pools give six
    // updateMaxConnections calls, and each pool changes its limit only for the server whose id
    // matches its own.
    synchronized (LOCK) {
      final List<WebServerConfig> newServers = WebServersConfigManager.getInstance().getServers(false);
      for (WebServerConfig newServer : newServers) {
        for (RemoteConnectionPool pool : myPools.values()) {
          pool.updateMaxConnections(newServer);
        }
      }
    }
  }
}
