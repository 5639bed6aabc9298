/*
 * Wraps a ServerBrowserForm in a dialog. Each constructor gives the form its server, folder
 * filter, origin and starting path before init, and the form's panel becomes the dialog's content.
 * After the dialog closes, getPath reads back the path the user ended with. Disposing the dialog
 * also disposes the form.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Disposer;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.Component;

/**
 * Lets the user pick a path on a server from its tree (getPath, once the dialog ended with OK).
 */
public class ServerBrowserDialog extends DialogWrapper {
  private final ServerBrowserForm myForm = new ServerBrowserForm();

  public ServerBrowserDialog(Component parent, WebServerConfig server, String title, boolean foldersOnly,
                             FileTransferConfig.Origin origin, @Nullable WebServerConfig.RemotePath initialPath) {
    super(parent, true);
    setTitle(title);
    // The form must hold its tree before init asks createCenterPanel for the form's panel.
    myForm.initialize(server, foldersOnly, origin, initialPath);
    init();
  }

  public ServerBrowserDialog(Project project, Deployable server, String title, boolean foldersOnly,
                             FileTransferConfig.Origin origin, @Nullable WebServerConfig.RemotePath initialPath) {
    super(project, true);
    setTitle(title);
    // The Deployable must be a WebServerConfig, or this cast throws ClassCastException.
    myForm.initialize((WebServerConfig)server, foldersOnly, origin, initialPath);
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return myForm.$$$getRootComponent$$$();
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myForm.getPreferredFocusedComponent();
  }

  @Nullable
  public WebServerConfig.RemotePath getPath() {
    // The form returns the text of its path field, so a path the user typed counts even if the
    // tree shows no such node.
    return myForm.getSelection();
  }

  @Override
  protected void dispose() {
    // The form goes first, releasing the server connection its tree builder holds, then the dialog
    // itself.
    Disposer.dispose(myForm);
    super.dispose();
  }
}
