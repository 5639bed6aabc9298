/*
 * Moves files within a remote server tree. It checks whether a selection may be moved and whether
 * a target lies outside every source. After the user confirms in a dialog, it queues a task that
 * performs one remote move per source file. performPaste drives the flow: it resolves a file
 * target to its parent folder, collects the sources' FileObjects, builds the task with the tree's
 * connection and modality, and queues it. Each executed move schedules the moved file for
 * selection in the tree.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.openapi.keymap.impl.IdeKeyEventDispatcher;
import com.intellij.openapi.project.Project;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.ultimate.UltimateVerifier;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.ExtendedNotificationBrowserTask;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.MoveMessageDialog;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTree;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.WebServerTreeBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTree;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.NameScope;
import org.jetbrains.annotations.NotNull;

public class RemoteMoveProvider {

    private RemoteMoveProvider() {
    }

    /**
     * Returns false for a null or empty selection, or when any selected node is the tree's root.
     */
    public static boolean canStartMoving(ServerTreeNode[] nodesToMove) {
        if (nodesToMove == null || nodesToMove.length == 0) return false;
        for (ServerTreeNode selectedNode : nodesToMove) {
            if (selectedNode.isRoot()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rejects the target when isAncestor reports any source path as an ancestor of it, for example
     * moving /www/a into /www/a/img. The case-sensitivity flag is passed through unchanged.
     */
    public static boolean isTargetValid(@NotNull Collection<WebServerConfig.RemotePath> source, WebServerConfig.RemotePath targetNode, boolean isCaseSensitive) {
        for (WebServerConfig.RemotePath deployPath : source) {
            if (DeploymentPathUtils.isAncestor(deployPath.path, targetNode.path, isCaseSensitive)) return false;
        }
        return true;
    }

    /**
     * With more than one item, the size is passed twice to the "items" message. With exactly one,
     * the item's presentable path is used, quoted if asked. An empty collection takes the
     * single-item branch, where next() on an empty iterator throws NoSuchElementException.
     */
    public static String getSourceFilesDescription(@NotNull Collection<FileObject> sourceFiles, WebServerConfig server, boolean quote) {
        int size = sourceFiles.size();
        return (size > 1) ? WDBundle.message("items", size, size) :
                (quote ? "'" + server.getPresentablePath(sourceFiles.iterator().next()) + "'":
                        server.getPresentablePath(sourceFiles.iterator().next()));
    }

    private static ExtendedNotificationBrowserTask createMoveTask(@NotNull final Collection<FileObject> sourceFiles,
                                                        final FileObject targetNode,
                                                        final Project project,
                                                        final Tree tree,
                                                        final PublishConfig publishConfig,
                                                        final WebServerConfig server,
                                                        final String taskTitle,
                                                        final String errorTitle,
                                                        final RemoteConnection connection,
                                                        boolean isModal) {
        // When the project is null, the tree is given to the task instead.
        return new ExtendedNotificationBrowserTask(project != null ? project : tree, publishConfig, server, taskTitle, isModal, tree, errorTitle, DeploymentRevisionTracker.DEAF) {
            @Override
            protected TransferTask.ListBased.ResultWithErrors buildOperationsList(ExecutionContext context) {
                // Checking for cancellation first lets a cancelled task stop before any file is
                // resolved.
                context.getProgressIndicator().checkCanceled();
                context.getProgressIndicator().setText(WDBundle.message("processing.0",
                        WDBundle.message("files", sourceFiles.size(), sourceFiles.size())));
                List<TransferOperation> operations = new LinkedList<TransferOperation>();
                List<String> messages = new LinkedList<String>();
                for (FileObject source : sourceFiles) {
                    final FileObject sourceFileObject = source;

                    final FileObject finalTargetNode = targetNode;

                    try {
                        // NameScope.CHILD makes resolveFile treat the source's base name as a
                        // direct child of the target folder.
                        final FileObject newFile = finalTargetNode.resolveFile(source.getName().getBaseName(), NameScope.CHILD);
                        // A source already inside the target resolves to itself and is skipped,
                        // with no operation and no error.
                        if (!newFile.equals(source)) {
                            // The folder flag comes from the source's own type.
                            TransferOperation operation = new TransferOperation.RemoteMove(source, newFile, source.getType() == FileType.FOLDER) {
                                @Override
                                public void execute(ExecutionContext context) throws FileSystemException {
                                    // Selection is scheduled only after super.execute returns. If
                                    // the move throws, nothing is selected.
                                    super.execute(context);
                                    context.scheduleForSelection(server.getRemotePath(newFile), tree);
                                }
                            };
                            operations.add(operation);
                        }
                    } catch (FileSystemException ex) {
                        // A failed resolve adds an error message, and the loop goes on with the
                        // remaining sources.
                        messages.add(WDBundle.message("error.message.failed.to.move.0", server.getPresentablePath(sourceFileObject)));
                    }
                }
                return new TransferTask.ListBased.ResultWithErrors(operations, messages);
            }

            @Override
            protected RemoteConnection getExistingConnection() {
                // Reuses the connection read from the tree in performPaste, which may be null.
                return connection;
            }
        };
    }

    public static void performPaste(Collection<ServerTreeNode> sourceNodes, ServerTreeNode target, ServerTree tree, final Project project, final WebServerConfig serverConfig) {
        // With no target, nothing is moved.
        if (target == null) return;

        if (!target.isDirectory()) {
            // A file target is replaced by its parent folder's node. If there is no such node, the
            // paste stops.
            target = ServerTree.getServerTreeNode(tree.getPath(target).getParentPath());
            if (target == null) return;
        }


        FileObject targetFile = target.getFileObject();
        Collection<FileObject> sourceFilesCollection = new ArrayList<FileObject>();
        for (ServerTreeNode node : sourceNodes) {
            sourceFilesCollection.add(node.getFileObject());
        }

        // Without a project, a new PublishConfig with a null project is used.
        final PublishConfig publishConfig = project != null ? PublishConfig.getInstance(project) : new PublishConfig(null, UltimateVerifier.getInstance());

        final RemoteConnection connection = WebDeploymentDataKeys.REMOTE_CONNECTION.getData(tree);
        // The task is modal only when the tree sits in a modal context.
        boolean isModalContext = IdeKeyEventDispatcher.isModalContext(tree);

        String presentableTargetPath = serverConfig.getPresentablePath(targetFile);

        final String sourceFilesDescription = getSourceFilesDescription(sourceFilesCollection, serverConfig, true);
        // The dialog's directory flag is taken from the first source node only, so sourceNodes
        // must not be empty.
        MoveMessageDialog d = new MoveMessageDialog(tree, sourceFilesCollection, targetFile, serverConfig,
                sourceNodes.iterator().next().isDirectory());
        d.show();

        // If the dialog is not confirmed, no task is created or queued.
        if (!d.isOK()) return;

        String title = WDBundle.message("dnd.move.move.0.to.1", sourceFilesDescription, presentableTargetPath);
        String errorTitle = WDBundle.message("move.error.title");

        final ExtendedNotificationBrowserTask task = createMoveTask(sourceFilesCollection, targetFile, project, tree, publishConfig, serverConfig, title, errorTitle, connection, isModalContext);
        task.queue();
    }

    public static Collection<ServerTreeNode> getServerNodes(Collection<WebServerConfig.RemotePath> sources, JTree tree) {
        Collection<ServerTreeNode> sourceNodes = new LinkedList<ServerTreeNode>();
        // Assumes the tree's builder is a WebServerTreeBuilder. The cast fails for any other
        // builder.
        final WebServerTreeBuilder treeBuilder = (WebServerTreeBuilder) AbstractTreeBuilder.getBuilderFor(tree);
        for (WebServerConfig.RemotePath sourcePath : sources) {
            final ServerTreeNode node = treeBuilder.findNode(sourcePath);
            // Paths with no node in the tree are dropped, so the result can be shorter than the
            // input.
            if (node != null) {
                sourceNodes.add(node);
            }
        }
        return sourceNodes;
    }
}
