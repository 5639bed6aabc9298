/*
 * Runs a remote server operation as a cancellable background task, with common setup and cleanup
 * around it. doRun validates the server settings, makes sure credentials exist and obtains a
 * connection. It then calls executeOperations inside that connection's server operation, through a
 * context that records touched local and remote roots and an optional path to select. Afterwards
 * the connection is released. Then either the project is closed, if the user asked for that
 * meanwhile, or the local roots are refreshed and a remote subtree refresh is published.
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
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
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

public abstract class RemoteHostTask extends Task.Backgroundable {
  private static final Logger LOG = Logger.getInstance(RemoteHostTask.class.getName());

  /**
   * Distinct roots touched during the run, filled through the context's addAffectedRoot and read
   * only by the cleanup in doRun; local paths follow the local file system's case sensitivity.
   */
  private final DistinctRootsCollections.SystemIndependentPaths myAffectedLocalRoots;
  private final DistinctRootsCollections.RemotePaths myAffectedRemoteRoots;
  /**
   * Only the last scheduleForSelection call is kept, and it is passed on only when some remote
   * root was affected.
   */
  private Pair<WebServerConfig.RemotePath, Object> myToSelect;

  protected final Object myProjectOrComponent; // Project or component
  private final WebServerConfig myServerConfig;
  private final PublishConfig myPublishConfig;
  protected final DeploymentMode myDeploymentMode;
  /**
   * Shared with the project close listener: the listener sets myProjectCloseRequested and returns
   * myFinished, while doRun's finally block sets myFinished and closes the project if a close was
   * requested.
   */
  private volatile boolean myProjectCloseRequested;
  private volatile boolean myFinished;

  protected LocalHistoryAction myLocalHistoryAction;
  protected final DeploymentRevisionTracker myRevisionTracker;

  protected RemoteHostTask(@NotNull final Object projectOrComponent, @NotNull final WebServerConfig serverConfig,
                           @NotNull PublishConfig publishConfig, @NotNull String title, final boolean background,
                           @NotNull final DeploymentRevisionTracker revisionTracker,
                           @NotNull final DeploymentMode deploymentMode) {
    // Only a Project becomes the task's project; for any other object the task has none. The task
    // is always cancellable.
    super((projectOrComponent instanceof Project) ? (Project)projectOrComponent : null, title, true, new PerformInBackgroundOption() {
      public boolean shouldStartInBackground() {
        return background;
      }
      public void processSentToBackground() {}
    });
    myProjectOrComponent = projectOrComponent;
    myServerConfig = serverConfig;
    myPublishConfig = publishConfig;
    myAffectedLocalRoots = new DistinctRootsCollections.SystemIndependentPaths(SystemInfo.isFileSystemCaseSensitive);
    // Protocol-based access uses the server's own case-sensitivity setting for remote paths; other
    // access types compare them like local paths.
    final boolean rCaseSensitive = myServerConfig.getFileTransferConfig().getAccessType().isProtocolBased() ? myServerConfig.isCaseSensitive() : SystemInfo.isFileSystemCaseSensitive;
    myAffectedRemoteRoots = new DistinctRootsCollections.RemotePaths(rCaseSensitive);
    myRevisionTracker = revisionTracker;
    myDeploymentMode = deploymentMode;
  }

  public boolean isConditionalModal() {
    return true;
  }

  public void run(@NotNull final ProgressIndicator pi) {
    doRun(pi);
  }

  /**
   * Each instance runs once: myFinished is set in the finally block, so a second call trips the
   * assertion. The result is true only when executeOperations returns true.
   */
  protected final boolean doRun(@NotNull final ProgressIndicator pi) {
    LOG.assertTrue(!myFinished);
    // If canChangeProgressText is false, the operation gets a wrapper whose setText does nothing,
    // while doRun keeps writing its own status texts to pi.
    final ProgressIndicator progressIndicator = canChangeProgressText() ? pi : new DelegatingProgressIndicator() {
      public void setText(String s) { }
    };

    pi.setText(WDBundle.message("validating.server"));
    String error;
    try {
      // A validation timeout is logged and treated as no error, so the task goes on to log in.
      error = myServerConfig.getFileTransferConfig().validateSlow(-1);
    } catch (TimeoutException e) {
      LOG.error(e);
      error = null;
    }
    if (error != null) {
      final String message = WDBundle.message("operation.failed", getTitle(), StringUtil.decapitalize(error));
      print(message, ConsoleViewContentType.ERROR_OUTPUT);
      showBalloon(MessageType.ERROR, message, true);
      return false;

    }
    final String operationCancelledMessage = WDBundle.message("operation.cancelled", getTitle());
    pi.setText(WDBundle.message("logging.in"));
    // Missing credentials only print a cancellation message; no balloon is shown.
    if (! PublishUtils.ensureAuthSpecified(myServerConfig, myProjectOrComponent) ) {
      print(operationCancelledMessage, ConsoleViewContentType.ERROR_OUTPUT);
      return false;
    }

    final RemoteConnection connection;
    if (getExistingConnection() != null) {
      // A subclass-supplied connection is cloned, and the clone is what the finally block
      // releases.
      connection = getExistingConnection().clone();
    } else {
      try {
        connection = RemoteConnectionManager.getInstance().openConnection(myProjectOrComponent, myTitle, myServerConfig,
                                                                          FileTransferConfig.Origin.Default, null);
      }
      catch (FileSystemException e) {
        LOG.warn(e);
        print(WDBundle.message("operation.failed", getTitle(), StringUtil.decapitalize(PublishUtils.getMessage(e, true))), ConsoleViewContentType.ERROR_OUTPUT);
        // The console gets the detailed error form and the balloon the short one; an
        // authentication failure also clears the password unless it is stored.
        showBalloon(MessageType.ERROR, WDBundle.message("operation.failed", getTitle(), StringUtil.decapitalize(PublishUtils.getMessage(e, false))), true);
        if (PublishUtils.isAuthFail(e)) {
          PublishUtils.clearPasswordIfNotStored(myServerConfig);
        }
        return false;
      }
    }

    ProjectManagerListener listener = null;
    try {
      if (myProject != null) {
        // Closing the project while the task runs asks the user first. Cancel vetoes the close; OK
        // records the request, cancels the operation and returns myFinished, so the close is
        // usually vetoed now and done by the finally block.
        ProjectManager.getInstance().addProjectManagerListener(myProject, listener = new ProjectManagerAdapter() {
          public boolean canCloseProject(Project project) {
            final String title = WDBundle.message("warning.running.dialog.title", getTitle());
            final String text = WDBundle.message("warning.running.on.project.close", getTitle());
            final int result = Messages.showOkCancelDialog(myProject, text, title, Messages.getQuestionIcon());
            if (result != DialogWrapper.OK_EXIT_CODE) {
              return false;
            }
            myProjectCloseRequested = true;
            progressIndicator.cancel();
            return myFinished;
          }
        });
      }
      final ExecutionContextBase context = new ExecutionContextBase() {
        public void addAffectedRoot(FileName fileName, boolean remote) {
          if (remote) {
            myAffectedRemoteRoots.add(myServerConfig.getRemotePath(fileName));
          }
          else {
            myAffectedLocalRoots.add(DeploymentPathUtils.getLocalPath(fileName));
          }
        }

        public ProgressIndicator getProgressIndicator() {
          return progressIndicator;
        }

        public FileObject findRemoteFile(WebServerConfig.RemotePath path, boolean refreshUpRecursively) throws FileSystemException {
          // Lookups go through this task's connection file system; refreshUpRecursively picks
          // DeploymentPathUtils.refreshRemoteFile over refreshing only this file object.
          FileObject file = myServerConfig.findFile(connection.getFileSystem(), path);
          if (refreshUpRecursively) {
            DeploymentPathUtils.refreshRemoteFile(file, this);
          }
          else {
            file.refresh();
          }
          return file;
        }

        public WebServerConfig getServer() {
          return myServerConfig;
        }

        public void scheduleForSelection(WebServerConfig.RemotePath remotePath, Object requestor) {
          myToSelect = Pair.create(remotePath, requestor);
        }

        @Override
        public DeploymentMode getDeploymentMode() {
          return myDeploymentMode;
        }
      };

      // The Boolean result becomes doRun's result once the finally block has run.
      return connection.executeServerOperation(new Computable<Boolean>() {
        public Boolean compute() {
          return executeOperations(context, connection);
        }
      }, progressIndicator);
    } catch (ProcessCanceledException e) {
       LOG.debug("cancelled");
      print(operationCancelledMessage, ConsoleViewContentType.ERROR_OUTPUT);
      return false;
    }
    finally {
      // Set first, so any close listener call from here on returns true; the listener is then
      // removed and the connection always released.
      myFinished = true;
      if (listener != null) {
        ProjectManager.getInstance().removeProjectManagerListener(myProject, listener);
      }
      connection.release();
      // A requested close skips both refreshes and disposes the project later on the event queue.
      if (myProjectCloseRequested) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          public void run() {
            ProjectUtil.closeAndDispose(myProject);
          }
        });
      }
      else {
        // Local roots are resolved on the event dispatch thread in a write action run through
        // AutoUploadComponent, dropping paths that no longer give a valid file; a failure there is
        // only logged and the refresh uses the files found so far.
        if (!myAffectedLocalRoots.isEmpty()) {
          pi.setText(WDBundle.message("refreshing.local.files"));
          pi.setIndeterminate(true);

          final List<VirtualFile> files = new ArrayList<VirtualFile>(myAffectedLocalRoots.size());
          try {
            GuiUtils.runOrInvokeAndWait(new Runnable() {
              public void run() {
                AutoUploadComponent.executeWriteActionSilently(myProject, new Runnable() {
                  public void run() {
                    for (final String root : myAffectedLocalRoots) {
                      final VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(root);
                      if ((file != null) && (file.isValid())) {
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

          Runnable afterRefreshRunnable = null;
          // Finished by the refresh session when it completes, so this happens only if some local
          // root was affected.
          if (myLocalHistoryAction != null) {
            afterRefreshRunnable = new Runnable() {
              public void run() {
                myLocalHistoryAction.finish();
              }
            };
          }

          // Event firing is wrapped in AutoUploadComponent.executeSilently; the private helper
          // exists because super.fireEventsInWriteAction cannot be named from inside the anonymous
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
          refreshSession.addAllFiles(VfsUtil.toVirtualFileArray(files));
          refreshSession.launch();
        }
        // Remote roots are refreshed by SERVER_TREE topic listeners, which get the server, the
        // roots and the optional path and requestor to select.
        if (!myAffectedRemoteRoots.isEmpty()) {
          pi.setText(WDBundle.message("refreshing.remote.files"));
          pi.setIndeterminate(true);
          final ServerTreeContentListener publisher =
              ApplicationManager.getApplication().getMessageBus().syncPublisher(WebDeploymentTopics.SERVER_TREE);
          publisher.refreshSubtree(myServerConfig, myAffectedRemoteRoots, false,
                                   myToSelect != null ? myToSelect.first : null, myToSelect != null ? myToSelect.second : null);
        }
      }
    }
  }

  /**
   * Returning a connection here makes doRun clone it instead of opening one through
   * RemoteConnectionManager.
   */
  @Nullable
  protected RemoteConnection getExistingConnection() {
    return null;
  }

  protected boolean canChangeProgressText() {
    return true;
  }

  protected abstract boolean executeOperations(final ExecutionContextBase context, final RemoteConnection remoteConnection);

  /**
   * Prints to the file transfer tool window with a timestamp, passing the publish configuration's
   * trace level.
   */
  protected void print(String text, ConsoleViewContentType contentType) {
    FileTransferToolWindow.printWithTimestamp(myProject, myServerConfig, text, contentType, myPublishConfig.getTraceLevel());
  }

  protected String getBalloonAnchor() {
    return "File Transfer";
  }

  /**
   * Shown later on the event queue and skipped if the project is disposed by then or has no tool
   * window with the anchor id.
   */
  protected void showBalloon(final MessageType type, final String text, final boolean isSummary) {
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      public void run() {
        if (myProject.isDisposed()) return;

        if (ToolWindowManager.getInstance(myProject).getToolWindow(getBalloonAnchor()) != null) {
          ToolWindowManager.getInstance(myProject).notifyByBalloon(getBalloonAnchor(), type, text);
        }
      }
    });
  }

  /**
   * The second argument is 1 only for a count of 1 and 2 otherwise: 1 gives (1, 1), 5 gives (5,
   * 2), 0 gives (0, 2).
   */
  public static String getItemsMessage(final int number) {
    return WDBundle.message("items", number, number == 1 ? 1 : 2);
  }
}
