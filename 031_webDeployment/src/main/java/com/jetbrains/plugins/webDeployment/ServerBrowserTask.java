package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

/**
 * A transfer task on the items of the remote browser: it changes the server, in the background, and can be cancelled.
 */
public abstract class ServerBrowserTask extends TransferTask.ListBased {
  public ServerBrowserTask(Project project, PublishConfig publishConfig, WebServerConfig server, String title,
                           DeploymentRevisionTracker revisionTracker) {
    super(project, true, publishConfig, server, title, false, true, true, revisionTracker);
  }
}
