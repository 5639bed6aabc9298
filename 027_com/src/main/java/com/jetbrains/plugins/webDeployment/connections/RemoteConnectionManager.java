/*
 * Application-wide service that shares commons-vfs connection pools among callers and owns the one
 * file system manager they use. openConnection builds a key from a connectable's root URI and
 * connection options, then under LOCK either reuses the matching pool or creates one. Each new
 * pool's removal and closing is tied to the connection owner and the project's server config
 * manager. Server config change events reach a snapshot of the pools on a pooled thread, and
 * registered blocking elements make the unload vetoer refuse to unload the plugin.
 */
package com.jetbrains.plugins.webDeployment.connections;

import com.intellij.ide.plugins.DynamicPluginVetoer;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ClassLoaderUtil;
import com.intellij.openapi.util.Disposer;
import com.intellij.ssh.ForceDisconnectListener;
import com.intellij.ssh.interaction.ConnectionOwner;
import com.intellij.util.EventDispatcher;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.plugins.webDeployment.LogWrapper;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.WebServerConfigsChangedListener;
import com.jetbrains.plugins.webDeployment.config.Connectable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManagerImpl;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.Pair;

import org.apache.commons.vfs2.CacheStrategy;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.cache.SoftRefFilesCache;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;
import org.apache.commons.vfs2.impl.StandardFileSystemManager;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service
public final class RemoteConnectionManager implements WebServerConfigsChangedListener, Disposable {
  /**
   * The default FTP system type set for commons-net when no default system type is configured.
   */
  @NonNls
  public static final String DEFAULT_IDE_FTP_SYSTEM_TYPE = "UNIX default system type provided by IDE";
  private static final Logger LOG = Logger.getInstance(RemoteConnectionManager.class);

  /**
   * Keys are ordered by URI and then by options, and the class defines no equals or hashCode, so
   * lookups depend on compareTo and the sorted map.
   */
  private static final class ConnectionKey implements Comparable<ConnectionKey> {
    private final String myUri;
    private final FileSystemOptions myFileSystemOptions;

    private ConnectionKey(String uri, FileSystemOptions fileSystemOptions) {
      myUri = uri;
      myFileSystemOptions = fileSystemOptions;
    }

    @Override
    public int compareTo(ConnectionKey o) {
      int i = myUri.compareTo(o.myUri);
      if(i == 0) {
        // This tie-break means the same URI with two different option sets gets two separate
        // pools.
        i = myFileSystemOptions.compareTo(o.myFileSystemOptions);
      }
      return i;
    }
  }

  /**
   * Guards only the pools map; getManager synchronizes on the instance, which is a separate
   * monitor.
   */
  private final Object LOCK = new Object();
  private final Map<ConnectionKey, RemoteConnectionPool> pools = new TreeMap<>();

  public static RemoteConnectionManager getInstance() {
    return ApplicationManager.getApplication().getService(RemoteConnectionManager.class);
  }

  public RemoteConnectionManager() {
    MessageBusConnection appConnection = ApplicationManager.getApplication().getMessageBus().connect(this);
    appConnection.subscribe(WebDeploymentTopics.WEB_SERVER_CONFIGS, this);
    // The default is set only when none is configured, so a value supplied as a system property is
    // kept.
    if(System.getProperty("org.apache.commons.net.ftp.systemType.default") == null) {
      System.setProperty("org.apache.commons.net.ftp.systemType.default", DEFAULT_IDE_FTP_SYSTEM_TYPE);
    }
    serverConfigsChanged();
  }

  public RemoteConnection openConnection(@NotNull ConnectionOwner connectionOwner,
                                         @NotNull @Nls(capitalization = Nls.Capitalization.Title) String title,
                                         @NotNull Connectable connectable,
                                         @NotNull FileTransferConfig.Origin origin,
                                         @Nullable EventDispatcher<ForceDisconnectListener> forceDisconnectDispatcher,
                                         @Nullable ProgressIndicator pi) throws FileSystemException {
    // The key is computed before taking the lock, so option building does not hold LOCK; equal URI
    // and options lead back to the same pool.
    ConnectionKey key = new ConnectionKey(connectable.getRootUri(),
                                          connectable.getConnectionOptions(connectionOwner, title, origin, forceDisconnectDispatcher, pi));

    RemoteConnectionPool pool;
    synchronized(LOCK) {
      pool = pools.get(key);
      if(pool == null) {
        try {
          // The check runs only when a new pool is about to be created, so no pool is created or
          // registered for an owner that is already disposed. The IllegalStateException is
          // rewrapped to match this method's declared exception.
          connectionOwner.checkDisposed();
        } catch(IllegalStateException e) {
          throw new FileSystemException(e);
        }

        pool = new RemoteConnectionPool(connectable, connectionOwner, title, origin, forceDisconnectDispatcher);
        pools.put(key, pool);
        // Removes the pool under the lock but closes it outside it. The null check makes a second
        // dispose call do nothing, which matters because the disposable is registered in two
        // places.
        Disposable disposable = new Disposable() {
          public void dispose() {
            RemoteConnectionPool pool;
            synchronized(LOCK) {
              pool = pools.remove(key);
            }
            if(pool != null) {
              closePool(pool);
            }
          }
        };
        connectionOwner.registerDisposable(disposable);
        Project project = connectionOwner.getProjectForDialogCreation();
        Disposer.register(GroupedServersConfigManager.getInstance(project), disposable);
      }
    }

    // Connecting happens outside the lock, so a slow connection does not block other callers of
    // this method or the pool cleanup.
    return pool.createConnection(forceDisconnectDispatcher, pi);
  }

  /**
   * Closing is moved off the event dispatch thread to a pooled thread; on any other thread it runs
   * inline.
   */
  private static void closePool(@NotNull RemoteConnectionPool pool) {
    Application application = ApplicationManager.getApplication();
    if(application.isDispatchThread()) {
      application.executeOnPooledThread(pool::close);
    } else {
      pool.close();
    }
  }

  /**
   * Refuses unloading of this plugin while any blocking element is registered. getServiceIfCreated
   * avoids creating the manager just to answer the question.
   */
  static class RemoteConnectionPluginVetoer implements DynamicPluginVetoer {
    /**
     * @return a human-readable text explaining why the specified plugin can't be unloaded now, or null if the plugin can be unloaded
     */
    @Nls
    @Nullable
    @Override
    public String vetoPluginUnload(@NotNull IdeaPluginDescriptor pluginDescriptor) {
      PluginId pluginId = pluginDescriptor.getPluginId();
      if("com.jetbrains.plugins.webDeployment".equals(pluginId.getIdString())) {
        RemoteConnectionManager manager = ApplicationManager.getApplication().getServiceIfCreated(RemoteConnectionManager.class);
        if(manager != null && !manager.blockingPluginUnloadElements.isEmpty()) {
          return WDBundle.message("plugin.is.not.unload.safe.tasks.are.running");
        }
      }

      return null;
    }
  }

  @Override
  public void serverConfigsChanged() {
    // Runs on a pooled thread. The pools are copied to an array under the lock, so notification
    // runs without holding LOCK and is not affected by pools added or removed meanwhile.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      @NotNull
      List<@NotNull Pair<@NotNull WebServerConfig, @Nullable Project>> newServers =
        GroupedServersConfigManagerImpl.getServersWithProjectsFromAllOpenProjects(false);

      RemoteConnectionPool[] pools;
      synchronized(LOCK) {
        pools = this.pools.values().toArray(new RemoteConnectionPool[0]);
      }

      for(RemoteConnectionPool pool : pools) {
        pool.notifyServersUpdated(newServers);
      }
    });
  }

  @Override
  public void dispose() {
    // Closes the files cache and clears the field; a later getManager call would build and
    // initialize a new manager.
    DefaultFileSystemManager filesystemManager = this.filesystemManager;
    if(filesystemManager != null) {
      filesystemManager.getFilesCache().close();
      this.filesystemManager = null;
    }
  }

  /**
   * Created lazily by getManager and cleared by dispose.
   */
  private DefaultFileSystemManager filesystemManager;

  @NotNull
  public synchronized FileSystemManager getManager() {
    if(this.filesystemManager == null) {
      this.filesystemManager = new StandardFileSystemManager() {
        @Override
        public void init() throws FileSystemException {
          this.setConfiguration(PublishUtils.class.getResource("commons-vfs-providers.xml"));
          // With the cache disabled, files are refreshed on each resolve; otherwise refreshing is
          // left to explicit calls.
          this.setCacheStrategy(PublishUtils.DISABLE_FILESYSTEM_CACHE ? CacheStrategy.ON_RESOLVE : CacheStrategy.MANUAL);
          this.setFilesCache(new SoftRefFilesCache());
          super.init();
        }
      };

      try {
        // initialize with the plugin's class loader as the context class loader
        ClassLoaderUtil.runWithClassLoader(RemoteConnectionManager.class.getClassLoader(), () -> this.filesystemManager.init());
      } catch(FileSystemException e) {
        // A failed init is turned into an unchecked exception, and the field keeps the
        // uninitialized instance, so a later call returns it without retrying init.
        throw new IllegalStateException("Failed to initialize filesystem manager", e);
      }

      // The logger is attached only after init succeeds.
      this.filesystemManager.setLogger(new LogWrapper(LOG));
    }

    return this.filesystemManager;
  }

  /**
   * A concurrent queue lets any thread register or unregister without locking. remove drops a
   * single occurrence, so an element registered twice needs two unregister calls before unloading
   * is allowed.
   */
  private final Collection<Object> blockingPluginUnloadElements = new ConcurrentLinkedQueue<>();

  public void registerBlockingPluginUnloadElement(@NotNull Object element) {
    blockingPluginUnloadElements.add(element);
  }

  public void unregisterBlockingPluginUnloadElement(@NotNull Object element) {
    blockingPluginUnloadElements.remove(element);
  }
}
