/*
 * Asks what to do with one remote file that changed on the server. Each constructor stores the
 * file and its server, sets the title and calls init. The center panel is one label naming the
 * file's presentable path and the server, and the caller reads the choice from the exit code.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.apache.commons.vfs.FileObject;

import javax.swing.*;
import java.awt.Component;

/**
 * Warns that the server copy changed since the last upload. Exit codes: OVERWRITE_EXIT_CODE uploads over it,
 * MERGE_EXIT_CODE merges first, SKIP_EXIT_CODE (or cancel) skips the file.
 */
public class OverwriteRemoteWarningDialog extends DialogWrapper {
  /**
   * Values 3 to 5 stay clear of DialogWrapper's own OK (0) and cancel (1) codes, so each choice
   * can be told apart.
   */
  public static final int OVERWRITE_EXIT_CODE = 3;
  public static final int MERGE_EXIT_CODE = 4;
  public static final int SKIP_EXIT_CODE = 5;
  private final FileObject myTarget;
  private final WebServerConfig myServer;

  public OverwriteRemoteWarningDialog(Project project, FileObject target, WebServerConfig server) {
    super(project);
    myTarget = target;
    myServer = server;
    setTitle(WDBundle.message("overwrite.remote.dialog.title"));
    // init comes last because it calls createCenterPanel, which reads both fields set above.
    init();
  }

  public OverwriteRemoteWarningDialog(Component parent, FileObject target, WebServerConfig server) {
    super(parent, false);
    myTarget = target;
    myServer = server;
    setTitle(WDBundle.message("overwrite.remote.dialog.title"));
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return new JLabel(WDBundle.message("overwrite.remote.dialog.message", myServer.getPresentablePath(myTarget), myServer.getName()));
  }
}
