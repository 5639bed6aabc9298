/*
 * Remote-browser action that creates a new subfolder inside the selected remote directory. update
 * shows or enables it only when the data context holds everything actionPerformed needs.
 * actionPerformed asks for a folder name, prepares a PublishConfig and queues a browser task. That
 * task has one CreateFolder operation, which creates the child and then schedules it for selection
 * in the server tree, reusing the browser's existing connection.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ultimate.UltimateVerifier;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.ExtendedNotificationBrowserTask;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTree;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.NameScope;

public class CreateSubfolderAction extends DumbAwareAction {

  public void update(final AnActionEvent e) {
    final boolean enabled = isEnabled(e.getDataContext());

    // In popup menus an inapplicable action is hidden; elsewhere it stays visible but disabled.
    if (ActionPlaces.isPopupPlace(e.getPlace())) {
      e.getPresentation().setVisible(enabled);
    }
    else {
      e.getPresentation().setEnabled(enabled);
    }
  }

  /**
   * All conditions must hold: a context component, server config, remote connection, exactly one
   * selected node that is a directory, and a non-empty set of remote items.
   */
  private static boolean isEnabled(final DataContext dataContext) {
    if (PlatformDataKeys.CONTEXT_COMPONENT.getData(dataContext) == null) {
      return false;
    }
    if (WebDeploymentDataKeys.SERVER_CONFIG.getData(dataContext) == null) {
      return false;
    }
    if (WebDeploymentDataKeys.REMOTE_CONNECTION.getData(dataContext) == null) {
      return false;
    }

    final ServerTreeNode[] nodes = WebDeploymentDataKeys.SERVER_NODES.getData(dataContext);
    if (nodes == null || nodes.length != 1 || !nodes[0].isDirectory()) {
      return false;
    }

    final FileObject[] files = WebDeploymentDataKeys.REMOTE_ITEMS.getData(dataContext);
    if (files == null || files.length == 0) {
      return false;
    }

    return true;
  }

  public void actionPerformed(final AnActionEvent event) {
    final Component component = PlatformDataKeys.CONTEXT_COMPONENT.getData(event.getDataContext());
    final WebServerConfig server = WebDeploymentDataKeys.SERVER_CONFIG.getData(event.getDataContext());
    final RemoteConnection connection = WebDeploymentDataKeys.REMOTE_CONNECTION.getData(event.getDataContext());
    final FileObject[] files = WebDeploymentDataKeys.REMOTE_ITEMS.getData(event.getDataContext());
    // isEnabled accepts any non-empty set of remote items, but the action proceeds only with
    // exactly one item and a connection.
    if (files == null || files.length != 1 || connection == null) {
      return;
    }

    final Project project = PlatformDataKeys.PROJECT.getData(event.getDataContext());
    final ServerTree tree = WebDeploymentDataKeys.SERVER_TREE.getData(event.getDataContext());
    final boolean isModalContext = (boolean)PlatformDataKeys.IS_MODAL_CONTEXT.getData(event.getDataContext());

    final String title = WDBundle.message("create.folder.action.title", server.getName());
    // Both validator methods reject empty or whitespace-only names, so the dialog only accepts a
    // non-blank name; a null result means the dialog was cancelled.
    final String childName = Messages.showInputDialog(component, WDBundle.message("prompt.enter.new.folder.name"), title, Messages
      .getQuestionIcon(), "", new InputValidator() {
      public boolean checkInput(final String inputString) {
        return canClose(inputString);
      }
      public boolean canClose(final String inputString) {
        return !StringUtil.isEmptyOrSpaces(inputString);
      }
    });
    if (childName == null) {
      return;
    }

    final PublishConfig publishConfig;
    // With a real project the task gets a clone of its config; with no project or the default
    // project it gets a fresh PublishConfig with no project.
    if (project != null && !project.isDefault()) {
      publishConfig = PublishConfig.getInstance(project).clone();
    }
    else {
      publishConfig = new PublishConfig(null, UltimateVerifier.getInstance());
    }

    // Carries the child path computed in buildOperationsList over to the operation's execute,
    // which reads it after the folder is created.
    final Ref<WebServerConfig.RemotePath> childPath = new Ref<WebServerConfig.RemotePath>();
    // The task is owned by the project when there is one, otherwise by the context component.
    final ExtendedNotificationBrowserTask task = new ExtendedNotificationBrowserTask(project != null ? project : component, publishConfig, server,
                               WDBundle.message("create.folder.action.title", childName), isModalContext, component, WDBundle
                                 .message("create.folder.action.title"), DeploymentRevisionTracker.DEAF) {

      protected TransferTask.ListBased.ResultWithErrors buildOperationsList(final ExecutionContext context) throws FileSystemException {
        // NameScope.CHILD limits the name to a direct child of the selected folder; a name that
        // resolves anywhere else raises FileSystemException.
        childPath.set(server.getRemotePath(files[0].resolveFile(childName, NameScope.CHILD)));
        final List<TransferOperation.CreateFolder> result = new ArrayList<TransferOperation.CreateFolder>();
        result.add(new TransferOperation.CreateFolder(childPath.get()) {
          @Override
          public void execute(ExecutionContext context) throws FileSystemException {
            // The folder is created first, and only then is the new path scheduled for selection
            // in the server tree.
            super.execute(context);
            context.scheduleForSelection(childPath.get(), tree);
          }
        });
        // Building the list reports no errors of its own, so the error list is always empty.
        return new TransferTask.ListBased.ResultWithErrors(result, Collections.<String>emptyList());
      }

      @Override
      protected RemoteConnection getExistingConnection() {
        // The task runs over the connection already held by the remote browser, taken from the
        // data context.
        return connection;
      }
    };
    task.queue();
  }

}
