/*
 * Uploads the changes of a successful VCS commit to a deployment server that the user picks in the
 * commit dialog. The after-commit panel stores the chosen server in the project's PublishConfig.
 * checkinSuccessful reads that choice back, checks the server, logs a line to the transfer tool
 * window and queues a list-based transfer task. That task's operations come from doScanFiles,
 * which turns each selected Change into a ChangeInfo and sorts them. Each change then maps to
 * create, delete, copy or move-and-upload operations through processChange, and per-change
 * failures are collected as error messages unless a stop condition rethrows them.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vcs.CheckinProjectPanel;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.checkin.CheckinHandler;
import com.intellij.openapi.vcs.checkin.CheckinHandlerFactory;
import com.intellij.openapi.vcs.ui.RefreshableOnComponent;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;
import com.jetbrains.plugins.webDeployment.ui.WebServerCombo;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.NotNull;

public class UploadCheckinHandlerFactory extends CheckinHandlerFactory {

  /**
   * Records the non-fatal per-change failures that doScanFiles reports as errors instead of
   * rethrowing.
   */
  private static final Logger LOG = Logger.getInstance(UploadCheckinHandlerFactory.class.getName());

  @Override
  @NotNull
  public CheckinHandler createHandler(final CheckinProjectPanel panel) {
    // Fetched once per handler and shared by the panel and checkinSuccessful, so the server
    // written by saveState is exactly what checkinSuccessful reads after the commit.
    final PublishConfig publishConfig = PublishConfig.getInstance(panel.getProject());
    final CheckinHandler handler = new CheckinHandler() {
      @Override
      public RefreshableOnComponent getAfterCheckinConfigurationPanel(final Disposable parentDisposable) {
        final JLabel label = new JLabel(WDBundle.message("upload.on.checkin.checkbox.label"));
        final WebServerCombo combo = new WebServerCombo(true, -1, true);
        // Ties the combo's lifetime to the panel's parent disposable so it is disposed together
        // with the commit dialog.
        Disposer.register(parentDisposable, combo);
        combo.setProject(panel.getProject());

        final BorderLayout layout = new BorderLayout();
        layout.setVgap(3);

        final JPanel contentPanel = new JPanel(layout);
        contentPanel.add(label, BorderLayout.NORTH);
        contentPanel.add(combo, BorderLayout.SOUTH);

        return new RefreshableOnComponent() {
          @Override
          public JComponent getComponent() {
            return contentPanel;
          }

          @Override
          public void refresh() {
            // Loads the server stored in the config into the combo; restoreState reuses this, so
            // both show the persisted choice.
            combo.reset(publishConfig.getUploadOnCheckin());
          }

          @Override
          public void saveState() {
            // Persists the selected server; this stored selection, not the dialog, later decides
            // whether and where checkinSuccessful uploads.
            publishConfig.setUploadOnCheckin(combo.getSelectedServer());
          }

          @Override
          public void restoreState() {
            refresh();
          }
        };
      }

      @Override
      public void checkinSuccessful() {
        // Null means no upload server was chosen; otherwise only the id (first) is used to look
        // the server up.
        final Pair<String,String> idAndName = publishConfig.getUploadOnCheckin();
        if (idAndName == null) return;
        final WebServerConfig server = WebServersConfigManager.getInstance().findServer(idAndName.first);
        // Upload is skipped silently when the server no longer exists, needs no transfer, or its
        // fast validation returns any non-null result.
        if (server == null || !server.needsTransfer() || server.getFileTransferConfig().validateFast() != null) {
          return;
        }

        // The tool window is initialized before printing so the commit message has a console to go
        // to.
        FileTransferToolWindow.ensureInitialized(panel.getProject(), server, true, true);
        FileTransferToolWindow.printWithTimestamp(panel.getProject(), server, WDBundle.message(
                "upload.on.commit", server.getName(), panel.getCommitMessage()), ConsoleViewContentType.SYSTEM_OUTPUT,
                                                  publishConfig.getTraceLevel());

          // The transfer task is queued through invokeLater instead of starting from inside the
          // commit callback.
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            public void run() {
              ProgressManager.getInstance().run(new TransferTask.ListBased(panel.getProject(), true, publishConfig,
                            server, WDBundle.message("upload.to", server.getName()), true, true, true,
                                                                           ProjectDeploymentRevisionTracker
                                                                                   .getInstance(panel.getProject())) {
                protected ResultWithErrors buildOperationsList(final ExecutionContext context) throws FileSystemException {
                  // The operation list is built when the task runs, from the changes that were
                  // selected in the commit panel.
                  return doScanFiles(context, panel.getSelectedChanges());
                }
              });
          }
        });
      }

    };
    return handler;
  }

  /**
   * Snapshot of a Change as local presentable paths: beforePath is null for an added item and
   * afterPath is null for a deleted one.
   */
  private static class ChangeInfo {
    public String beforePath;
    public String afterPath;
    public final boolean isDirectory;

    private ChangeInfo(final Change change) {
      final ContentRevision beforeRevision = change.getBeforeRevision();
      final ContentRevision afterRevision = change.getAfterRevision();
      beforePath = beforeRevision != null ? beforeRevision.getFile().getPresentableUrl() : null;
      afterPath = afterRevision != null ? afterRevision.getFile().getPresentableUrl() : null;
      // The directory flag comes from the before revision when one exists, otherwise from the
      // after revision.
      isDirectory = beforeRevision != null ? beforeRevision.getFile().isDirectory() : afterRevision.getFile().isDirectory();
    }
  }

  /**
   * Returns the operations to run plus messages for changes that failed without stopping the scan.
   */
  public static TransferTask.ListBased.ResultWithErrors doScanFiles(ExecutionContext context, Collection<Change> changes) throws FileSystemException {
    final List<ChangeInfo> changeInfos = new ArrayList<ChangeInfo>(changes.size());
    for (final Change change : changes) {
      changeInfos.add(new ChangeInfo(change));
    }

    // Changes without a before path (new items) sort first; otherwise o1 goes before o2 when o1's
    // before path is an ancestor of o2's, so "/p/a" is handled ahead of "/p/a/b.txt".
    Collections.sort(changeInfos, new Comparator<ChangeInfo>() {
      public int compare(final ChangeInfo o1, final ChangeInfo o2) {
        if (o1.beforePath == null) return -1;
        if (o2.beforePath == null) return 1;
        return DeploymentPathUtils.isAncestor(o1.beforePath, o2.beforePath, SystemInfo.isFileSystemCaseSensitive) ? -1 : 1;
      }
    });

    final List<TransferOperation> result = new ArrayList<TransferOperation>();
    final Collection<String> errors = new ArrayList<String>();
    for (ChangeInfo change : changeInfos) {
      // Lets a cancelled progress indicator stop the scan between changes.
      context.getProgressIndicator().checkCanceled();
      // Label for progress and errors: the before path, unless it is missing or excluded, in which
      // case the after path, matching the side processChange treats as the real item.
      final String itemPath = change.beforePath != null && !context.getConfig().isExcluded(change.beforePath) ? change.beforePath : change.afterPath;
      context.getProgressIndicator().setText(WDBundle.message("processing.0", itemPath));
      try {
        processChange(change, context, result);
      }
      catch (FileSystemException e) {
        // Rethrows when the config stops on the first error, when this is the only change (so the
        // whole task fails), or when the error is fatal; otherwise the change is logged, recorded
        // and skipped.
        if (context.getConfig().isStopOnFirstError() || changeInfos.size() == 1 || PublishUtils.isFatal(e)) {
          throw e;
        }
        LOG.warn(e);
        errors.add(WDBundle.message("failed.to.process.change", itemPath, PublishUtils.getMessage(e, false)));
      }
    }
    return new TransferTask.ListBased.ResultWithErrors(result, errors);
  }

  private static void processChange(final ChangeInfo change, final ExecutionContext context, final List<TransferOperation> result)
    throws FileSystemException {
    // An excluded before path counts as absent, so a file moved out of an excluded folder becomes
    // a plain upload; likewise an excluded after path makes the change a delete.
    if (change.beforePath == null || context.getConfig().isExcluded(change.beforePath)) {
      // create operation
      processCreate(context, result, change.afterPath, change.isDirectory);
    }
    else if (change.afterPath == null || context.getConfig().isExcluded(change.afterPath)) {
      // delete operation
      processDelete(context, result, change.beforePath, change.isDirectory);
    }
    else {
      // may be a moved folder
      final DeploymentPathMapping mappingBefore =
        context.getConfig().getNearestMappingForLocal(change.beforePath, false, true, false, context.getServer());
      // Both sides use the same nearest-mapping lookup, so each side independently decides whether
      // it lands on the server.
      final DeploymentPathMapping mappingAfter =
        context.getConfig().getNearestMappingForLocal(change.afterPath, false, true, false, context.getServer());
      if (mappingBefore != null && mappingAfter != null) {
        final WebServerConfig.RemotePath targetBefore = mappingBefore.mapToDeployPath(change.beforePath, context.getServer());
        final WebServerConfig.RemotePath targetAfter = mappingAfter.mapToDeployPath(change.afterPath, context.getServer());
        // A directory yields an operation only if its path changed and it is non-empty or empty
        // folders are created; a directory with the same path before and after yields nothing.
        if (change.isDirectory) {
          // either move recursively starting from folder, or create a new empty folder
          if (!change.beforePath.equals(change.afterPath) &&
              (!isEmptyDirectory(change.afterPath) || context.getConfig().isCreateEmptyDirectories())) {
            result.add(new TransferOperation.RemoteMoveOrUpload(change.afterPath, targetBefore, targetAfter, true));
          }
        }
        else {
          final FileObject sourceAfter = DeploymentPathUtils.getLocalFile(change.afterPath);
          // Equal remote targets mean an in-place content change, uploaded as a Copy; different
          // targets become one remote move plus upload.
          if (targetBefore.equals(targetAfter)) {
            // simply local file change
            result.add(new TransferOperation.Copy(sourceAfter, targetAfter));
          }
          else {
            // move + upload as one operation
            result.add(new TransferOperation.RemoteMoveOrUpload(change.afterPath, targetBefore, targetAfter, false));
          }
        }
      }
      else if (mappingBefore != null) {
        // Only the old location is mapped, so the change becomes a remote delete; if neither side
        // is mapped, no operation is added.
        processDelete(context, result, change.beforePath, change.isDirectory);
      }
      else if (mappingAfter != null) {
        processCreate(context, result, change.afterPath, change.isDirectory);
      }
    }
  }

  /**
   * Adds one operation for a newly appearing item. Directories produce a CreateFolder only when
   * empty folders are enabled, the path is mapped and the directory is empty; a mapped file
   * becomes a Copy from the local file to its deploy path.
   */
  private static void processCreate(final ExecutionContext context, final List<TransferOperation> result, final String path,
                                    final boolean isDirectory) throws FileSystemException {
    if (isDirectory) {
      if (!context.getConfig().isCreateEmptyDirectories()) {
        return;
      }
      final DeploymentPathMapping mapping =
        context.getConfig().getNearestMappingForLocal(path, false, true, false, context.getServer());
      if (mapping == null) {
        return;
      }
      if (!isEmptyDirectory(path)) {
        return;
      }

      final WebServerConfig.RemotePath target = mapping.mapToDeployPath(path, context.getServer());
      result.add(new TransferOperation.CreateFolder(context.findRemoteFile(target, true)));
    }
    else {
      final DeploymentPathMapping mapping =
        context.getConfig().getNearestMappingForLocal(path, false, true, false, context.getServer());
      if (mapping != null) {
        final FileObject source = DeploymentPathUtils.getLocalFile(path);
        final FileObject target = context.findRemoteFile(mapping.mapToDeployPath(path, context.getServer()), true);
        result.add(new TransferOperation.Copy(source, target));
      }
    }
  }

  /**
   * Adds a remote Delete for the mapped deploy path of a removed item, carrying the directory
   * flag; unmapped paths add nothing.
   */
  private static void processDelete(final ExecutionContext context, final List<TransferOperation> result, final String path,
                                    final boolean isDirectory) throws FileSystemException {
    final DeploymentPathMapping mapping = context.getConfig().getNearestMappingForLocal(path, false, true, false, context.getServer());
    if (mapping != null) {
      final FileObject target = context.findRemoteFile(mapping.mapToDeployPath(path, context.getServer()), true);
      result.add(new TransferOperation.Delete(target, isDirectory));
    }
  }

  /**
   * Reads the local file system directly through java.io.File, so the path must name an existing
   * local directory.
   */
  private static boolean isEmptyDirectory(final String path) {
    final File file = new File(path);
    return file.list().length == 0;
  }
}
