/*
 * Collects host, port, user, password and interpreter path. On OK it checks them, packs them into
 * PyRemoteSdkAdditionalData with SSH_HOST credentials and passes that to
 * PyRemoteInterpreterFactory, which gets the interpreter's version and builds the SDK. Before
 * showing the dialog, a caller may prefill the fields with setEditing and fix the name with
 * setSdkName. Afterwards it reads getSdk, which stays null unless OK created an SDK.
 */
package com.jetbrains.python.remote;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.RemoteSdkException;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds or edits an SSH remote interpreter: host, port, user, password and the interpreter's path. OK asks the
 * interpreter for its version and makes the SDK (getSdk).
 */
public class PyCreateRemoteInterpreterDialog extends DialogWrapper {
  @Nullable private final Project myProject;
  @NotNull private final Collection<Sdk> myExistingSdks;
  private final JTextField myHost = new JTextField();
  private final JTextField myPort = new JTextField("22");
  private final JTextField myUserName = new JTextField();
  private final JPasswordField myPassword = new JPasswordField();
  private final JTextField myInterpreterPath = new JTextField("/usr/bin/python3");
  @Nullable private String mySdkName;
  @Nullable private Sdk mySdk;

  public PyCreateRemoteInterpreterDialog(@NotNull Project project, Collection<Sdk> existingSdks) {
    super(project, true);
    myProject = project;
    // A null collection becomes an empty one, so the factory's unique-name check always has a
    // list.
    myExistingSdks = existingSdks == null ? new ArrayList<>() : existingSdks;
    setTitle("Configure Remote Python Interpreter");
    init();
  }

  public PyCreateRemoteInterpreterDialog(Component parent, Collection<Sdk> existingSdks) {
    super(parent, true);
    myProject = null;
    myExistingSdks = existingSdks == null ? new ArrayList<>() : existingSdks;
    setTitle("Configure Remote Python Interpreter");
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    final JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
    panel.add(new JLabel("Host:"));
    panel.add(myHost);
    panel.add(new JLabel("Port:"));
    panel.add(myPort);
    panel.add(new JLabel("User name:"));
    panel.add(myUserName);
    panel.add(new JLabel("Password:"));
    panel.add(myPassword);
    panel.add(new JLabel("Python interpreter path:"));
    panel.add(myInterpreterPath);
    return panel;
  }

  /** Shows an SSH interpreter's settings to edit. */
  public void setEditing(@NotNull PyRemoteSdkAdditionalData data) {
    // Only SSH_HOST credentials are read; without them the host, port, user and password fields
    // keep their defaults.
    final RemoteCredentialsHolder credentials = data.getCredentials(CredentialsType.SSH_HOST);
    if (credentials != null) {
      myHost.setText(credentials.getHost());
      myPort.setText(String.valueOf(credentials.getPort()));
      myUserName.setText(credentials.getUserName());
      myPassword.setText(credentials.getPassword());
    }
    myInterpreterPath.setText(data.getInterpreterPath());
  }

  /**
   * Null lets the factory name the SDK from the interpreter's version and address.
   */
  public void setSdkName(@Nullable String name) {
    mySdkName = name;
  }

  @Nullable
  @Override
  protected ValidationInfo doValidate() {
    if (myHost.getText().trim().isEmpty()) return new ValidationInfo("Host is empty", myHost);
    try {
      // Parsed only to test the format after trimming: " 2222 " passes, "22a" fails.
      Integer.parseInt(myPort.getText().trim());
    }
    catch (NumberFormatException e) {
      return new ValidationInfo("Port is not a number", myPort);
    }
    if (myInterpreterPath.getText().trim().isEmpty()) return new ValidationInfo("Python interpreter path is empty", myInterpreterPath);
    return null;
  }

  /** Makes the SDK; a connection or interpreter that fails keeps the dialog open with the reason. */
  @Override
  protected void doOKAction() {
    // Checked again here so that Integer.parseInt in createData cannot throw on the port.
    final ValidationInfo validation = doValidate();
    if (validation != null) {
      setErrorText(validation.message);
      return;
    }
    try {
      // Failures to get the interpreter's version arrive as RemoteSdkException and are caught
      // below.
      mySdk = new PyRemoteInterpreterFactory().createRemoteSdk(myProject, createData(), mySdkName, myExistingSdks);
    }
    catch (RemoteSdkException e) {
      // The reason shows in the dialog, which stays open with mySdk unchanged.
      setErrorText(e.getMessage());
      return;
    }
    // Reached only after the SDK was made, so closing with OK always leaves getSdk non-null.
    super.doOKAction();
  }

  @NotNull
  private PyRemoteSdkAdditionalData createData() {
    final RemoteCredentialsHolder credentials = new RemoteCredentialsHolder();
    credentials.setHost(myHost.getText().trim());
    credentials.setPort(Integer.parseInt(myPort.getText().trim()));
    credentials.setUserName(myUserName.getText().trim());
    // Unlike the other fields, the password is not trimmed, so its spaces are kept.
    credentials.setPassword(new String(myPassword.getPassword()));
    final PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData();
    data.setCredentials(CredentialsType.SSH_HOST, credentials);
    data.setInterpreterPath(myInterpreterPath.getText().trim());
    return data;
  }

  /** The SDK made by OK (null before). */
  @Nullable
  public Sdk getSdk() {
    return mySdk;
  }
}
