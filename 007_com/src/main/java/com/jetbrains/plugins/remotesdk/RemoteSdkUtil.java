/*
 * Static helpers that connect remote SDK credentials to the web-deployment server configuration
 * and to the SSH layer. Credential fields are copied between the two models in both directions,
 * and the password or passphrase is picked by auth type. Connection tests run either inline or on
 * a pooled thread, depending on whether the caller is on the event dispatch thread. The
 * helpers-directory check runs on a pooled thread inside a cancellable modal task. It sends its
 * outcome back through shared Ref holders, which the caller then turns into a return value or a
 * thrown exception. Other helpers build remote shell commands, remove invalid environment names,
 * and decide whether a credentials type is offered for a language by consulting registered
 * extensions.
 */
package com.jetbrains.plugins.remotesdk;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.intellij.credentialStore.Credentials;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.AuthType;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCancelledException;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteFile;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remote.ext.CredentialsManager;
import com.intellij.remote.ext.CredentialsTypeEx;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.ForceDisconnectListener;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.intellij.ssh.SshTransportException;
import com.intellij.ssh.channels.SftpChannel;
import com.intellij.ssh.interaction.ConnectionOwner;
import com.intellij.ssh.interaction.ConnectionOwnerFactory;
import com.intellij.ssh.interaction.RemoteProcessUserInfo;
import com.intellij.ssh.process.CapturingSshProcessHandler;
import com.intellij.ssh.process.CommandLineUtil;
import com.intellij.ssh.process.SshExecProcess;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ObjectUtils;
import com.intellij.util.concurrency.Semaphore;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.FilteringIterator;
import com.intellij.util.ui.EdtInvocationManager;
import com.intellij.util.ui.UIUtil;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.UserInfo;
import com.jetbrains.plugins.remotesdk.transport.JschProcess;
import com.jetbrains.plugins.remotesdk.transport.SshRemoteSession;
import com.jetbrains.plugins.remotesdk.transport.SshUtil;
import com.jetbrains.plugins.remotesdk.ui.CredentialsEditorProvider;
import com.jetbrains.plugins.webDeployment.CustomFileSystemException;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.RemoteCredentialsVerifiableHolder;
import com.jetbrains.plugins.webDeployment.config.WebDeploymentCredentialHelper;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;

import java.awt.Component;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JTextField;

import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteSdkUtil {
  private static final Logger LOG = Logger.getInstance(RemoteSdkUtil.class);

  /**
   * Environment variable that createRemoteProcess puts into every command line it launches, with
   * the value "1".
   */
  @NonNls private static final String JETBRAINS_REMOTE_RUN = "JETBRAINS_REMOTE_RUN";

  /**
   * Interval in milliseconds for each Semaphore.waitFor in the modal task; every time it expires,
   * the loop checks for cancellation.
   */
  public static final long TEST_CONNECTION_POLL_TIMEOUT = 100;

  /**
   * Limit on suffixed retries when creating the helpers directory; together with the base path, at
   * most six mkdir calls are made before the last error is rethrown.
   */
  private static final int MAX_CREATE_DIR_ATTEMPTS = 5;
  /**
   * Used as the SSH connect timeout and also as the Future.get wait, both in seconds.
   */
  public static final long TEST_CONNECTION_TIMEOUT = 10;
  public static final String DEFAULT_PYCHARM_HELPERS_PATH_ON_DOCKER = "/opt/.pycharm_helpers";

  /**
   * Types that isCredentialsTypeSupportedForLanguage accepts at once, without looking at any
   * extension.
   */
  public static final ImmutableSet<CredentialsType> BUILTIN_CREDENTIALS_TYPE =
    ImmutableSet.of(CredentialsType.SSH_HOST, CredentialsType.VAGRANT, CredentialsType.WEB_DEPLOYMENT);

  /**
   * Static-only utility; no instances.
   */
  private RemoteSdkUtil() {
  }

  /**
   * Copies only connection settings; user name, password and passphrase are not transferred here.
   */
  public static void copyData(@NotNull RemoteCredentials from, @NotNull RemoteCredentialsVerifiableHolder to) {
    to.setHost(from.getHost());
    to.setLiteralPort(from.getLiteralPort());
    to.setAuthType(from.getAuthType());
    to.setPrivateKeyFile(from.getPrivateKeyFile());
  }

  /**
   * Makes the server a non-anonymous SFTP target, then saves the user name and the secret that
   * matches the auth type through the credential helper. The secret is kept in memory only unless
   * the matching store flag is set.
   */
  public static void createFromRemoteCredentials(@NotNull WebServerConfig server, @NotNull RemoteCredentials data) {
    final FileTransferConfig config = server.getFileTransferConfig();

    config.setAccessType(AccessType.SFTP);
    config.setHost(data.getHost());
    config.setLiteralPort(data.getLiteralPort());
    config.setAnonymous(false);
    config.setAuthType(data.getAuthType());
    config.setPrivateKeyFile(data.getPrivateKeyFile());

    WebDeploymentCredentialHelper.saveCredentials(server, data.getUserName(), getDataPassword(data), isMemoryOnly(data));
  }

  @Nullable
  private static String getDataPassword(@NotNull RemoteCredentials data) {
    // PASSWORD returns the password, KEY_PAIR returns the key passphrase, and every other auth
    // type has no secret, so null is returned.
    switch (data.getAuthType()) {
      case PASSWORD:
        return data.getPassword();
      case KEY_PAIR:
        return data.getPassphrase();
      default:
        return null;
    }
  }

  private static boolean isMemoryOnly(@NotNull RemoteCredentials data) {
    // A secret is persisted only when its store flag is on; auth types without a secret always
    // report memory-only.
    switch (data.getAuthType()) {
      case PASSWORD:
        return !data.isStorePassword();
      case KEY_PAIR:
        return !data.isStorePassphrase();
      default:
        return true;
    }
  }

  /**
   * Reverse of createFromRemoteCredentials. Null deployable credentials leave the user name null.
   * The shared secret goes to the passphrase for KEY_PAIR or to the password for PASSWORD; for any
   * other auth type neither field is touched, so older values remain.
   */
  public static void initRemoteSdkData(@NotNull RemoteSdkCredentials data, @NotNull Deployable deployable) {
    data.setHost(deployable.getHost());
    data.setLiteralPort(deployable.getLiteralPort());
    final Credentials credentials = deployable.getCredentials();
    data.setUserName(credentials == null ? null : credentials.getUserName());
    final String passwordOrPassphrase = credentials == null ? null : credentials.getPasswordAsString();
    if (deployable.getAuthType() == AuthType.KEY_PAIR) {
      data.setPassphrase(passwordOrPassphrase);
    }
    else if (deployable.getAuthType() == AuthType.PASSWORD) {
      data.setPassword(passwordOrPassphrase);
    }
    data.setPrivateKeyFile(deployable.getPrivateKeyFile());
    data.setAuthType(deployable.getAuthType());
  }

  @NotNull
  public static List<WebServerConfig> getSftpServerList() {
    return getSftpServerList(null);
  }

  @NotNull
  public static List<WebServerConfig> getSftpServerList(@Nullable Project project) {
    final List<WebServerConfig> config = GroupedServersConfigManager.getInstance(project).getFlattenedServers();
    final Predicate<WebServerConfig> filter = server -> server.getFileTransferConfig().getAccessType() == AccessType.SFTP;
    return Lists.newArrayList(Iterables.filter(config, filter));
  }

  /**
   * Overload without a callback; with a null callback the helpers check below only confirms that
   * an SFTP channel opens.
   */
  public static boolean testConnectionAndCreateHelpersPath(@Nullable final Project project,
                                                           @NotNull final RemoteSdkCredentials data, final String title)
    throws RemoteCancelledException, FileSystemException {
    return testConnectionAndCreateHelpersPath(project, data, title, null);
  }

  /**
   * On the event dispatch thread the test runs synchronously and can block it for up to the
   * 10-second connect timeout; on any other thread it runs on a pooled thread and the caller waits
   * at most 10 seconds.
   */
  public static boolean testConnection(@Nullable Project project, @NotNull RemoteCredentials data) {
    if (EdtInvocationManager.getInstance().isEventDispatchThread()) {
      return testConnectionFromEDT(project, data);
    }
    else {
      return testConnectionFromNonEDT(project, data);
    }
  }

  private static boolean testConnectionFromEDT(@Nullable Project project, @NotNull RemoteCredentials data) {
    // Only runtime exceptions are caught here; doTestConnection already converts transport
    // failures to false.
    try {
      return doTestConnection(project, data, TEST_CONNECTION_TIMEOUT, TimeUnit.SECONDS);
    }
    catch (RuntimeException e) {
      LOG.warn(e);
      return false;
    }
  }

  private static boolean testConnectionFromNonEDT(@Nullable final Project project, @NotNull final RemoteCredentials data) {
    // The connect timeout and the Future wait are both 10 seconds, so a connect that uses nearly
    // its full budget can reach the get timeout first and be reported as false.
    final Future<Boolean> result = ApplicationManager.getApplication().executeOnPooledThread(() -> {
      return doTestConnection(project, data, TEST_CONNECTION_TIMEOUT, TimeUnit.SECONDS);
    });
    try {
      return result.get(TEST_CONNECTION_TIMEOUT, TimeUnit.SECONDS);
    }
    catch (InterruptedException e) {
      LOG.warn(e);
    }
    catch (ExecutionException e) {
      LOG.warn(e);
    }
    catch (TimeoutException e) {
      LOG.warn(e);
    }
    // Reached after any of the three logged failures.
    return false;
  }

  /**
   * Only SshTransportException becomes false; other runtime exceptions reach the caller, which is
   * why the EDT path catches RuntimeException and the pooled path sees ExecutionException.
   */
  public static boolean doTestConnection(@Nullable final Project project,
                                         @NotNull final RemoteCredentials data,
                                         final long timeout,
                                         @NotNull final TimeUnit timeUnit) {
    try {
      return RemoteCredentialsUtil.connectionBuilder(data, project).connect(timeout, timeUnit).isConnected();
    }
    catch (SshTransportException e) {
      return false;
    }
  }

  /**
   * Task.run returns nothing, so the worker reports through the error and result Refs. After the
   * task, a recorded cancellation is rethrown as RemoteCancelledException, a FileSystemException
   * is rethrown as is, and any other exception is wrapped in a FileSystemException with the
   * message "Exception:".
   */
  public static boolean testConnectionAndCreateHelpersPath(@Nullable final Project project,
                                                           @NotNull final RemoteSdkCredentials data, String title,
                                                           @Nullable final RemoteSdkUpdatedCallback updatedCallback)
    throws FileSystemException, RemoteCancelledException {
    final Ref<Exception> error = new Ref<>();
    final Ref<Boolean> result = new Ref<>();
    // Stays false unless the worker reaches the end of a successful check.
    result.set(false);

    Task.Modal task = new Task.Modal(project, title, true) {
      public void run(@NotNull final ProgressIndicator pi) {
        final Semaphore done = new Semaphore();
        // down() registers one pending job; the worker's up() clears it and lets waitFor succeed.
        done.down();
        EventDispatcher<ForceDisconnectListener> forceDisconnectDispatcher = EventDispatcher.create(ForceDisconnectListener.class);

        ApplicationManager.getApplication().executeOnPooledThread(() -> {
          try {
            pi.setText("Connecting to " + data.getHost() + "...");
            // Writes into error and result; up() sits in finally so the waiting loop ends even
            // when this throws.
            checkInterpreterAndCreateHelpersDir(project, data, error, result, updatedCallback);
          }
          finally {
            done.up();
          }
        });

        try {
          // Each 100 ms timeout calls checkCanceled. That throws when the user cancels, which ends
          // run() and leads to onCancel; the pooled worker is not interrupted by it.
          while (!done.waitFor(TEST_CONNECTION_POLL_TIMEOUT)) {
            pi.checkCanceled();
          }
        }
        finally {
          // Runs whether the wait ended normally or through cancellation.
          forceDisconnectDispatcher.getMulticaster().forceDisconnect();
        }
      }

      @Override
      public void onCancel() {
        // Recorded as an error so that the code after the task rethrows it as
        // RemoteCancelledException.
        error.set(new RemoteCancelledException("Connection was canceled."));
      }

      @Override
      public void onThrowable(@NotNull Throwable err) {
        // Errors and other non-Exception throwables are wrapped, because the Ref holds Exception.
        Exception ex = ObjectUtils.tryCast(err, Exception.class);
        if (ex == null) {
          ex = new Exception(err);
        }
        error.set(ex);
      }
    };

    final ProgressManager progressManager = ProgressManager.getInstance();
    // With no current indicator, the task is started through ProgressManager on the event dispatch
    // thread and shows a modal progress. With an indicator, run() is called directly on it, so
    // onCancel and onThrowable are not called by the framework, and a cancellation leaves as the
    // exception that checkCanceled throws.
    if (!progressManager.hasProgressIndicator()) {
      UIUtil.invokeAndWaitIfNeeded((Runnable)() -> progressManager.run(task));
    }
    else {
      task.run(progressManager.getProgressIndicator());
    }

    if (!error.isNull()) {
      final Exception exception = error.get();
      if (exception instanceof RemoteCancelledException) {
        throw (RemoteCancelledException)exception;
      }
      if (exception instanceof FileSystemException) {
        throw (FileSystemException)exception;
      }
      throw new FileSystemException("Exception:", exception);
    }

    // True only if the worker called result.set(true).
    return result.get();
  }

  /**
   * Never throws. A failure to connect, or any exception from the channel-based overload, is
   * stored in error as a CustomFileSystemException and false is returned.
   */
  public static boolean checkInterpreterAndCreateHelpersDir(@Nullable Project project,
                                                            @NotNull RemoteSdkCredentials sdkCredentials,
                                                            @NotNull Ref<? super Exception> error,
                                                            @NotNull Ref<? super Boolean> result,
                                                            @Nullable RemoteSdkUpdatedCallback updateCallback) {
    try {
      SftpChannel channel = RemoteCredentialsUtil.connectionBuilder(sdkCredentials, project)
        .withConnectionTimeout(0)
        .openSftpChannel(60);
      return checkInterpreterAndCreateHelpersDir(sdkCredentials, error, result, updateCallback, channel);
    }
    catch (Exception e) {
      error.set(new CustomFileSystemException(e.getMessage(), e));
      return false;
    }
  }

  /**
   * Same handling as the overload above, but uses an existing session's SFTP channel.
   */
  @Deprecated
  public static boolean checkInterpreterAndCreateHelpersDir(@NotNull RemoteSdkCredentials sdkCredentials,
                                                            @NotNull Ref<? super Exception> error,
                                                            @NotNull Ref<? super Boolean> result,
                                                            @Nullable RemoteSdkUpdatedCallback updateCallback,
                                                            SshRemoteSession session) {
    try {
      SftpChannel sftp = session.sftp();
      return checkInterpreterAndCreateHelpersDir(sdkCredentials, error, result, updateCallback, sftp);
    }
    catch (Exception e) {
      error.set(new CustomFileSystemException(e.getMessage(), e));
      return false;
    }
  }

  /**
   * The checks run only when updateCallback is non-null; with null, the method just sets result to
   * true. The raw channel is disconnected in finally on every path, including early returns and
   * rethrown SftpExceptions from getHome or mkdir.
   */
  public static boolean checkInterpreterAndCreateHelpersDir(@NotNull RemoteSdkCredentials sdkCredentials,
                                                            @NotNull Ref<? super Exception> error,
                                                            @NotNull Ref<? super Boolean> result,
                                                            @Nullable RemoteSdkUpdatedCallback updateCallback, @NotNull SftpChannel sftpChannel)
    throws SftpException {
    ChannelSftp channel = sftpChannel.getRawChannel();
    try {
      final String interpreterPath = sdkCredentials.getInterpreterPath();
      String pathForHelpers = sdkCredentials.getHelpersPath();

      if (updateCallback != null) {
        SftpATTRS attrs = SshUtil.getAttrs(channel, interpreterPath);
        // The interpreter must exist and be a regular entry, not a directory.
        if (attrs == null || attrs.isDir()) {
          error.set(new CustomFileSystemException("Interpreter '" + interpreterPath + "' doesn't exist on remote server"));
          return false;
        }
        if (StringUtil.isEmpty(pathForHelpers)) {
          // Default location is the remote home directory joined with the default helpers name.
          String path = new RemoteFile(channel.getHome(), sdkCredentials.getDefaultHelpersName()).getPath();
          // Stored before the loop so that failed attempts build their suffix from this base and
          // suffixes do not pile up.
          sdkCredentials.setHelpersPath(path);
          attrs = SshUtil.getAttrs(channel, path);
          int i = 0;
          while (true) {  // find an unexisting path for helpers on the remote side
            ProgressManager.checkCanceled();
            // An existing directory is reused without mkdir. attrs is fetched only for the base
            // path, so suffixed paths are simply tried with mkdir.
            if (attrs != null && attrs.isDir()) {
              break;
            }
            try {
              channel.mkdir(path);
              // Records the path that was actually created, which may carry a suffix.
              sdkCredentials.setHelpersPath(path);
            }
            catch (Exception e) {
              i += 1;
              // Example: if mkdir of name fails, name_1 is tried, then name_2. When name_5 also
              // fails, i becomes 6, which exceeds 5, and that exception is rethrown.
              path = sdkCredentials.getHelpersPath() + "_" + i;
              if (i > MAX_CREATE_DIR_ATTEMPTS) throw e;
              continue;
            }
            break;
          }
          // Called only in this branch, after the helpers path may have changed.
          updateCallback.updated(sdkCredentials);
        }
        else {
          attrs = SshUtil.getAttrs(channel, pathForHelpers);
          // A path set by the user must already exist as a directory; nothing is created for it.
          if (attrs == null || !attrs.isDir()) {
            error.set(new CustomFileSystemException("Directory '" + pathForHelpers + "' doesn't exist on remote server"));
            return false;
          }
        }
      }
      result.set(true);
      return true;
    }
    finally {
      channel.disconnect();
    }
  }

  /**
   * Returns false only when lstat fails or the permissions rule below fails. If the connection
   * itself cannot be set up, it returns true and the write is not blocked. lstat reads the entry
   * itself and does not follow a symbolic link.
   */
  public static boolean ensureCanWriteFile(@NotNull ConnectionOwner connectionOwner,
                                           @NotNull RemoteSdkCredentials data,
                                           @NotNull final String path) {
    try {
      // The connection owner is passed through RemoteProcessUserInfo as the JSch UserInfo for this
      // connection.
      final UserInfo userInfo = new RemoteProcessUserInfo(connectionOwner, data, null);
      final SftpChannel sftp = RemoteCredentialsUtil.connectionBuilder(data)
        .withUserInfo(userInfo)
        .withConnectionTimeout(60)
        .openSftpChannel(60);
      try {
        SftpATTRS attrs = sftp.lstat(path);
        // owner-writable and not owned by root
        return (attrs.getPermissions() & 0200) != 0 && attrs.getUId() != 0;
      }
      catch (Exception e) {
        return false;
      }
      finally {
        sftp.disconnect();
      }
    }
    catch (Exception e) {
      // Failure before the lstat try, such as connecting or opening the channel, is treated as
      // writable.
      return true;
    }
  }

  @Deprecated
  @NotNull
  public static JschProcess createRemoteProcess(@NotNull final SshRemoteSession runProcessSession,
                                                @NotNull final GeneralCommandLine commandLine,
                                                final boolean allocatePty,
                                                final boolean askForSudo,
                                                final boolean changeDir) throws RemoteSdkException {
    final JschProcess process;

    try {
      // Changes the caller's GeneralCommandLine environment in place.
      commandLine.getEnvironment().put(JETBRAINS_REMOTE_RUN, "1");

      String command = commandLine.getCommandLineString();
      // For a Windows executable path, neither the env prefix nor sudo is added.
      if (!RemoteFile.isWindowsPath(commandLine.getExePath())) {
        command = CommandLineUtil.addEnvCommand(commandLine, command);
        if (askForSudo) {
          // -S makes sudo read the password from stdin and -p '' clears its prompt; the password
          // is written after exec below.
          command = "sudo -S -p \'\' " + command;
        }
      }

      if (changeDir && commandLine.getWorkDirectory() != null) {
        String workingDir = commandLine.getWorkDirectory().getPath();
        // The working directory is rewritten into the path form of the system detected from the
        // executable path.
        workingDir = RemoteFile.detectSystemByPath(commandLine.getExePath()).createRemoteFile(workingDir).getPath();
        // The cd goes in front of any sudo prefix, giving for example "cd /work; sudo -S -p ''
        // <command>", so the cd runs as the connecting user.
        command = "cd " + workingDir + "; " + command;
      }

      process = runProcessSession.exec(command, 60, allocatePty);

      if (askForSudo) {
        RemoteCredentialsUtil.sendRootPasswordToProcessStdin(process);
      }
    }


    catch (Exception e) {
      // Any failure in building, exec or sending the password is wrapped in RemoteSdkException.
      throw new RemoteSdkException(e.getMessage(), e);
    }

    return process;
  }

  @Deprecated
  public static SshRemoteSession createRemoteSession(@Nullable Project project,
                                                     @NotNull RemoteCredentials data) throws RemoteSdkException {
    // The connection owner shows its messages as dialogs for the project; no progress indicator is
    // attached.
    return new SshRemoteSession(
      ConnectionOwnerFactory.createConnectionOwnerWithDialogMessages(project),
      data,
      (ProgressIndicator)null);
  }

  /**
   * Wraps the credentials in a deployable with the fixed name "Remote host", as used by the
   * dialogs and connection tests below.
   */
  public static CredentialsDeployable createDeployable(RemoteCredentials data) {
    final CredentialsDeployable config = new CredentialsDeployable(data);
    config.setName("Remote host");
    return config;
  }

  /**
   * Java picks this overload over the RemoteCredentials one when the argument's static type is
   * RemoteSdkCredentials. It runs the full modal helpers check and shows the result dialog
   * synchronously.
   */
  public static boolean testConnection(@NotNull final Component component, final RemoteSdkCredentials data, final boolean reportOnSuccess) {
    final CredentialsDeployable config = createDeployable(data);
    final String title = WDBundle.message("test.connection", config.getAccessType().getTitle());
    // Fast validation goes first; a validation message skips the connection attempt and is shown
    // as the failure.
    String error = config.validateFastInternal();
    if (error == null) {
      try {
        if (testConnectionAndCreateHelpersPath(null, data, title)) {
          error = null;
        }
        else {
          error = "Connection failed";
        }
      }
      catch (FileSystemException e) {
        // The FileSystemException message, capitalised, becomes the dialog text.
        error = StringUtil.capitalize(PublishUtils.getMessage(e, false));
      }
      catch (RemoteCancelledException e) {
        error = "Connection was cancelled";
      }
    }
    if (error == null) {
      if (reportOnSuccess) {
        Messages
          .showInfoMessage(component, WDBundle.message("connection.to.successful", data.getHost()), title);
      }
      return true;
    }
    else {
      Messages
        .showErrorDialog(component, WDBundle.message("connection.to.failed", data.getHost(), error), title);
      return false;
    }
  }

  /**
   * Checks the connection only, with no helpers directory. Dialogs are posted through
   * invokeLaterIfNeeded, so when called off the event dispatch thread this returns before the
   * dialog appears.
   */
  public static boolean testConnection(@NotNull final Component component, RemoteCredentials data, final boolean reportOnSuccess) {
    final CredentialsDeployable config = createDeployable(data);
    final String title = WDBundle.message("test.connection", config.getAccessType().getTitle());
    String error = config.validateFastInternal();
    if (error == null) {
      boolean ok = testConnection(null, data);
      if (!ok) {
        error = "Connection failed";
      }
    }
    if (error == null) {
      if (reportOnSuccess) {
        UIUtil.invokeLaterIfNeeded(() -> Messages
          .showInfoMessage(component, WDBundle.message("connection.to.successful", data.getHost()), title));
      }
      return true;
    }
    else {
      // Effectively-final copy so that the lambda can capture it.
      final String failure = error;
      UIUtil.invokeLaterIfNeeded(() -> Messages
        .showErrorDialog(component, WDBundle.message("connection.to.failed", data.getHost(), failure), title));
      return false;
    }
  }

  public static ServerBrowserDialog showBrowseRemoteDialog(@NotNull final String title,
                                                           @NotNull final JTextField field,
                                                           final boolean foldersOnly,
                                                           @NotNull final Deployable deployable) {
    final WebServerConfig.RemotePath initialPath = new WebServerConfig.RemotePath(field.getText());
    // The project is read from the text field's data context; when it is null, the dialog is
    // parented to the field itself.
    final Project project =
      (Project)CommonDataKeys.PROJECT.getData(DataManager.getInstance().getDataContext(field));

    final ServerBrowserDialog d;
    if (project != null) {
      d = new ServerBrowserDialog(project, deployable, title, foldersOnly, FileTransferConfig.Origin.Default, initialPath);
    }
    else {
      d = new ServerBrowserDialog(field, deployable, title, foldersOnly, FileTransferConfig.Origin.Default, initialPath);
    }
    d.show();

    // Returned after show() so that the caller can read the chosen path and the exit state.
    return d;
  }

  /**
   * Receives the credentials after the helpers check has filled in and possibly created the
   * helpers path.
   */
  public interface RemoteSdkUpdatedCallback {
    void updated(RemoteSdkCredentials sdkCredentials);
  }

  @NotNull
  public static RemoteTransfer.HelpersTransferConfig newHelpersTransferConfigFromRemoteCredentials(@NotNull final RemoteSdkCredentials myRemoteSdkCredentials) {
    // Each method reads or writes the given credentials when called, so later changes to them are
    // visible, and setHelpersVersionChecked modifies them.
    final RemoteTransfer.HelpersTransferConfig o = new RemoteTransfer.HelpersTransferConfig() {
      @Override
      @NotNull
      public String getHelpersPath() {
        final String helpersPath = myRemoteSdkCredentials.getHelpersPath();
        return helpersPath;
      }

      @Override
      public final void createFileTransferConfig(@NotNull final CredentialsDeployable deployable) {
        // Loads the wrapped credentials into the deployable being prepared for transfer.
        deployable.resetCredentials(myRemoteSdkCredentials);
      }

      @Override
      public boolean isHelpersVersionChecked() {
        return myRemoteSdkCredentials.isHelpersVersionChecked();
      }

      @Override
      public void setHelpersVersionChecked(boolean checked) {
        myRemoteSdkCredentials.setHelpersVersionChecked(checked);
      }
    };
    return o;
  }

  @NotNull
  public static ProcessOutput getProcessOutput(@Nullable Project project,
                                               @NotNull RemoteSdkCredentials data,
                                               @NonNls GeneralCommandLine command) throws RemoteSdkException {
    ConnectionBuilder connectionBuilder = RemoteCredentialsUtil.connectionBuilder(data, project);
    // Checks the connection before starting the process, so that connection problems surface
    // before the command runs.
    RemoteSdkSessionUtil.checkConnectionInBackground(connectionBuilder);
    // Runs the command as given, with no cd into a working directory and no PTY.
    SshExecProcess process = RemoteCredentialsUtil.processBuilder(connectionBuilder, command)
      .withChangeDir(false)
      .withAllocatePty(false)
      .start();
    CapturingSshProcessHandler processHandler = new CapturingSshProcessHandler(process, null, command.getCommandLineString());
    // runProcess returns the output captured from the remote process.
    ProcessOutput output = processHandler.runProcess();
    return output;
  }

  @Nullable
  public static String chooseRemoteFile(@NotNull Project project, @NotNull RemoteCredentials credentials, boolean foldersOnly) {
    Deployable deployable = createDeployable(credentials);
    ServerBrowserDialog d = new ServerBrowserDialog(project, deployable, "Choose Remote Path",
                                                    foldersOnly, FileTransferConfig.Origin.Default, null);
    d.show();
    // null is returned when the dialog is cancelled or no path was chosen.
    if (d.isOK()) {
      WebServerConfig.RemotePath path = d.getPath();
      if (path != null) {
        return path.path;
      }
    }
    return null;
  }

  public static boolean isInvalidLinuxEnvName(@Nullable String string) {
    // Example: null, "" and "  " are invalid because of the emptiness check, "A=B" is invalid
    // because it contains '=', and "PATH" is valid.
    return StringUtil.isEmptyOrSpaces(string) || string.contains("=");
  }

  public static void remoteIncorrectVariables(Map<String, String> envs) {
    // Removes entries in place by key only, so the map must support removal; values are not
    // checked.
    envs.entrySet().removeIf(e -> RemoteSdkUtil.isInvalidLinuxEnvName(e.getKey()));
  }

  public static void showCannotLoadCredentialsErrorDialog(@Nullable Project project,
                                                          @NotNull String interpreterId,
                                                          @NotNull CredentialsType connectionType) {
    // For extension types the message uses the type's name; otherwise it uses the interpreter id.
    // The dialog is posted through invokeLaterIfNeeded.
    String message = connectionType instanceof CredentialsTypeEx
                     ? getCannotLoadCredentialsTypeMessage(connectionType)
                     : getCannotLoadCredentialsTypeMessage(interpreterId);
    UIUtil.invokeLaterIfNeeded(() -> Messages.showErrorDialog(project, message, "Failed Loading Interpreter"));
  }

  @NotNull
  public static String getCannotLoadCredentialsTypeMessage(@NotNull CredentialsType type) {
    String message = getCannotLoadCredentialsTypeMessage(type.getName());
    return message;
  }

  @NotNull
  private static String getCannotLoadCredentialsTypeMessage(@NotNull String interpreterId) {
    String s = "Cannot load " + interpreterId + " interpreter. Please make sure corresponding plugin is enabled.";
    return s;
  }

  /**
   * Built-in types are always supported. An extension type needs to be a CredentialsEditorProvider
   * and to have a contribution of the marker class for that same type that the provider reports as
   * available. A type that matches no registered extension type gives false.
   */
  public static boolean isCredentialsTypeSupportedForLanguage(@NotNull CredentialsType credentialsType,
                                                              @NotNull Class<?> languageContributionMarkerClass) {
    if (BUILTIN_CREDENTIALS_TYPE.contains(credentialsType)) return true;
    for (CredentialsTypeEx typeEx : CredentialsManager.getInstance().getExTypes()) {
      if (credentialsType.equals(typeEx)) {
        CredentialsEditorProvider provider = ObjectUtils.tryCast(typeEx, CredentialsEditorProvider.class);
        if (provider == null) continue;
        List<CredentialsLanguageContribution> contributions = getContributions(languageContributionMarkerClass);
        if (!contributions.isEmpty()) {
          for (CredentialsLanguageContribution contribution : contributions) {
            // The contribution's type is compared by reference with the registered extension type.
            if (contribution.getType() == typeEx && provider.isAvailable(contribution)) return true;
          }
        }
      }
    }
    return false;
  }

  @NotNull
  public static <T> List<CredentialsLanguageContribution> getContributions(@NotNull Class<T> languageContributionMarkerInterface) {
    // Keeps registered contributions that are instances of the marker type, in extension order.
    List<CredentialsLanguageContribution> list =
      ContainerUtil.filter(CredentialsLanguageContribution.EP_NAME.getExtensions(),
                           FilteringIterator.instanceOf(languageContributionMarkerInterface));
    return list;
  }
}
