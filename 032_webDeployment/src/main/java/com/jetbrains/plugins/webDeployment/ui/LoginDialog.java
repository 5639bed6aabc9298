/*
 * A dialog with two fields: the user name, prefilled from the server's transfer settings, and a
 * password field. The field is labelled for the key passphrase when the server uses a key pair.
 * Callers read both values back after the dialog closes.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import javax.swing.*;
import java.awt.*;

/**
 * Asks for the user name and the password (or, with a key pair, the key's passphrase) of a server.
 */
public class LoginDialog extends DialogWrapper {
  private final JTextField myUsername = new JTextField(20);
  private final JPasswordField myPassword = new JPasswordField(20);
  private final WebServerConfig myServer;

  public LoginDialog(WebServerConfig server, Project project) {
    super(project);
    myServer = server;
    // Must run after myServer is set, because the title, the prefilled name and the panel built by
    // init all read it.
    setUp();
  }

  public LoginDialog(WebServerConfig server, Component parent) {
    super(parent, false);
    myServer = server;
    setUp();
  }

  private void setUp() {
    setTitle(WDBundle.message("login.dialog.title", myServer.getName()));
    myUsername.setText(myServer.getFileTransferConfig().getUserName());
    // DialogWrapper.init builds the content through createCenterPanel, so it comes after the
    // fields are filled.
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new GridLayout(2, 2));
    panel.add(new JLabel(WDBundle.message("login.dialog.username")));
    panel.add(myUsername);
    // Only the label changes with the key pair setting; the same field holds either secret.
    panel.add(new JLabel(WDBundle.message(myServer.getFileTransferConfig().isUseKeyPair() ? "login.dialog.passphrase" : "login.dialog.password")));
    panel.add(myPassword);
    return panel;
  }

  public String getUsername() {
    return myUsername.getText();
  }

  public String getPassword() {
    // Copies the field's character array into a String; an empty field gives "".
    return new String(myPassword.getPassword());
  }
}
