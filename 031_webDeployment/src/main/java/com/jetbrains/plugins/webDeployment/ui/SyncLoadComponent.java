package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.ProjectDeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.util.Collections;

/**
 * Runs the copy and delete operations chosen in the sync window against the window's server, each as a background
 * transfer task, and reports the operations that were skipped to the File Transfer log.
 */
public class SyncLoadComponent {
  private final Project myProject;
  private final PublishConfig myConfig;
  private final WebServerConfig myServer;

  public SyncLoadComponent(final Project project, final PublishConfig config, final WebServerConfig server) {
    myProject = project;
    myConfig = config;
    myServer = server;
  }

  public void reportSkipping(final String message) {
    FileTransferToolWindow.printWithTimestamp(myProject, myServer, message, ConsoleViewContentType.ERROR_OUTPUT, myConfig.getTraceLevel());
  }

  /**
   * @param serverSideModification true for an upload or a remote delete, false for a download
   */
  public void offerTransferOperation(final TransferOperation operation, final boolean serverSideModification) {
    new TransferTask.ListBased(myProject, serverSideModification, myConfig, myServer, WDBundle.message("sync.with.server.version"), true,
                               true, true, ProjectDeploymentRevisionTracker.getInstance(myProject)) {
      protected ResultWithErrors buildOperationsList(final ExecutionContext executionContext) {
        return new ResultWithErrors(Collections.singletonList(operation), Collections.<String>emptyList());
      }
    }.queue();
  }
}
