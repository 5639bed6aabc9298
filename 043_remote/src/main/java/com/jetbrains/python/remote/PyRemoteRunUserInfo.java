package com.jetbrains.python.remote;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.jcraft.jsch.UserInfo;

import java.awt.Component;

/**
 * Answers JSch's prompts while an SSH session to a remote interpreter connects: the password or key passphrase come from the
 * SDK data, an unknown host key is put to the user.
 */
public class PyRemoteRunUserInfo implements UserInfo {
  private final Object myProjectOrComponent;
  private final PythonRemoteSdkAdditionalData myData;

  public PyRemoteRunUserInfo(Object projectOrComponent, PythonRemoteSdkAdditionalData data) {
    myProjectOrComponent = projectOrComponent;
    myData = data;
  }

  @Override
  public String getPassphrase() {
    return myData.getPassphrase();
  }

  @Override
  public String getPassword() {
    return myData.getPassword();
  }

  @Override
  public boolean promptPassword(String message) {
    return myData.getPassword() != null;
  }

  @Override
  public boolean promptPassphrase(String message) {
    return myData.getPassphrase() != null;
  }

  @Override
  public boolean promptYesNo(String message) {
    int answer = myProjectOrComponent instanceof Component
                 ? Messages.showYesNoDialog((Component)myProjectOrComponent, message, "SSH", null)
                 : Messages.showYesNoDialog(myProjectOrComponent instanceof Project ? (Project)myProjectOrComponent : null, message, "SSH", null);
    return answer == Messages.YES;
  }

  @Override
  public void showMessage(String message) {
  }
}
