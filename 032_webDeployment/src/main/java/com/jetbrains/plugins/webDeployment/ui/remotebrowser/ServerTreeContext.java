/*
 * Keeps the settings for browsing one remote server, such as folders-only mode, hidden names and
 * mappings, and shares one lazily opened connection across callers. getConnection returns the
 * stored connection, or opens a new one and stores it with compare-and-set; a caller that loses
 * the race releases its own connection and gets null. releaseConnection stores the DISPOSED
 * marker, so later getConnection calls return the marker and open nothing. The marker runs
 * operations directly and ignores release.
 */
package com.jetbrains.plugins.webDeployment.ui.remotebrowser;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.ThrowableComputable;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerTreeContext {
  // Marker stored after release so that no new connection gets opened
  private static final RemoteConnection DISPOSED = new RemoteConnection(null, null) {
    @Override
    public void release() {
    }

    @Override
    public RemoteConnection clone() {
      return this;
    }

    @Override
    public <T> T executeServerOperation(
      final ThrowableComputable<T, FileSystemException> operation,
      @Nullable final ProgressIndicator pi) throws FileSystemException {
      return operation.compute();
    }
  };
  /**
   * Fields are package-visible so other classes in this package can read the settings directly.
   */
  final boolean myFoldersOnly;
  final FileTransferConfig.Origin myOrigin;
  final WebServerConfig myServer;
  @Nullable
  final PublishConfig myPublishConfig;
  @NotNull
  final ServerTreeViewOptions myViewOptions;
  /**
   * Holds null before the first open, then a live connection, and DISPOSED after
   * releaseConnection.
   */
  private final AtomicReference<RemoteConnection> myConnection = new AtomicReference<>();
  @NotNull
  public final Object myProjectOrComponent;

  public ServerTreeContext(final boolean foldersOnly,
                           final WebServerConfig server,
                           @Nullable final PublishConfig publishConfig,
                           final ServerTreeViewOptions viewOptions,
                           final FileTransferConfig.Origin origin,
                           final Object projectOrComponent) {
    myFoldersOnly = foldersOnly;
    myServer = server;
    myPublishConfig = publishConfig;
    myViewOptions = viewOptions;
    myOrigin = origin;
    myProjectOrComponent = projectOrComponent;
  }

  public boolean isUnderMapping(WebServerConfig.RemotePath path) {
    // Always false when no publish config was given.
    return myPublishConfig != null && myPublishConfig.getNearestMappingDeploy2Local(path, false, myServer) != null;
  }

  @Nullable
  public RemoteConnection getConnection() throws FileSystemException {
    // After releaseConnection this returns DISPOSED, so no new connection is opened once the
    // context is released.
    final RemoteConnection openConnection = getOpenConnection();
    if (openConnection != null) {
      return openConnection;
    }
    RemoteConnection newConnection = RemoteConnectionManager.getInstance().openConnection(myProjectOrComponent,
                                                                                          WDBundle.message("browse.server", myServer.getName()),
                                                                                          myServer,
                                                                                          myOrigin,
                                                                                          null);
    // The slot is set only if it is still empty. If another thread stored a connection, or
    // releaseConnection stored DISPOSED in the meantime, the fresh connection is released and
    // callers must cope with null.
    if (myConnection.compareAndSet(null, newConnection)) {
      return newConnection;
    } else {
      // someone else created a new connection at the same time;
      newConnection.release();
      return null;
    }
  }

  public void releaseConnection() {
    // getAndSet swaps atomically, so a second release picks up DISPOSED and calls only its empty
    // release.
    final RemoteConnection openConnection = myConnection.getAndSet(DISPOSED);
    if (openConnection != null) {
      openConnection.release();
    }
  }

  @Nullable
  public RemoteConnection getOpenConnection() {
    return myConnection.get();
  }

  public boolean isHidden(final FileName name) {
    // Whether a name is hidden is decided entirely by the view options passed to the constructor.
    return myViewOptions.isHidden(name);
  }
}
