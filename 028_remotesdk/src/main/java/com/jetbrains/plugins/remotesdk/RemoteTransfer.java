/*
 * Uploads a set of local helper directories to a remote host over a deployment connection,
 * skipping the upload when a version file on the remote side already matches the running IDE
 * build. uploadHelpers wraps doCopyHelpers in a modal or background progress task, or runs it
 * directly under an indicator the caller already has. doCopyHelpers opens a connection, builds a
 * RemoteSdkExecutionContext, asks helpersUpdateNeeded whether to proceed, maps the local helper
 * paths to one remote path, scans them into transfer operations, appends a version-file write and
 * executes them in order. The helpers-version-checked flag on the HelpersTransferConfig is shared
 * state: once doCopyHelpers sets it, later calls return early unless an upload on snapshot is
 * requested.
 */
package com.jetbrains.plugins.remotesdk;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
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
import com.intellij.remote.RemoteFile;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.ultimate.UltimateVerifier;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.ConnectionOwner;
import com.jetbrains.plugins.webDeployment.DeploymentMode;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.FileTransferUtil;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.actions.PublishActionUtil;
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

public abstract class RemoteTransfer {
  private static final Logger LOG = Logger.getInstance(RemoteTransfer.class);

  /**
   * Name of the file, resolved directly under the helpers path on the remote side, whose content
   * is the build string of the IDE that last wrote it.
   */
  @NonNls private static final String VERSION_FILE = "build.txt";

  /**
   * Turns local path strings into virtual files for the scan; findFileByPath yields null for a
   * path not present in the local file system.
   */
  private static final Function<String, VirtualFile> PATH_TO_VFILE = new Function<String, VirtualFile>() {
    @Nullable
    @Override
    public VirtualFile apply(String path) {
      return LocalFileSystem.getInstance().findFileByPath(path);
    }
  };

  /**
   * May be null; it is passed on to the progress tasks and to the execution context.
   */
  @Nullable private final Project myProject;
  @NotNull private final ConnectionOwner myConnectionOwner;
  /**
   * Null for instances built through the non-deprecated constructor, which makes
   * getRemoteSdkCredentials throw.
   */
  @Nullable private final RemoteSdkCredentials myRemoteSdkCredentials;
  @NotNull private final HelpersTransferConfig myHelpersTransferConfig;
  /**
   * Defaults to true, so createTask builds a Task.Modal until setTransferTaskModal(false) is
   * called.
   */
  private boolean myTransferTaskModal = true;

  private RemoteTransfer(@Nullable Project project,
                          @NotNull final ConnectionOwner connectionOwner,
                          @NotNull final HelpersTransferConfig helpersTransferConfig,
                          @Nullable final RemoteSdkCredentials remoteSdkCredentials) {
    myProject = project;
    myConnectionOwner = connectionOwner;
    myRemoteSdkCredentials = remoteSdkCredentials;
    myHelpersTransferConfig = helpersTransferConfig;
  }

  /**
   * Derives both the connection owner and the helpers config from the credentials, and keeps the
   * credentials so getRemoteSdkCredentials can return them.
   */
  @Deprecated
  protected RemoteTransfer(@Nullable final Project project,
                           @Nullable final Component contextComponent,
                           @NotNull final RemoteSdkCredentials remoteSdkCredentials) {
    this(project,
         ConnectionOwnerFactory.createConnectionOwner(project, contextComponent),
         RemoteSdkUtil.newHelpersTransferConfigFromRemoteCredentials(remoteSdkCredentials),
         remoteSdkCredentials);
  }

  /**
   * Passes null credentials, so getRemoteSdkCredentials throws IllegalStateException on instances
   * built this way.
   */
  protected RemoteTransfer(@Nullable final Project project,
                           @Nullable final Component contextComponent,
                           @NotNull final HelpersTransferConfig helpersTransferConfig) {
      this(project,
        ConnectionOwnerFactory.createConnectionOwner(project, contextComponent),
        helpersTransferConfig,
        null);
  }

  @Nullable
  public Project getProject() {
    return myProject;
  }

  @Deprecated
  @NotNull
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
   * Non-cancellable form of the overload below.
   */
  protected void uploadHelpers(final boolean uploadOnSnapshot,
                               @NotNull final Collection<String> helpersPaths,
                               @NotNull final String remoteHelperPath,
                               @NotNull final String title) {
    uploadHelpers(uploadOnSnapshot, helpersPaths, remoteHelperPath, title, false);
  }

  protected void uploadHelpers(final boolean uploadOnSnapshot,
                               @NotNull final Collection<String> helpersPaths,
                               @NotNull final String remoteHelperPath,
                               @NotNull final String title,
                               boolean cancellable) {
    // Once the version has been checked through this config, a plain call does nothing; with
    // uploadOnSnapshot true the check runs again and helpersUpdateNeeded decides.
    if (myHelpersTransferConfig.isHelpersVersionChecked() && !uploadOnSnapshot) {
      return;
    }

    LOG.info("Uploading helpers to " + remoteHelperPath);

    final Task process = createTask(myProject, title, cancellable, new Progressive() {
      @Override
      public void run(@NotNull final ProgressIndicator indicator) {
        doCopyHelpers(indicator, title, uploadOnSnapshot, helpersPaths, remoteHelperPath);
      }
    });

    // With no indicator on the current thread, the task is handed to ProgressManager on the event
    // dispatch thread, and this thread waits for that call to return.
    if (!ProgressManager.getInstance().hasProgressIndicator()) {
      UIUtil.invokeAndWaitIfNeeded(new Runnable() {
        @Override
        public void run() {
          ProgressManager.getInstance().run(process);
        }
      });
    }
    else {
      // Already inside a progress context: the work runs synchronously on this thread with the
      // caller's indicator, so no new task UI is started.
      process.run(ProgressManager.getInstance().getProgressIndicator());
    }
  }

  /**
   * Picks a modal or background task from isTransferTaskModal at the moment of the call; both
   * kinds just forward run to the given Progressive.
   */
  @NotNull
  protected Task createTask(@Nullable final Project project,
                          @NotNull final String title,
                          boolean cancellable,
                          @NotNull final Progressive progressive) {
    if (isTransferTaskModal()) {
      return new Task.Modal(project, title, cancellable) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          progressive.run(indicator);
        }
      };
    } else {
      return new Task.Backgroundable(project, title, cancellable) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          progressive.run(indicator);
        }
      };
    }
  }


  /**
   * Supplies the remote helpers path where the version file lives, a fresh FileTransferConfig for
   * each upload, and the checked flag that uploadHelpers reads and doCopyHelpers sets.
   */
  public interface HelpersTransferConfig {
    @NotNull
    String getHelpersPath();

    @NotNull
    FileTransferConfig createFileTransferConfig();

    boolean isHelpersVersionChecked();

    void setHelpersVersionChecked(final boolean helpersVersionChecked);
  }

  /**
   * Runs inside the progress task; the connection and version check may throw FileSystemException,
   * handled at the end, while failures during the copy itself are caught and shown to the user.
   */
  private void doCopyHelpers(final ProgressIndicator indicator,
                             final String title,
                             final boolean uploadOnSnapshot,
                             final Collection<String> helpersPaths,
                             final String remoteHelperPath) {
    FileTransferConfig fileTransferConfig = myHelpersTransferConfig.createFileTransferConfig();
    // A throwaway server config for this upload; its id, built from its own toString, is the key
    // under which path mappings and excludes are stored in the context's PublishConfig.
    WebServerConfig webServerConfig = new WebServerConfig();

    webServerConfig.setFileTransferConfig(fileTransferConfig);
    webServerConfig.setId("UploadHelpers" + webServerConfig.toString());

    try {
      indicator.setFraction(0.0);
      RemoteConnection connection = openConnection(title, webServerConfig, indicator);
      RemoteSdkExecutionContext context = getRemoteSdkExecutionContext(indicator, connection, webServerConfig);
      // promptForOverwrite on the context returns this value for every file, whatever the source
      // and target.
      context.setPromptForOverwrite(true);

      // The version check uses the config's helpers path, while files are mapped to
      // remoteHelperPath; the two are separate inputs.
      if (helpersUpdateNeeded(indicator, connection, getHelpersTransferConfig().getHelpersPath(), uploadOnSnapshot)) {
        // Every local helper root maps to the same remote path, so all roots are merged under
        // remoteHelperPath.
        context.getConfig().setPathMappings(webServerConfig.getId(), createMapping(helpersPaths, remoteHelperPath));
        context.getConfig().setExcludedPaths(webServerConfig.getId(), getExcludedHelpersPaths(helpersPaths));

        try {
          TransferTask.ListBased.ResultWithErrors resultWithErrors = PublishActionUtil.scanFiles(context, Collections2.transform(helpersPaths, PATH_TO_VFILE));

          List<TransferOperation> operations = Lists.newArrayList(resultWithErrors.operations);
          // The version write is appended after the scanned operations, so build.txt is only
          // updated once every helper file has been transferred; if an earlier operation throws,
          // the loop stops and the next check still sees the old version.
          final TransferOperation copyVersion = writeHelpersVersion(connection, getHelpersTransferConfig().getHelpersPath());
          if (copyVersion != null) operations.add(copyVersion);
          int done = 0;
          for (TransferOperation operation : operations) {
            // Throws ProcessCanceledException when the indicator is cancelled, which the catch
            // below rethrows.
            context.getProgressIndicator().checkCanceled();
            context.getProgressIndicator().setText(operation.getProgressText(context));
            operation.execute(context);
            done++;
            // Fraction grows per finished operation, e.g. with 4 operations it goes 0.25, 0.5,
            // 0.75, 1.0; the loop body never runs on an empty list, so there is no division by
            // zero.
            indicator.setFraction(((double)done) / operations.size());
          }
        }
        catch (ProcessCanceledException e) {
          throw e;
        }
        catch (final Exception e) {
          // The error is logged and shown on the event dispatch thread; the method then carries on
          // and still marks the version as checked.
          UIUtil.invokeLaterIfNeeded(new Runnable() {
            @Override
            public void run() {
              LOG.error("Can't copy helpers", e);
              Messages.showErrorDialog(e.getMessage(), "Error Copying Helpers");
            }
          });
        }
      }

      // Logged whether the files were copied, no update was needed, or a copy error was caught
      // above.
      LOG.info("Helpers upload successfully completed");
    } catch (FileSystemException e) {
      LOG.warn(e);
      if (PublishUtils.isAuthFail(e)) {
        PublishUtils.clearPasswordIfNotStored(webServerConfig.getFileTransferConfig());
      }
    }

    // Reached after success, a skipped update or any caught error, but not after cancellation or
    // an uncaught runtime exception.
    myHelpersTransferConfig.setHelpersVersionChecked(true);
  }

  /**
   * Opens the connection for this instance's connection owner with the default origin, reporting
   * through the given indicator.
   */
  protected final RemoteConnection openConnection(@NotNull final String title,
                                                  @NotNull final WebServerConfig webServerConfig,
                                                  @Nullable final ProgressIndicator indicator) throws FileSystemException {
    return RemoteConnectionManager.getInstance().openConnection(myConnectionOwner, title, webServerConfig,
                                                                FileTransferConfig.Origin.Default, null, indicator);
  }

  /**
   * Overridable factory for the context used by the copy loop.
   */
  protected RemoteSdkExecutionContext getRemoteSdkExecutionContext(final ProgressIndicator indicator,
                                                                   final RemoteConnection connection,
                                                                   final WebServerConfig webServerConfig) {
    return new RemoteSdkExecutionContext(myProject, indicator, webServerConfig, connection);
  }

  /**
   * Returns true when the remote version file is empty or unreadable, when its text differs from
   * the local build, or when both match, the local build ends with ".SNAPSHOT" and
   * updateOnSnapshot is set; e.g. both equal to "B.SNAPSHOT" gives false with updateOnSnapshot
   * false and true with it set.
   */
  private static boolean helpersUpdateNeeded(@NotNull ProgressIndicator indicator,
                                             @NotNull RemoteConnection connection,
                                             @NotNull final String helpersPath,
                                             boolean updateOnSnapshot) throws FileSystemException {
    FileObject existingVersionFile = getVersionFileObject(connection, helpersPath);

    FileObject newVersionFile = connection.getFileSystem().resolveFile(connection.getRootName())
      .resolveFile(new RemoteFile(helpersPath, VERSION_FILE).getPath());

    try {
      // The bytes are decoded with the platform default charset.
      String remoteVersion = new String(FileTransferUtil.getContent(existingVersionFile, indicator));
      String localVersion = getLocalVersion();
      LOG.info("Remote helpers version is " + remoteVersion + ", local helpers version is " + localVersion);
      if (remoteVersion.length() > 0) {
        // && binds tighter than ||, so the snapshot clause only matters when the versions are
        // equal.
        return !localVersion.equals(remoteVersion) || localVersion.endsWith(".SNAPSHOT") && updateOnSnapshot;
      }
      return true;
    }
    catch (IOException e) {
      LOG.info("Failed to retrieve helpers version file", e);
      return true;
    }
  }

  /**
   * The full build string of the running application, the value both written to and compared
   * against build.txt.
   */
  private static String getLocalVersion() {
    return ApplicationInfo.getInstance().getBuild().asString();
  }

  /**
   * Builds an operation that creates build.txt if absent and overwrites its content with the local
   * build string; the target is resolved now, when the operation is created, not when it runs.
   */
  @Nullable
  private static TransferOperation writeHelpersVersion(@NotNull RemoteConnection connection, @NotNull final String helpersPath)
    throws FileSystemException {
    final FileObject target = getVersionFileObject(connection, helpersPath);
    return new TransferOperation() {
      @Override
      public String getProgressText(ExecutionContext context) {
        return "Writing version file";
      }

      public String getDetailedText(ExecutionContext context) {
        return "Writing to " + target.getName();
      }

      @Override
      public void execute(ExecutionContext context) throws FileSystemException {
        if (!target.exists()) {
          target.createFile();
        }
        // Closing the writer in finally closes the remote output stream, which completes the write
        // even if print fails.
        PrintWriter pw = new PrintWriter(target.getContent().getOutputStream());
        try {
          pw.print(getLocalVersion());
        }
        finally {
          pw.close();
        }
      }

      public String getErrorMessage(ExecutionContext context, String reason) {
        return "Can't write helpers version";
      }

      public void onLocalMove(FileObject sourceFrom, FileObject sourceTo) throws FileSystemException {
      }
    };
  }

  /**
   * Resolves the connection root, then helpersPath relative to it, then build.txt inside that.
   */
  private static FileObject getVersionFileObject(@NotNull RemoteConnection connection, @NotNull String helpersPath) throws FileSystemException {
    return connection.getFileSystem().resolveFile(connection.getRootName())
      .resolveFile(helpersPath).resolveFile(VERSION_FILE);
  }

  /**
   * Builds one mapping per local path, all pointing at the same remote path.
   */
  @NotNull
  private static List<DeploymentPathMapping> createMapping(@NotNull Collection<String> paths, @NotNull final String remotePath) {
    Collection<DeploymentPathMapping> mappings = Collections2.transform(paths, new Function<String, DeploymentPathMapping>() {
      @Override
      public DeploymentPathMapping apply(String path) {
        DeploymentPathMapping mapping = new DeploymentPathMapping();
        mapping.setLocalPath(path);
        mapping.setDeployPath(remotePath);
        return mapping;
      }
    });

    // Collections2.transform returns a lazy view; copying applies the function once per path and
    // gives the caller a separate list.
    return Lists.newArrayList(mappings);
  }

  /**
   * Hook for subclasses; the patterns are appended to the default exclude mask in the context
   * constructor.
   */
  @NotNull
  protected String[] getAdditionalExcludePatterns() {
    return ArrayUtil.EMPTY_STRING_ARRAY;
  }

  /**
   * A minimal ExecutionContext for helper uploads: counters, console output, balloons and
   * affected-root tracking are ignored, and only config, server, connection, progress and
   * overwrite answers are supplied.
   */
  protected final class RemoteSdkExecutionContext implements ExecutionContext {
    @Nullable
    private final Project myProject;
    private final ProgressIndicator myProgressIndicator;
    private PublishConfig myPublishConfig;
    private WebServerConfig myWebServerConfig;
    private RemoteConnection myConnection;
    private boolean myPromptForOverwrite;
    /**
     * Starts true and is only changed through setServerSideModification.
     */
    private boolean myServerSideModification =  true;

    private RemoteSdkExecutionContext(@Nullable final Project project,
                                      final ProgressIndicator progressIndicator,
                                      final WebServerConfig webServerConfig, final RemoteConnection connection) {
      myProject = project;
      myProgressIndicator = progressIndicator;
      myWebServerConfig = webServerConfig;
      myConnection = connection;
      myPublishConfig = new PublishConfig(project, UltimateVerifier.getInstance());
      // Remote overwrites are judged by timestamp rather than always or never prompting.
      myPublishConfig.setPromptOnRemoteOverwrite(PublishConfig.PromptOnRemoteOverwrite.CHECK_TIMESTAMP);
      // Exclude mask is the default excludes followed by the outer instance's extra patterns,
      // joined with ";".
      myPublishConfig.setExcludeMask(StringUtil.join(ArrayUtil.mergeArrays(PublishConfig.DEFAULT_EXCLUDES, getAdditionalExcludePatterns()), ";"));
    }

    public PublishConfig getConfig() {
      return myPublishConfig;
    }

    public void incCounter(final String counterTitle) {
    }

    public void incBytesTransmitted(long bytes) {
    }

    public void console(String message, ConsoleViewContentType type) {
    }

    /**
     * Always reports a multi-file operation.
     */
    public boolean isMultipleOperations() {
      return true;
    }

    public void showBalloon(final String message, final MessageType type) {
    }

    public void setPromptForOverwrite(final boolean promptForOverwrite) {
      myPromptForOverwrite = promptForOverwrite;
    }

    public boolean promptForOverwrite(@Nullable final FileObject source, @NotNull final FileObject target) throws IOException {
      return myPromptForOverwrite;
    }

    public ProgressIndicator getProgressIndicator() {
      return myProgressIndicator;
    }

    public void addAffectedRoot(final FileName fileName, final boolean remote) {
    }

    public boolean isServerSideModification() {
      return myServerSideModification;
    }

    public void setServerSideModification(final boolean serverSideModification) {
      myServerSideModification = serverSideModification;
    }

    public WebServerConfig getServer() {
      return myWebServerConfig;
    }

    /**
     * Finds the file through the server config and this context's connection, then refreshes
     * either the file alone or, when asked, recursively up through its parents.
     */
    public FileObject findRemoteFile(final WebServerConfig.RemotePath path, final boolean refreshUpRecursively) throws FileSystemException {
      final FileObject file = myWebServerConfig.findFile(myConnection.getFileSystem(), path);
      if (refreshUpRecursively) {
        DeploymentPathUtils.refreshRemoteFile(file, this);
      }
      else {
        file.refresh();
      }
      return file;
    }

    public boolean isTolerateSetPermissionsErrors() {
      return true;
    }

    @Nullable
    public Project getProject() {
      return myProject;
    }

    /**
     * Always reports not cancellable, whatever cancellable flag was passed to uploadHelpers.
     */
    public boolean isCancellable() {
      return false;
    }

    public void scheduleForSelection(WebServerConfig.RemotePath remotePath, Object requestor) {
    }

    public void setCurrentFileFraction(double fraction) {
    }

    public void setIgnoreOverwriting(boolean ignore) {
    }

    /**
     * Fixed to the custom deployment mode for helper uploads.
     */
    public DeploymentMode getDeploymentMode() {
      return DeploymentMode.CUSTOM;
    }

    /**
     * Uses the tracker constant that records no revisions.
     */
    public DeploymentRevisionTracker getRevisionTracker() {
      return DeploymentRevisionTracker.DEAF;
    }
  }

  /**
   * Default is an empty list, so no helper paths are excluded unless a subclass overrides this.
   */
  protected List<ExcludedPath> getExcludedHelpersPaths(final Collection<String> helpersPaths) {
    return Lists.newArrayList();
  }

  public boolean isTransferTaskModal() {
    return myTransferTaskModal;
  }

  /**
   * Only affects tasks created afterwards through createTask.
   */
  public void setTransferTaskModal(final boolean transferTaskModal) {
    myTransferTaskModal = transferTaskModal;
  }
}
