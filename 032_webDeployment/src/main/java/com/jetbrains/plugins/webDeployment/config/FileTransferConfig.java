package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Property;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.jetbrains.plugins.webDeployment.WDBundle;

import javax.swing.Icon;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.Nullable;

/**
 * How a server is reached: access type, host, port, credentials, the root folder (FTP/SFTP) or the mounted folder
 * (local or mounted access), and the advanced FTP options.
 */
@Tag("fileTransfer")
public class FileTransferConfig implements Cloneable {
  /** Where a connection starts: the configured root folder, the login folder as is, or the server's root. */
  public enum Origin {
    Default, Unchanged, ForceRoot
  }

  /** A password kept in the settings, given for this session only, or none. */
  public enum PasswordState {
    Store, Specified, Empty
  }

  private AccessType myAccessType = AccessType.FTP;
  private String myHost;
  private int myPort = AccessType.FTP.getDefaultPort();
  private String myRootFolder = AccessType.FTP.getDefaultRootFolder();
  private String myMountedFolder;
  private String myUserName;
  private String myPassword;
  private PasswordState myPasswordState = PasswordState.Empty;
  private String myPassphrase;
  private PasswordState myPassphraseState = PasswordState.Empty;
  private boolean myAnonymous;
  private boolean myUseKeyPair;
  private String myPrivateKeyFile;
  private String myKnownHostsFile;
  private boolean myUpdateKnownHostsFile = true;
  private AdvancedOptionsConfig myAdvancedOptions = new AdvancedOptionsConfig();

  @Attribute("accessType")
  public AccessType getAccessType() {
    return myAccessType;
  }

  public void setAccessType(AccessType accessType) {
    myAccessType = accessType;
  }

  @Attribute("host")
  public String getHost() {
    return myHost;
  }

  public void setHost(String host) {
    myHost = host;
  }

  @Attribute("port")
  public int getPort() {
    return myPort;
  }

  public void setPort(int port) {
    myPort = port;
  }

  @Attribute("rootFolder")
  public String getRootFolder() {
    return myRootFolder;
  }

  public void setRootFolder(String rootFolder) {
    myRootFolder = rootFolder;
  }

  @Attribute("mountedFolder")
  public String getMountedFolder() {
    return myMountedFolder;
  }

  public void setMountedFolder(String mountedFolder) {
    myMountedFolder = mountedFolder;
  }

  @Attribute("username")
  public String getUserName() {
    return myUserName;
  }

  public void setUserName(String userName) {
    myUserName = userName;
  }

  @Transient
  public String getPassword() {
    return myPassword;
  }

  /** With store false the password is kept for this session only. */
  public void setPassword(@Nullable String password, boolean store) {
    myPassword = password;
    myPasswordState = password == null ? PasswordState.Empty : store ? PasswordState.Store : PasswordState.Specified;
  }

  @Transient
  public PasswordState getPasswordState() {
    return myPasswordState;
  }

  @Transient
  public String getPassphrase() {
    return myPassphrase;
  }

  public void setPassphrase(@Nullable String passphrase, boolean store) {
    myPassphrase = passphrase;
    myPassphraseState = passphrase == null ? PasswordState.Empty : store ? PasswordState.Store : PasswordState.Specified;
  }

  @Transient
  public PasswordState getPassphraseState() {
    return myPassphraseState;
  }

  @Attribute("anonymous")
  public boolean isAnonymous() {
    return myAnonymous;
  }

  public void setAnonymous(boolean anonymous) {
    myAnonymous = anonymous;
  }

  @Attribute("keyPair")
  public boolean isUseKeyPair() {
    return myUseKeyPair;
  }

  public void setUseKeyPair(boolean useKeyPair) {
    myUseKeyPair = useKeyPair;
  }

  @Attribute("privateKey")
  public String getPrivateKeyFile() {
    return myPrivateKeyFile;
  }

  public void setPrivateKeyFile(String privateKeyFile) {
    myPrivateKeyFile = privateKeyFile;
  }

  /** The server's SSH credentials (host, port, user, password or key, and whether the secrets are stored). */
  @Transient
  public com.intellij.remote.RemoteCredentials getCredentials() {
    final com.intellij.remote.RemoteCredentialsHolder credentials = new com.intellij.remote.RemoteCredentialsHolder();
    credentials.setHost(myHost);
    credentials.setPort(myPort);
    credentials.setAnonymous(myAnonymous);
    credentials.setUserName(myUserName);
    credentials.setPassword(myPassword);
    credentials.setStorePassword(myPasswordState == PasswordState.Store);
    credentials.setUseKeyPair(myUseKeyPair);
    credentials.setPrivateKeyFile(myPrivateKeyFile);
    credentials.setPassphrase(myPassphrase);
    credentials.setStorePassphrase(myPassphraseState == PasswordState.Store);
    return credentials;
  }

  @Attribute("knownHostsFile")
  public String getKnownHostsFile() {
    return myKnownHostsFile;
  }

  public void setKnownHostsFile(String knownHostsFile) {
    myKnownHostsFile = knownHostsFile;
  }

  @Attribute("updateKnownHosts")
  public boolean isUpdateKnownHostsFile() {
    return myUpdateKnownHostsFile;
  }

  public void setUpdateKnownHostsFile(boolean updateKnownHostsFile) {
    myUpdateKnownHostsFile = updateKnownHostsFile;
  }

  @Property(surroundWithTag = false)
  public AdvancedOptionsConfig getAdvancedOptions() {
    return myAdvancedOptions;
  }

  public void setAdvancedOptions(AdvancedOptionsConfig advancedOptions) {
    myAdvancedOptions = advancedOptions;
  }

  @Transient
  public Icon getIcon() {
    return myAccessType.getIcon();
  }

  /** host:port for FTP/SFTP, the folder otherwise. */
  @Transient
  public String getDisplayName() {
    return myAccessType.isProtocolBased() ? myHost + ":" + myPort : myMountedFolder;
  }

  /** The URI of the server's file system root: scheme://host:port/ for FTP/SFTP, the folder's file: URI otherwise. */
  @Transient
  public String getRootUri() {
    if (myAccessType.isProtocolBased()) {
      return myAccessType.getScheme() + "://" + myHost + ":" + myPort + "/";
    }
    return new File(myMountedFolder).toURI().toString();
  }

  @Nullable
  public String validateFast() {
    return validateFast(true);
  }

  /** Checks the settings without touching the network; null when they are complete. */
  @Nullable
  public String validateFast(boolean checkAuth) {
    if (myAccessType.isProtocolBased()) {
      if (StringUtil.isEmptyOrSpaces(myHost)) return WDBundle.message("host.is.empty");
      if (myPort <= 0 || myPort > 65535) return WDBundle.message("port.is.invalid");
      if (StringUtil.isEmptyOrSpaces(myRootFolder)) return WDBundle.message("root.folder.is.empty");
      if (checkAuth && !myAnonymous) {
        if (StringUtil.isEmptyOrSpaces(myUserName)) return WDBundle.message("user.name.is.empty");
        if (myUseKeyPair && StringUtil.isEmptyOrSpaces(myPrivateKeyFile)) return WDBundle.message("private.key.is.empty");
      }
    }
    else if (myAccessType == AccessType.MOUNT && StringUtil.isEmptyOrSpaces(myMountedFolder)) {
      return WDBundle.message("mounted.folder.is.empty");
    }
    return null;
  }

  @Nullable
  public String validateSlow(long timeout) throws TimeoutException {
    return validateSlow(timeout, true);
  }

  /**
   * validateFast, then what needs the disk or the network: the key file or mounted folder must exist, and the host must
   * accept a connection on the port within the timeout (-1: the default timeout).
   */
  @Nullable
  public String validateSlow(long timeout, boolean checkAuth) throws TimeoutException {
    String error = validateFast(checkAuth);
    if (error != null) return error;
    if (myAccessType.isProtocolBased()) {
      if (checkAuth && myUseKeyPair && !new File(myPrivateKeyFile).isFile()) return WDBundle.message("private.key.not.found", myPrivateKeyFile);
      Socket socket = new Socket();
      try {
        socket.connect(new InetSocketAddress(myHost, myPort), timeout < 0 ? 0 : (int)timeout);
      }
      catch (java.net.SocketTimeoutException e) {
        throw new TimeoutException(e.getMessage());
      }
      catch (IOException e) {
        return WDBundle.message("cannot.connect.to.0", myHost + ":" + myPort);
      }
      finally {
        try {
          socket.close();
        }
        catch (IOException ignored) {
        }
      }
    }
    else if (myAccessType == AccessType.MOUNT && !new File(myMountedFolder).isDirectory()) {
      return WDBundle.message("mounted.folder.not.found", myMountedFolder);
    }
    return null;
  }

  public FileTransferConfig clone() {
    try {
      FileTransferConfig clone = (FileTransferConfig)super.clone();
      clone.myAdvancedOptions = myAdvancedOptions.clone();
      return clone;
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FileTransferConfig that = (FileTransferConfig)o;
    return myPort == that.myPort && myAnonymous == that.myAnonymous && myUseKeyPair == that.myUseKeyPair &&
           myUpdateKnownHostsFile == that.myUpdateKnownHostsFile && myAccessType == that.myAccessType &&
           java.util.Objects.equals(myHost, that.myHost) && java.util.Objects.equals(myRootFolder, that.myRootFolder) &&
           java.util.Objects.equals(myMountedFolder, that.myMountedFolder) && java.util.Objects.equals(myUserName, that.myUserName) &&
           java.util.Objects.equals(myPassword, that.myPassword) && myPasswordState == that.myPasswordState &&
           java.util.Objects.equals(myPassphrase, that.myPassphrase) && myPassphraseState == that.myPassphraseState &&
           java.util.Objects.equals(myPrivateKeyFile, that.myPrivateKeyFile) && java.util.Objects.equals(myKnownHostsFile, that.myKnownHostsFile) &&
           myAdvancedOptions.equals(that.myAdvancedOptions);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(myAccessType, myHost, myPort, myRootFolder, myMountedFolder, myUserName, myAnonymous, myUseKeyPair,
                                  myPrivateKeyFile);
  }
}
