/*
 * Uploads local helper files to a remote host and records the running IDE's build string in a
 * version file there, so the upload is skipped while that build is unchanged. uploadHelpers
 * decides whether to run at all and wraps doCopyHelpers in a progress task. doCopyHelpers opens a
 * connection and compares the remote build.txt with the local build. When they differ, it maps the
 * local paths to the remote directory, scans them into transfer operations through a
 * RemoteSdkExecutionContext, appends a version-write operation and runs the batch.
 * HelpersTransferConfig supplies the remote helpers path and fills the deployable's transfer
 * settings. It also holds the shared "version checked" flag that makes later calls return early.
 */
package com.jetbrains.plugins.remotesdk;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.intellij.diagnostic.PerformanceWatcher;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Progressive;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.RemoteFile;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.ssh.interaction.ConnectionOwner;
import com.intellij.ssh.interaction.ConnectionOwnerFactory;
import com.intellij.ultimate.UltimateVerifier;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.DeploymentMode;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.FileTransferUtil;
import com.jetbrains.plugins.webDeployment.IgnoreOverwritingStrategy;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.actions.PublishActionUtil;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.ExcludedPath;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;

import java.awt.Component;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.List;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses call uploadHelpers and may override getAdditionalExcludePatterns,
 * getExcludedHelpersPaths, getRemoteSdkExecutionContext and createTask to shape the transfer.
 */
public abstract class RemoteTransfer {
  private static final Logger LOG = Logger.getInstance(RemoteTransfer.class);
  /**
   * Turns each local path string into the VirtualFile that the scan uses as a root; a path that
   * the local file system cannot find maps to null.
   */
  private static final Function<String, VirtualFile> PATH_TO_VFILE = new Function<String, VirtualFile>() {
    @Nullable
    @Override
    public VirtualFile apply(@Nullable String url) {
      return LocalFileSystem.getInstance().findFileByPath(url);
    }
  };
  /**
   * File inside the remote helpers directory holding the build string of the IDE that last
   * uploaded helpers; it is both read by helpersUpdateNeeded and written by writeHelpersVersion.
   */
  @NonNls private static final String VERSION_FILE = "build.txt";

  @Nullable private final Project myProject;
  @NotNull private final ConnectionOwner myConnectionOwner;
  /**
   * Null when the instance was built through the HelpersTransferConfig constructor, in which case
   * getRemoteSdkCredentials throws.
   */
  @Nullable private final RemoteSdkCredentials myRemoteSdkCredentials;
  @NotNull private final HelpersTransferConfig myHelpersTransferConfig;
  /**
   * Picks Task.Modal when true and Task.Backgroundable when false in createTask; it defaults to
   * modal.
   */
  private boolean myTransferTaskModal = true;

  /**
   * Supplies the remote helpers location, fills connection settings for a deployable, and keeps
   * the flag that lets uploadHelpers skip work once a check has been done.
   */
  public interface HelpersTransferConfig {
    
    @NotNull
    String getHelpersPath();

    /**
     * Must fill the deployable's file transfer settings, because doCopyHelpers opens its
     * connection from that deployable right after this call.
     */
    void createFileTransferConfig(@NotNull CredentialsDeployable deployable);

    /**
     * Read at the start of uploadHelpers and set to true at the end of each doCopyHelpers run that
     * does not throw.
     */
    boolean isHelpersVersionChecked();

    void setHelpersVersionChecked(boolean isChecked);
  }

  private RemoteTransfer(@Nullable Project project,
                         @NotNull ConnectionOwner connectionOwner,
                         @NotNull HelpersTransferConfig helpersTransferConfig,
                         @Nullable RemoteSdkCredentials remoteSdkCredentials) {
    myProject = project;
    myConnectionOwner = connectionOwner;
    myRemoteSdkCredentials = remoteSdkCredentials;
    myHelpersTransferConfig = helpersTransferConfig;
  }

  /**
   * Derives the helpers config from the credentials and also keeps them, so
   * getRemoteSdkCredentials succeeds for instances built this way.
   */
  @Deprecated
  protected RemoteTransfer(@Nullable Project project,
                           @Nullable final Component dialogParent,
                           @NotNull final RemoteSdkCredentials remoteSdkCredentials) {
    this(project, ConnectionOwnerFactory.createConnectionOwnerWithDialogMessages(project, dialogParent),
         RemoteSdkUtil.newHelpersTransferConfigFromRemoteCredentials(remoteSdkCredentials),
         remoteSdkCredentials);
  }

  /**
   * Stores no credentials, so getRemoteSdkCredentials throws IllegalStateException for instances
   * built this way.
   */
  protected RemoteTransfer(@Nullable final Project project,
                           @Nullable final Component dialogParent,
                           @NotNull final HelpersTransferConfig helpersTransferConfig) {
    this(project, ConnectionOwnerFactory.createConnectionOwnerWithDialogMessages(project, dialogParent), helpersTransferConfig, null);
  }

  @Nullable
  public Project getProject() {
    return myProject;
  }

  @NotNull
  @Deprecated
  public RemoteSdkCredentials getRemoteSdkCredentials() {
    if (myRemoteSdkCredentials == null) {
      throw new IllegalStateException("Remote SDK credentials are absent");
    }
    return myRemoteSdkCredentials;
  }

  @NotNull
  public HelpersTransferConfig getHelpersTransferConfig() {
    return myHelpersTransferConfig;
  }

  /**
   * Ensures that helper files are uploaded to remote host
   *
   * @param uploadOnSnapshot   Upload files even if version number is same as local but ends with .SNAPSHOT
   * @param helpersPaths       local files or directories to upload to remote host
   * @param remoteHelperPath   remote destination
   * @param title              Task's title
   */
  protected void uploadHelpers(final boolean uploadOnSnapshot,
                               @NotNull final Collection<String> helpersPaths,
                               @NotNull final String remoteHelperPath,
                               @NotNull final String title) {
    uploadHelpers(uploadOnSnapshot, helpersPaths, remoteHelperPath, title, false);
  }

  /**
   * Ensures that helper files are uploaded to remote host
   *
   * @param uploadOnSnapshot   Upload files even if version number is same as local but ends with .SNAPSHOT
   * @param helpersPaths       local files or directories to upload to remote host
   * @param remoteHelperPath   remote destination
   * @param title              task title
   * @param cancellable        can the task be cancelled?
   */
  protected void uploadHelpers(final boolean uploadOnSnapshot,
                               @NotNull final Collection<String> helpersPaths,
                               @NotNull final String remoteHelperPath,
                               @NotNull final String title,
                               final boolean cancellable) {
    // Once the check has been done, the method returns at once unless uploadOnSnapshot is true.
    // With uploadOnSnapshot true, the remote version is fetched and compared on every call.
    if (myHelpersTransferConfig.isHelpersVersionChecked() && !uploadOnSnapshot) {
      return;
    }
    LOG.info("Uploading helpers to " + remoteHelperPath);

    final Task process = createTask(myProject, title, cancellable,
                                    indicator -> doCopyHelpers(indicator, title, uploadOnSnapshot, helpersPaths, remoteHelperPath));
    // With no current progress indicator, the task is started through ProgressManager on the event
    // dispatch thread, and the method waits for that start call. Otherwise the task runs inline
    // under the caller's indicator, so no nested task is created and the modal setting has no
    // effect.
    if (!ProgressManager.getInstance().hasProgressIndicator()) {
      UIUtil.invokeAndWaitIfNeeded((Runnable)() -> ProgressManager.getInstance().run(process));
    }
    else {
      process.run(ProgressManager.getInstance().getProgressIndicator());
    }
  }

  @NotNull
  protected Task createTask(@Nullable Project project, @NotNull String title, boolean canBeCancelled, @NotNull Progressive progressive) {
    if (isTransferTaskModal()) {
      return new Task.Modal(project, title, canBeCancelled) {
        public void run(@NotNull final ProgressIndicator indicator) {
          progressive.run(indicator);
        }
      };
    }
    else {
      return new Task.Backgroundable(project, title, canBeCancelled) {
        public void run(@NotNull final ProgressIndicator indicator) {
          progressive.run(indicator);
        }
      };
    }
  }

  /**
   * The steps are: build and configure a deployable, open a connection, compare versions, and if
   * needed scan, copy and write the version. The connection is then released and the check marked
   * as done.
   */
  private void doCopyHelpers(final ProgressIndicator indicator, final String title, final boolean uploadOnSnapshot,
                             final Collection<String> helpersPaths,
                             final String remoteHelperPath) {
    // Starts from an empty credentials holder, so all host and login settings come from
    // createFileTransferConfig below.
    final CredentialsDeployable deployable = new CredentialsDeployable(new RemoteCredentialsHolder());
    // The id mixes a fixed prefix with the object's string form, giving each run its own key for
    // the path mappings and exclusions set on the shared PublishConfig.
    deployable.setId("UploadHelpers" + deployable.toString());
    myHelpersTransferConfig.createFileTransferConfig(deployable);
    final PerformanceWatcher.Snapshot snapshot = PerformanceWatcher.takeSnapshot();

    RemoteConnection connection = null;
    try {
      indicator.setFraction(0);
      connection = openConnection(title, deployable, indicator);
      final RemoteSdkExecutionContext context = getRemoteSdkExecutionContext(indicator, connection, deployable);
      // Fixes the overwrite answer at true, so promptForOverwrite returns true for every file
      // instead of running the timestamp comparison it uses when the flag is unset.
      context.setPromptForOverwrite(true);
      // When the versions match, nothing is scanned or copied, but the connection is still
      // released and the check flag still set.
      if (helpersUpdateNeeded(indicator, connection, getHelpersTransferConfig().getHelpersPath(), uploadOnSnapshot)) {
        // Every local helper path is mapped to the same remote directory, under this run's
        // deployable id.
        context.getConfig().setPathMappings(deployable.getId(), createMapping(helpersPaths, remoteHelperPath));
        context.getConfig().setExcludedPaths(deployable.getId(), getExcludedHelpersPaths(helpersPaths));
        try {
          final TransferTask.ListBased.ResultWithErrors resultWithErrors =
            PublishActionUtil.scanFiles(context, Collections2.transform(helpersPaths, PATH_TO_VFILE));
          final List<TransferOperation> operations = Lists.newArrayList(resultWithErrors.operations);
          // The version write goes last. A copy that throws stops the batch before the version
          // file is touched, so the remote version stays old and a later comparison still asks for
          // an update.
          final TransferOperation copyVersion = writeHelpersVersion(connection, getHelpersTransferConfig().getHelpersPath());
          if (copyVersion != null) {
            operations.add(copyVersion);
          }
          executeOperationsBatch(indicator, context, operations);
        }
        catch (ProcessCanceledException e) {
          throw e;
        }
        catch (Exception e) {
          UIUtil.invokeLaterIfNeeded(() -> {
            LOG.error("Can't copy helpers", e);
            Messages.showErrorDialog(e.getMessage(), "Error Copying Helpers");
          });
        }
      }
      LOG.info("Helpers upload successfully completed");
    }
    catch (FileSystemException e) {
      LOG.warn(e);
      PublishUtils.showLoginDialogAfterAuthFail(e, deployable);
    }
    finally {
      // The connection stays null when openConnection threw, so there is nothing to release.
      if (connection != null) {
        connection.release();
      }
    }

    myHelpersTransferConfig.setHelpersVersionChecked(true);
    snapshot.logResponsivenessSinceCreation("Helpers uploaded");
  }

  protected final RemoteConnection openConnection(@NotNull String title,
                                                  @NotNull Deployable webServerConfig,
                                                  @Nullable ProgressIndicator indicator)
    throws FileSystemException {
    // Uses this transfer's connection owner and the default origin; failure surfaces as
    // FileSystemException to the caller.
    return RemoteConnectionManager.getInstance().openConnection(myConnectionOwner, title, webServerConfig, FileTransferConfig.Origin.Default, null, indicator);
  }

  /**
   * Overridable hook so subclasses can supply their own context around the same connection and
   * deployable.
   */
  protected RemoteSdkExecutionContext getRemoteSdkExecutionContext(ProgressIndicator indicator,
                                                                   RemoteConnection connection,
                                                                   Deployable deployable) {
    return new RemoteSdkExecutionContext(myProject, indicator, deployable, connection);
  }

  /**
   * Returns true when the remote version is empty or unreadable, when it differs from the local
   * build, or when the local build ends with ".SNAPSHOT" and updateOnSnapshot is set. For example,
   * remote "PY-1.2" with local "PY-1.2" gives false. Local "PY-1.SNAPSHOT" with remote
   * "PY-1.SNAPSHOT" and updateOnSnapshot true gives true.
   */
  private static boolean helpersUpdateNeeded(@NotNull ProgressIndicator indicator, 
                                             @NotNull RemoteConnection connection,
                                             @NotNull String helpersPath, 
                                             final boolean updateOnSnapshot)
    throws FileSystemException {

    final FileObject versionFile = getVersionFileObject(connection, helpersPath);
    connection.resolveRoot().resolveFile(new RemoteFile(helpersPath, VERSION_FILE).getPath());
    try {
      // Any IOException while reading is caught below and treated as "update needed", so an
      // unreadable version file leads to a full upload.
      final String content = new String(FileTransferUtil.getContent(versionFile, indicator));
      final String localContent = getLocalVersion();
      LOG.info("Remote helpers version is " + content + ", local helpers version is " + localContent);
      // Empty content counts as no recorded version and falls through to returning true.
      if (content.length() > 0) {
        return !localContent.equals(content) || (localContent.endsWith(".SNAPSHOT") && updateOnSnapshot);
      }
      return true;
    }
    catch (IOException e) {
      LOG.info("Failed to retrieve helpers version file", e);
      return true;
    }
  }

  /**
   * Build string of the running IDE; the same value is compared against the remote file and
   * written into it.
   */
  private static String getLocalVersion() {
    return ApplicationInfo.getInstance().getBuild().asString();
  }


  @Nullable
  private static TransferOperation writeHelpersVersion(@NotNull final RemoteConnection connection, @NotNull final String helpersPath) throws FileSystemException {
    final FileObject target = getVersionFileObject(connection, helpersPath);
     return new TransferOperation() {
        @Override
        public String getProgressText(final ExecutionContext context) {
          return "Writing version file";
        }

        @Override
        public String getDetailedText(final ExecutionContext context) {
          return "Writing to " + target.getName();
        }

        @Override
        public void execute(final ExecutionContext context) throws FileSystemException {
          // The file is created when absent, and the output stream replaces its content, so
          // afterwards it holds only the current build string.
          if (!target.exists()) {
            target.createFile();
          }
          PrintWriter pw = new PrintWriter(target.getContent().getOutputStream());
          try {
            pw.print(getLocalVersion());
          }
          finally {
            // Closing the writer flushes and closes the remote stream; doing it in finally closes
            // the stream even if printing fails.
            pw.close();
          }
        }

        @Override
        public String getErrorMessage(final ExecutionContext context, final String reason) {
          return "Can't write helpers version";
        }

        // Left empty because this operation moves no local files.
        @Override
        public void onLocalMove(final FileObject sourceFrom, final FileObject sourceTo) throws FileSystemException {
        }
      };
  }

  /**
   * Resolves helpersPath against the connection root and then build.txt inside it; the same
   * resolution serves both reading and writing the version.
   */
  private static FileObject getVersionFileObject(@NotNull RemoteConnection connection, @NotNull String helpersPath)
    throws FileSystemException {
    return connection.resolveRoot().resolveFile(helpersPath).resolveFile(VERSION_FILE);
  }

  @NotNull
  private static List<DeploymentPathMapping> createMapping(@NotNull final Collection<String> paths, @NotNull final String remotePath) {
    final Collection<DeploymentPathMapping> mappings = Collections2.transform(paths, path -> {
      final DeploymentPathMapping mapping = new DeploymentPathMapping();
      mapping.setLocalPath(path);
      mapping.setDeployPath(remotePath);
      return mapping;
    });
    return Lists.newArrayList(mappings);
  }

  /**
   * Runs the operations in order and checks for cancellation before each one. After each, the
   * fraction becomes completed divided by total, so three operations give about 0.33, 0.67 and
   * 1.0. An empty list leaves the fraction unchanged, and an operation that throws ends the batch.
   */
  public static void executeOperationsBatch(@NotNull final ProgressIndicator indicator,
                                            final RemoteSdkExecutionContext context,
                                            final List<? extends TransferOperation> operations) throws FileSystemException {
    int complete = 0;

    for (TransferOperation operation : operations) {
      context.getProgressIndicator().checkCanceled();
      context.getProgressIndicator().setText(operation.getProgressText(context));
      operation.execute(context);
      complete++;
      indicator.setFraction((double)complete / operations.size());
    }
  }

  @NotNull
  protected String[] getAdditionalExcludePatterns() {
    return ArrayUtil.EMPTY_STRING_ARRAY;
  }

  public boolean isTransferTaskModal() {
    return myTransferTaskModal;
  }

  public void setTransferTaskModal(boolean transferTaskModal) {
    myTransferTaskModal = transferTaskModal;
  }

  /**
   * Subclass hook that returns a fresh empty list by default, so no helper paths are excluded
   * unless overridden.
   */
  protected List<ExcludedPath> getExcludedHelpersPaths(Collection<String> helpersPaths) {
    return Lists.newArrayList();
  }

  /**
   * ExecutionContext for helper uploads. It reports no console output, balloons, counters or
   * affected roots, and mainly supplies the config, connection, deployable and overwrite policy.
   */
  protected final class RemoteSdkExecutionContext implements ExecutionContext {
    @Nullable private final Project myProject;
    private final ProgressIndicator myProgressIndicator;
    private final PublishConfig myPublishConfig;
    private final Deployable myWebServerConfig;
    private final RemoteConnection myConnection;
    /**
     * Null means no fixed answer, and promptForOverwrite then falls back to comparing source and
     * target with isUpToDate.
     */
    private Boolean myPromptForOverwrite = null;
    private boolean myServerSideModification = true;

    private RemoteSdkExecutionContext(@Nullable Project project,
                              ProgressIndicator progressIndicator,
                              Deployable webServerConfig,
                              RemoteConnection connection) {
      myProject = project;
      myProgressIndicator = progressIndicator;
      myWebServerConfig = webServerConfig;
      myConnection = connection;

      // Each context gets its own PublishConfig. Its exclude mask joins the default patterns and
      // the subclass patterns with ";".
      myPublishConfig = new PublishConfig(project, UltimateVerifier.getInstance());
      myPublishConfig.setPromptOnRemoteOverwrite(PublishConfig.PromptOnRemoteOverwrite.CHECK_TIMESTAMP);
      myPublishConfig.setExcludeMask(StringUtil.join(ArrayUtil.mergeArrays(PublishConfig.DEFAULT_EXCLUDES, getAdditionalExcludePatterns()), ";"));
    }

    @Override
    public PublishConfig getConfig() {
      return myPublishConfig;
    }

    @Override
    public void incCounter(final String counterTitle) {
    }

    @Override
    public void incBytesTransmitted(final long count) {

    }

    @Override
    public void console(final String message, final ConsoleViewContentType type) {

    }

    @Override
    public boolean isMultipleOperations() {
      // Always reports that several operations are running.
      return true;
    }

    @Override
    public void showBalloon(final String message, final MessageType messageType) {

    }

    public void setPromptForOverwrite(final boolean promptForOverwrite) {
      myPromptForOverwrite = promptForOverwrite;
    }

    @Override
    public boolean promptForOverwrite(@Nullable final FileObject source, @NotNull final FileObject target) throws IOException {
      if (myPromptForOverwrite != null) {
        return myPromptForOverwrite;
      }
      return !TransferOperation.isUpToDate(source, target, getServer());
    }

    @Override
    public ProgressIndicator getProgressIndicator() {
      return myProgressIndicator;
    }

    @Override
    public void addAffectedRoot(final FileName fileName, final boolean remote) {
    }

    @Override
    public boolean isServerSideModification() {
      return myServerSideModification;
    }

    public void setServerSideModification(final boolean serverSideModification) {
      myServerSideModification = serverSideModification;
    }

    @Override
    public Deployable getServer() {
      return myWebServerConfig;
    }

    @Override
    public FileObject findRemoteFile(final WebServerConfig.RemotePath path, final boolean refreshUpRecursively) throws FileSystemException {
      final FileObject file = PublishUtils.findFile(myConnection, path, myWebServerConfig);
      if (refreshUpRecursively) {
        DeploymentPathUtils.refreshRemoteFile(file, this);
      }
      else {
        file.refresh();
      }
      return file;
    }

    @Override
    public boolean isTolerateSetPermissionsErrors() {
      // Errors while setting permissions on uploaded files are tolerated instead of failing the
      // transfer.
      return true;
    }

    @Nullable
    @Override
    public Project getProject() {
      return myProject;
    }

    @Override
    public boolean isCancellable() {
      // Reports the context as not cancellable, although executeOperationsBatch still checks the
      // indicator's cancel state before each operation.
      return false;
    }

    @Override
    public void scheduleForSelection(WebServerConfig.RemotePath remotePath, Object requestor) {

    }

    @Override
    public void setCurrentFileFraction(double fraction) {

    }

    @Override
    public void setIgnoreOverwritingStrategy(@NotNull IgnoreOverwritingStrategy strategy) {
    }

    @Override
    public DeploymentMode getDeploymentMode() {
      return DeploymentMode.CUSTOM;
    }

    @Override
    public DeploymentRevisionTracker getRevisionTracker() {
      return DeploymentRevisionTracker.DEAF;
    }
  }
}
