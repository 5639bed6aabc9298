/*
 * Holds the SSH settings printed by vagrant ssh-config for one instance folder and turns host,
 * port, user and identity file into RemoteCredentials. The folder is fixed at construction. Every
 * other field starts null or false and is filled through setters, and only setPort checks its
 * input.
 */
package com.jetbrains.plugins.vagrant;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SSH settings that "vagrant ssh-config" prints for the machine of an instance folder.
 */
public class VagrantSshConfig {
  private final String myInstanceFolder;
  private String myHost;
  private String myUser;
  private String myPort;
  private String myUserKnownHostsFile;
  private boolean myStrictHostKeyChecking;
  private boolean myPasswordAuthentication;
  private String myIdentityFilePath;
  private boolean myIdentitiesOnly;

  public VagrantSshConfig(String instanceFolder) {
    myInstanceFolder = instanceFolder;
  }

  public String getInstanceFolder() {
    return myInstanceFolder;
  }

  public String getHost() {
    return myHost;
  }

  public void setHost(String host) {
    myHost = host;
  }

  public String getUser() {
    return myUser;
  }

  public void setUser(String user) {
    myUser = user;
  }

  public String getPort() {
    return myPort;
  }

  /**
   * Only a number is taken; anything else throws NumberFormatException and leaves the port as it was.
   */
  public void setPort(@Nullable String port) {
    // The parsed value is discarded; the call only has to throw before the assignment. A padded
    // value such as " 2222" is rejected too, and a null port throws as well.
    Integer.parseInt(port);
    myPort = port;
  }

  public String getUserKnownHostsFile() {
    return myUserKnownHostsFile;
  }

  public void setUserKnownHostsFile(String userKnownHostsFile) {
    myUserKnownHostsFile = userKnownHostsFile;
  }

  public boolean isStrictHostKeyChecking() {
    return myStrictHostKeyChecking;
  }

  public void setStringHostKeyChecking(boolean strictHostKeyChecking) {
    myStrictHostKeyChecking = strictHostKeyChecking;
  }

  public boolean isPasswordAuthentication() {
    return myPasswordAuthentication;
  }

  public void setPasswordAuthentication(boolean passwordAuthentication) {
    myPasswordAuthentication = passwordAuthentication;
  }

  public String getIdentityFilePath() {
    return myIdentityFilePath;
  }

  public void setIdentityFilePath(String identityFilePath) {
    myIdentityFilePath = identityFilePath;
  }

  public boolean isIdentitiesOnly() {
    return myIdentitiesOnly;
  }

  public void setIdentitiesOnly(boolean identitiesOnly) {
    myIdentitiesOnly = identitiesOnly;
  }

  /**
   * Host, port and user; the identity file, when there is one, as the key pair to log in with.
   */
  @NotNull
  public RemoteCredentials toRemoteCredentials() {
    RemoteCredentialsHolder credentials = new RemoteCredentialsHolder();
    // Host and user are copied as they are, so they stay null when ssh-config gave none.
    credentials.setHost(myHost);
    // A port that was never set becomes -1. Since setPort stores only numbers, -1 here means no
    // port was given.
    credentials.setPort(StringUtil.parseInt(myPort, -1));
    credentials.setUserName(myUser);
    // With a null or empty identity path, neither the key file nor key-pair use is set.
    if (StringUtil.isNotEmpty(myIdentityFilePath)) {
      credentials.setPrivateKeyFile(myIdentityFilePath);
      credentials.setUseKeyPair(true);
    }
    return credentials;
  }
}
