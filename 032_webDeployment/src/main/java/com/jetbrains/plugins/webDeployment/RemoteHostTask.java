/*
 * Runs an operation against a deployment server as a cancellable background task. doRun first
 * validates the server's transfer settings and makes sure credentials are filled in. It then takes
 * the connection supplied by getExistingConnection, or opens a new one, and runs the subclass's
 * executeOperations inside connection.executeServerOperation. The execution context handed to the
 * subclass collects the local and remote roots it touched and an optional path to select.
 * Afterwards the finally block releases a connection opened here, then refreshes those roots
 * (local ones through the VFS, remote ones through the SERVER_TREE topic), or closes the project
 * if the user asked to close it during the run.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.history.LocalHistoryAction;
import com.intellij.ide.impl.ProjectUtil;
import com.intellij.ide.util.DelegatingProgressIndicator;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerAdapter;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.RefreshSessionImpl;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.GuiUtils;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.execution.ui.ConsoleViewContentType.ERROR_OUTPUT;

public abstract class RemoteHostTask extends Task.Backgroundable {
  private static final Logger LOG = Logger.getInstance(RemoteHostTask.class.getName());

  /**
   * Filled through the context's addAffectedRoot during the run and refreshed through the VFS in
   * doRun's finally block.
   */
  private final DistinctRootsCollections.SystemIndependentPaths myAffectedLocalRoots;
  /**
   * Filled through addAffectedRoot with remote=true and passed to refreshSubtree after the run.
   */
  private final DistinctRootsCollections.RemotePaths myAffectedRemoteRoots;

  /**
   * Remote path and requestor set by scheduleForSelection; the last call wins, and it is used only
   * when remote roots were recorded.
   */
  private Pair<WebServerConfig.RemotePath, Object> myToSelect;

  /**
   * Either a Project or some other component; only a Project becomes myProject through the super
   * constructor, so without one the project listener, balloons and local refresh have no project.
   */
  protected final Object myProjectOrComponent;

  private final WebServerConfig myServerConfig;
  private final PublishConfig myPublishConfig;

  /**
   * Volatile because the project-close listener sets it while the task thread reads it in doRun's
   * finally block.
   */
  private volatile boolean myProjectCloseRequested;
  /**
   * Set in doRun's finally block and asserted false on entry, so an instance runs doRun once;
   * canCloseProject returns it so a close only goes through immediately once the task has ended.
   */
  private volatile boolean myFinished;

  /**
   * When a subclass sets this, finish() is called after the local refresh session completes, which
   * happens only when local roots were recorded and no project close was requested.
   */
  protected LocalHistoryAction myLocalHistoryAction;
  protected final DeploymentRevisionTracker myRevisionTracker;

  protected RemoteHostTask(@NotNull Object projectOrComponent,
                           @NotNull final WebServerConfig serverConfig,
                           @NotNull final PublishConfig publishConfig,
                           @NotNull final String title,
                           final boolean background, @NotNull DeploymentRevisionTracker revisionTracker) {
    // The task is cancellable, and the background flag only decides whether it starts in the
    // background; sending it to the background later does nothing extra.
    super(projectOrComponent instanceof Project ? (Project)projectOrComponent : null, title, true, new PerformInBackgroundOption() {
      public void processSentToBackground() {
      }

      public boolean shouldStartInBackground() {
        return background;
      }
    });
    myProjectOrComponent = projectOrComponent;
    myServerConfig = serverConfig;
    myPublishConfig = publishConfig;

    myAffectedLocalRoots = new DistinctRootsCollections.SystemIndependentPaths(SystemInfo.isFileSystemCaseSensitive);

    final boolean isCaseSensitive;
    // Protocol-based access uses the server's own case-sensitivity setting; any other access type
    // uses the local file system's.
    isCaseSensitive = myServerConfig.getFileTransferConfig().getAccessType().isProtocolBased() ? myServerConfig.isCaseSensitive() : SystemInfo.isFileSystemCaseSensitive;
    myAffectedRemoteRoots = new DistinctRootsCollections.RemotePaths(isCaseSensitive);

    myRevisionTracker = revisionTracker;
  }

  public boolean isConditionalModal() {
    return true;
  }

  public void run(@NotNull final ProgressIndicator pi) {
    doRun(pi);
  }

  /**
   * Returns false on failed validation, missing credentials, a connection error or cancellation;
   * otherwise it returns what executeServerOperation yields for executeOperations. An exception
   * other than cancellation still runs the finally block before it propagates.
   */
  protected final boolean doRun(@NotNull final ProgressIndicator pi) {
    LOG.assertTrue(!myFinished);
    final ProgressIndicator progressIndicator;
    // When text changes are not allowed, the operations get a wrapper whose setText does nothing,
    // while doRun's own status texts below still go straight to pi.
    if (!canChangeProgressText()) {
      // ignores text updates coming from the executed operations
      progressIndicator = new DelegatingProgressIndicator() {
        public void setText(String text) {

        }
      };
    } else {
      progressIndicator = pi;
    }

    pi.setText(WDBundle.message("validating.server"));
    String error = null;
    try {
      // A TimeoutException is only logged, and error stays null, so the run carries on as if
      // validation passed.
      error = myServerConfig.getFileTransferConfig().validateSlow(-1);
    }
    catch (TimeoutException e) {
      LOG.error(e);
    }
    if (error != null) {
      // The validator's message is decapitalized to fit in the middle of the sentence, and it goes
      // both to the console and to an error balloon.
      final String message = WDBundle.message("operation.failed", getTitle(), StringUtil.decapitalize(error));
      print(message, ERROR_OUTPUT);
      showBalloon(MessageType.ERROR, message, true);
      return false;
    }
    final String operationCancelledMessage = WDBundle.message("operation.cancelled", getTitle());
    pi.setText(WDBundle.message("logging.in"));
    boolean isAuthFilled = PublishUtils.ensureAuthSpecified(myServerConfig, myProjectOrComponent);
    // Missing credentials count as a cancellation: the message only goes to the console, with no
    // balloon.
    if (!isAuthFilled) {
      print(operationCancelledMessage, ERROR_OUTPUT);
      return false;
    }
    final RemoteConnection connection;
    // getExistingConnection is called again in the finally block and compared by identity, so an
    // override must return the same object on each call, or the connection it supplied gets
    // released.
    if (getExistingConnection() != null) {
      connection = getExistingConnection();
    } else {
      try {
          connection = RemoteConnectionManager.getInstance()
            .openConnection(myProjectOrComponent, myTitle, myServerConfig, FileTransferConfig.Origin.Default, null);
      } catch (FileSystemException e) {
        LOG.warn(e);
        print(WDBundle.message("operation.failed", getTitle(), StringUtil.decapitalize(PublishUtils.getMessage(e, true))),
              ERROR_OUTPUT);
        showBalloon(MessageType.ERROR, WDBundle.message("operation.failed", getTitle(), StringUtil.decapitalize(PublishUtils.getMessage(e, false))), true);
        // After a failed login a password that was not stored is cleared, so the next attempt does
        // not reuse it.
        if (PublishUtils.isAuthFail(e)) {
          PublishUtils.clearPasswordIfNotStored(myServerConfig);
        }
        return false;
      }
    }
    ProjectManagerListener listener = null;
    try {

      // Registered only for a real project and removed in the finally block.
      if (myProject != null) {
        ProjectManager.getInstance().addProjectManagerListener(myProject, listener = new ProjectManagerAdapter() {
          public boolean canCloseProject(final Project project) {
            final String title = WDBundle.message("warning.running.dialog.title", RemoteHostTask.this.getTitle());
            final String text = WDBundle.message("warning.running.on.project.close", RemoteHostTask.this.getTitle());
            int result = Messages.showOkCancelDialog(RemoteHostTask.this.myProject, text, title, Messages.getQuestionIcon());
            // Any answer other than OK (0) vetoes the close and leaves the task running.
            if (result != 0 /*yes*/) return false;

            myProjectCloseRequested = true;
            ((ProgressIndicator)progressIndicator).cancel();

            return myFinished;
          }
        });
      }

      final ExecutionContextBase context = new ExecutionContextBase() {
        @Override
        public void addAffectedRoot(final FileName fileName, final boolean remote) {
          if (remote) {
            // Remote file names are stored as server paths and local ones as local paths, for the
            // two refresh steps after the run.
            myAffectedRemoteRoots.add(myServerConfig.getRemotePath(fileName));
          } else {
            myAffectedLocalRoots.add(DeploymentPathUtils.getLocalPath(fileName));
          }
        }

        @Override
        public ProgressIndicator getProgressIndicator() {
          return (ProgressIndicator) progressIndicator;
        }

        @Override
        public FileObject findRemoteFile(final WebServerConfig.RemotePath path, final boolean refreshUpRecursively) throws FileSystemException {
          FileObject file = myServerConfig.findFile(connection.getFileSystem(), path);
          if (refreshUpRecursively) {
            // With refreshUpRecursively the refresh goes through DeploymentPathUtils with this
            // context; otherwise only the file itself is refreshed.
            DeploymentPathUtils.refreshRemoteFile(file, this);
          }
          else {
            file.refresh();
          }
          return file;
        }

        @Override
        public WebServerConfig getServer() {
          return myServerConfig;
        }

        @Override
        public void scheduleForSelection(final WebServerConfig.RemotePath remotePath, final Object requestor) {
          myToSelect = Pair.create(remotePath, requestor);
        }

        public DeploymentMode getDeploymentMode() {
          return DeploymentMode.CUSTOM;
        }
      };
      return connection.executeServerOperation(new Computable<Boolean>() {
        @Override
        public Boolean compute() {
          return executeOperations(context, connection);
        }
      }, progressIndicator);
    }
    catch (ProcessCanceledException e) {
      LOG.debug("cancelled");
      print(operationCancelledMessage, ERROR_OUTPUT);
      return false;
    }
    finally {
      // Set first, so a close attempt made after this point is allowed straight away.
      myFinished = true;
      if (listener != null) {
        ProjectManager.getInstance().removeProjectManagerListener(myProject, listener);
      }
      // Only a connection opened by this method is released; one from getExistingConnection stays
      // open.
      if (connection != getExistingConnection())
        connection.release();
      // When a close was requested, both refreshes are skipped and the project is closed later on
      // the event thread.
      if (myProjectCloseRequested) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          public void run() {
            ProjectUtil.closeAndDispose(myProject);
          }
        });
      }
      else {
        if (!myAffectedLocalRoots.isEmpty()) {
          pi.setText(WDBundle.message("refreshing.local.files"));
          pi.setIndeterminate(true);
          final List<VirtualFile> files = new ArrayList<VirtualFile>(myAffectedLocalRoots.size());
          try {
            // Runs on the event thread and waits. Inside a silent write action, each root is
            // refreshed and looked up, and missing or invalid files are skipped; if the wait
            // fails, the error is logged and the files found so far are still refreshed.
            GuiUtils.runOrInvokeAndWait(new Runnable() {
              public void run() {
                AutoUploadComponent.executeWriteActionSilently(myProject, new Runnable() {
                public void run() {
                  for (String root : myAffectedLocalRoots) {
                    final VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(root);
                    if (file != null && file.isValid()) {
                      files.add(file);
                    }
                  }
                }
                });
            }
            });
          }
          catch (InvocationTargetException e) {
            LOG.warn(e);
          }
          catch (InterruptedException e) {
            LOG.warn(e);
          }
          final Runnable afterRefreshRunnable;
          if (myLocalHistoryAction != null) {
            afterRefreshRunnable = new Runnable() {
              @Override
              public void run() {
                myLocalHistoryAction.finish();
              }
            };
          } else {
            afterRefreshRunnable = null;
          }
          // fireEventsInWriteAction wraps the events in AutoUploadComponent.executeSilently; the
          // helper below exists because super cannot be called directly from inside the nested
          // Runnable.
          RefreshSessionImpl refreshSession = new RefreshSessionImpl(false, true, afterRefreshRunnable) {
            protected void fireEventsInWriteAction() {
              AutoUploadComponent.executeSilently(myProject, new Runnable() {
                  public void run() {
                    doFireEventsInWriteAction();
                  }
                });
            }

            private void doFireEventsInWriteAction() {
              super.fireEventsInWriteAction();
            }
          };
          refreshSession.addAllFiles(files.toArray(new VirtualFile[files.size()]));
          refreshSession.launch();
        }
        if (!myAffectedRemoteRoots.isEmpty()) {
          pi.setText(WDBundle.message("refreshing.remote.files"));
          pi.setIndeterminate(true);
          // The synchronous publisher delivers refreshSubtree to the SERVER_TREE subscribers,
          // along with the scheduled selection, if any.
          final ServerTreeContentListener publisher = (ServerTreeContentListener) ApplicationManager.getApplication().getMessageBus().syncPublisher(WebDeploymentTopics.SERVER_TREE);
          publisher.refreshSubtree(myServerConfig, myAffectedRemoteRoots, false,
                                   myToSelect != null ? myToSelect.first : null, myToSelect != null ? myToSelect.second : null);
        }
      }
    }
  }

  /**
   * By default a new connection is opened for each run and released at its end.
   */
  @Nullable
  protected RemoteConnection getExistingConnection() {
    return null;
  }

  /**
   * Overrides return false to hide the operations' progress texts.
   */
  protected boolean canChangeProgressText() {
    return true;
  }


  /**
   * Does the subclass's actual work; the context records affected roots and the selection, and the
   * boolean is returned from doRun through executeServerOperation.
   */
  protected abstract boolean executeOperations(ExecutionContextBase context, RemoteConnection connection);

  /**
   * Prints with a timestamp to the file transfer console, at the trace level from the publish
   * settings.
   */
  protected void print(final String text, final ConsoleViewContentType contentType) {
    FileTransferToolWindow.printWithTimestamp(myProject, myServerConfig, text, contentType, myPublishConfig.getTraceLevel());
  }

  protected String getBalloonAnchor() {
    return "File Transfer";
  }

  /**
   * Posted to the event thread; it is dropped when there is no project, the project is disposed,
   * or the anchor tool window does not exist.
   */
  protected void showBalloon(final MessageType type, final String text, boolean isSummary) {
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      public void run() {
        if (myProject == null || myProject.isDisposed()) return;
        final ToolWindowManager manager = ToolWindowManager.getInstance(myProject);
        if (manager.getToolWindow(getBalloonAnchor()) != null) {
          manager.notifyByBalloon(getBalloonAnchor(), type, text);
        }
      }
    });
  }

  /**
   * Passes the count and a plural selector: 1 gives (1, 1), while 0 or 5 give (0, 2) and (5, 2).
   */
  public static String getItemsMessage(int number) {

    return WDBundle.message("items", number, number == 1 ? 1 : 2);
  }
}
