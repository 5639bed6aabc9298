/*
 * Static helpers for a remote Python interpreter reached over SSH and SFTP: they convert
 * connection settings between the SDK data and the web-deployment FileTransferConfig, ask for
 * missing credentials, test that the host is reachable and that the interpreter file and temp
 * folder exist, read the interpreter version, and probe a free remote port. Blocking work runs
 * inside modal tasks. With no active progress indicator the task is started through
 * ProgressManager on the UI thread; otherwise it runs directly on the current indicator. Results
 * and errors leave the task through Ref holders, and a stored error is rethrown on the caller's
 * thread after the task returns.
 */
package com.jetbrains.python.remote;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.FileAttribute;
import com.intellij.util.EventDispatcher;
import com.intellij.util.concurrency.Semaphore;
import com.intellij.util.ui.UIUtil;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.plugins.webDeployment.CustomFileSystemException;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;
import com.jetbrains.python.remote.transport.SshRunProcessSession;
import com.jetbrains.python.remote.transport.SshUtil;
import com.jetbrains.python.sdk.PythonSdkFlavor;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyRemoteSdkUtil {
  protected static final Logger LOG = Logger.getInstance(PyRemoteSdkUtil.class.getName());

  /**
   * Interval in milliseconds at which testConnection wakes to check for cancellation while the
   * worker thread connects, so a cancel is noticed within about this long.
   */
  private static long TEST_CONNECTION_POLL_TIMEOUT = 100;

  public static String getInterpreterVersion(@Nullable final Project project, final PythonRemoteSdkAdditionalData data) throws
                                                                                                                       PyRemoteInterpreterException {
    // Ref holders let the anonymous task, which may capture only final variables, hand a value and
    // a checked exception back to this method after it finishes.
    final Ref<String> result = Ref.create(null);
    final Ref<PyRemoteInterpreterException> exception = Ref.create(null);

    Task.Modal task = new Task.Modal(project, "Getting remote interpreter version", true) {
      public void run(@NotNull final ProgressIndicator indicator) {
        final PythonSdkFlavor flavor = data.getFlavor();
        String version = null;
        // Without a flavor no remote command is run, the version stays null, and the method
        // returns null without throwing.
        if (flavor != null) {
          ProcessOutput processOutput = null;
          try {
            processOutput = PyRemoteProcessUtil
              .getProcessOutput(myProject, data, new String[]{data.getInterpreterPath(), flavor.getVersionOption()});
          } catch (PyRemoteInterpreterException e) {
            // run cannot throw a checked exception, so the error is stored; processOutput then
            // stays null and is still passed to getVersionFromOutput, and the stored exception is
            // rethrown below once the task is over.
            exception.set(e);
          }

          version = flavor.getVersionFromOutput(processOutput);
        }

        result.set(version);
      }
    };

    // Outside any progress context the modal task is launched from the event dispatch thread via
    // invokeAndWaitIfNeeded; inside one, it runs synchronously on the existing indicator so no
    // second modal dialog is opened.
    if (!ProgressManager.getInstance().hasProgressIndicator()) {
      UIUtil.invokeAndWaitIfNeeded(new Runnable() {
        public void run() {
          ProgressManager.getInstance().run(task);
        }
      });
    } else {
      task.run(ProgressManager.getInstance().getProgressIndicator());
    }

    if (!exception.isNull()) {
      throw exception.get();
    }

    return result.get();
  }

  @NotNull
  public static SshRunProcessSession checkConnectionAndCreateSession(@Nullable Project project,
                                                                     @NotNull PythonRemoteSdkAdditionalData data)
    throws PyRemoteInterpreterException {
    // Order matters: checkRemoteConnection throws unless the host is reachable with valid
    // credentials, so helper upload and session creation happen only after a passing test; helpers
    // are uploaded only when a project is given.
    checkRemoteConnection(project, data);
    if (project != null) {
      PyRemoteTransferUtil.uploadHelpers(project, data, false);
    }

    final SshRunProcessSession session;
    try {
      session = PyRemoteProcessUtil.createRunProcessSession(project, data);
    }
    catch (JSchException e) {
      throw new PyRemoteInterpreterException(e.getMessage(), e);
    }
    return session;
  }

  @NotNull
  public static FileTransferConfig createFromRemoteSdkData(@NotNull final PythonRemoteSdkAdditionalData data) {
    // The access type is fixed to SFTP; every other connection field is copied from the SDK data,
    // and the password and passphrase are passed with their store flags.
    FileTransferConfig config = new FileTransferConfig();

    config.setAccessType(AccessType.SFTP);
    config.setHost(data.getHost());
    config.setPort(data.getPort());
    config.setAnonymous(data.isAnonymous());
    config.setUserName(data.getUserName());
    config.setPassword(data.getPassword(), data.isStorePassword());
    config.setPrivateKeyFile(data.getPrivateKeyFile());
    config.setKnownHostsFile(data.getKnownHostsFile());
    config.setPassphrase(data.getPassphrase(), data.isStorePassphrase());
    config.setUseKeyPair(data.isUseKeyPair());

    return config;
  }

  /**
   * Inverse of createFromRemoteSdkData; a store flag becomes true only when the config's state is
   * exactly PasswordState.Store, so any other state clears it.
   */
  public static void initRemoteSdkData(@NotNull final PythonRemoteSdkAdditionalData data, @NotNull final FileTransferConfig config) {
    data.setHost(config.getHost());
    data.setPort(config.getPort());
    data.setAnonymous(config.isAnonymous());
    data.setUserName(config.getUserName());
    data.setPassword(config.getPassword());
    data.setPrivateKeyFile(config.getPrivateKeyFile());
    data.setKnownHostsFile(config.getKnownHostsFile());
    data.setPassphrase(config.getPassphrase());
    data.setUseKeyPair(config.isUseKeyPair());
    data.setStorePassword(config.getPasswordState() == FileTransferConfig.PasswordState.Store);
    data.setStorePassphrase(config.getPassphraseState() == FileTransferConfig.PasswordState.Store);
  }

  @NotNull
  public static List<WebServerConfig> getSftpServerList() {
    List<WebServerConfig> config = WebServersConfigManager.getInstance().getServers(true);

    Predicate<WebServerConfig> filter = new Predicate<WebServerConfig>() {
      public boolean apply(WebServerConfig input) {
        return input.getFileTransferConfig().getAccessType() == AccessType.SFTP;
      }
    };

    // Only servers whose transfer config uses SFTP are kept, and the result is a new list, so
    // callers may modify it without touching the manager's data.
    return Lists.newArrayList(Iterables.filter(config, filter));
  }

  @Nullable
  public static String findKnownHosts() {
    final File sshDir = findSshDir();
    if (sshDir != null) {
      final File knownHosts = new File(sshDir, "known_hosts");
      // The path is returned only for a regular, readable file; a missing, unreadable or directory
      // entry yields null.
      if (knownHosts.isFile() && knownHosts.canRead()) {
        return knownHosts.getPath();
      }
    }
    return null;
  }

  @Nullable
  public static File findSshDir() {
    final String SSH_DIR_NAME = ".ssh";

    // The home-directory .ssh is tried first; on Windows the Cygwin default home for the current
    // user name is the fallback, and null means neither exists.
    File sshDir = new File(System.getProperty("user.home"), SSH_DIR_NAME);
    if (sshDir.exists()) return sshDir;

    // Look at Cygwin default paths
    if (SystemInfo.isWindows) {
      String userName = System.getProperty("user.name");
      sshDir = new File("C:\\cygwin\\home\\" + userName + "\\" + SSH_DIR_NAME);
      if (sshDir.exists()) return sshDir;
    }

    return null;
  }

  public static boolean checkRemoteConnection(@Nullable Object projectOrComponent, @NotNull PythonRemoteSdkAdditionalData data)
    throws PyRemoteInterpreterException {
    boolean result = false;
    // Each pass asks for credentials first; when ensureAuthSpecified returns false the loop ends,
    // and a test returning false without an error simply prompts again.
    while (ensureAuthSpecified(projectOrComponent, data)) {
      try {
        result = testConnection(projectOrComponent, data, "Connecting to remote host");
        if (result) break;
      }
      catch (FileSystemException e) {
        if ("Auth fail".equals(e.getMessage())) {
          // On "Auth fail" the saved password or passphrase is cleared so the next
          // ensureAuthSpecified asks the user again instead of reusing the rejected value; any
          // other error aborts.
          setPasswordOrPhrase(data, null);
        } else {
          throw new PyRemoteInterpreterException(e.getMessage(), e);
        }
      }
    }
    // The method thus returns true or throws; false is never returned.
    if (!result) {
      throw new PyRemoteInterpreterException("Can't connect to remote host.");
    }

    return result;
  }

  public static boolean ensureAuthSpecified(@Nullable Object projectOrComponent, @NotNull PythonRemoteSdkAdditionalData data) {
    FileTransferConfig fileTransferConfig = PyRemoteSdkUtil.createFromRemoteSdkData(data);
    // A throwaway WebServerConfig, named by its own id, carries the converted settings so
    // PublishUtils can fill in credentials; on success the user name and either the passphrase
    // (key pair) or the password are copied back into data.
    WebServerConfig config = new WebServerConfig(data.getFullInterpreterPath());

    config.setFileTransferConfig(fileTransferConfig);
    config.setName(config.getId());

    boolean result = PublishUtils.ensureAuthSpecified(config, projectOrComponent);
    if (result) {
      data.setUserName(fileTransferConfig.getUserName());
      if (data.isUseKeyPair()) {
        data.setPassphrase(fileTransferConfig.getPassphrase());
      }
      else {
        data.setPassword(fileTransferConfig.getPassword());
      }
    }

    return result;
  }

  /**
   * Passing null clears whichever secret the key-pair setting makes active.
   */
  public static void setPasswordOrPhrase(@NotNull final PythonRemoteSdkAdditionalData data, @Nullable String passWordOrPhrase) {
    if (data.isUseKeyPair()) {
      data.setPassphrase(passWordOrPhrase);
    }
    else {
      data.setPassword(passWordOrPhrase);
    }
  }

  public static boolean testConnection(@Nullable final Object projectOrComponent,
                                       @NotNull final PythonRemoteSdkAdditionalData data, String title) throws FileSystemException {
    final Ref<FileSystemException> error = new Ref();
    final Ref<Boolean> result = new Ref();
    result.set(false);

    final Task.Modal task = new Task.Modal(projectOrComponent instanceof Project ? (Project)projectOrComponent : null,
                                           title, true) {
      public void run(@NotNull final ProgressIndicator pi) {
        // The semaphore starts taken, and the worker releases it in its finally block, which runs
        // on every exit path including the early return and a JSchException.
        final Semaphore done = new Semaphore();
        done.down();
        final EventDispatcher<RemoteConnectionManager.ForceDisconnectListener> forceDisconnectDispatcher =
          EventDispatcher.create(RemoteConnectionManager.ForceDisconnectListener.class);

        // The connection attempt runs on a pooled thread so this task thread stays free to poll
        // for cancellation.
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
          public void run() {
            try {
              pi.setText("Connecting to " + data.getHost() + "...");

              if (doTestConnection(projectOrComponent, data, error, result)) {
                return;
              }
            }
            catch (JSchException e) {
              error.set(new CustomFileSystemException(e.getMessage()));
            }
            finally {
              done.up();
            }
          }
        });

        // On cancel the multicaster's forceDisconnect is fired and the wait ends at once; the
        // worker may still be running and may write error or result afterwards.
        while (!done.waitFor(TEST_CONNECTION_POLL_TIMEOUT)) {
          if (pi.isCanceled()) {
            forceDisconnectDispatcher.getMulticaster().forceDisconnect();
            break;
          }
        }
      }
    };

    if (!ProgressManager.getInstance().hasProgressIndicator()) {
      UIUtil.invokeAndWaitIfNeeded(new Runnable() {
        public void run() {
          ProgressManager.getInstance().run(task);
        }
      });
    } else {
      task.run(ProgressManager.getInstance().getProgressIndicator());
    }

    // A stored error wins over the result and is rethrown; with no error the method returns
    // result, which is true only if both remote checks passed.
    if (!error.isNull()) {
      throw error.get();
    }

    return result.get();
  }

  /**
   * Opens an SSH session, then requires the interpreter path to exist and not be a directory, and
   * the temp-files path to exist and be a directory; result turns true only when both pass. For
   * example, an interpreter path that is a directory stores the "doesn't exist" error and leaves
   * result false, so testConnection throws. Any other exception is stored as the error as well.
   */
  private static boolean doTestConnection(@Nullable final Object projectOrComponent,
                                          @NotNull final PythonRemoteSdkAdditionalData data,
                                          @NotNull final Ref<FileSystemException> error,
                                          @NotNull final Ref<Boolean> result) throws JSchException {
    final Session session = SshUtil.connectJSch(data, projectOrComponent);
    final String interpreterPath = data.getInterpreterPath();
    final String pathForHelpers = data.getPyCharmTempFilesPath();

    try {
      ChannelSftp channel = SshUtil.createSftpChannel(session);
      SftpATTRS attrs = SshUtil.getAttrs(channel, interpreterPath);
      if (attrs == null || attrs.isDir()) {
        error.set(new CustomFileSystemException("Interpreter '" + interpreterPath + "' doesn't exist on remote server"));
        return false;
      }

      attrs = SshUtil.getAttrs(channel, pathForHelpers);
      if (attrs == null || !attrs.isDir()) {
        error.set(new CustomFileSystemException("Folder '" + pathForHelpers + "' doesn't exist on remote server"));
        return false;
      }

      result.set(true);
    }
    catch (Exception e) {
      error.set(new CustomFileSystemException(e.getMessage()));
      return true;
    }
    finally {
      // The session is disconnected on every path once connectJSch has succeeded.
      session.disconnect();
    }

    return true;
  }

  /**
   * Returns true when the connection or the inspection fails; otherwise true only if the path
   * exists, its owner-write bit is set and its owner uid is not 0. For mode 0644 (0x1A4), 0x1A4 &
   * 0x80 is nonzero, so uid 1000 gives true and uid 0 gives false; mode 0444 (0x124) gives false.
   */
  public static boolean ensureCanWriteFile(@Nullable Object projectOrComponent,
                                           @NotNull PythonRemoteSdkAdditionalData data, @NotNull String path) {
    Session session;
    try {
      session = SshUtil.connectJSch(data, projectOrComponent);
    }
    catch (Exception e) {
      return true;
    }

    try {
      ChannelSftp channel = SshUtil.createSftpChannel(session);
      SftpATTRS attrs = SshUtil.getAttrs(channel, path);
      // 0x80 is the owner write permission bit
      return attrs != null && (attrs.getPermissions() & 0x80) != 0 && attrs.getUId() != 0;
    }
    catch (Exception e) {
    }
    finally {
      session.disconnect();
    }

    return true;
  }

  public static Pair<String, Integer> obtainRemoteSocket(@NotNull final SshRunProcessSession session,
                                                         String interpreterPath) throws PyRemoteInterpreterException {
    try {
      // The Python one-liner binds to port 0 so the remote OS chooses a free port, prints the
      // bound address tuple and closes the socket; any stderr output is treated as failure, and
      // every exception is wrapped.
      final Process process = session.exec(new GeneralCommandLine(
        new String[]{interpreterPath, "-c", "import socket; s = socket.socket(socket.AF_INET, socket.SOCK_STREAM); " +
                                            "s.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1); " +
                                            "s.bind(('', 0)); print(s.getsockname()); s.close()"}).getCommandLineString());

      final CapturingProcessHandler processHandler = new CapturingProcessHandler(process);
      final ProcessOutput output = processHandler.runProcess();

      if (!StringUtil.isEmpty(output.getStderr())) {
        throw new PyRemoteInterpreterException("Can't obtain remote socket: " + output.getStderr());
      }
      return getSocketName(output.getStdout().trim());
    }
    catch (Exception e) {
      throw new PyRemoteInterpreterException(e.getMessage(), e);
    }
  }

  private static Pair<String, Integer> getSocketName(String str) {
    str = str.substring(1, str.length()-1);
    String[] parts = str.split(",");
    return Pair.create(parts[0].trim(), Integer.parseInt(parts[1].trim()));
  }

  @Nullable
  public static String readRemotePath(String localPath) {
    // Returns null when the local file is not found, the attribute read fails, or the attribute is
    // absent; otherwise the bytes are decoded with the platform default charset.
    VirtualFile localFile = VirtualFileUtil.findFile(localPath);

    if (localFile != null) {
      byte[] attr;

      try {
        attr = new FileAttribute("skeleton.remote.path", 1, true).readAttributeBytes(localFile);
      }
      catch (IOException e) {
        attr = null;
      }

      if (attr != null) {
        return new String(attr);
      }
    }

    return null;
  }
}
