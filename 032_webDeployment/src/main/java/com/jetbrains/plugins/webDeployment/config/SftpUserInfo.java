package com.jetbrains.plugins.webDeployment.config;

import com.jcraft.jsch.UserInfo;

/**
 * Answers JSch's questions for one server: the password or key passphrase from the server's settings; new host keys are
 * accepted (and, when the settings ask for it, written to known_hosts by JSch).
 */
class SftpUserInfo implements UserInfo {
  private final FileTransferConfig myConfig;
  private final Object myProjectOrComponent;
  private final String myTitle;
  private final WebServerConfig myServer;

  SftpUserInfo(FileTransferConfig config, Object projectOrComponent, String title, WebServerConfig server) {
    myConfig = config;
    myProjectOrComponent = projectOrComponent;
    myTitle = title;
    myServer = server;
  }

  public String getPassphrase() {
    return myConfig.getPassphrase();
  }

  public String getPassword() {
    return myConfig.getPassword();
  }

  public boolean promptPassword(String message) {
    return myConfig.getPassword() != null;
  }

  public boolean promptPassphrase(String message) {
    return myConfig.getPassphrase() != null;
  }

  public boolean promptYesNo(String message) {
    return true;
  }

  public void showMessage(String message) {
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SftpUserInfo && myConfig.equals(((SftpUserInfo)o).myConfig);
  }

  @Override
  public int hashCode() {
    return myConfig.hashCode();
  }
}
