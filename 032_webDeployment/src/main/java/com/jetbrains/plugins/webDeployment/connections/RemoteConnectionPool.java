/*
 * Pool of handles that share one Commons VFS file system per server root. createConnection opens
 * and checks the file system for the first handle and gives later handles the same file system and
 * root name. Every handle is kept in myConnections, and the file system is closed when a release
 * leaves that collection empty. A shared semaphore, sized from the server's max-connections option
 * and resized through updateMaxConnections, caps how many operations run against the server at
 * once across all handles.
 */
package com.jetbrains.plugins.webDeployment.connections;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.EventDispatcher;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystem;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.FileSystemOptions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RemoteConnectionPool {
  /**
   * Logs under RemoteConnection's category name, not this class's.
   */
  private static final Logger LOG = Logger.getInstance(RemoteConnection.class.getName());

  private class RemoteConnectionImpl extends RemoteConnection {
    /**
     * Volatile because release sets it on the caller's thread while executeServerOperation may
     * read it on another.
     */
    private volatile boolean myIsReleased = false;

    protected RemoteConnectionImpl(FileObject root) {
      super(root);
    }

    protected RemoteConnectionImpl(@NotNull FileSystem fileSystem, @NotNull FileName rootName) {
      super(fileSystem, rootName);
    }

    @Override
    public RemoteConnection clone() {
      // Registered with the pool like a reused connection, so the file system stays open until this handle is released too.
      synchronized (RemoteConnectionPool.this) {
        final RemoteConnection connection = new RemoteConnectionImpl(getFileSystem(), getRootName());
        myConnections.add(connection);
        return connection;
      }
    }

    @Override
    public void release() {
      // Set at once, so an operation starting after this call is cancelled even before the pooled
      // thread removes the handle from the pool.
      myIsReleased = true;
      ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
        @Override
        public void run() {
          // runs on a pooled thread, under the RemoteConnectionImpl instance monitor
          synchronized (RemoteConnectionImpl.this) {
            RemoteConnectionPool.this.releaseConnection(RemoteConnectionImpl.this);
          }
        }
      });
    }

    /**
     * Synchronized per handle, so operations on one handle run one after another. Concurrency
     * against the server comes from separate handles, limited overall by the shared semaphore.
     */
    @Override
    public synchronized <T> T executeServerOperation(ThrowableComputable<T, FileSystemException> computable, @Nullable ProgressIndicator pi)
      throws FileSystemException {
      if (myIsReleased) {
        if (pi != null) {
          pi.cancel();
        }
        throw new ProcessCanceledException();
      }
      // The waiting message is shown only while a permit is awaited. The finally block restores
      // the caller's text even if taking the permit throws.
      final String originalText = pi != null ? pi.getText() : null;
      try {
        if (pi != null) {
          pi.setText(WDBundle.message("waiting.for.free.connection"));
        }
        mySemaphore.take();
      }
      finally {
        if (pi != null) {
          pi.setText(originalText);
        }
      }
      try {
        return computable.compute();
      }
      finally {
        // The permit is returned whether the computable succeeds or throws, so a failing operation
        // does not lower the pool's capacity.
        mySemaphore.release();
      }
    }
  }

  private final Collection<RemoteConnection> myConnections = new ArrayList<RemoteConnection>();
  private final FlexibleSemaphore mySemaphore;
  private final WebServerConfig myServer;
  private final Object myProjectOrComponent;
  private final String myTitle;
  private final FileTransferConfig.Origin myOrigin;

  RemoteConnectionPool(@NotNull WebServerConfig server, @NotNull Object projectOrComponent, final String title,
                       FileTransferConfig.Origin origin) {
    myServer = server;
    myProjectOrComponent = projectOrComponent;
    myTitle = title;
    myOrigin = origin;
    mySemaphore = new FlexibleSemaphore(myServer.getFileTransferConfig().getAdvancedOptions().getMaxConnections());
  }

  public synchronized void updateMaxConnections(WebServerConfig server) {
    // The manager offers every configured server to every pool, so only the matching id changes
    // this pool's limit.
    if (myServer.getId().equals(server.getId())) {
      mySemaphore.setAvailable(server.getFileTransferConfig().getAdvancedOptions().getMaxConnections());
    }
  }

  public synchronized RemoteConnection createConnection(@Nullable EventDispatcher<RemoteConnectionManager.ForceDisconnectListener>
                                                          forceDisconnectDispatcher)
    throws FileSystemException {
    final RemoteConnection connection;
    // An empty collection means no file system is open, either because none was opened yet or
    // because the last release closed it, so a fresh one is resolved.
    if (myConnections.isEmpty()) {
      LOG.debug("Opening connection to " + myServer.getFileTransferConfig().getRootUri());
      final FileSystemManager manager = PublishUtils.getManager();
      FileObject root = null;
      try {
        final FileSystemOptions options =
          myServer.getConnectionOptions(myProjectOrComponent, myTitle, myOrigin, forceDisconnectDispatcher);
        root = manager.resolveFile(myServer.getFileTransferConfig().getRootUri(), options);
        // Asking the root for a child makes it be accessed on the server now. A failure then
        // surfaces inside this try, and the half-opened file system is closed before the exception
        // propagates.
        root.getChild(".");
      }
      catch (FileSystemException e) {
        if (root != null) {
          PublishUtils.getManager().closeFileSystem(root.getFileSystem());
        }
        throw e;
      }
      connection = new RemoteConnectionImpl(root);
    }
    else {
      LOG.debug("Reusing connection to " + myServer.getFileTransferConfig().getRootUri());
      // Any existing handle can serve as the source, since all of them share one file system and
      // root name.
      final RemoteConnection existing = myConnections.iterator().next();
      connection = new RemoteConnectionImpl(existing.getFileSystem(), existing.getRootName());
    }
    myConnections.add(connection);
    return connection;
  }

  private synchronized void releaseConnection(RemoteConnection connection) {
    LOG.assertTrue(myConnections.contains(connection));
    LOG.debug("Releasing one of the connections to " + myServer.getFileTransferConfig().getRootUri());
    myConnections.remove(connection);

    // Closing happens only with the last handle. For example, after two createConnection calls,
    // releasing one leaves one entry and keeps the file system open, and releasing the second
    // closes it.
    if (myConnections.isEmpty()) {
      LOG.debug("Disconnecting from " + myServer.getFileTransferConfig().getRootUri());
      PublishUtils.getManager().closeFileSystem(connection.getFileSystem());
    }
  }

  @Override
  public String toString() {
    return "Pool for " + myServer.getFileTransferConfig().getRootUri();
  }
}
