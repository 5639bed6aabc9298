/*
 * Renames one remote server item chosen in the server browser. update offers the action only when
 * exactly one non-root server node is selected. actionPerformed reads the selected remote
 * FileObject and asks for a new name in a validated input dialog. It then queues a browser task
 * whose operation list is a single RemoteMove from the old file to a sibling with the new name.
 * The task reuses the connection taken from the data context and, once the move has run, schedules
 * the new path for selection in the server tree.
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

import java.util.Collections;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.NameScope;

public class RemoteRenameAction extends DumbAwareAction {

  public RemoteRenameAction() {
    super();
    // Lets the action run while a modal window is open, which matters because actionPerformed also
    // reads IS_MODAL_CONTEXT and passes it on to the task.
    setEnabledInModalContext(true);
  }

  @Override
  public void update(AnActionEvent e) {
    boolean b = isEnabled(e.getDataContext());
    // In popup menus an unavailable action is hidden; in other places it stays visible and is only
    // greyed out.
    if (ActionPlaces.isPopupPlace(e.getPlace())) {
      e.getPresentation().setVisible(b);
    } else {
      e.getPresentation().setEnabled(b);
    }
  }

  /**
   * Enablement is judged on SERVER_NODES, while actionPerformed works on REMOTE_ITEMS, so both
   * keys must describe the same single selection.
   */
  private static boolean isEnabled(DataContext context) {
    ServerTreeNode[] serverNodes = WebDeploymentDataKeys.SERVER_NODES.getData(context);
    if (serverNodes == null  ||  serverNodes.length != 1) {
      return false;
    } else {
      ServerTreeNode fileToRename = serverNodes[0];
      // The root node is refused because the rename resolves the new name against the item's
      // parent.
      if (fileToRename.isRoot()) return false;
    }
    return true;
  }

  public void actionPerformed(AnActionEvent e) {
    final RemoteConnection connection = WebDeploymentDataKeys.REMOTE_CONNECTION.getData(e.getDataContext());
    FileObject[] serverObjects = WebDeploymentDataKeys.REMOTE_ITEMS.getData(e.getDataContext());
    // Re-checked here because the data context can change between update and the click; anything
    // other than one item ends the action without a message.
    if (serverObjects == null  ||  serverObjects.length != 1) return;
    final FileObject fileToRenameObject = serverObjects[0];
    final String oldName = fileToRenameObject.getName().getBaseName();

    final ServerTree tree = WebDeploymentDataKeys.SERVER_TREE.getData(e.getDataContext());
    final WebServerConfig server = WebDeploymentDataKeys.SERVER_CONFIG.getData(e.getDataContext());
    final Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
    final boolean isModalContext = PlatformDataKeys.IS_MODAL_CONTEXT.getData(e.getDataContext());

    final String newName = Messages.showInputDialog(tree, WDBundle.message("enter.new.name.for.0", oldName),
                                                    WDBundle.message("rename.dialog.title"), Messages.getQuestionIcon(), oldName,
                                                    new InputValidator() {
                                                      // The OK button stays disabled for empty input or
                                                      // for any name containing a forward or back slash.
                                                      // For example "a/b" is rejected, so a rename can
                                                      // never move the item into another folder.
                                                      public boolean checkInput(final String inputString) {
                                                        if (StringUtil.isEmpty(inputString)) return false;
                                                        if (inputString.indexOf("\\") != -1 || inputString.indexOf("/") != -1) return false;
                                                        return true;
                                                      }

                                                      // All checks happen in checkInput, so closing with
                                                      // OK is always accepted once it is enabled.
                                                      public boolean canClose(final String inputString) {
                                                        return true;
                                                      }
                                                    });
    final String nameToRename;
    // A null result means the dialog was cancelled. nameToRename is assigned only on the non-null
    // branch, and because it is trimmed, typing " index.php " for "index.php" counts as no change
    // and returns.
    if (newName == null || oldName.equals(nameToRename = newName.trim())) return;

    // Without a project a fresh PublishConfig is built, and the task is owned by the tree instead
    // of the project.
    final PublishConfig publishConfig = project == null ? new PublishConfig(null, UltimateVerifier.getInstance())
                                                        : PublishConfig.getInstance(project);
    new ExtendedNotificationBrowserTask(project == null ? tree : project,
                                        publishConfig, server, WDBundle.message("rename.server.node", oldName, newName),
                                        isModalContext, tree, WDBundle.message("rename.task.title"), DeploymentRevisionTracker.DEAF) {
      protected TransferTask.ListBased.ResultWithErrors buildOperationsList(final ExecutionContext context) {
        // Checks for cancellation before any remote call is made.
        context.getProgressIndicator().checkCanceled();
        context.getProgressIndicator().setText(WDBundle.message("processing.0", server.getPresentablePath(fileToRenameObject)));
        final TransferOperation operation;
        try {
          final FileObject parent = fileToRenameObject.getParent();
          // NameScope.CHILD requires the resolved name to be a direct child of the parent; any
          // other result makes resolveFile throw FileSystemException.
          final FileObject newFile = parent.resolveFile(nameToRename, NameScope.CHILD);
          // The third argument tells the move whether the source is a folder.
          operation = new TransferOperation.RemoteMove(fileToRenameObject, newFile, fileToRenameObject.getType() == FileType.FOLDER) {
            public void execute(final ExecutionContext context) throws FileSystemException {
              super.execute(context);
              // Selection is scheduled only after the move itself has succeeded, so the tree can
              // highlight the renamed node.
              context.scheduleForSelection(server.getRemotePath(newFile), tree);
            }
          };
        } catch (FileSystemException e) {
          // A resolution failure yields an empty operation list with no error messages, so the
          // task performs nothing.
          return new TransferTask.ListBased.ResultWithErrors(Collections.<TransferOperation>emptyList(), Collections.<String>emptyList());
        }
        return new TransferTask.ListBased.ResultWithErrors(Collections.<TransferOperation>singletonList(operation),
                                              Collections.<String>emptyList());
      }

      @Override
      protected RemoteConnection getExistingConnection() {
        // Reuses the connection the server browser already holds.
        return connection;
      }
    }.queue();
  }
}
