/*
 * Static helpers for web deployment: testing a server connection under a modal progress dialog,
 * turning exception chains into user messages and fatal or login-failure checks, resolving paths
 * through a connection, and small formatting and URL checks. testConnection runs a task under a
 * synchronous progress dialog. That task validates the server, then starts a pooled-thread job
 * that connects, resolves the home directory, optionally checks rsync and the URL, and stores
 * results in shared Refs. Meanwhile the dialog thread polls a semaphore and forces a disconnect on
 * cancel. getMessage and isAuthFail both first unwrap nested FileSystemException causes.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.diff.merge.MergeResult;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ssh.AuthFailSshTransportException;
import com.intellij.ssh.ForceDisconnectListener;
import com.intellij.ssh.SshConnectionUtil;
import com.intellij.ssh.SshException;
import com.intellij.ssh.rsync.RsyncStatusService;
import com.intellij.util.EventDispatcher;
import com.intellij.util.Function;
import com.intellij.util.concurrency.Semaphore;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.HttpRequests;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.Connectable;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;
import com.jetbrains.plugins.webDeployment.ui.auth.AuthHelper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import javax.swing.JComponent;

import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.local.DefaultLocalFileProvider;
import org.apache.commons.vfs2.provider.local.LocalFileName;
import org.apache.commons.vfs2.provider.local.LocalFileSystem;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

public final class PublishUtils {
  private static final Logger LOG = Logger.getInstance(PublishUtils.class);
  /**
   * Read once when the class loads; Boolean.getBoolean is true only when the property equals
   * "true", ignoring case. When set, RefreshingLocalFileProvider skips refreshing resolved files.
   */
  public static final boolean DISABLE_FILESYSTEM_CACHE = Boolean.getBoolean("com.jetbrains.plugins.webDeployment.noCache");

  @NlsSafe
  @Nullable
  public static String testConnection(final Deployable server, final JComponent parentComponent, @NlsContexts.ProgressTitle final String title,
                                      boolean checkUrl)
      throws FileSystemException {
    // With no project, no local directory is computed, so the rsync check receives null.
    return testConnection(server, null, parentComponent, title, checkUrl);
  }

  @ApiStatus.Internal
  @NlsSafe
  @Nullable
  public static String testConnection(final Deployable server, @Nullable final Project project, final JComponent parentComponent,
                                      @NlsContexts.ProgressTitle final String title, boolean checkUrl)
      throws FileSystemException {
    // The rsync check uses the local path of the first mapping whose local path is valid, falling
    // back to the project base path.
    String localDirectory = project != null
                            ? getRsyncCheckDirectory(PublishConfig.getInstance(project).getPathMappings(server.getId()),
                                                     project.getBasePath())
                            : null;
    // Both Refs carry results out of the lambdas. After the dialog closes, a stored error takes
    // precedence over the home path.
    final Ref<FileSystemException> error = new Ref<>();
    final Ref<@NlsSafe String> homePath = new Ref<>();
    final Runnable runnable = () -> {
      final ProgressIndicator pi = ProgressManager.getInstance().getProgressIndicator();

      // Precondition: the caller must already have passed fast validation.
      LOG.assertTrue(server.validateFast(false) == null);
      try {
        pi.setText(WDBundle.message("validating.server"));
        // A non-null message from slow validation stops the test before any connection is made. A
        // timeout is only logged, and the test goes on to connect.
        String e = server.validateSlow(-1, false);
        if (e != null) {
          error.set(new CustomFileSystemException(e));
          return;
        }
      }
      catch (TimeoutException e) {
        LOG.error(e);
      }

      final Semaphore done = new Semaphore();
      // Taken once here and released in the pooled job's finally block, so waitFor returns once
      // that job ends, whether it succeeds or throws.
      done.down();

      // Shared with openConnection so the polling loop below can tell an in-progress connection to
      // drop.
      EventDispatcher<ForceDisconnectListener> forceDisconnectDispatcher = EventDispatcher.create(ForceDisconnectListener.class);
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        try {
          // For access types that are not protocol-based, no connection is opened and homePath
          // stays null; only the URL check can run.
          if (server.getAccessType().isProtocolBased()) {
            pi.setText(WDBundle.message("connecting.by.0", server.getAccessType().getTitle()));
            RemoteConnection connection =
              RemoteConnectionManager.getInstance()
                .openConnection(com.intellij.ssh.interaction.ConnectionOwnerFactory.createConnectionOwner(parentComponent), title, server,
                                FileTransferConfig.Origin.Unchanged,
                                forceDisconnectDispatcher, pi);
            try {
              connection.executeServerOperation(
                () -> homePath.set(connection.resolveRoot().getCurrentDir()), pi);

              // An rsync problem is recorded but does not stop the URL check; a later URL failure
              // replaces it in the Ref.
              if (server.isUseRsync()) {
                String rsyncError = RsyncStatusService.validateRsyncCommandForLocalDirectory(localDirectory);
                if (rsyncError != null) {
                  error.set(new FileSystemException(rsyncError) {
                    @Override
                    public String getMessage() {
                      return WDBundle.message("rsync.cannot.be.used") + ": " + rsyncError;
                    }
                  });
                }
              }
            }
            finally {
              // Released even when resolving the root throws.
              connection.release();
            }
          }

          if (checkUrl) {
            doCheckUrl(server, pi);
          }
        }
        catch (FileSystemException e) {
          // Only FileSystemException is recorded; other exceptions escape this job, but done.up
          // still runs.
          error.set(e);
        }
        finally {
          done.up();
        }
      });


      // Wakes every TEST_CONNECTION_POLL_TIMEOUT ms to check for cancel. On cancel it forces a
      // disconnect and stops waiting, so the pooled job may still be finishing after the dialog
      // closes.
      while (!done.waitFor(TEST_CONNECTION_POLL_TIMEOUT)) {
        if (pi.isCanceled()) {
          forceDisconnectDispatcher.getMulticaster().forceDisconnect();
          break;
        }
      }
    };

    final boolean complete =
      ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable, title, true, null, parentComponent);
    // A cancelled dialog is reported as ProcessCanceledException rather than null, so callers can
    // tell cancel from a missing home path.
    if (!complete) {
      throw new ProcessCanceledException();
    }
    if (!error.isNull()) {
      throw error.get();
    }
    return homePath.get();
  }

  @ApiStatus.Internal
  @VisibleForTesting
  public static @Nullable String getRsyncCheckDirectory(@NotNull List<DeploymentPathMapping> mappings, @Nullable String basePath) {
    // The mapping list order decides which local path wins.
    DeploymentPathMapping mapping = ContainerUtil.find(mappings, DeploymentPathMapping::isLocalPathValid);
    return mapping != null ? mapping.getLocalPath() : basePath;
  }

  private static void doCheckUrl(final Deployable server, final ProgressIndicator pi) throws FileSystemException {
    pi.setText(WDBundle.message("connecting.by.0", server.getUrl().startsWith("https:") ? "HTTPS" : "HTTP"));
    try {
      // Any IOException from the connect attempt, whatever its cause, becomes the same "page not
      // found" error, with the original kept as cause.
      HttpRequests.request(DeploymentPathUtils.joinWebPath(server.getUrl(), "")).productNameAsUserAgent().tryConnect();
    }
    catch (IOException e) {
      throw new CustomFileSystemException(WDBundle.message("page.not.found"), e);
    }
  }

  /**
   * Milliseconds between cancel checks in testConnection.
   */
  private static final long TEST_CONNECTION_POLL_TIMEOUT = 100;

  @NotNull
  public static @NlsContexts.NotificationContent String getMessage(Throwable throwable, boolean full) {
    // A composite upload failure yields one line per nested exception. Recursion handles nested
    // composites, and the final newline is trimmed.
    if (throwable instanceof TransferOperation.ParallelFilesUpload.CompositeFileSystemException) {
      StringBuilder stringBuilder = new StringBuilder();
      for (Throwable nestedThrowable : ((TransferOperation.ParallelFilesUpload.CompositeFileSystemException)throwable).getAllExceptions()) {
        stringBuilder.append(getMessage(nestedThrowable, full));
        stringBuilder.append("\n");
      }
      return StringUtil.trimTrailing(stringBuilder.toString());
    }

    // Descends while the cause is a FileSystemException, so the message comes from the innermost
    // one. The self-cause check prevents an endless loop.
    while (throwable.getCause() instanceof FileSystemException && throwable.getCause() != throwable) {
      throwable = throwable.getCause();
    }
    // A closed FTP connection is shown through its own exception, one level below.
    if (throwable.getCause() instanceof FTPConnectionClosedException) {
      throwable = throwable.getCause();
    }
    // For a permission-setting failure with a cause, the underlying cause is shown instead of the
    // generic wrapper.
    if (throwable instanceof FileSystemException && "vfs.provider/set-permissions.error".equals(((FileSystemException)throwable).getCode())
        && throwable.getCause() != null) {
      throwable = throwable.getCause();
    }
    return SshConnectionUtil.getMessage(throwable, full);
  }

  public static boolean isFatal(Throwable t) {
    // Walks the cause chain while it stays FileSystemException; any code containing
    // "connect.error" marks it fatal. The loop ends on a null cause, since instanceof is false for
    // null.
    while (t instanceof FileSystemException) {
      @NonNls String code = ((FileSystemException)t).getCode();
      if (code != null && code.contains("connect.error")) {
        return true;
      }
      if (t.getCause() == t) break; // guard against an exception being its own cause
      t = t.getCause();
    }
    return false;
  }

  /**
   * Looks only at the direct cause, not deeper in the chain.
   */
  public static boolean isProcessCanceledException(FileSystemException e) {
    return e.getCause() instanceof ProcessCanceledException;
  }

  private static boolean isAuthFail(Throwable throwable) {
    // After unwrapping, three shapes count as a login failure: an SSH auth-fail transport cause,
    // an SshException whose message is exactly "Auth fail", or the FTP login-error code.
    while (throwable.getCause() instanceof FileSystemException && throwable.getCause() != throwable) {
      throwable = throwable.getCause();
    }
    if (throwable.getCause() instanceof AuthFailSshTransportException) return true;
    if (throwable.getCause() instanceof SshException && "Auth fail".equals(throwable.getCause().getMessage())) return true;
    if (throwable instanceof FileSystemException && "vfs.provider.ftp/login.error".equals(((FileSystemException)throwable).getCode())) {
      return true;
    }
    return false;
  }

  /**
   * For non-anonymous protocol-based deployables, an authentication failure marks the deployable
   * to be authenticated again with new credentials.
   * @param throwable from the caller
   * @param deployable to authenticate
   */
  public static void showLoginDialogAfterAuthFail(@NotNull Throwable throwable, @NotNull Deployable deployable) {
    // Anonymous or non-protocol deployables are never flagged, since there are no credentials to
    // re-enter.
    if (deployable.getAccessType().isProtocolBased() && !deployable.isAnonymous() && isAuthFail(throwable)) {
      AuthHelper.setDeployableToReAuth(deployable);
    }
  }

  public static FileObject findFile(@NotNull RemoteConnection connection, @NotNull WebServerConfig.RemotePath remotePath, @NotNull Connectable connectable)
      throws FileSystemException {
    // Protocol-based paths go to the connection unchanged; only local paths get the Windows
    // normalization below.
    if (connectable.getAccessType().isProtocolBased()) return connection.resolveFile(remotePath.path);
    String path = remotePath.path;
    if (SystemInfo.isWindows) {
      // on Windows, normalize the local path through the VFS manager first
      path = RemoteConnectionManager.getInstance().getManager().resolveFile(path).getName().getPath();
    }
    return connection.resolveFile(path);
  }

  public static FileName findRemoteFileName(@NotNull RemoteConnection connection, @NotNull WebServerConfig.RemotePath remotePath, @NotNull Connectable connectable)
      throws FileSystemException {
    // On Windows the name comes from the shared VFS manager, not from this connection.
    if (connectable.getAccessType().isProtocolBased()) return connection.resolveFileName(remotePath.path);
    String path = remotePath.path;
    if (SystemInfo.isWindows) {
      // on Windows, resolve the local path through the VFS manager
      return RemoteConnectionManager.getInstance().getManager().resolveFile(path).getName();
    }
    return connection.resolveFileName(path);
  }

  /**
   * Local file system provider whose resolveFile refreshes each file it returns, so file state
   * cached by the VFS is reloaded on every lookup unless caching is disabled.
   */
  public static class RefreshingLocalFileProvider extends DefaultLocalFileProvider {
    @Override
    protected FileSystem doCreateFileSystem(@NotNull final FileName name, final FileSystemOptions fileSystemOptions) {
      final LocalFileName rootName = (LocalFileName)name;
      return new LocalFileSystem(rootName, rootName.getRootFile(), fileSystemOptions) {
        @Override
        public synchronized FileObject resolveFile(@NotNull FileName name) throws FileSystemException {
          final FileObject file = super.resolveFile(name);
          if (!DISABLE_FILESYSTEM_CACHE && file != null) {
            file.refresh();
          }
          return file;
        }
      };
    }
  }

  public static @NotNull Function<MergeResult, @Nls(capitalization = Nls.Capitalization.Title) String> getMergeResolveCaptions() {
    // CANCEL maps to null, meaning no caption for that outcome.
    return maybeResult -> switch (maybeResult) {
      case LEFT -> WDBundle.message("merge.on.upload.left.button");
      case RIGHT -> WDBundle.message("merge.on.upload.right.button");
      case RESOLVED -> WDBundle.message("merge.on.upload.ok.button");
      case CANCEL -> null;
    };
  }

  public static boolean needsTransfer(@NotNull AccessType accessType) {
    // Only LOCAL access avoids transfer; every other access type needs one.
    if (accessType != AccessType.LOCAL) return true;
    return false;
  }

  /**
   * Uses decimal thresholds: 999 formats with bKey as 999, 1500 with kbKey as 1.5, and 2,500,000
   * with mbKey as 2.5.
   */
  public static @NlsContexts.Label String formatSize(float size, String bKey, String kbKey, String mbKey) {
    if (size < 1000) {
      return WDBundle.message(bKey, size);
    }
    if (size < 1000 * 1000) {
      return WDBundle.message(kbKey, size / 1000f);
    }
    return WDBundle.message(mbKey, size / 1000f / 1000f);
  }

  @Nullable
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public static String validateUrl(@NonNls String url) {
    if (StringUtil.isEmptyOrSpaces(url) || "http://".equalsIgnoreCase(url)) {
      return WDBundle.message("url.is.empty");
    }
    else {
      // Lower-casing makes the scheme check case-insensitive. A valid URL returns null, meaning no
      // error.
      url = StringUtil.toLowerCase(url);
      if (!(url.startsWith("http://") || url.startsWith("https://"))) {
        return WDBundle.message("url.is.invalid");
      }
    }

    return null;
  }
}
