package com.jetbrains.python.remote;

import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.jetbrains.python.sdk.PythonSdkFlavor;

import java.util.ArrayList;
import java.util.List;

/**
 * What a remote interpreter's SDK keeps: the SSH connection (host, port, user, password or key), the interpreter path on the
 * host, the folder for the helpers, and the remote roots whose skeletons are kept locally.
 */
public class PythonRemoteSdkAdditionalData implements SdkAdditionalData {
  /**
   * Scheme of the address that getFullInterpreterPath builds.
   */
  private static final String SSH_PREFIX = "ssh://";
  private static final String HELPERS_DIR = "helpers";

  private String myHost;
  /**
   * Defaults to 22, the standard SSH port, when no port is set.
   */
  private int myPort = 22;
  private boolean myAnonymous;
  private String myUserName;
  private String myPassword;
  private boolean myStorePassword;
  private boolean myUseKeyPair;
  private String myPrivateKeyFile;
  private String myKnownHostsFile;
  private String myPassphrase;
  private boolean myStorePassphrase;

  private String myInterpreterPath;
  private String myPyCharmTempFilesPath;
  private String mySkeletonsPath;
  /**
   * Owned here; getRemoteRoots hands out this same list, so a caller's changes reach it directly.
   */
  private final List<String> myRemoteRoots = new ArrayList<String>();
  private boolean myHelpersVersionChecked;

  public PythonRemoteSdkAdditionalData() {
  }

  public PythonRemoteSdkAdditionalData(String interpreterPath) {
    myInterpreterPath = interpreterPath;
  }

  public String getHost() {
    return myHost;
  }

  public void setHost(String host) {
    myHost = host;
  }

  public int getPort() {
    return myPort;
  }

  public void setPort(int port) {
    myPort = port;
  }

  public boolean isAnonymous() {
    return myAnonymous;
  }

  public void setAnonymous(boolean anonymous) {
    myAnonymous = anonymous;
  }

  public String getUserName() {
    return myUserName;
  }

  public void setUserName(String userName) {
    myUserName = userName;
  }

  public String getPassword() {
    return myPassword;
  }

  public void setPassword(String password) {
    myPassword = password;
  }

  public boolean isStorePassword() {
    return myStorePassword;
  }

  public void setStorePassword(boolean storePassword) {
    myStorePassword = storePassword;
  }

  public boolean isUseKeyPair() {
    return myUseKeyPair;
  }

  public void setUseKeyPair(boolean useKeyPair) {
    myUseKeyPair = useKeyPair;
  }

  public String getPrivateKeyFile() {
    return myPrivateKeyFile;
  }

  public void setPrivateKeyFile(String privateKeyFile) {
    myPrivateKeyFile = privateKeyFile;
  }

  public String getKnownHostsFile() {
    return myKnownHostsFile;
  }

  public void setKnownHostsFile(String knownHostsFile) {
    myKnownHostsFile = knownHostsFile;
  }

  public String getPassphrase() {
    return myPassphrase;
  }

  public void setPassphrase(String passphrase) {
    myPassphrase = passphrase;
  }

  public boolean isStorePassphrase() {
    return myStorePassphrase;
  }

  public void setStorePassphrase(boolean storePassphrase) {
    myStorePassphrase = storePassphrase;
  }

  public String getInterpreterPath() {
    return myInterpreterPath;
  }

  public void setInterpreterPath(String interpreterPath) {
    myInterpreterPath = interpreterPath;
  }

  /**
   * The interpreter as the SDK's home path: ssh://user@host:port/path.
   */
  public String getFullInterpreterPath() {
    return SSH_PREFIX + myUserName + "@" + myHost + ":" + myPort + myInterpreterPath;
  }

  public PythonSdkFlavor getFlavor() {
    // Derived from the interpreter path on each call, not stored.
    return PythonSdkFlavor.getFlavor(myInterpreterPath);
  }

  /**
   * The folder on the host for the IDE's files; the helpers go in its "helpers" subfolder.
   */
  public String getPyCharmTempFilesPath() {
    return myPyCharmTempFilesPath;
  }

  public void setPyCharmTempFilesPath(String pyCharmTempFilesPath) {
    myPyCharmTempFilesPath = pyCharmTempFilesPath;
  }

  public String getPyCharmHelpersPath() {
    // RemoteFile drops one trailing separator and uses "\" for drive-letter paths: "/tmp/pc/"
    // gives "/tmp/pc/helpers", and "C:\pc" gives "C:\pc\helpers".
    return new RemoteFile(myPyCharmTempFilesPath, HELPERS_DIR).getPath();
  }

  public String getSkeletonsPath() {
    return mySkeletonsPath;
  }

  public void setSkeletonsPath(String skeletonsPath) {
    mySkeletonsPath = skeletonsPath;
  }

  public List<String> getRemoteRoots() {
    return myRemoteRoots;
  }

  public void addRemoteRoot(String remoteRoot) {
    // Duplicates are not checked, so a root added twice appears twice.
    myRemoteRoots.add(remoteRoot);
  }

  public void clearRemoteRoots() {
    // Empties the shared list in place, so a list obtained earlier from getRemoteRoots becomes
    // empty too.
    myRemoteRoots.clear();
  }

  public boolean isHelpersVersionChecked() {
    return myHelpersVersionChecked;
  }

  public void setHelpersVersionChecked(boolean helpersVersionChecked) {
    myHelpersVersionChecked = helpersVersionChecked;
  }
}
