package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.intellij.ssh.interaction.ConnectionOwner;
import com.jcraft.jsch.SftpATTRS;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.intellij.remotesdk.RemoteSdkData;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;
import com.jcraft.jsch.JSchException;
import com.jetbrains.python.remote.PyRemoteSdkUtil;
import com.jetbrains.python.remote.PythonRemoteSdkAdditionalData;
import com.jetbrains.python.remote.transport.SshUtil;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.remote.RemoteSdkException;
import com.jetbrains.plugins.remotesdk.transport.JschProcess;
import com.jetbrains.plugins.remotesdk.transport.SshRunProcessSession;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTextField;
import java.awt.Component;
import java.io.File;
import java.util.List;

/**
 * The remote SDK data of the SSH terminal's connectors (the older remote SDK API): copied between holders
 * and read from a deployment server's SFTP settings; for remote path browsing (the newer API's credentials):
 * a connection test and an SFTP server to browse.
 */
public class RemoteSdkUtil {
  public static void copyRemoteSdkData(@NotNull RemoteSdkData from, @NotNull RemoteSdkData to) {
    to.setHost(from.getHost());
    to.setPort(from.getPort());
    to.setAnonymous(from.isAnonymous());
    to.setUserName(from.getUserName());
    to.setPassword(from.getPassword());
    to.setStorePassword(from.isStorePassword());
    to.setPrivateKeyFile(from.getPrivateKeyFile());
    to.setKnownHostsFile(from.getKnownHostsFile());
    to.setPassphrase(from.getPassphrase());
    to.setStorePassphrase(from.isStorePassphrase());
    to.setUseKeyPair(from.isUseKeyPair());
    to.setInterpreterPath(from.getInterpreterPath());
    to.setHelpersPath(from.getHelpersPath());
  }

  public static void initRemoteSdkData(@NotNull RemoteSdkData data, @NotNull FileTransferConfig config) {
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

  /**
   * The deployment servers reached over SFTP, in a new list.
   */
  @NotNull
  public static List<WebServerConfig> getSftpServerList() {
    return PyRemoteSdkUtil.getSftpServerList();
  }

  /**
   * Connects to the host of the credentials over SSH; a failure is shown next to the component, a success
   * only when asked.
   */
  public static boolean testConnection(@NotNull final Component component, @NotNull final RemoteCredentials data, final boolean reportOnSuccess) {
    final FileTransferConfig config = createWebServer(data).getFileTransferConfig();
    final String title = WDBundle.message("test.connection", config.getAccessType().getTitle());
    String error = config.validateFast();
    if (error == null) {
      try {
        SshUtil.connectJSch(toTransportData(data), component).disconnect();
      }
      catch (JSchException e) {
        error = e.getMessage();
      }
    }
    if (error == null) {
      if (reportOnSuccess) {
        UIUtil.invokeLaterIfNeeded(() -> Messages.showInfoMessage(component, WDBundle.message("connection.to.successful", data.getHost()), title));
      }
      return true;
    }
    final String failure = error;
    UIUtil.invokeLaterIfNeeded(() -> Messages.showErrorDialog(component, WDBundle.message("connection.to.failed", data.getHost(), failure), title));
    return false;
  }

  /**
   * Connects to the host of the credentials over SSH and tells whether that worked; nothing is shown.
   */
  public static boolean testConnection(@Nullable Project project, @Nullable Component component, @NotNull RemoteCredentials data) {
    if (createWebServer(data).getFileTransferConfig().validateFast() != null) {
      return false;
    }
    try {
      SshUtil.connectJSch(toTransportData(data), component).disconnect();
      return true;
    }
    catch (JSchException e) {
      return false;
    }
  }

  /**
   * An SFTP server for the credentials, named after their host.
   */
  @NotNull
  public static WebServerConfig createWebServer(@NotNull RemoteCredentials data) {
    final WebServerConfig server = new WebServerConfig();
    server.setName(data.getHost());
    createFromRemoteCredentials(server, data);
    return server;
  }

  /**
   * Makes the server's connection an SFTP one with the credentials (its id and name stay as they are).
   */
  public static void createFromRemoteCredentials(@NotNull WebServerConfig server, @NotNull RemoteCredentials data) {
    final FileTransferConfig config = server.getFileTransferConfig();
    config.setAccessType(AccessType.SFTP);
    config.setHost(data.getHost());
    config.setPort(data.getPort());
    config.setAnonymous(data.isAnonymous());
    config.setUserName(data.getUserName());
    config.setPassword(data.getPassword(), data.isStorePassword());
    config.setUseKeyPair(data.isUseKeyPair());
    config.setPrivateKeyFile(data.getPrivateKeyFile());
    config.setPassphrase(data.getPassphrase(), data.isStorePassphrase());
  }

  /** A server to deploy to, browse and sync with, made from a remote SDK's credentials. */
  @NotNull
  public static Deployable createDeployable(@NotNull RemoteCredentials data) {
    final CredentialsDeployable deployable = new CredentialsDeployable(data);
    deployable.setName(data.getHost());
    return deployable;
  }

  /**
   * Whether a language's remote SDKs can use the connection type: the types the credentials producer gives SSH
   * credentials for (an SSH host, a Vagrant machine, a deployment server).
   */
  public static boolean isCredentialsTypeSupportedForLanguage(@NotNull CredentialsType<?> type, @NotNull Class<?> languageContribution) {
    return type == CredentialsType.SSH_HOST || type == CredentialsType.VAGRANT || type == CredentialsType.WEB_DEPLOYMENT;
  }

  public static void showCannotLoadCredentialsErrorDialog(@Nullable Project project, @NotNull String sdkName,
                                                          @Nullable CredentialsType<?> type) {
    Messages.showErrorDialog(project, "Cannot load the credentials of " + sdkName + ": " +
                                      (type == null ? "no connection" : type.getName() + " connections are not supported"),
                             "Remote Interpreter");
  }

  /**
   * False only when the path is known to be unwritable: it exists and its owner may not write it, or it is root's.
   * A path that can't be checked (no connection, no such file) counts as writable.
   */
  public static boolean ensureCanWriteFile(@NotNull ConnectionOwner owner, @NotNull RemoteSdkCredentials data, @NotNull String path) {
    try (ConnectionBuilder.SshConnection.SftpChannel channel = RemoteCredentialsUtil.connectionBuilder(data, owner.getProject())
      .openSftpChannel(60)) {
      final SftpATTRS attrs = channel.getChannel().lstat(path);
      // 0x80 is the owner write permission bit
      return (attrs.getPermissions() & 0x80) != 0 && attrs.getUId() != 0;
    }
    catch (Exception e) {
      return true;
    }
  }

  /**
   * Opens the server browser at the field's path; the caller reads the chosen path once it ended with OK.
   */
  @NotNull
  public static ServerBrowserDialog showBrowseRemoteDialog(@NotNull final String title,
                                                           @NotNull final JTextField field,
                                                           final boolean foldersOnly,
                                                           @NotNull final WebServerConfig server) {
    final WebServerConfig.RemotePath initialPath = new WebServerConfig.RemotePath(field.getText());
    final ServerBrowserDialog d = new ServerBrowserDialog(field, server, title, foldersOnly, FileTransferConfig.Origin.Default, initialPath);
    d.show();
    return d;
  }

  /**
   * Starts the command line on the session's host: its environment set through {@code env}, under {@code sudo} if asked (the
   * root password asked for and written to its input), in its working folder if asked.
   */
  @NotNull
  public static JschProcess createRemoteProcess(@NotNull SshRunProcessSession session,
                                                @NotNull RemoteSdkData data,
                                                @NotNull GeneralCommandLine commandLine,
                                                boolean allocatePty,
                                                boolean askForSudo,
                                                boolean changeDir) throws RemoteSdkException {
    String command = commandLine.getCommandLineString(data.getInterpreterPath());
    final StringBuilder env = new StringBuilder();
    for (Map.Entry<String, String> entry : commandLine.getEnvironment().entrySet()) {
      if (entry.getValue() == null) continue;
      env.append(" \"").append(entry.getKey().replace("\"", "\\\"")).append("\"=\"")
        .append(entry.getValue().replace("\"", "\\\"")).append("\"");
    }
    if (env.length() > 0) {
      command = "env" + (commandLine.isPassParentEnvironment() ? "" : " -i") + env + " " + command;
    }
    if (askForSudo) {
      command = "sudo -S -p '' " + command;
    }
    if (changeDir && commandLine.getWorkDirectory() != null) {
      command = "cd " + commandLine.getWorkDirectory().getPath() + "; " + command;
    }
    final JschProcess process = session.exec(command, SshUtil.TIMEOUT, allocatePty);
    if (askForSudo) {
      final String password = Messages.showPasswordDialog(null, "Sudo password required for host: " + data.getHost(), "Enter Root Password", null);
      if (password == null) {
        process.destroy();
        throw new RemoteSdkException("Sudo password dialog cancelled.");
      }
      final java.io.PrintWriter input = new java.io.PrintWriter(process.getOutputStream());
      input.println(password);
      input.close();
    }
    return process;
  }

  private static PythonRemoteSdkAdditionalData toTransportData(RemoteCredentials data) {
    final PythonRemoteSdkAdditionalData result = new PythonRemoteSdkAdditionalData();
    result.setHost(data.getHost());
    result.setPort(data.getPort());
    result.setAnonymous(data.isAnonymous());
    result.setUserName(data.getUserName());
    result.setPassword(data.getPassword());
    result.setStorePassword(data.isStorePassword());
    result.setUseKeyPair(data.isUseKeyPair());
    result.setPrivateKeyFile(data.getPrivateKeyFile());
    result.setPassphrase(data.getPassphrase());
    result.setStorePassphrase(data.isStorePassphrase());
    // the credentials name no known hosts: the user's
    result.setKnownHostsFile(new File(new File(System.getProperty("user.home"), ".ssh"), "known_hosts").getPath());
    return result;
  }
}
