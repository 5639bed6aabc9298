/*
 * Helpers for web deployment built on Commons VFS. They test a server connection under a modal
 * progress dialog, turn nested VFS, SSH and FTP exceptions into short user messages, decide
 * whether credentials are available and prompt for them when missing, and open or fetch HTTP URLs.
 * testConnection runs the network work on a pooled thread while the progress thread polls a
 * semaphore, so a user cancel can force the connection to drop. Every URL operation goes through
 * one lazily built, synchronized file system manager kept in a static field, which application
 * disposal resets. The message helpers share one way of walking cause chains: they skip
 * FileSystemException wrappers before looking at the cause that matters.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ClassLoaderUtil;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.StreamUtil;
import com.intellij.ui.GuiUtils;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ThrowableRunnable;
import com.intellij.util.concurrency.Semaphore;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.jcraft.jsch.SftpException;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;
import com.jetbrains.plugins.webDeployment.ui.LoginDialog;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.swing.JComponent;

import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.vfs.CacheStrategy;
import org.apache.commons.vfs.FileContentInfo;
import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystem;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.cache.SoftRefFilesCache;
import org.apache.commons.vfs.impl.DefaultFileSystemManager;
import org.apache.commons.vfs.impl.StandardFileSystemManager;
import org.apache.commons.vfs.provider.HostFileNameParser;
import org.apache.commons.vfs.provider.http.HttpFileSystemConfigBuilder;
import org.apache.commons.vfs.provider.local.DefaultLocalFileProvider;
import org.apache.commons.vfs.provider.local.LocalFileName;
import org.apache.commons.vfs.provider.local.LocalFileSystem;
import org.apache.commons.vfs.provider.sftp.SftpFileProvider;
import org.apache.commons.vfs.provider.webdav.WebdavFileSystemConfigBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PublishUtils {
  private static final Logger LOG = Logger.getInstance(PublishUtils.class.getName());

  /**
   * Built on first use by getManager and set back to null when the application is disposed, so the
   * next call builds a fresh manager.
   */
  private static DefaultFileSystemManager ourFilesystemManager;

  /**
   * Read once at class load from a system property. When true, the manager uses the ON_RESOLVE
   * cache strategy and local files are not refreshed on resolve.
   */
  public static boolean DISABLE_FILESYSTEM_CACHE = Boolean.getBoolean("com.jetbrains.plugins.webDeployment.noCache");

  /**
   * Test connection via this method!
   *
   * @param server             Server to test connection for
   * @param parentComponent    Parent component for UI elements
   * @param title              Modal dialog title
   * @param checkUrl           Whether to test correctness of server's URL
   * @return                   Home path of remote server, in any. Might be empty.
   * @throws FileSystemException  in case of error
   */
  @Nullable
  public static String testConnection(final WebServerConfig server, final JComponent parentComponent,
                final String title, final boolean checkUrl) throws FileSystemException {
    // The worker cannot assign locals of this method, so its results come back through these Refs;
    // error takes precedence over homePath at the end.
    final Ref<FileSystemException> error = new Ref<FileSystemException>();
    final Ref<String> homePath = new Ref<String>();
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        final ProgressIndicator pi = ProgressManager.getInstance().getProgressIndicator();
        // Precondition: the fast validation must already pass before a test starts; otherwise an
        // error is logged and the test still goes on.
        LOG.assertTrue(server.getFileTransferConfig().validateFast(false) == null);

        try {
          pi.setText(WDBundle.message("validating.server"));
          // A non-null message means the configuration is invalid, so it is reported as the error
          // and no connection is attempted. A timeout is only logged and the test continues.
          String message = server.getFileTransferConfig().validateSlow(-1, false);
          if (message != null) {
            error.set(new CustomFileSystemException(message));
            return;
          }
        } catch (TimeoutException e) {
          LOG.error(e);
        }

        // The semaphore is lowered before the worker starts, so waitFor blocks until the worker's
        // finally block raises it, whether it succeeded or failed.
        final Semaphore done = new Semaphore();
        done.down();
        // The dispatcher is passed into openConnection so the polling loop below can tell this
        // particular connection to drop when the user cancels.
        final EventDispatcher<RemoteConnectionManager.ForceDisconnectListener> forceDisconnectDispatcher =
          EventDispatcher.create(RemoteConnectionManager.ForceDisconnectListener.class);
        ApplicationManager.getApplication().executeOnPooledThread(
          new Runnable() {
            @Override
            public void run() {
              try {
                // Only protocol-based access opens a connection; for other access types homePath
                // stays null and at most the URL check runs.
                if (server.getFileTransferConfig().getAccessType().isProtocolBased()) {
                  pi.setText(WDBundle.message("connecting.by.0", server.getFileTransferConfig().getAccessType().getTitle()));
                  final RemoteConnection connection = RemoteConnectionManager.getInstance().openConnection(parentComponent, title, server,
                                                                                                    FileTransferConfig.Origin.Unchanged, forceDisconnectDispatcher);
                  try {
                    connection.executeServerOperation(new ThrowableRunnable<FileSystemException>() {
                      @Override
                      public void run() throws FileSystemException {
                        // The reported home path is the current directory of the resolved remote
                        // root.
                        homePath.set(connection.resolveRoot().getCurrentDir());
                      }
                    }, pi);
                  } finally {
                    // Released in finally so a failing resolve does not leave the connection held.
                    connection.release();
                  }
                }
                if (checkUrl) {
                  doCheckUrl(server, "", pi);
                }
              } catch (FileSystemException e) {
                error.set(e);
              } finally {
                done.up();
              }
            }
          }
        );

        // Polls every 100 ms. On cancel it broadcasts forceDisconnect and stops waiting without
        // joining the worker, which may still set error or homePath afterwards.
        while (!done.waitFor(TEST_CONNECTION_POLL_TIMEOUT)) {
          if (pi.isCanceled()) {
            forceDisconnectDispatcher.getMulticaster().forceDisconnect();
            break;
          }
        }
      }
    };
    // A false result means the user cancelled the dialog, which is reported as
    // ProcessCanceledException rather than as a connection error.
    final boolean complete = ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable, title, true, null, parentComponent);
    if (!complete) {
      throw new ProcessCanceledException();
    }

    if (!error.isNull()) {
      throw error.get();
    } else {
      return homePath.get();
    }
  }

  /**
   * Poll interval in milliseconds used by the semaphore wait in testConnection.
   */
  private static final long TEST_CONNECTION_POLL_TIMEOUT = 100;
  /**
   * Socket timeout in milliseconds applied by the single-argument openUrl.
   */
  private static final int DEFAULT_HTTP_RESPONSE_TIMEOUT = 20000;

  /**
   * Resolves the server URL joined with webPath through the shared manager; testConnection passes
   * "" to check the root URL. Any resolved type other than FILE is reported as page not found.
   */
  public static void doCheckUrl(final WebServerConfig server, final String webPath, ProgressIndicator pi) throws FileSystemException {
    pi.setText(WDBundle.message("connecting.by.0", "HTTP"));
    final FileObject httpFile = openUrl(DeploymentPathUtils.joinWebPath(server.getUrl(), webPath));
    if (httpFile.getType() != FileType.FILE) {
      throw new CustomFileSystemException(WDBundle.message("page.not.found"));
    }
  }

  /**
   * Builds a one-line message from an exception chain. Example: a FileSystemException wrapping
   * another FileSystemException whose cause is a JSchException with no cause. The loop moves to
   * the inner wrapper, reason becomes the JSchException message, and with full set the result is
   * "inner message (reason)" if the two texts differ. Line breaks are removed in every case.
   */
  public static String getMessage(Throwable throwable, boolean full) {
    // The self-cause check stops the walk on a chain that points back at itself.
    while (throwable.getCause() instanceof FileSystemException && throwable.getCause() != throwable) {
      throwable = throwable.getCause();
    }

    // A closed FTP connection sits one level below the last wrapper, so it is unwrapped once more.
    if (throwable.getCause() instanceof FTPConnectionClosedException) {
      throwable = throwable.getCause();
    }

    // For a permission-setting failure the underlying cause carries the useful text, so it
    // replaces the wrapper when present.
    if (throwable instanceof FileSystemException && "vfs.provider/set-permissions.error".equals(((FileSystemException) throwable).getCode())
        && throwable.getCause() != null) {
      throwable = throwable.getCause();
    }

    String reason = throwable.getMessage();
    if (throwable.getCause() != throwable && (throwable.getCause() instanceof SftpException || throwable.getCause() instanceof JSchException ||
                         throwable.getCause() instanceof ConnectException || throwable.getCause() instanceof UnknownHostException))
    {
      // The network exception's own cause is preferred when it exists; otherwise the network
      // exception itself is described.
      reason = throwable.getCause().getCause() != null ? getNetworkExceptionMessage(throwable.getCause().getCause()) : getNetworkExceptionMessage(throwable.getCause());
    }

    if (full) {
      if (!reason.equals(throwable.getMessage())) {
        return MessageFormat.format("{0} ({1})", throwable.getMessage(), reason);
      }
      return throwable.getMessage().replace("\n", "").replace("\r", "");
    }
    return reason.replace("\n", "").replace("\r", "");
  }

  /**
   * An unknown host is given a localized text; any other exception keeps its own message.
   */
  private static String getNetworkExceptionMessage(Throwable t) {
    if (t instanceof UnknownHostException) {
      return WDBundle.message("host.not.found");
    }

    return t.getMessage();
  }

  /**
   * Walks the FileSystemException chain and treats any error code containing "connect.error" as
   * fatal. The walk stops at the first non-VFS cause, a null cause or a self-cause, and returns
   * false.
   */
  public static boolean isFatal(Throwable t) {
    while (t instanceof FileSystemException) {
      String code = ((FileSystemException)t).getCode();

      if (code != null && code.contains("connect.error"))
        return true;

      if (t.getCause() == t) break;
      t = t.getCause();
    }
    return false;
  }

  /**
   * projectOrComponent must be a Project or an AWT Component, since anything else fails the
   * Component cast. The dialog is built lazily through the Computable so it is created on the UI
   * thread inside runOrInvokeAndWait.
   */
  public static boolean ensureAuthSpecified(final WebServerConfig target, @NotNull final Object projectOrComponent) {
    if (projectOrComponent instanceof Project) {
      return ensureAuthSpecified(target, new Computable<LoginDialog>() {
        @Override
        public LoginDialog compute() {
          return new LoginDialog(target, (Project)projectOrComponent);
        }
      });
    } else {
      return ensureAuthSpecified(target, new Computable<LoginDialog>() {
        @Override
        public LoginDialog compute() {
          return new LoginDialog(target, (Component)projectOrComponent);
        }
      });
    }
  }

  /**
   * Anonymous access always counts as having a password. With storedOnly only the Store state
   * counts; otherwise Specified counts too. For key-pair auth an allowed passphrase state or an
   * unencrypted key file is enough. If the key file cannot be loaded, the error is logged and
   * false is returned.
   */
  public static boolean hasPassword(final WebServerConfig server, final boolean storedOnly) {
    if (server.getFileTransferConfig().isAnonymous()) {
      return true;
    }
    final EnumSet<FileTransferConfig.PasswordState> allowedStates = storedOnly ? EnumSet.of(FileTransferConfig.PasswordState.Store) :
                                                                   EnumSet.of(FileTransferConfig.PasswordState.Store, FileTransferConfig.PasswordState.Specified);
    if (server.getFileTransferConfig().isUseKeyPair()) {
        try {
          if (allowedStates.contains(server.getFileTransferConfig().getPassphraseState())) {
            return true;
          }

          final KeyPair keyPair = KeyPair.load(new JSch(), server.getFileTransferConfig().getPrivateKeyFile());
          return !keyPair.isEncrypted();
        } catch (JSchException e) {
          LOG.error(e);
          return false;
        }
    } else {
      if (allowedStates.contains(server.getFileTransferConfig().getPasswordState())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Non-protocol access and configs that already have credentials return true without prompting. A
   * cancelled dialog, an interrupt or a dialog failure leaves the Refs null and yields false. On
   * success the entered user name and secret are written into the config.
   */
  private static boolean ensureAuthSpecified(final WebServerConfig target, final Computable<LoginDialog> dialog) {
    if (! target.getFileTransferConfig().getAccessType().isProtocolBased() || hasPassword(target, false)) {
      return true;
    }

    final Ref<String> password = new Ref<String>();
    final Ref<String> username = new Ref<String>();
    try {
      GuiUtils.runOrInvokeAndWait(new Runnable() {
        @Override
        public void run() {
          LoginDialog d = dialog.compute();
          d.show();
          if (! d.isOK()) {
            return;
          }
          username.set(d.getUsername());
          password.set(d.getPassword());
        }
      });
    } catch (InvocationTargetException e) {
      LOG.error(e.getTargetException());
    } catch (InterruptedException ignore) {
    }

    if (username.isNull() || password.isNull()) {
      return false;
    }

    final FileTransferConfig config = target.getFileTransferConfig();
    config.setUserName(username.get());
    if (config.isUseKeyPair()) {
      // The entered secret is the key passphrase for key-pair auth and the account password
      // otherwise; it is set with true, unlike the false used by clearPasswordIfNotStored.
      config.setPassphrase(password.get(), true);
    } else {
      config.setPassword(password.get(), true);
    }

    return true;
  }

  /**
   * Local provider whose file system refreshes every file it resolves unless caching is disabled.
   * With the MANUAL cache strategy this keeps cached local files in step with changes made on
   * disk.
   */
  public static class RefreshingLocalFileProvider extends DefaultLocalFileProvider {
    protected FileSystem doCreateFileSystem(final FileName name, final FileSystemOptions fileSystemOptions) throws FileSystemException {
      final LocalFileName rootName = (LocalFileName) name;
      return new LocalFileSystem(rootName, rootName.getRootFile(), fileSystemOptions) {
        public synchronized FileObject resolveFile(final FileName name) throws FileSystemException {
          final FileObject file = super.resolveFile(name);
          if (!DISABLE_FILESYSTEM_CACHE && file != null) {
            file.refresh();
          }
          return file;
        }
      };
    }
  }

  /**
   * SFTP provider whose URL parser uses 22 as the default port when a URL names none.
   */
  public static class PatchedSftpFileProvider extends SftpFileProvider {
    public PatchedSftpFileProvider() {
      setFileNameParser(new HostFileNameParser(22));
    }
  }

  /**
   * Builds the manager once. It loads provider definitions from the bundled XML, picks the cache
   * strategy from DISABLE_FILESYSTEM_CACHE and uses a soft-reference cache that does not close
   * file systems when cleared. Initialization runs under this plugin's class loader so the
   * providers named in the XML can be loaded. If initialization fails, the error is logged and
   * this call returns null.
   */
  public synchronized static FileSystemManager getManager() {
    if (ourFilesystemManager == null) {
      ourFilesystemManager = new StandardFileSystemManager() {
        public void init() throws FileSystemException {
          setConfiguration(PublishUtils.class.getResource("commons-vfs-providers.xml"));
          setCacheStrategy(DISABLE_FILESYSTEM_CACHE ? CacheStrategy.ON_RESOLVE : CacheStrategy.MANUAL);
          setFilesCache(new SoftRefFilesCache() { protected boolean shouldCloseFilesystemOnClear(final Map files) { return false; } });
          super.init();
        }
      };
      Disposer.register(ApplicationManager.getApplication(), new Disposable() {
        public void dispose() {
          ourFilesystemManager = null;
        }
      });
      try {
        ClassLoaderUtil.runWithClassLoader(PublishUtils.class.getClassLoader(), new ThrowableRunnable<FileSystemException>() {
          public void run() throws FileSystemException {
            ourFilesystemManager.init();
          }
        });
      }
      catch (FileSystemException e) {
        LOG.error("Failed to initialize filesystem manager", e);
        return null;
      }

      // The logger is attached only after initialization succeeds.
      ourFilesystemManager.setLogger(new LogWrapper(LOG));
    }
    return ourFilesystemManager;
  }

  /**
   * The key passed in, which openUrl sets to the URL itself, becomes the WebDAV creator name; the
   * timeout becomes the HTTP socket timeout.
   */
  private static FileSystemOptions createHttpOptions(String key, int timeout) {
    FileSystemOptions httpOptions = new FileSystemOptions();

    ((WebdavFileSystemConfigBuilder) WebdavFileSystemConfigBuilder.getInstance()).setCreatorName(httpOptions, key);
    HttpFileSystemConfigBuilder.getInstance().setSocketTimeout(httpOptions, timeout);

    return httpOptions;
  }

  /**
   * A cancellation counts only when it is the direct cause of the VFS exception.
   */
  public static boolean isProcessCanceledException(final FileSystemException e) {
    return e.getCause() instanceof ProcessCanceledException;
  }

  public static FileObject openUrl(String url) throws FileSystemException {
    return openUrl(url, DEFAULT_HTTP_RESPONSE_TIMEOUT);
  }

  public static FileObject openUrl(String url, int timeout) throws FileSystemException {
    return getManager().resolveFile(url, createHttpOptions(url, timeout));
  }

  /**
   * Accepts only a resolved FILE whose content type equals exactly "text/html"; anything else
   * becomes an IOException. Resolve errors are rethrown with the short message and read errors
   * with the full one. The text is decoded with the platform default charset, and the reader is
   * closed in finally with close errors ignored.
   */
  public static String fetchUrl(String url) throws IOException {
    final FileObject httpFile;
    try {
      httpFile = openUrl(url);

      if (httpFile.getType() != FileType.FILE) {
        throw new IOException(WDBundle.message("autodetect.error.404", url));
      }

      final FileContentInfo info = httpFile.getContent().getContentInfo();
      LOG.debug("content type: " + info.getContentType() + ", encoding: " + info.getContentEncoding());
      if (!"text/html".equals(info.getContentType())) {
        throw new IOException(WDBundle.message("autodetect.invalid.content.type", info.getContentType()));
      }
    } catch (FileSystemException e) {
      LOG.warn(e);
      throw new IOException(getMessage(e, false));
    }

    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(httpFile.getContent().getInputStream()));
      final StringBuilder result = new StringBuilder();
      result.append(StreamUtil.readTextFrom(reader));
      LOG.debug("fetch result: [" + result + "]");
      return result.toString();
    }
    catch (IOException e) {
      LOG.warn(e);
      throw new IOException(getMessage(e, true));
    }
    finally {
      if (reader != null) {
        try {
          reader.close();
        }
        catch (IOException e2) {
            //ignore
        }
      }
    }
  }

  /**
   * Uses the same unwrapping as getMessage, then recognizes two failures: an SSH cause whose
   * message is exactly "Auth fail", or the FTP login error code.
   */
  public static boolean isAuthFail(Throwable throwable) {
    while (throwable.getCause() instanceof FileSystemException && throwable.getCause() != throwable) {
      throwable = throwable.getCause();
    }
    if (throwable.getCause() instanceof JSchException && "Auth fail".equals(throwable.getCause().getMessage())) {
      return true;
    }
    if (throwable instanceof FileSystemException && "vfs.provider.ftp/login.error".equals(((FileSystemException)throwable).getCode())) {
      return true;
    }
    return false;
  }

  /**
   * For protocol-based, non-anonymous configs it drops a password or passphrase that is not
   * stored, leaving only stored secrets in place.
   */
  public static void clearPasswordIfNotStored(WebServerConfig server) {
    if (server.getFileTransferConfig().getAccessType().isProtocolBased() && !hasPassword(server, true)) {
      if (server.getFileTransferConfig().isAnonymous()) return;
      if (server.getFileTransferConfig().isUseKeyPair()) {
        server.getFileTransferConfig().setPassphrase(null, false);
      } else {
        server.getFileTransferConfig().setPassword(null, false);
      }
    }
  }
}
