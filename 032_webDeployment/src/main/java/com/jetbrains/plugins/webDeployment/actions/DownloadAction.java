/*
 * Downloads from a deployment server either the mapped counterparts of selected local files or
 * remote items selected in a server browser. update asks isEnabled whether any selected item has a
 * mapping between local and remote, then sets the label and either hides or disables the action.
 * actionPerformed picks the server (the default server for local files, the context's server for
 * remote items), saves open documents under the affected local roots, and calls download. download
 * prints a header to the transfer tool window and runs a list-based transfer task. That task
 * builds its operation list with scanFiles for local files, or by walking the remote roots
 * otherwise; when both arrays are given, the local files win.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.AutoUploadComponent;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DistinctRootsCollections;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.IgnoreOverwritingStrategy;
import com.jetbrains.plugins.webDeployment.ProjectDeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DownloadAction extends DumbAwareAction {
  private static final Logger LOG = Logger.getInstance(DownloadAction.class.getName());

  /**
   * The label reads "download from here" inside a server tree and otherwise names the qualifying
   * server; with no qualifying server the label is left unchanged.
   */
  public void update(AnActionEvent e) {
    final WebServerConfig server = isEnabled(e);
    if (WebDeploymentDataKeys.SERVER_TREE.getData(e.getDataContext()) != null) {
      e.getPresentation().setText(WDBundle.message("action.title.download.from.here"));
    }
    else if (server != null) {
      e.getPresentation().setText(WDBundle.message("action.title.download", server.getName()));
    }
    // In popup menus an unusable action is hidden; in toolbars and main menus it stays visible but
    // disabled.
    if (ActionPlaces.isPopupPlace(e.getPlace())) {
      e.getPresentation().setVisible(server != null);
    }
    else {
      e.getPresentation().setEnabled(server != null);
    }
  }

  public void actionPerformed(AnActionEvent e) {
    Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
    // These assertions restate conditions isEnabled checked before the action could be enabled, so
    // a null here means the action was invoked without passing update.
    LOG.assertTrue(project != null);
    final PublishConfig publishConfig = PublishConfig.getInstance(project);
    final VirtualFile[] files = PlatformDataKeys.VIRTUAL_FILE_ARRAY.getData(e.getDataContext());
    final FileObject[] remoteFiles = WebDeploymentDataKeys.REMOTE_ITEMS.getData(e.getDataContext());
    WebServerConfig server;
    if (files != null) {
      server = publishConfig.findDefaultServer();
      LOG.assertTrue(server != null);
      Collection<VirtualFile> roots = new DistinctRootsCollections.VirtualFiles(files);
      // Unsaved editor content under the selected roots is written to disk before the download
      // replaces those files.
      AutoUploadComponent.saveDocumentsSilently(project, roots);
    }
    else {
      LOG.assertTrue(remoteFiles != null);
      server = WebDeploymentDataKeys.SERVER_CONFIG.getData(e.getDataContext());
      LOG.assertTrue(server != null);
      // For remote items the local roots come from the server's mappings, so the same
      // save-before-overwrite step covers them.
      AutoUploadComponent.saveDocumentsSilently(
        project, UploadFilesAction.getLocalRoots(publishConfig, remoteFiles, server));
    }
    // No connection, completion callback or overwrite strategy is supplied from the menu action.
    download(project, server, null, remoteFiles, files, null, null);
  }

  /**
   * Downloads the local files' mapped counterparts (when files are given), else the remote files, from the server.
   * The connection the remote files came from stays the caller's. onDone runs once the transfer succeeded.
   */
  public static void download(final Project project, Deployable deployable, @Nullable RemoteConnection connection,
                              @Nullable final FileObject[] remoteFiles, @Nullable final VirtualFile[] files, @Nullable final Runnable onDone,
                              @Nullable IgnoreOverwritingStrategy ignoreOverwritingStrategy) {
    // The cast requires the deployable to be a WebServerConfig; any other implementation throws
    // ClassCastException.
    final WebServerConfig server = (WebServerConfig)deployable;
    final PublishConfig publishConfig = PublishConfig.getInstance(project);
    // The tool window must exist before the title line is printed to it.
    FileTransferToolWindow.ensureInitialized(project, server, true, true);
    final String title = WDBundle.message("download.from", server.getName());
    FileTransferToolWindow.printWithTimestamp(project, server,
                                              title,
                                              ConsoleViewContentType.SYSTEM_OUTPUT,
                                              publishConfig.getTraceLevel());
    final TransferTask.ListBased task =
      new TransferTask.ListBased(project, false, publishConfig, server, title, true, true, true, ProjectDeploymentRevisionTracker.getInstance(project)) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          // onDone runs only when doRun reports success, so a failed or cancelled transfer never
          // triggers it.
          if (doRun(indicator) && onDone != null) onDone.run();
        }

        protected TransferTask.ListBased.ResultWithErrors buildOperationsList(final ExecutionContext context) throws FileSystemException {
          if (files != null) {
            // Local files take precedence; remoteFiles is read only when files is null.
            return scanFiles(context, new DistinctRootsCollections.VirtualFiles(files));
          }
          final DistinctRootsCollections.FileObjects downloadRoots = new DistinctRootsCollections.FileObjects(remoteFiles);
          final List<TransferOperation> result = new ArrayList<TransferOperation>();
          Collection<String> errors = new ArrayList<String>();

          for (FileObject downloadRoot : downloadRoots) {
            // Each remote root is refreshed before its operations are collected. Errors from one
            // root are gathered rather than stopping the scan of the rest.
            DeploymentPathUtils.refreshRemoteFile(downloadRoot, context);
            Collection<String> e = DeploymentPathUtils.processOutgoing(downloadRoot, result, context);
            errors.addAll(e);
          }
          return new TransferTask.ListBased.ResultWithErrors(result, errors);
        }
      };
    // A null strategy is passed through unchanged.
    task.setIgnoreOverwritingStrategy(ignoreOverwritingStrategy);
    ProgressManager.getInstance().run(task);
  }

  /**
   * For each root, the local path is turned into a file object and processIncoming appends its
   * operations to one shared list, while each root's errors are collected alongside. An empty
   * roots collection gives an empty list and no errors. It is public so other callers can build
   * the same download list from local roots.
   */
  public static TransferTask.ListBased.ResultWithErrors scanFiles(ExecutionContext context, Collection<VirtualFile> roots)
    throws FileSystemException {
    final List<TransferOperation> result = new ArrayList<TransferOperation>();
    final Collection<String> errors = new ArrayList<String>();
    for (VirtualFile root : roots) {
      final Collection<String> e = DeploymentPathUtils
        .processIncoming(DeploymentPathUtils.getLocalFile(root.getPath()), context, result);
      errors.addAll(e);
    }
    return new TransferTask.ListBased.ResultWithErrors(result, errors);
  }

  @Nullable
  private static WebServerConfig isEnabled(AnActionEvent e) {
    // This popup place is excluded outright.
    if ("RemoteHostDialogPopup".equals(e.getPlace())) return null;
    Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
    if (project == null || project.isDisposed() || project.isDefault()) return null;
    final PublishConfig publishConfig = PublishConfig.getInstance(project);
    final VirtualFile[] files = PlatformDataKeys.VIRTUAL_FILE_ARRAY.getData(e.getDataContext());
    if (files != null) {
      final WebServerConfig server = publishConfig.findDefaultServer();
      // The default server must exist, need transfer, and pass the fast config check, where a
      // non-null result means an error.
      if (server == null || !server.needsTransfer() || server.getFileTransferConfig().validateFast() != null) return null;
      DistinctRootsCollections.VirtualFiles roots = new DistinctRootsCollections.VirtualFiles(files);
      for (VirtualFile root : roots) {
        // The first selected root that has a mapping is enough to enable the action.
        if (PublishActionUtil.checkMapping(publishConfig, server, root.getPath(), true)) return server;
      }
    }
    // If no local root qualifies, or there were no local files, the remote selection is tried
    // next.
    final FileObject[] nodes = WebDeploymentDataKeys.REMOTE_ITEMS.getData(e.getDataContext());
    if (nodes != null) {
      final WebServerConfig server = WebDeploymentDataKeys.SERVER_CONFIG.getData(e.getDataContext());
      LOG.assertTrue(server != null);
      if (server.getFileTransferConfig().validateFast() != null) return null;
      for (FileObject node : nodes) {
        // A remote node qualifies if a mapping resolves it to a local path, or if any mapping lies
        // beneath it.
        if (publishConfig.getNearestMappingDeploy2Local(node, false, server) != null) return server;
        if (!publishConfig.getChildMappingsDeploy2Local(node, server).isEmpty()) return server;
      }
    }
    return null;
  }
}
