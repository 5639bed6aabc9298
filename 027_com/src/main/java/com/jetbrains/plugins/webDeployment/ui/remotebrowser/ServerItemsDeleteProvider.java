/*
 * Deletes selected files and folders from a remote deployment server through the remote browser's
 * delete action. canDeleteElement checks that a context component, a server and a non-empty
 * selection without a root node are present. deleteElement asks for confirmation and then queues a
 * background server task. The task turns the selected nodes into one delete operation per
 * collected root.
 */
package com.jetbrains.plugins.webDeployment.ui.remotebrowser;

import com.intellij.ide.DeleteProvider;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.jetbrains.plugins.webDeployment.DistinctRootsCollections;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.ProjectDeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.ServerBrowserTask;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.WebDeploymentDataKeys;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ServerItemsDeleteProvider implements DeleteProvider {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // The update check reads only the data context, so it runs on a background thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public boolean canDeleteElement(@NotNull DataContext dataContext) {
    // With no context component there is no browser UI to act from, so deletion is refused.
    if (PlatformCoreDataKeys.CONTEXT_COMPONENT.getData(dataContext) == null) return false;

    WebServerConfig server = WebDeploymentDataKeys.SERVER_CONFIG.getData(dataContext);
    if (server == null) return false;

    ServerTreeNode[] nodes = WebDeploymentDataKeys.SERVER_NODES.getData(dataContext);
    if (nodes == null || nodes.length == 0) return false;
    for (ServerTreeNode node : nodes) {
      // A single root node anywhere in the selection disables deletion for the whole selection.
      if (node.isRoot()) return false;
    }

    return true;
  }

  @Override
  public void deleteElement(@NotNull DataContext dataContext) {
    // Assumes the checks in canDeleteElement have passed, so the server and a non-empty node array
    // are present here.
    WebServerConfig server = WebDeploymentDataKeys.SERVER_CONFIG.getData(dataContext);
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    ServerTreeNode[] nodes = WebDeploymentDataKeys.SERVER_NODES.getData(dataContext);

    String message;
    if (nodes.length == 1) {
      WebServerConfig.RemotePath pathToDelete = nodes[0].getPath();
      String presentablePath = server.getPresentablePath(pathToDelete);
      // Passes 2 for a directory and 1 otherwise, so the bundle message can pick its wording for a
      // single item.
      message = WDBundle.message("delete.item.warning", nodes[0].isDirectory() ? 2 : 1, presentablePath);
    }
    else {
      message = WDBundle.message("delete.items.warning", nodes.length);
    }
    int yesno = Messages.showYesNoDialog(project, message, WDBundle.message("delete.items.prompt", server.getName()),
                                         Messages.getWarningIcon());
    // Any answer other than Yes, including closing the dialog, cancels without touching the
    // server.
    if (yesno != Messages.YES) return;

    new ServerBrowserTask(project, PublishConfig.getInstance(project),
                          server,  WDBundle.message("delete.remote.items.task.title"),
                    ProjectDeploymentRevisionTracker.getInstance(project)) {
      @Override
      protected TransferTask.ListBased.@NotNull ResultWithErrors buildOperationsList(ExecutionContext context) {
        // The node collection is built through DistinctRootsCollections, with path case
        // sensitivity taken from the server. One delete operation is created for each element it
        // yields.
        Collection<ServerTreeNode> roots = new DistinctRootsCollections.ServerTreeNodes(nodes, server.isCaseSensitive());

        final List<TransferOperation.Delete> result = new ArrayList<>();
        for (ServerTreeNode root : roots) {
          // Checking cancellation per node lets the user stop the task while operations are still
          // being built.
          context.getProgressIndicator().checkCanceled();
          context.getProgressIndicator().setText(WDBundle.message("processing.0", server.getPresentablePath(root.getPath())));
          result.add(new TransferOperation.Delete(root.getPath(), root.isDirectory()));
        }

        // Building the list reports no errors of its own, so an empty error list goes along with
        // the operations.
        return new TransferTask.ListBased.ResultWithErrors(result, java.util.Collections.<String>emptyList());
      }
    }.queue();
  }
}
