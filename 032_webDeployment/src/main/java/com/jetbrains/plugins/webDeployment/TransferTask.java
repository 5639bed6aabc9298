/*
 * Runs a deployment transfer as a sequence of operations against a remote root. executeOperations
 * resolves that root and wraps the given ExecutionContextBase in an ExecutionContext that updates
 * this task's counters and handles overwrite prompts. It then asks the subclass to
 * prepareOperations and pulls operations from getNextOperation until it returns null, executing
 * each one and reporting progress, errors and a final summary. Subclasses supply the operation
 * source, the progress fraction, remote-move propagation and a closing assertAllExecuted check;
 * ListBased implements these over a prebuilt list walked by an index. Counters, byte totals and
 * the failure count are instance fields that the shown code never resets.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.CommonBundle;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.history.LocalHistory;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.diff.ActionButtonPresentation;
import com.intellij.openapi.diff.DiffBundle;
import com.intellij.openapi.diff.DiffContent;
import com.intellij.openapi.diff.DiffManager;
import com.intellij.openapi.diff.MergeRequest;
import com.intellij.openapi.diff.SimpleContent;
import com.intellij.openapi.diff.impl.mergeTool.MergeRequestImpl;
import com.intellij.openapi.diff.impl.mergeTool.MergeVersion;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.GuiUtils;
import com.intellij.util.text.DateFormatUtil;
import com.intellij.util.xmlb.XmlSerializer;
import com.jetbrains.plugins.webDeployment.config.AdvancedOptionsConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.OverwriteLocalWarningDialog;
import com.jetbrains.plugins.webDeployment.ui.OverwriteRemoteWarningDialog;
import com.jetbrains.plugins.webDeployment.ui.UiConstants;

import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileUtil;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TransferTask extends RemoteHostTask {

  /**
   * Used for warnings on failed operations, debug dumps of the configuration and assertions in the
   * merge flow and in ListBased.
   */
  private static final Logger LOG = Logger.getInstance(TransferTask.class.getName());

  /**
   * True when the operations modify the server; this selects remote-overwrite prompting and
   * merging rather than the local warning, and a local-history label rather than a local-history
   * action.
   */
  private final boolean myIsServerSideModification;
  private final boolean myUpdateLocalHistory;

  /**
   * A clone of the configuration passed in, so per-run changes such as switching off the
   * local-overwrite prompt stay inside this task.
   */
  protected final PublishConfig myPublishConfig;
  /**
   * The caller's configuration object; it is written only when the user toggles the "show again"
   * state of the local-overwrite dialog, so that choice outlives this task.
   */
  private final PublishConfig myOriginalConfig;
  private final boolean myCancellable;
  /**
   * When set, its Boolean answer decides overwriting before any dialog; a null answer falls
   * through to the normal prompts.
   */
  @Nullable private IgnoreOverwritingStrategy myIgnoreOverwritingStrategy;

  /**
   * Counts processed items per message key, ignoring case, so "Upload" and "upload" add to one
   * entry; the TreeMap also fixes the alphabetical order in which keys appear in the result
   * message.
   */
  protected final Map<String, Integer> myProcessedCounters = new TreeMap<String, Integer>(new Comparator<String>() {
    public int compare(String o1, String o2) {
      return o1.compareToIgnoreCase(o2);
    }
  });
  /**
   * Incremented once per incCounter call, i.e. per successfully processed item; the run's boolean
   * result and the result message type depend on it.
   */
  protected int myTotalProcessed = 0;
  /**
   * Counts operations that threw FileSystemException but did not stop the run.
   */
  protected int myFailed = 0;
  /**
   * Total bytes reported through incBytesTransmitted; the detailed result message derives the
   * transfer speed from it.
   */
  private long myTotalSize = 0;

  public TransferTask(
    Object projectOrComponent,
    boolean serverSideModification,
    PublishConfig publishConfig,
    WebServerConfig serverConfig,
    String title,
    boolean updateLocalHistory,
    boolean background,
    boolean cancellable, @NotNull DeploymentRevisionTracker revisionTracker) {
    super(projectOrComponent, serverConfig, publishConfig, title, background, revisionTracker);
    myIsServerSideModification = serverSideModification;
    myUpdateLocalHistory = updateLocalHistory;
    myOriginalConfig = publishConfig;
    myCancellable = cancellable;
    // The clone is made after myOriginalConfig keeps the original, so the two references differ
    // and per-run changes never reach the caller's object.
    myPublishConfig = publishConfig.clone();
  }

  /**
   * Drives whether the progress bar is indeterminate and whether a single failure aborts the whole
   * run.
   */
  protected abstract boolean isMultipleOperations();

  /**
   * Called once, before any getNextOperation call; returns false when there is nothing to
   * transfer, which makes executeOperations report that and return true.
   */
  protected abstract boolean prepareOperations(ExecutionContext executionContext) throws FileSystemException;

  @Nullable
  protected abstract TransferOperation getNextOperation();

  protected abstract double getProgressFraction();

  /**
   * Called after the loop with the processed and failed totals so that subclasses can check that
   * no operation was silently skipped.
   */
  protected abstract void assertAllExecuted(int totalProcessed, int failed);

  /**
   * Called after each executed RemoteMoveOrUpload so that later operations can adjust to the moved
   * or uploaded target.
   */
  protected abstract void onRemoteMove(FileObject source, FileObject target, ExecutionContext context) throws FileSystemException;


  /**
   * Returns false if collecting files fails or an error stops the run; otherwise returns true when
   * nothing needed transferring or at least one item was processed. A run in which every operation
   * failed therefore returns false.
   */
  protected boolean executeOperations(final ExecutionContextBase contextBase, RemoteConnection connection) {
    final long startTime = System.currentTimeMillis();
    final ExecutionContext context;
    final boolean notEmpty;
    try {
      final FileObject remoteRoot = connection.resolveRoot();
      // This context is handed to prepareOperations and to every operation; it routes counters,
      // bytes, console output and prompts back into this task and delegates server, progress and
      // lookup calls to contextBase.
      context = new ExecutionContext() {
        public PublishConfig getConfig() {
          return myPublishConfig;
        }

        // Example: three calls with tag "a" leave the entry at 3 and raise myTotalProcessed by 3.
        public void incCounter(final String tag) {
          Integer count = myProcessedCounters.get(tag);
          if (count == null) {
            count = 1;
          } else {
            //noinspection AutoBoxing
            count++;
          }
          myProcessedCounters.put(tag, (count));
          myTotalProcessed++;
        }

        public void incBytesTransmitted(long size) {
          myTotalSize += size;
        }

        public void console(final String text, final ConsoleViewContentType contentType) {
          print(text, contentType);
        }

        public boolean isMultipleOperations() {
          return TransferTask.this.isMultipleOperations();
        }

        public void showBalloon(final String text, final MessageType type) {
          TransferTask.this.showBalloon(type, text, false);
        }

        // Returns true to go ahead and overwrite target, false to skip it. A strategy answer of
        // true ("ignore") yields false and bypasses all dialogs. Local modifications always return
        // true after the optional warning, and cancelling that warning throws
        // ProcessCanceledException.
        public boolean promptForOverwrite(@Nullable final FileObject source, @NotNull final FileObject target) throws IOException {
          final Boolean ignore = myIgnoreOverwritingStrategy == null ? null
                                 : myIsServerSideModification ? myIgnoreOverwritingStrategy.ignoreRemoteOverwriting(target)
                                                              : myIgnoreOverwritingStrategy.ignoreLocalOverwriting(target);
          if (ignore != null) {
            return !ignore;
          }
          if (myIsServerSideModification) {
            return promptForRemoteOverwrite(source, target);
          } else {
            promptForLocalOverwrite();
            return true;
          }
        }

        // Shows the local-overwrite warning at most once per run: after the user accepts it, the
        // cloned config's flag is cleared so later files proceed without asking.
        private void promptForLocalOverwrite() {
          if (!myPublishConfig.isPromptOnLocalOverwrite()) {
            return;
          }

          final Ref<Boolean> cancelled = new Ref<Boolean>();
          // showUi runs the dialog synchronously on the UI thread, so the Ref has been filled in
          // when control returns here.
          showUi(new Runnable() {
            public void run() {
              // A Project owner uses the project-bound dialog; otherwise the owner is treated as a
              // Component, and the subclass copies the user's "show again" choice into
              // myOriginalConfig.
              final OverwriteLocalWarningDialog dialog =
                myProjectOrComponent instanceof Project ?
                  new OverwriteLocalWarningDialog((Project)myProjectOrComponent, getServer().getName()) :
                  new OverwriteLocalWarningDialog(myPublishConfig, (Component)myProjectOrComponent, getServer().getName()) {
                    @Override
                    protected void setToBeShown(boolean toBeShown, boolean restoreLater) {
                      super.setToBeShown(toBeShown, restoreLater);
                      myOriginalConfig.setPromptOnLocalOverwrite(toBeShown);
                    }
                  };

              if (dialog.isToBeShown()) {
                dialog.show();
                cancelled.set(!dialog.isOK());
              } else {
                dialog.close(Messages.OK);
                cancelled.set(false);
              }
            }
          });

          // Cancelling aborts the whole task rather than just this file.
          if (cancelled.get()) {
            throw new ProcessCanceledException();
          }
          myPublishConfig.setPromptOnLocalOverwrite(false);
        }

        // Returns true without asking when there is no local source, prompting is off, or no base
        // revision was tracked for the source. Otherwise it checks whether the remote file differs
        // from the base revision. If it does, the dialog result decides to overwrite, skip or
        // merge. A merge loops until the remote file stays unchanged during the merge or the user
        // skips.
        private boolean promptForRemoteOverwrite(final FileObject source, final FileObject target) throws IOException {
          // todo: prompt for upload new file?
          if (source == null || myPublishConfig.getPromptOnRemoteOverwrite() == PublishConfig.PromptOnRemoteOverwrite.NONE) {
            return true;
          }

          // Saved so that the finally block can restore the progress text whatever path this
          // method leaves by.
          final String previousText = getProgressIndicator().getText();
          final DeploymentRevisionTracker.Revision baseRevision =
            getRevisionTracker().getBaseRevision(DeploymentPathUtils.getLocalPath(source), getServer());
          if (baseRevision == null) {
            return true;
          }
          getProgressIndicator().setText(WDBundle.message("checking.remote.revision", target.getName().getBaseName()));
          try {
            // Any accurate-timestamps setting other than NEVER asks the remote file system for a
            // precise modification time.
            final boolean accurateTimestamp =
              getServer().getFileTransferConfig().getAdvancedOptions().getAccurateTimestamps() != AdvancedOptionsConfig.AccurateTimestamps.NEVER;
            long currentRemoteTimestamp;
            byte[] currentRemoteContent;
            // CHECK_TIMESTAMP downloads the remote content only when the timestamp (within the
            // file system's accuracy) or the size differs from the base revision; the other mode
            // always downloads and compares bytes.
            if (myPublishConfig.getPromptOnRemoteOverwrite() == PublishConfig.PromptOnRemoteOverwrite.CHECK_TIMESTAMP) {
              currentRemoteTimestamp = target.getContent().getLastModifiedTime(accurateTimestamp);
              if (!TransferOperation.areTimestampsEqual(baseRevision.timestamp, currentRemoteTimestamp,
                                                        target.getFileSystem().getLastModTimeAccuracy()) || target.getContent().getSize() != baseRevision.content.length) {
                currentRemoteContent = FileUtil.getContent(target);
              }
              else {
                return true;
              }
            } else {
              currentRemoteContent = FileUtil.getContent(target);
              if (Arrays.equals(baseRevision.content, currentRemoteContent)) {
                return true;
              }
              // The timestamp is taken after the content here, so it is the reference point for
              // detecting further remote changes during the merge below.
              currentRemoteTimestamp = target.getContent().getLastModifiedTime(accurateTimestamp);
            }

                        final Ref<Integer> result1 = new Ref<Integer>();
                        showUi(new Runnable() {
              public void run() {
                final OverwriteRemoteWarningDialog dialog =
                  myProjectOrComponent instanceof Project ?
                  new OverwriteRemoteWarningDialog((Project)myProjectOrComponent, target, getServer()) :
                  new OverwriteRemoteWarningDialog((Component)myProjectOrComponent, target, getServer());
                dialog.show();
                result1.set(dialog.getExitCode());
              }
            });

            // Exit code 3 overwrites, 1 and 5 skip, and 4 falls through to the merge below; any
            // other code is logged and the file is overwritten.
            switch (result1.get()) {
              case 3:
                return true;
              case 1:
              case 5:
                return false;
              case 4:
                break;
              default:
                LOG.error("Unexpected result: " + result1.get());
                return true;
            }

            // MERGE
            DeploymentPathUtils.refreshRemoteFile(target, this);
            long newTimestamp = target.getContent().getLastModifiedTime(accurateTimestamp);
            if (!TransferOperation.areTimestampsEqual(newTimestamp, currentRemoteTimestamp,
                                                      target.getFileSystem().getLastModTimeAccuracy()) || target.getContent().getSize() != currentRemoteContent.length) {
              currentRemoteTimestamp = newTimestamp;
              currentRemoteContent = FileUtil.getContent(target);
            }

            final VirtualFile localFile =
              LocalFileSystem.getInstance().findFileByPath(DeploymentPathUtils.getLocalPath(source));
            // The merge needs the local file as a VFS document; a missing or directory entry fails
            // this assertion.
            LOG.assertTrue(localFile != null && !localFile.isDirectory(), "virtual file '" + source + "' " +
                                                                          "is not part of VFS while uploading it");
            // The base revision bytes are decoded with the local file's charset and normalized to
            // the IDE's line separators so that they line up with the document text in the merge.
            final String baseContent = StringUtil.convertLineSeparators(localFile.getCharset().decode(ByteBuffer.wrap(baseRevision.content)).toString());
            // Each pass rebuilds the local and remote contents, so "merge again" works with the
            // latest remote bytes and the current local text.
            while (true) {
              final DiffContent localContent = new SimpleContent(VfsUtil.loadText(localFile), localFile.getFileType());
              final DiffContent remoteContent =
                CompareLocalVsRemoteTask.createRemoteContent(currentRemoteContent, localFile);

              final Ref<Integer> result2 = new Ref<Integer>();
              showUi(new Runnable() {
                public void run() {
                  // OK closes the merge with the OK exit code, which the code below reads as a
                  // completed merge.
                  final ActionButtonPresentation okButton = new ActionButtonPresentation(WDBundle.message("merge.on.upload.ok.button")) {
                    public void run(DialogWrapper dialog) {
                      dialog.close(DialogWrapper.OK_EXIT_CODE);
                    }
                  };
                  // Cancel only closes the dialog after the user confirms in a yes/no prompt;
                  // answering no leaves the merge window open.
                  final ActionButtonPresentation cancelButton =
                    new ActionButtonPresentation(CommonBundle.getCancelButtonText()) {
                      public void run(DialogWrapper dialog) {
                        if (Messages.showYesNoDialog(dialog.getRootPane(),
                                                     WDBundle.message("merge.dialog.cancel.prompt", localFile.getName()),
                                                     DiffBundle.message("cancel.visual.merge.dialog.title"), Messages.getQuestionIcon()) == 0) {
                          dialog.close(DialogWrapper.CANCEL_EXIT_CODE);
                        }
                      }
                    };

                  final Document document = FileDocumentManager.getInstance().getDocument(localFile);
                  MergeRequest mergeRequest =
                    new MergeRequestImpl(localContent, new MergeVersion.MergeDocumentVersion(document, baseContent) {
                      public void applyText(final String newText,
                                            final Project project) {
                        // Writes go through executeWriteActionSilently, so applying merged text
                        // happens inside a write action.
                        AutoUploadComponent.executeWriteActionSilently(project, new Runnable() {
                          public void run() {
                            doApplyText(newText, project);
                          }
                        });
                      }

                      // Restoring also saves the document, so the file on disk matches the
                      // original text again after a cancelled merge.
                      public void restoreOriginalContent(Project project) {
                        AutoUploadComponent.executeWriteActionSilently(project, new Runnable() {
                          public void run() {
                            doRestoreOriginalContent(project);
                            FileDocumentManager.getInstance().saveDocument(myDocument);
                          }
                        });
                      }
                    },
                                                                remoteContent, myProject, okButton, cancelButton);
                  mergeRequest.setWindowTitle(WDBundle.message("merge.on.upload.title", localFile.getName(), getServer().getName()));
                  mergeRequest.setVersionTitles(new String[]{WDBundle.message("merge.on.upload.local.version.title", localFile.getPresentableUrl()),
                                                WDBundle.message("merge.on.upload.result.title"),
                                                WDBundle.message("merge.on.upload.remote.version.title", getServer().getPresentablePath(target))});
                  LOG.assertTrue(DiffManager.getInstance().getDiffTool().canShow(mergeRequest));
                  DiffManager.getInstance().getDiffTool().show(mergeRequest);
                  // After show returns the result is read; 0 means the merge was accepted and 1
                  // restores the local document to its pre-merge text.
                  result2.set(mergeRequest.getResult());

                  if (result2.get() == 1) {
                    mergeRequest.restoreOriginalContent();
                  }
                }
              });
              final boolean merged = result2.get() == 0;

              // Any result other than 0 skips this file.
              if (!merged) {
                return false;
              }

              // update timestamp and content after merge
              DeploymentPathUtils.refreshRemoteFile(target, this);
              newTimestamp = target.getContent().getLastModifiedTime(accurateTimestamp);
              // If the remote file kept the same timestamp (within accuracy) and size while the
              // user merged, the merged local file is uploaded.
              if (TransferOperation.areTimestampsEqual(newTimestamp, currentRemoteTimestamp,
                                                       target.getFileSystem().getLastModTimeAccuracy()) && target.getContent().getSize() == currentRemoteContent.length) {
                break;
              }

              // The remote side changed during the merge, so the new snapshot replaces the old one
              // before the user is asked whether to merge again.
              currentRemoteTimestamp = newTimestamp;
              currentRemoteContent = FileUtil.getContent(target);

              final Ref<Integer> result3 = new Ref<Integer>();
              showUi(new Runnable() {
                public void run() {
                  result3.set(showDialog(myProjectOrComponent, WDBundle.message("merge.on.upload.file.changed.while.merge",
                                                                                localFile.getName(),
                                                                                getServer().getName()),
                                         WDBundle.message("merge.on.upload.title", localFile.getName(), getServer().getName()),
                                         new String[]{WDBundle.message("merge.again"),
                                           WDBundle.message("overwrite.remote.dialog.skip.action.name")}));
                }
              });
              // Option 0 ("merge again") continues the loop with the refreshed remote content;
              // option 1 skips the file.
              if (result3.get() == 1) { // 'Skip'
                return false;
              }
            }

            return true;
          } finally {
            // Runs on every exit, including the early returns and any IOException from reading the
            // remote file.
            getProgressIndicator().setText(previousText);
          }
        }


        public ProgressIndicator getProgressIndicator() {
          return contextBase.getProgressIndicator();
        }

        public void addAffectedRoot(final FileName root, final boolean recursively) {
          contextBase.addAffectedRoot(root, recursively);
        }

        public boolean isServerSideModification() {
          return myIsServerSideModification;
        }

        public WebServerConfig getServer() {
          return contextBase.getServer();
        }

        public FileObject getTargetRoot() {
          return remoteRoot;
        }

        public FileObject findRemoteFile(final WebServerConfig.RemotePath remotePath,
                                         final boolean downPathRefreshType)
          throws FileSystemException {
          return contextBase.findRemoteFile(remotePath, downPathRefreshType);
        }

        public boolean isTolerateSetPermissionsErrors() {
          return TransferTask.this.isTolerateSetPermissionsErrors();
        }

        public Project getProject() {
          return myProject;
        }

        public boolean isCancellable() {
          return myCancellable;
        }

        public void scheduleForSelection(final WebServerConfig.RemotePath path, Object requestor) {
          contextBase.scheduleForSelection(path, requestor);
        }

        public DeploymentRevisionTracker getRevisionTracker() {
          return myRevisionTracker;
        }

        // Left empty here, so per-file progress fractions reported by operations have no effect on
        // this task's indicator.
        public void setCurrentFileFraction(double fraction) {
        }

        public void setIgnoreOverwriting(boolean ignore) {
        }

        public DeploymentMode getDeploymentMode() {
          return contextBase.getDeploymentMode();
        }
      };

      // A FileSystemException thrown while collecting files is caught below rather than treated as
      // an operation failure.
      context.getProgressIndicator().setText(WDBundle.message("collecting.files"));
      notEmpty = prepareOperations(context);
    } catch (FileSystemException e) {
      // Cancellation may arrive wrapped in a FileSystemException; it is unwrapped and rethrown so
      // the task is cancelled instead of reporting a failure.
      if (e.getCause() instanceof ProcessCanceledException) {
        throw (ProcessCanceledException)e.getCause();
      }
      LOG.warn(e);
      final String text = WDBundle.message("collect.files.failed", PublishUtils.getMessage(e, true));
      print(text, ConsoleViewContentType.ERROR_OUTPUT);
      showBalloon(MessageType.ERROR, text, true);
      return false;
    }

    if (!notEmpty) {
      print(WDBundle.message("nothing.to.transfer"), ConsoleViewContentType.SYSTEM_OUTPUT);
      showBalloon(MessageType.INFO, WDBundle.message("nothing.to.transfer"), true);
      return true;
    }

    // The configuration dumps are built only when debug logging is on, since serializing both
    // configs costs work on every run.
    if (LOG.isDebugEnabled()) {
      LOG.debug("Starting " + (myIsServerSideModification ? "server-side modification" : "local modification"));
      final XMLOutputter jdomWriter = new XMLOutputter(Format.getPrettyFormat());
      LOG.debug("Publish config:\n" + jdomWriter.outputString(XmlSerializer.serialize(myPublishConfig.getState())));
      // The server config is cloned before the secrets are cleared, so the live configuration
      // keeps its password and passphrase.
      WebServerConfig config = context.getServer().clone();
      // make sure we won't print password to the log
      config.getFileTransferConfig().setPassword(null, false);
      config.getFileTransferConfig().setPassphrase(null, false);
      LOG.debug("Server config:\n" + jdomWriter.outputString(XmlSerializer.serialize(config)));
    }
    // Server-side runs only put a label in local history; local runs open a local-history action
    // stored in myLocalHistoryAction so that the local file changes are grouped under the task
    // title.
    if (myUpdateLocalHistory) {
      if (myIsServerSideModification) {
        LocalHistory.getInstance().putSystemLabel(myProject, getTitle());
      } else {
        myLocalHistoryAction = LocalHistory.getInstance().startAction(getTitle());
      }
    }

    // With a single operation there is no meaningful fraction, so the bar is shown as
    // indeterminate.
    context.getProgressIndicator().setIndeterminate(!isMultipleOperations());
    final long modificationStartTime = System.currentTimeMillis();
    // Operations are pulled one at a time until getNextOperation returns null; execute may itself
    // register more work through onRemoteMove.
    while (true) {
      TransferOperation operation = getNextOperation();
      if (operation == null) {
        break;
      }

      // Non-cancellable tasks never check the indicator, so a cancel request has no effect between
      // operations.
      if (myCancellable) {
        context.getProgressIndicator().checkCanceled();
      }

      try {
        operation.prepare(context);

        // The fraction is read after getNextOperation has advanced, so in ListBased the first of 4
        // operations shows 0.25 before it runs.
        context.getProgressIndicator().setFraction(getProgressFraction());
        context.getProgressIndicator().setText(operation.getProgressText(context));
        print(operation.getDetailedText(context), ConsoleViewContentType.NORMAL_OUTPUT);

        operation.execute(context);
        // Only after a successful execute are the remaining operations told about the move, so
        // they act on the target's new location.
        if (operation instanceof TransferOperation.RemoteMoveOrUpload) {
          final TransferOperation.RemoteMoveOrUpload moveOrUploadOperation = (TransferOperation.RemoteMoveOrUpload)operation;
          onRemoteMove(moveOrUploadOperation.getSource(), moveOrUploadOperation.getTarget(), context);
        }
      }
      catch (FileSystemException e) {
        LOG.warn(operation + "failed", e);
        final String text = operation.getErrorMessage(context, PublishUtils.getMessage(e, true));
        print(text, ConsoleViewContentType.ERROR_OUTPUT);
        // The run stops with a balloon when stop-on-first-error is set, when there is only one
        // operation, or when the exception is fatal; otherwise the failure is counted and the loop
        // continues.
        if (myPublishConfig.isStopOnFirstError() || !isMultipleOperations() || PublishUtils.isFatal(e)) {
          final String shortText = operation.getErrorMessage(context, PublishUtils.getMessage(e, false));
          showBalloon(MessageType.ERROR, WDBundle.message("operation.failed", getTitle(), StringUtil.decapitalize(shortText)), true);
          return false;
        }
        myFailed++;
      }
    }

    LOG.debug("finished");
    // Subclasses can assert here that every prepared operation was either processed or counted as
    // failed.
    assertAllExecuted(myTotalProcessed, myFailed);

    // The +1 keeps both durations above zero, so the speed calculation never divides by zero: a
    // transfer finishing within the same millisecond counts as 1 ms.
    final long totalTimeMillis = System.currentTimeMillis() - startTime + 1;
    final long transferTimeMillis = System.currentTimeMillis() - modificationStartTime + 1;

    printResultMessage(totalTimeMillis, transferTimeMillis);
    showBalloon(
      getResultMessageType(),
      getResultMessage(getTitle(), myProcessedCounters, myFailed, myTotalSize, totalTimeMillis, transferTimeMillis, false),
      true);

    return myTotalProcessed > 0;
  }

  protected void printResultMessage(long totalTimeMillis, long transferTimeMillis) {
    print(getResultMessage(getTitle(), myProcessedCounters, myFailed, myTotalSize, totalTimeMillis, transferTimeMillis, true),
          ConsoleViewContentType.SYSTEM_OUTPUT);
  }

  protected MessageType getResultMessageType() {
    // No failures gives INFO, some failures with at least one item processed gives WARNING, and
    // all failures gives ERROR.
    return myFailed == 0 ? MessageType.INFO : myTotalProcessed > 0 ? MessageType.WARNING : MessageType.ERROR;
  }

  /**
   * Defaults to false; subclasses can override it, and operations read it through the context.
   */
  protected boolean isTolerateSetPermissionsErrors() {
    return false;
  }

  protected String getResultMessage(String title,
                                    Map<String, Integer> processedCounters,
                                    int failed, long totalSize, long totalTimeMillis,
                                    long transferTimeMillis, boolean detailed) {
    return getResultMessageStatic(title, processedCounters, failed, totalSize, totalTimeMillis, transferTimeMillis,
                                  detailed);
  }

  /**
   * Builds "finished: counts" text. Each counter key is a bundle key whose message receives the
   * count and a plural selector of 2 for counts above 1, otherwise 1. Example: {"a"=1, "b"=3} with
   * 2 failures gives three comma-joined parts prefixed with ": ". With no counters and no
   * failures, no statistics are appended.
   */
  public static String getResultMessageStatic(String title,
                                               Map<String, Integer> processedCounters, int failed, long totalSize,
                                               long totalTimeMillis, long transferTimeMillis, boolean detailed) {
    final StringBuilder statistics = new StringBuilder();
    for (Map.Entry<String, Integer> entry : processedCounters.entrySet()) {
      if (statistics.length() > 0) {
        statistics.append(", ");
      }
      statistics.append(WDBundle.message(entry.getKey(), entry.getValue(), entry.getValue() > 1 ? 2 : 1));
    }
    if (failed > 0) {
      if (statistics.length() > 0) {
        statistics.append(", ");
      }
      statistics.append(WDBundle.message("transfer.details.failed", getItemsMessage(failed)));
    }

    // The colon is inserted only when statistics exist, so an empty result reads as a plain
    // "finished" message.
    if (statistics.length() > 0) {
      statistics.insert(0, ": ");
    }

    final StringBuilder sb = new StringBuilder();
    if (detailed) {
      sb.append(WDBundle.message("operation.finished.in", title, DateFormatUtil.formatDuration(totalTimeMillis), statistics));
    } else {
      sb.append(WDBundle.message("operation.finished", title, statistics));
    }

    // Speed is bytes per transfer millisecond times 1000: 2000 bytes over 500 ms gives 4000, which
    // UiConstants.formatSize renders in the B, KB or MB unit.
    if (detailed && totalSize > 0) {
      final float speed = (totalSize / (float)transferTimeMillis) * 1000;
      sb.append(UiConstants.formatSize(speed, "transfer.bps", "transfer.kbps", "transfer.mbps"));
    }

    return sb.toString();
  }

  /**
   * runOrInvokeAndWait runs r on the UI thread and waits for it, so callers can read results from
   * Refs right afterwards; an exception thrown inside r is logged as an error instead of
   * propagating.
   */
  private static void showUi(Runnable r) {
    try {
      GuiUtils.runOrInvokeAndWait(r);
    }
    catch (InvocationTargetException e) {
      LOG.error(e.getTargetException());
    }
    catch (InterruptedException e) {
      // ignore
    }
  }

  /**
   * Returns the index of the chosen option, with option 0 as the default and a warning icon; the
   * owner is either a Project or a Component.
   */
  private static int showDialog(Object projectOrComponent,
                                final String message, final String title, final String[] options) {
    if (projectOrComponent instanceof Project) {
      return Messages.showDialog((Project)projectOrComponent, message, title, options, 0, Messages.getWarningIcon());
    } else {
      return Messages.showDialog((Component)projectOrComponent, message, title, options, 0, Messages.getWarningIcon());
    }
  }

  /** Decides before the deployment options whether an existing target is overwritten. */
  public void setIgnoreOverwritingStrategy(@Nullable IgnoreOverwritingStrategy strategy) {
    myIgnoreOverwritingStrategy = strategy;
  }

  /**
   * Builds the whole operation list up front in prepareOperations and then hands the operations
   * out in order through myIndex; errors reported while building are printed and reflected in the
   * result message and type.
   */
  public static abstract class ListBased extends TransferTask {

    // prepared during prepareOperations
    private List<? extends TransferOperation> myOperations;
    /**
     * Set when buildOperationsList reported error messages; it downgrades the result type and
     * prefixes the short result message.
     */
    private boolean myErrorsDuringPrepare;

    /**
     * Index of the next operation to return; after getNextOperation it points just past the
     * operation that is currently running.
     */
    private int myIndex;

    /**
     * Pairs the operations to run with the error messages produced while collecting them; the
     * messages do not stop the run.
     */
    public static class ResultWithErrors {
      final public List<? extends TransferOperation> operations;
      final public Collection<String> errorMessages;

      public ResultWithErrors(final List<? extends TransferOperation> operations, final Collection<String> errorMessages) {
        this.operations = operations;
        this.errorMessages = errorMessages;
      }
    }

    protected abstract ResultWithErrors buildOperationsList(ExecutionContext executionContext) throws FileSystemException;


    public ListBased(
      Object projectOrComponent,
      boolean serverSideModification,
      PublishConfig publishConfig,
      WebServerConfig serverConfig, String title,
      boolean updateLocalHistory,
      boolean background, boolean cancellable, @NotNull DeploymentRevisionTracker revisionTracker) {
      super(projectOrComponent, serverSideModification, publishConfig, serverConfig, title, updateLocalHistory, background,
            cancellable, revisionTracker);
    }

    protected boolean isMultipleOperations() {
      // Reads the list built by prepareOperations, so it is valid only after that call.
      return myOperations.size() > 1;
    }

    protected boolean prepareOperations(ExecutionContext executionContext) throws FileSystemException {
      final ResultWithErrors result = buildOperationsList(executionContext);
      myOperations = result.operations;
      for (String errorMessage : result.errorMessages) {
        print(errorMessage, ConsoleViewContentType.ERROR_OUTPUT);
      }
      myErrorsDuringPrepare = !result.errorMessages.isEmpty();
      // Errors alone do not make the run non-empty; with no operations the task reports that there
      // is nothing to transfer.
      return !myOperations.isEmpty();
    }

    protected String getResultMessage(final String title,
                                      final Map<String, Integer> processedCounters,
                                      final int failed, final long totalSize, final long totalTimeMillis,
                                      final long transferTimeMillis, final boolean detailed) {
      final String message = super.getResultMessage(title, processedCounters, failed, totalSize, totalTimeMillis, transferTimeMillis,
                                                    detailed);
      // Only the short (balloon) message gets the prepare-errors prefix; the detailed console
      // message gets it from printResultMessage instead.
      return myErrorsDuringPrepare && !detailed ? WDBundle.message("errors.during.prepare") + '\n' + message : message;
    }

    protected void printResultMessage(final long totalTimeMillis, final long transferTimeMillis) {
      if (myErrorsDuringPrepare) {
        print(WDBundle.message("errors.during.prepare"), ConsoleViewContentType.SYSTEM_OUTPUT);
      }
      super.printResultMessage(totalTimeMillis, transferTimeMillis);
    }

    protected MessageType getResultMessageType() {
      // Prepare errors alone turn INFO into WARNING, or into ERROR when nothing was processed.
      return myFailed == 0 && !myErrorsDuringPrepare ? MessageType.INFO : myTotalProcessed > 0 ? MessageType.WARNING : MessageType.ERROR;
    }

    @Nullable
    protected TransferOperation getNextOperation() {
      // Returns null once every list entry has been handed out, which ends the loop in
      // executeOperations.
      return myIndex < myOperations.size() ? myOperations.get(myIndex++) : null;
    }

    protected double getProgressFraction() {
      // Example: after the 2nd of 5 operations is fetched, myIndex is 2 and the fraction is 0.4.
      return (double) myIndex / (double) myOperations.size();
    }

    protected void onRemoteMove(FileObject source, FileObject target, ExecutionContext context)
      throws FileSystemException {
      // Starts at myIndex, which is already past the current operation, so only operations that
      // have not run yet are notified.
      for (int i = myIndex; i < myOperations.size(); i++) {
        myOperations.get(i).onRemoteMove(source, target, context);
      }
    }

    protected void assertAllExecuted(int totalProcessed, int failed) {
      // Passes when the prepared count is at most the processed plus failed totals; an operation
      // can count several items, so the totals may exceed the list size.
      LOG.assertTrue(myOperations.size() <= myTotalProcessed + myFailed,
                     "total: " + myOperations.size() + ", processed: " + myProcessedCounters);
    }

  }
}
