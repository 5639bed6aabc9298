/*
 * Uploads local file changes to the project's default deployment server as they happen.
 * addOrRemoveListener checks the current publish config and decides whether a file listener should
 * be registered on the local file system. It runs again on project open and close, on config
 * change messages and whenever muting is switched. The listener turns create, modify, rename, move
 * and delete events into transfer operations on a queue shared with a background transfer task,
 * and at most one such task drains the queue at a time. When files move, the pending entries in
 * the queue are rewritten to follow them. The static helpers run actions and document saves with
 * events muted, so those changes are not uploaded.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.AbstractProjectComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileAdapter;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AutoUploadComponent extends AbstractProjectComponent implements Disposable {

  private static final Logger LOG = Logger.getInstance(AutoUploadComponent.class.getName());

  /**
   * Non-null exactly while auto-upload is active. addOrRemoveListener is the only place that
   * registers, reconfigures or drops it.
   */
  private FileListenerImpl myListener;

  /**
   * Checked by every listener callback before it queues anything. It is volatile so that a change
   * made by the static helpers is seen by the callbacks without locking.
   */
  private volatile boolean myMuted;

  protected AutoUploadComponent(Project project) {
    super(project);
  }

  public static AutoUploadComponent getInstance(Project project) {
    return project.getComponent(AutoUploadComponent.class);
  }

  public void dispose() {
  }

  public void initComponent() {
    // The connection is tied to this component as a Disposable, so the Disposer.dispose call in
    // projectClosed ends the subscription. Both config changes and option changes re-evaluate
    // whether to listen.
    myProject.getMessageBus().connect(this).subscribe(WebDeploymentTopics.DEPLOYMENT_CONFIG, new DeploymentConfigChangeListener() {
      public void deploymentConfigChanged() {
        addOrRemoveListener();
      }

      public void optionsChanged() {
        addOrRemoveListener();
      }
    });
  }

  public void projectOpened() {
    addOrRemoveListener();
  }

  public void projectClosed() {
    // Re-evaluated before disposing, so the listener is dropped and any running upload is
    // cancelled if the project no longer qualifies.
    addOrRemoveListener();
    Disposer.dispose(this);
  }

  /**
   * Holds its own copy of the publish config and server, the queue of pending operations and the
   * indicator of the running task. The queue and the indicator are shared with the transfer task
   * and guarded by this listener's monitor.
   */
  private class FileListenerImpl extends VirtualFileAdapter {

    private final Project myProject;
    private PublishConfig myPublishConfig;
    private WebServerConfig myServer;
    /**
     * Volatile because the event callbacks read it without taking the monitor, while setConfigs
     * writes it under the monitor.
     */
    private volatile boolean myUploadExternalChanges;

    private final LinkedList<TransferOperation> myQueue = new LinkedList<TransferOperation>();
    /**
     * Non-null only while a transfer task is inside run. ensureTaskRunning starts a new task only
     * when it is null.
     */
    private ProgressIndicator myProgressIndicator;

    private FileListenerImpl(Project project, PublishConfig publishConfig, WebServerConfig server) {
      myPublishConfig = publishConfig;
      myUploadExternalChanges = myPublishConfig.isAutoUploadExternalChanges();
      myServer = server;
      myProject = project;
    }

    /**
     * Only cancels the running task's indicator; a null indicator means no task is running, so
     * nothing happens.
     */
    public synchronized void stopUpload() {
      if (myProgressIndicator != null) {
        myProgressIndicator.cancel();
      }
    }

    /**
     * Clones the config so that later edits to the caller's instance do not reach the listener. It
     * then cancels the running task, which was built with the previous config and server.
     */
    public synchronized void setConfigs(PublishConfig publishConfig, WebServerConfig serverConfig) {
      myPublishConfig = publishConfig.clone();
      myUploadExternalChanges = myPublishConfig.isAutoUploadExternalChanges();
      myServer = serverConfig;
      stopUpload();
    }

    @Override
    public void contentsChanged(VirtualFileEvent event) {
      // Content changes from outside the IDE pass only when external changes are enabled, while
      // saves from the IDE always pass. Unlike the other callbacks, this one tests isFromSave
      // rather than isFromRefresh.
      if (!myMuted && (myUploadExternalChanges || event.isFromSave())) {
        LOG.assertTrue(!event.getFile().isDirectory(), "Contents changed fired for a directory " + event.getFile().getPresentableUrl());
        onFileModified(event.getFile().getPath());
      }
    }

    @Nullable
    private synchronized WebServerConfig.RemotePath getDeployPath(String localPath) {
      final DeploymentPathMapping mapping = myPublishConfig.getNearestMappingForLocal(localPath, false, true, false, myServer);
      return mapping != null ? mapping.mapToDeployPath(localPath, myServer) : null;
    }

    @Override
    public void propertyChanged(VirtualFilePropertyEvent event) {
      if (!myMuted && (myUploadExternalChanges || !event.isFromRefresh())) {
        // Only renames are handled; any other property change is dropped.
        if (!VirtualFile.PROP_NAME.equals(event.getPropertyName())) {
          return;
        }
        // A renamed file keeps its parent, so the old and new full paths are built from the parent
        // path and the old and new names.
        final String parentPath = event.getFile().getParent().getPath();
        final String oldPath = DeploymentPathUtils.join(parentPath, (String) event.getOldValue());
        final String newPath = DeploymentPathUtils.join(parentPath, (String) event.getNewValue());
        final WebServerConfig.RemotePath remoteOldPath = getDeployPath(oldPath);
        final WebServerConfig.RemotePath remoteNewPath = getDeployPath(newPath);
        // The cases depend on which side is mapped. If neither name is mapped, nothing happens. If
        // only the new name is mapped, the file is uploaded as new, recursively for folders. If
        // only the old name is mapped, the remote copy is deleted. If both are mapped, the file is
        // moved on the server.
        if (remoteOldPath == null && remoteNewPath == null) {
          return;
        }
        if (remoteOldPath == null) {
          onCreate(newPath, event.getFile().isDirectory(), true);
        } else if (remoteNewPath == null) {
          onDelete(oldPath, event.getFile().isDirectory());
        } else {
          onMove(oldPath, newPath, event.getFile().isDirectory());
        }
      }
    }

    @Override
    public void fileCreated(VirtualFileEvent event) {
      if (!myMuted && (myUploadExternalChanges || !event.isFromRefresh())) {
        // Recursion is requested only for directories found by a refresh. A directory created
        // inside the IDE gets a single remote folder creation.
        onCreate(event.getFile().getPath(), event.getFile().isDirectory(), event.isFromRefresh());
      }
    }

    @Override
    public void fileDeleted(VirtualFileEvent event) {
      if (!myMuted && (myUploadExternalChanges || !event.isFromRefresh())) {
        onDelete(event.getFile().getPath(), event.getFile().isDirectory());
      }
    }

    @Override
    public void fileMoved(VirtualFileMoveEvent event) {
      if (!myMuted && (myUploadExternalChanges || !event.isFromRefresh())) {
        // The old and new paths share the file name and differ in their parent. The same mapping
        // cases as for a rename then apply.
        final String oldPath = DeploymentPathUtils.join(event.getOldParent().getPath(), event.getFileName());
        final String newPath = DeploymentPathUtils.join(event.getNewParent().getPath(), event.getFileName());
        final WebServerConfig.RemotePath remoteOldPath = getDeployPath(oldPath);
        final WebServerConfig.RemotePath remoteNewPath = getDeployPath(newPath);
        if (remoteOldPath == null && remoteNewPath == null) {
          return;
        }
        if (remoteOldPath == null) {
          onCreate(newPath, event.getFile().isDirectory(), true);
        } else if (remoteNewPath == null) {
          onDelete(oldPath, event.getFile().isDirectory());
        } else {
          onMove(oldPath, newPath, event.getFile().isDirectory());
        }
      }
    }

    private synchronized void onCreate(String path, boolean isDirectory, boolean recursive) {
      WebServerConfig.RemotePath remotePath = getDeployPath(path);
      if (remotePath == null) {
        return;
      }
      if (isDirectory) {
        if (recursive) {
          // The folder is expanded only when this operation executes. handle then appends the
          // resulting per-file operations to the end of the queue, so the running task picks them
          // up.
          myQueue.offer(new CopyFolder(path, remotePath) {
            @Override
            protected void handle(List<TransferOperation> newOperations) {
              synchronized (FileListenerImpl.this) {
                myQueue.addAll(newOperations);
              }
            }
          });
        } else {
          myQueue.offer(new TransferOperation.CreateFolder(getDeployPath(path)));
        }
      } else {
        myQueue.offer(new TransferOperation.Copy(DeploymentPathUtils.getLocalFile(path), getDeployPath(path)));
      }
      ensureTaskRunning();
    }

    private synchronized void onFileModified(String path) {
      WebServerConfig.RemotePath targetPath = getDeployPath(path);
      if (targetPath == null) {
        return;
      }
      // Each modification queues a full copy of the file, so repeated saves queue repeated copies.
      myQueue.offer(new TransferOperation.Copy(DeploymentPathUtils.getLocalFile(path), targetPath));
      ensureTaskRunning();
    }

    private synchronized void onMove(String oldPath, String newPath, boolean isDirectory) {
      // Pending operations still refer to the old local path, so each one is told about the move
      // before the move itself is queued. A failure is logged and the remaining operations are
      // still updated.
      for (TransferOperation operation : myQueue) {
        try {
          operation.onLocalMove(DeploymentPathUtils.getLocalFile(oldPath), DeploymentPathUtils.getLocalFile(newPath));
        } catch (FileSystemException e) {
          LOG.error(e);
        }
      }
      // Queued after the rewrite so that it is not rewritten itself. It carries the new local path
      // and both remote paths.
      myQueue.offer(new TransferOperation.RemoteMoveOrUpload(newPath, getDeployPath(oldPath), getDeployPath(newPath), isDirectory));
      ensureTaskRunning();
    }

    private synchronized void onDelete(String path, boolean isDirectory) {
      WebServerConfig.RemotePath remotePath = getDeployPath(path);
      if (remotePath == null) {
        return;
      }
      myQueue.offer(new TransferOperation.Delete(remotePath, isDirectory));
      ensureTaskRunning();
    }

    /**
     * Called only from synchronized handlers, so these checks run under the listener monitor. A
     * new task is queued only when work exists and no task holds the indicator. Several tasks may
     * still be queued before any of them reaches run, and run lets only the first one proceed.
     */
    private void ensureTaskRunning() {
      if (!myQueue.isEmpty() && myProgressIndicator == null) {
        String title = WDBundle.message("auto.upload.task.title");
        FileTransferToolWindow.printWithTimestamp(myProject, myServer, title, ConsoleViewContentType.SYSTEM_OUTPUT, myPublishConfig.getTraceLevel());
        new TransferTask(myProject, true, myPublishConfig, myServer, title, false, true, true, ProjectDeploymentRevisionTracker.getInstance(myProject)) {

          private int myProcessed = 0;

          // Claiming the indicator under the monitor makes this the only draining task. A task
          // that finds the indicator taken returns without doing any work.
          public void run(@NotNull ProgressIndicator pi) {
            synchronized (FileListenerImpl.this) {
              if (myProgressIndicator != null) {
                return;
              }
              myProgressIndicator = pi;
            }
            // A snapshot of what was queued at the start. Whatever is left of it after doRun, for
            // instance after cancellation, is removed in the finally block. Operations added later
            // stay in the queue.
            final Collection<TransferOperation> operations = new ArrayList<TransferOperation>(myQueue);
            try {
              doRun(pi);
            } finally {
              synchronized (FileListenerImpl.this) {
                myQueue.removeAll(operations);
                myProgressIndicator = null;
              }
            }
          }

          @Override
          protected boolean isMultipleOperations() {
            return true;
          }

          @Override
          protected boolean prepareOperations(ExecutionContext context)
            throws FileSystemException {
            return true;
          }

          @Override
          protected TransferOperation getNextOperation() {
            synchronized (FileListenerImpl.this) {
              TransferOperation info = myQueue.poll();
              if (info == null) {
                return null;
              }
              myProcessed++;
              return info;
            }
          }

          @Override
          protected double getProgressFraction() {
            synchronized (FileListenerImpl.this) {
              return ((double) myProcessed) / (myProcessed + myQueue.size());
            }
          }

          @Override
          protected void assertAllExecuted(int totalProcessed, int failed) {
            // Do nothing.
          }

          @Override
          protected void onRemoteMove(FileObject source, FileObject target, ExecutionContext context) throws FileSystemException {
            synchronized (FileListenerImpl.this) {
              for (TransferOperation operation : myQueue) {
                operation.onRemoteMove(source, target, context);
              }
            }
          }

          @Override
          protected void showBalloon(MessageType type, String text, boolean isSummary) {
            // Summary balloons appear for any type except INFO, and per-operation balloons appear
            // only for ERROR. A summary that carries a warning is therefore still shown.
            if (isSummary ? type != MessageType.INFO : type == MessageType.ERROR) {
              super.showBalloon(type, text, isSummary);
            }
          }
        }.queue();
      }
    }
  }

  /**
   * Queued for a new local directory. On execution it walks the local tree and builds per-file
   * operations. It passes them to handle rather than running them, so the listener can add them to
   * its queue.
   */
  private static abstract class CopyFolder extends TransferOperation {

    private String mySourcePath;

    private WebServerConfig.RemotePath myTargetPath;

    protected abstract void handle(List<TransferOperation> newOperations);

    public CopyFolder(String sourcePath, WebServerConfig.RemotePath targetPath) {
      mySourcePath = sourcePath;
      myTargetPath = targetPath;
    }

    @Override
    public String getProgressText(ExecutionContext context) {
      return WDBundle.message("collecting.files");
    }

    @Override
    public String getDetailedText(ExecutionContext context) {
      return WDBundle.message("preparing.upload.0.to.1", mySourcePath, context.getServer().getPresentablePath(myTargetPath));
    }

    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      FileObject source = DeploymentPathUtils.getLocalFile(mySourcePath);
      List<TransferOperation> newOperations = new ArrayList<TransferOperation>();
      // Problems found while collecting are printed to the transfer console instead of failing the
      // operation. The collected operations are handed over in any case.
      Collection<String> errors = DeploymentPathUtils.processOutgoing(source, newOperations, context);
      for (String error : errors) {
        FileTransferToolWindow.printWithTimestamp(context.getProject(), context.getServer(), error, ConsoleViewContentType.SYSTEM_OUTPUT, context.getConfig().getTraceLevel());
      }
      handle(newOperations);
    }

    @Override
    public String getErrorMessage(ExecutionContext serverConfig, String reason) {
      return WDBundle.message("preparing.upload.failed", mySourcePath, reason);
    }

    @Override
    public void onLocalMove(FileObject sourceFrom, FileObject sourceTo)
      throws FileSystemException {
      // Keeps the source path valid when a parent directory is moved locally, comparing paths with
      // the local file system's case sensitivity. onRemoteMove does the same for the target, using
      // the server's case sensitivity.
      mySourcePath = updateOnParentMove(mySourcePath, sourceFrom, sourceTo, SystemInfo.isFileSystemCaseSensitive);
    }

    @Override
    public void onRemoteMove(FileObject targetFrom, FileObject targetTo, ExecutionContext context)
      throws FileSystemException {
      myTargetPath = updateOnParentMove(myTargetPath, targetFrom, targetTo, context.getServer().isCaseSensitive());
    }
  }

  /**
   * Listening requires an open and undisposed project, auto-upload enabled, a default server that
   * needs transfer, and a transfer config that passes fast validation. The assignment inside the
   * condition sets server only when evaluation reaches it, so server is non-null whenever
   * shouldBeListening is true.
   */
  public void addOrRemoveListener() {
    // Cloned so that later edits to the project-wide config do not change what the listener uses
    // until the next call.
    final PublishConfig publishConfig = PublishConfig.getInstance(myProject).clone();
    WebServerConfig server = null;
    final boolean shouldBeListening = myProject.isOpen() && !myProject.isDisposed() &&
                            publishConfig.isAutoUpload() &&
                            (server = publishConfig.findDefaultServer()) != null &&
                            server.needsTransfer() &&
                            server.getFileTransferConfig().validateFast() == null;
    if (shouldBeListening) {
      // An existing listener is reconfigured rather than replaced, which keeps its queue. When
      // listening stops, the listener is unregistered first so no new events arrive, and only then
      // is its upload cancelled.
      if (myListener == null) {
        LocalFileSystem.getInstance().addVirtualFileListener(myListener = new FileListenerImpl(myProject, publishConfig, server));
      } else {
        myListener.setConfigs(publishConfig, server);
      }
    } else if (myListener != null) {
      LocalFileSystem.getInstance().removeVirtualFileListener(myListener);
      myListener.stopUpload();
      myListener = null;
    }
  }

  /**
   * The muted flag is not one of the listening conditions. The flag alone stops the callbacks from
   * queuing, and the listener state is re-evaluated at each toggle.
   */
  private void setMuted(boolean muted) {
    myMuted = muted;
    addOrRemoveListener();
  }

  @NotNull
  public String getComponentName() {
    return "AutoUploadComponent";
  }

  // Runs the action under write lock with auto-upload muted, so that file events caused by it are not uploaded.
  public static void executeWriteActionSilently(@Nullable final Project project, final Runnable runnable) {
    // Write actions must start on the dispatch thread, so this is asserted before muting.
    ApplicationManager.getApplication().assertIsDispatchThread();
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        executeSilently(project, runnable);
      }
    });
  }

  public static void executeSilently(Project project, Runnable runnable) {
    // Requires write access, so muting and unmuting happen inside a write action. A null project
    // runs the action without muting. The finally block unmutes even if the action throws.
    ApplicationManager.getApplication().assertWriteAccessAllowed();
    if (project != null) {
      getInstance(project).setMuted(true);
    }
    try {
      runnable.run();
    } finally {
      if (project != null) {
        getInstance(project).setMuted(false);
      }
    }
  }

  /**
   * Saves, with uploads muted, the document behind each change's after revision. Changes without
   * an after revision are skipped, and so are invalid files and files without a loaded document.
   */
  public static void saveDocumentsSilently(final Project project, final Change[] changes) {
    executeWriteActionSilently(project, new Runnable() {
      public void run() {
        final FileDocumentManager mgr = FileDocumentManager.getInstance();
        for (Change change : changes) {
          final ContentRevision contentRevision = change.getAfterRevision();
          if (contentRevision != null) {
            final VirtualFile file = contentRevision.getFile().getVirtualFile();
            if (file != null && file.isValid()) {
              final Document document = mgr.getDocument(file);
              if (document != null) {
                mgr.saveDocument(document);
              }
            }
          }
        }
      }
    });
  }

  /**
   * Saves, with uploads muted, every unsaved document whose file lies under any of the roots. The
   * non-strict ancestor test also matches a file that is itself a root.
   */
  public static void saveDocumentsSilently(final Project project, final Collection<VirtualFile> roots) {
    executeWriteActionSilently(project, new Runnable() {
      public void run() {
        final FileDocumentManager mgr = FileDocumentManager.getInstance();
        for (final Document document : mgr.getUnsavedDocuments()) {
          final VirtualFile file = mgr.getFile(document);
          if (file != null && file.isValid()) {
            boolean save = false;
            for (final VirtualFile root : roots) {
              if (VfsUtil.isAncestor(root, file, false)) {
                save = true;
                break;
              }
            }
            if (save) {
              mgr.saveDocument(document);
            }
          }
        }
      }
    });
  }
}
