// Stand-in for the IDE host (the Python plug-in): a remote interpreter's data kept with its SDK.
package com.jetbrains.python.remote;

import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.util.PathMappingSettings;

public class PyRemoteSdkAdditionalData extends PyRemoteSdkAdditionalDataBase
  implements SdkAdditionalData, com.intellij.remotesdk.RemoteSdkData {
  private PathMappingSettings myPathMappings = new PathMappingSettings();

  public PathMappingSettings getPathMappings() {
    return myPathMappings;
  }

  public void setPathMappings(PathMappingSettings pathMappings) {
    myPathMappings = pathMappings;
  }

  // the older remote SDK API (RemoteSdkData): the SSH connection kept in the data itself
  private String myHost;
  private int myPort;
  private boolean myAnonymous;
  private String myUserName;
  private String myPassword;
  private boolean myStorePassword;
  private String myPrivateKeyFile;
  private String myKnownHostsFile;
  private String myPassphrase;
  private boolean myStorePassphrase;
  private boolean myUseKeyPair;

  @Override public String getHost() { return myHost; }
  @Override public void setHost(String host) { myHost = host; }
  @Override public int getPort() { return myPort; }
  @Override public void setPort(int port) { myPort = port; }
  @Override public boolean isAnonymous() { return myAnonymous; }
  @Override public void setAnonymous(boolean anonymous) { myAnonymous = anonymous; }
  @Override public String getUserName() { return myUserName; }
  @Override public void setUserName(String userName) { myUserName = userName; }
  @Override public String getPassword() { return myPassword; }
  @Override public void setPassword(String password) { myPassword = password; }
  @Override public boolean isStorePassword() { return myStorePassword; }
  @Override public void setStorePassword(boolean storePassword) { myStorePassword = storePassword; }
  @Override public String getPrivateKeyFile() { return myPrivateKeyFile; }
  @Override public void setPrivateKeyFile(String privateKeyFile) { myPrivateKeyFile = privateKeyFile; }
  @Override public String getKnownHostsFile() { return myKnownHostsFile; }
  @Override public void setKnownHostsFile(String knownHostsFile) { myKnownHostsFile = knownHostsFile; }
  @Override public String getPassphrase() { return myPassphrase; }
  @Override public void setPassphrase(String passphrase) { myPassphrase = passphrase; }
  @Override public boolean isStorePassphrase() { return myStorePassphrase; }
  @Override public void setStorePassphrase(boolean storePassphrase) { myStorePassphrase = storePassphrase; }
  @Override public boolean isUseKeyPair() { return myUseKeyPair; }
  @Override public void setUseKeyPair(boolean useKeyPair) { myUseKeyPair = useKeyPair; }

  @Override
  public String getFullInterpreterPath() {
    return "ssh://" + (myUserName == null ? "" : myUserName + "@") + myHost + ":" + myPort + (getInterpreterPath() == null ? "" : getInterpreterPath());
  }

  /** Tells remote interpreters apart: the connection's address and the interpreter's path. */
  @Override
  public String getSdkId() {
    com.intellij.remote.RemoteCredentialsHolder ssh = getCredentials(com.intellij.remote.CredentialsType.SSH_HOST);
    return ssh == null ? getFullInterpreterPath()
                       : "ssh://" + ssh.getUserName() + "@" + ssh.getHost() + ":" + ssh.getPort() + getInterpreterPath();
  }

  public void copyTo(PyRemoteSdkAdditionalData to) {
    to.setInterpreterPath(getInterpreterPath());
    to.setHelpersPath(getHelpersPath());
    to.setPathMappings(getPathMappings());
    copyCredentialsTo(to);
  }

  @SuppressWarnings("unchecked")
  private <T> void copyCredentialsTo(PyRemoteSdkAdditionalData to) {
    com.intellij.remote.CredentialsType<T> type = (com.intellij.remote.CredentialsType<T>)getRemoteConnectionType();
    if (type != null) to.setCredentials(type, getCredentials(type));
  }

  /**
   * The data kept in the SDK table: the interpreter's and the helpers' paths, the SSH connection (HOST, PORT, USERNAME, and
   * PRIVATE_KEY_FILE or PASSWORD) when it names a host, and the SDK's path mappings (PATH_MAPPINGS' mapping elements).
   */
  public static PyRemoteSdkAdditionalData loadRemote(com.intellij.openapi.projectRoots.Sdk sdk, org.jdom.Element element) {
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData();
    data.setInterpreterPath(element.getAttributeValue("INTERPRETER_PATH"));
    data.setHelpersPath(element.getAttributeValue("HELPERS_PATH"));
    if (element.getAttributeValue("HOST") != null) {
      com.intellij.remote.RemoteCredentialsHolder ssh = new com.intellij.remote.RemoteCredentialsHolder();
      ssh.setHost(element.getAttributeValue("HOST"));
      ssh.setPort(Integer.parseInt(element.getAttributeValue("PORT", "22")));
      ssh.setUserName(element.getAttributeValue("USERNAME"));
      ssh.setPrivateKeyFile(element.getAttributeValue("PRIVATE_KEY_FILE"));
      ssh.setUseKeyPair(ssh.getPrivateKeyFile() != null);
      ssh.setPassword(element.getAttributeValue("PASSWORD"));
      data.setCredentials(com.intellij.remote.CredentialsType.SSH_HOST, ssh);
    }
    org.jdom.Element mappings = element.getChild("PATH_MAPPINGS");
    for (Object mapping : mappings == null ? java.util.List.of() : mappings.getChildren("mapping")) {
      data.getPathMappings().addMapping(((org.jdom.Element)mapping).getAttributeValue("local-root"), ((org.jdom.Element)mapping).getAttributeValue("remote-root"));
    }
    return data;
  }
}
