/*
 * An IDE action that downloads files from a deployment server, either for local project files
 * using the default server or for remote items picked in a server browser. update asks isEnabled
 * for the server that applies, then uses it to set the action's text and to show or enable it.
 * actionPerformed saves affected documents, prepares the transfer tool window and prints a
 * heading. It then runs a list-based transfer task whose buildOperationsList collects transfer
 * operations and errors per distinct root: local roots go through scanFiles and processIncoming,
 * while remote roots are refreshed and go through processOutgoing on the connection taken from the
 * event.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.AutoUploadComponent;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DistinctRootsCollections;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.ProjectDeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.Nullable;

public class DownloadAction extends DumbAwareAction {
  private final static Logger LOG = Logger.getInstance(DownloadAction.class.getName());
  public DownloadAction() {
  }

  /**
   * The text is "download from here" whenever a server tree is in the data context, even when no
   * server applies; otherwise it names the server that isEnabled found.
   */
  public void update(final AnActionEvent e) {
    final WebServerConfig server = isEnabled(e);
    if (WebDeploymentDataKeys.SERVER_TREE.getData(e.getDataContext()) != null) {
      e.getPresentation().setText(WDBundle.message("action.title.download.from.here"));
    } else if (server!= null) {
      e.getPresentation().setText(WDBundle.message("action.title.download", server.getName()));
    }
    // In popup menus the action is hidden when no server applies; elsewhere it stays visible but
    // disabled.
    if (ActionPlaces.isPopupPlace(e.getPlace())) {
      e.getPresentation().setVisible(server != null);
    } else {
      e.getPresentation().setEnabled(server != null);
    }
  }

  /**
   * Expects what isEnabled checked: either a local file selection with a default server, or remote
   * items with a connection and server config in the data context; the assertions only log on
   * failure.
   */
  public void actionPerformed(final AnActionEvent e) {
    final Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
    LOG.assertTrue(project != null);
    final PublishConfig publishConfig = PublishConfig.getInstance(project);
    final VirtualFile[] files = PlatformDataKeys.VIRTUAL_FILE_ARRAY.getData(e.getDataContext());
    final FileObject[] remoteFiles = WebDeploymentDataKeys.REMOTE_ITEMS.getData(e.getDataContext());
    final RemoteConnection connection = WebDeploymentDataKeys.REMOTE_CONNECTION.getData(e.getDataContext());
    final WebServerConfig server;
    // A local file selection wins over remote items, in the same order isEnabled checks them.
    if (files != null) {
      server = publishConfig.findDefaultServer();
      LOG.assertTrue(server != null);
      // Editor documents under the selected roots are saved before the transfer starts, so the
      // task works from what is on disk.
      final Collection<VirtualFile> roots = new DistinctRootsCollections.VirtualFiles(files);
      AutoUploadComponent.saveDocumentsSilently(project, roots);
    }
    else {
      LOG.assertTrue(remoteFiles != null && connection != null);
      server = WebDeploymentDataKeys.SERVER_CONFIG.getData(e.getDataContext());
      LOG.assertTrue(server != null);
      // For a remote selection, the documents saved are those under the local roots that
      // UploadFilesAction.getLocalRoots maps the remote items to.
      AutoUploadComponent.saveDocumentsSilently(project, UploadFilesAction.getLocalRoots(publishConfig, remoteFiles, server));
    }
    // The tool window is set up before the heading is printed, so the heading has a console to go
    // to.
    FileTransferToolWindow.ensureInitialized(project, server, true, true);
    final String title = WDBundle.message("download.from", server.getName());
    FileTransferToolWindow.printWithTimestamp(project, server, title, ConsoleViewContentType.SYSTEM_OUTPUT, publishConfig.getTraceLevel());

    ProgressManager.getInstance().run(new TransferTask.ListBased(project,
                                                  false,
                                                  publishConfig, server,
                                                  title,
                                                  true,
                                                  true,
                                                  true,
                                                  ProjectDeploymentRevisionTracker.getInstance(project)){
      // Runs inside the task with its ExecutionContext; the captured files array chooses the local
      // or the remote branch.
      protected TransferTask.ListBased.ResultWithErrors buildOperationsList(ExecutionContext context) throws FileSystemException {
        if (files != null) {
          return scanFiles(context, new DistinctRootsCollections.VirtualFiles(files));
        }
        final DistinctRootsCollections.FileObjects downloadRoots = new DistinctRootsCollections.FileObjects(remoteFiles);
        final List<TransferOperation> result = new ArrayList<TransferOperation>();
        DeploymentPathUtils.ErrorsAndExclusions errors = new DeploymentPathUtils.ErrorsAndExclusions();
        // Each remote root is refreshed before it is processed, so processOutgoing sees its
        // current state; errors from every root are merged into one collection.
        for (FileObject downloadRoot : downloadRoots) {
          DeploymentPathUtils.refreshRemoteFile(downloadRoot, context);
          final DeploymentPathUtils.ErrorsAndExclusions e = DeploymentPathUtils.processOutgoing(downloadRoot, result, context);
          errors.addAll(e);
        }
        return new TransferTask.ListBased.ResultWithErrors(result, errors);
      }

      // Hands the task the connection from the event, which may be null when the download started
      // from local files.
      protected RemoteConnection getExistingConnection() {
        return connection;
      }
    });
  }

  /**
   * Turns each root's path into a local FileObject and lets processIncoming add that root's
   * operations to the shared result list; an empty roots collection yields an empty list and no
   * errors.
   */
  public static TransferTask.ListBased.ResultWithErrors scanFiles(ExecutionContext context, final Collection<VirtualFile> roots) throws FileSystemException {
    final List<TransferOperation> result = new ArrayList<TransferOperation>();
    DeploymentPathUtils.ErrorsAndExclusions errors = new DeploymentPathUtils.ErrorsAndExclusions();
    for (VirtualFile root : roots) {
      final DeploymentPathUtils.ErrorsAndExclusions e = DeploymentPathUtils
          .processIncoming(DeploymentPathUtils.getLocalFile(root.getPath()), context, result);
      errors.addAll(e);
    }
    return new TransferTask.ListBased.ResultWithErrors(result, errors);
  }

  /**
   * Returns the server the download would use, or null when the action should be off, so update
   * gets both the decision and the name for its text.
   */
  @Nullable
  private static WebServerConfig isEnabled(final AnActionEvent e) {
    // Never offered in the popup of the remote host dialog.
    if ("RemoteHostDialogPopup".equals(e.getPlace())) return null;
    final Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
    if (project == null || project.isDisposed() || project.isDefault()) return null;
    final PublishConfig publishConfig = PublishConfig.getInstance(project);

    final VirtualFile[] files = PlatformDataKeys.VIRTUAL_FILE_ARRAY.getData(e.getDataContext());
    if (files != null) {
      final WebServerConfig server = publishConfig.findDefaultServer();
      // A non-null result from validateFast means the transfer settings have a problem, so the
      // action is turned off.
      if (server == null || !server.needsTransfer() || server.getFileTransferConfig().validateFast() != null) return null;
      final DistinctRootsCollections.VirtualFiles roots = new DistinctRootsCollections.VirtualFiles(files);
      // One mapped root is enough; the first root with a mapping ends the search.
      for (VirtualFile root : roots) {
        if (PublishActionUtil.checkMapping(publishConfig, server, root.getPath(), true)) {
          return server;
        }
      }
    }
    // Local files with no mapped root fall through to this remote check rather than returning null
    // at once.
    final FileObject[] nodes = WebDeploymentDataKeys.REMOTE_ITEMS.getData(e.getDataContext());
    if (nodes != null) {
      final WebServerConfig server = WebDeploymentDataKeys.SERVER_CONFIG.getData(e.getDataContext());
      LOG.assertTrue(server != null);
      if (server.getFileTransferConfig().validateFast() != null) return null;
      for (FileObject node : nodes) {
        // A remote node qualifies if a nearest deploy-to-local mapping exists for it, or if any
        // child mappings lie below it.
        if (publishConfig.getNearestMappingDeploy2Local(node, false, server).getFirst() != null
            || !publishConfig.getChildMappingsDeploy2Local(node, server).getFirst().isEmpty()) {
          return server;
        }
      }
    }
    return null;
  }
}
