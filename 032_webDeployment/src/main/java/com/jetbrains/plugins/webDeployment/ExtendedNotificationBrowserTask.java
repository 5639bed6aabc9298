package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.Component;

/**
 * A transfer task started from the remote browser: it changes items on the server, runs modally when the browser is in
 * a modal dialog, and reports failures in an error dialog over the browser (under the given error title), not only in
 * a balloon.
 */
public abstract class ExtendedNotificationBrowserTask extends TransferTask.ListBased {
  private final Component myComponent;
  private final String myErrorTitle;

  public ExtendedNotificationBrowserTask(Object projectOrComponent, PublishConfig publishConfig, WebServerConfig server, String title,
                                         boolean isModal, Component component, String errorTitle, DeploymentRevisionTracker revisionTracker) {
    super(projectOrComponent, true, publishConfig, server, title, false, !isModal, true, revisionTracker);
    myComponent = component;
    myErrorTitle = errorTitle;
  }

  @Override
  protected void showBalloon(MessageType type, String text, boolean isSummary) {
    if (type == MessageType.ERROR) {
      Messages.showErrorDialog(myComponent, text, myErrorTitle);
    }
    else {
      super.showBalloon(type, text, isSummary);
    }
  }
}
