/*
 * Shows a one-line confirmation for moving remote items into a folder on the same server. The text
 * names the sources and the target's presentable path, and it picks folder or file wording from
 * the directory flag.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.RemoteMoveProvider;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.apache.commons.vfs.FileObject;

import javax.swing.*;
import java.awt.Component;
import java.util.Collection;

/**
 * Asks to confirm moving remote items into a folder of the same server.
 */
public class MoveMessageDialog extends DialogWrapper {
  private final String myMessage;

  public MoveMessageDialog(Component parent, Collection<FileObject> sourceFiles, FileObject targetFolder, WebServerConfig server,
                           boolean directory) {
    super(parent, false);
    // The message is built before init, because init calls createCenterPanel, which reads
    // myMessage; the sources are described through RemoteMoveProvider for this server.
    myMessage = WDBundle.message(directory ? "move.folder.0.to.1" : "move.file.0.to.1",
                                 RemoteMoveProvider.getSourceFilesDescription(sourceFiles, server, true),
                                 server.getPresentablePath(targetFolder));
    setTitle(WDBundle.message("move.dialog.title"));
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return new JLabel(myMessage);
  }
}
