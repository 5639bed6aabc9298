/*
 * Changes Unix-style permission bits on remote items selected in the server browser. update offers
 * the action only for a protocol-based transfer configuration that passes quick validation, with
 * at least one selected node and one remote item. actionPerformed first runs a blocking,
 * cancellable progress pass over the connection to read the first item's permission bits and to
 * learn whether any item is a folder. That result picks the dialog: a single permissions editor,
 * or a tabbed one for files and folders. The chosen values go into a cloned PublishConfig, and a
 * queued ServerBrowserTask walks each root recursively, emitting one ChangePermissions per object
 * found.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.plugins.webDeployment.CustomFileSystemException;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.DistinctRootsCollections;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.ServerBrowserTask;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.CancellableAllFileSelector;
import com.jetbrains.plugins.webDeployment.ui.PermissionsDialog;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTree;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.jetbrains.annotations.Nullable;

public class SetPermissionsAction extends DumbAwareAction {
    private static final Logger LOG = Logger.getInstance(SetPermissionsAction.class.getName());

    @Override
    public void update(AnActionEvent e) {
        // isEnabled returns the server configuration or null, and a non-null result doubles as the
        // enabled flag.
        final WebServerConfig server = isEnabled(e);
        if (ActionPlaces.isPopupPlace(e.getPlace())) {
            e.getPresentation().setVisible(server != null);
        } else {
            e.getPresentation().setEnabled(server != null);
        }
    }

    @Nullable
    private static WebServerConfig isEnabled(final AnActionEvent e) {
        // The action is never offered in the popup place named "RemoteHostDialogPopup".
        if ("RemoteHostDialogPopup".equals(e.getPlace())) return null;
        final WebServerConfig server = WebDeploymentDataKeys.SERVER_CONFIG.getData(e.getDataContext());
        final ServerTreeNode[] selectedNodes = WebDeploymentDataKeys.SERVER_NODES.getData(e.getDataContext());
        // A non-null result from validateFast means the transfer configuration has a problem, so
        // the action stays off.
        if (server == null || selectedNodes == null
            || !server.getFileTransferConfig().getAccessType().isProtocolBased()
            || server.getFileTransferConfig().validateFast() != null) return null;

        final FileObject[] files = WebDeploymentDataKeys.REMOTE_ITEMS.getData(e.getDataContext());
        if (files == null || files.length == 0) return null;

        return selectedNodes.length > 0 ? server : null;
    }

    public void actionPerformed(final AnActionEvent e) {
        final Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
        final WebServerConfig serverConfig = WebDeploymentDataKeys.SERVER_CONFIG.getData(e.getDataContext());
        final FileObject[] items = WebDeploymentDataKeys.REMOTE_ITEMS.getData(e.getDataContext());

        // Missing project, server or items ends the action silently; the progress run and the
        // PublishConfig below both need the project.
        if (project == null || serverConfig == null || items == null) return;

        final RemoteConnection connection = WebDeploymentDataKeys.REMOTE_CONNECTION.getData(e.getDataContext());
        if (connection == null) return;
        
        // Refs carry results out of the nested Runnables, which can capture only final locals.
        final Ref<Boolean> needFolders = new Ref<Boolean>(false);
        final Ref<String> error = new Ref<String>();

        final Ref<Integer> firstItemPermissions = new Ref<Integer>();
        // Blocks behind a modal progress window; the true flag makes it cancellable, and a cancel
        // makes it return false.
        final boolean completed = ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
            public void run() {
                final ProgressIndicator pi = ProgressManager.getInstance().getProgressIndicator();
                connection.executeServerOperation(new Runnable() {
                    public void run() {
                        for (final FileObject item : items) {
                            pi.checkCanceled();
                            try {
                                // Only the first item's bits are captured; for example a mode of
                                // 0100644 becomes 0644.
                                if (firstItemPermissions.isNull()) {
                                    // keep only the rwx bits for owner, group and others
                                    firstItemPermissions.set(item.getPermissions() & 0777);
                                }
                                if (item.getType() == FileType.FOLDER) {
                                    needFolders.set(true);
                                    // The scan stops at the first folder because one folder is
                                    // enough to need the tabbed dialog; later items are not
                                    // inspected.
                                    return;
                                }
                            } catch (FileSystemException e) {
                                LOG.warn(e);
                                // A read error does not stop the loop; each new error overwrites
                                // the previous message, and only the last one is shown.
                                error.set(WDBundle.message("failed.to.read.items.types", PublishUtils.getMessage(e, false)));
                            }
                        }
                    }
                }, pi);
            }
        }, WDBundle.message("set.permissions.task.title"), true, project);

        // A cancelled scan ends the action without opening any dialog.
        if (!completed) return;

        if (!error.isNull()) {
          Messages.showErrorDialog(project, error.get(), StringUtil.capitalizeWords(WDBundle.message("set.permissions.task.title"), true));
          return;
        }

        final String dialogTitle;
        // Defaults used wherever the selection gives no single value to prefill: 0644 for files
        // and 0755 for folders.
        int filesPermissions = 0644;
        int foldersPermissions = 0755;
        // Several items, or any folder, take the "multiple" title, whose argument is 2 when
        // folders are present and 1 otherwise. A single folder with mode 0750 opens with files at
        // 0644 and folders at 0750, while several items keep both defaults.
        if (items.length != 1 || needFolders.get()) {
            dialogTitle = WDBundle.message("set.permissions.dialog.title.multiple",
                                           needFolders.get() ? 2 : 1);
            if (items.length == 1) foldersPermissions = firstItemPermissions.get();
        } else {
            String name = items[0].getName().getBaseName();
            // An empty base name belongs to the filesystem root, which is shown as "/".
            if (name.length() == 0) name = "/";
            dialogTitle = WDBundle.message("set.permissions.dialog.title.single",
                                           needFolders.get() ? 2 : 1, name);
            // A single plain file prefills the file editor with its own bits, e.g. 0600 instead of
            // 0644.
            filesPermissions = firstItemPermissions.get();
        }

        final ServerTree parentComponent = WebDeploymentDataKeys.SERVER_TREE.getData(e.getDataContext());
        // The tabbed dialog edits both values; the single dialog edits only the file value, so the
        // folder value stays at its default.
        if (needFolders.get()) {
            final PermissionsDialog.Tabs d = new PermissionsDialog.Tabs(parentComponent, dialogTitle, filesPermissions, foldersPermissions);
            d.show();
            // Cancelling either dialog ends the action before any remote change is queued.
            if (!d.isOK()) return;
            filesPermissions = d.getFilesPermissions();
            foldersPermissions = d.getFoldersPermissions();
        } else {
            final PermissionsDialog.Single d = new PermissionsDialog.Single(parentComponent, dialogTitle, filesPermissions);
            d.show();
            if (!d.isOK()) return;
            filesPermissions = d.getPermissions();
        }

        // Works on a clone, so the chosen permissions apply to this task only and the project's
        // shared configuration is left unchanged.
        final PublishConfig publishConfig = PublishConfig.getInstance(project).clone();
        publishConfig.setFilePermissions(filesPermissions);
        publishConfig.setFolderPermissions(foldersPermissions);

        final DistinctRootsCollections.FileObjects roots = new DistinctRootsCollections.FileObjects(items);
        new ServerBrowserTask(project,
                              publishConfig, serverConfig, WDBundle.message("set.permissions.task.title"),
                              DeploymentRevisionTracker.DEAF) {
            @Override
            protected TransferTask.ListBased.ResultWithErrors buildOperationsList(final ExecutionContext context) throws FileSystemException {
                final List<TransferOperation.ChangePermissions> result = new ArrayList<TransferOperation.ChangePermissions>();
                final Collection<String> errorsAndExclusions = new ArrayList<String>();
                for (final FileObject root : roots) {
                    // Refreshes the remote file's state before the existence check.
                    DeploymentPathUtils.refreshRemoteFile(root, context);
                    if (!root.exists()) {
                        final String message = WDBundle.message("remote.item.does.not.exist",
                                                                serverConfig.getPresentablePath(root));
                        // A missing root aborts the whole task when it is the only root or when
                        // stop-on-first-error is set; otherwise its message is recorded and the
                        // loop continues.
                        if (roots.size() == 1 || context.getConfig().isStopOnFirstError()) {
                            throw new CustomFileSystemException(message);
                        }
                        errorsAndExclusions.add(message);
                    }
                    final List<FileObject> children = new ArrayList<FileObject>();
                    try {
                        // The true argument makes findFiles list entries depth-first, and the
                        // selector lets the walk follow the progress indicator's cancellation.
                        root.findFiles(new CancellableAllFileSelector(context.getProgressIndicator(), "processing.0", true), true, children);
                    } catch (FileSystemException e) {
                        LOG.warn(e);
                        // A listing error is rethrown for a single root, for fatal errors, or
                        // under stop-on-first-error; otherwise it is recorded and the children
                        // already collected are still processed.
                        if (roots.size() == 1 || PublishUtils.isFatal(e)
                                || context.getConfig().isStopOnFirstError()) throw e;
                        errorsAndExclusions.add(PublishUtils.getMessage(e, false));
                    }
                    for (final FileObject child : children) {
                        context.getProgressIndicator().checkCanceled();
                        // One ChangePermissions is created for each object the walk found, with
                        // cancellation checked between items.
                        result.add(new TransferOperation.ChangePermissions(child));
                    }
                }
                return new TransferTask.ListBased.ResultWithErrors(result, errorsAndExclusions);
            }

            @Override
            protected RemoteConnection getExistingConnection() {
                // Reuses the connection the server browser already holds.
                return connection;
            }
        }.queue();
    }
}
