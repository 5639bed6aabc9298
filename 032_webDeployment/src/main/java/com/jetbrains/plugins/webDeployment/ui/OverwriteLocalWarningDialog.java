/*
 * Warns before a download from the named server overwrites local files. Whether the warning is
 * shown is read from, and written to, the prompt flag of a PublishConfig, either the project's or
 * one passed in.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;

import javax.swing.*;
import java.awt.Component;

/**
 * Warns that a download overwrites local files; "don't show again" turns the prompt off in the deployment options.
 */
public class OverwriteLocalWarningDialog extends DialogWrapper {
  private final PublishConfig myConfig;
  private final String myServerName;

  public OverwriteLocalWarningDialog(Project project, String serverName) {
    super(project);
    // The project constructor takes the project's PublishConfig, while the other constructor uses
    // the config the caller supplies.
    myConfig = PublishConfig.getInstance(project);
    myServerName = serverName;
    setTitle(WDBundle.message("overwrite.local.dialog.title"));
    init();
  }

  public OverwriteLocalWarningDialog(PublishConfig config, Component parent, String serverName) {
    super(parent, false);
    myConfig = config;
    myServerName = serverName;
    setTitle(WDBundle.message("overwrite.local.dialog.title"));
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return new JLabel(WDBundle.message("overwrite.local.dialog.message", myServerName));
  }

  /**
   * The flag is read on every call, so a change made elsewhere to the config takes effect on the
   * next check.
   */
  public boolean isToBeShown() {
    return myConfig.isPromptOnLocalOverwrite();
  }

  /**
   * Writes the flag straight into the shared config, so every later warning that reads this config
   * sees the change.
   */
  protected void setToBeShown(boolean toBeShown, boolean restoreLater) {
    myConfig.setPromptOnLocalOverwrite(toBeShown);
  }
}
