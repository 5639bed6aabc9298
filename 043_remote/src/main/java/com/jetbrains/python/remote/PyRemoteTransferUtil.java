/*
 * Uploads the local helper scripts to a remote Python SDK's helpers directory over a deployment
 * connection, and skips the upload when the remote copy already matches the running IDE build.
 * uploadHelpers opens a connection from the SDK's transfer settings and asks helpersUpdateNeeded
 * to compare the remote build.txt with the local build string. When an upload is needed, it maps
 * the local helpers root onto the remote path, scans it into transfer operations and appends the
 * operation from writeHelpersVersion. PyExecutionContext is the ExecutionContext those operations
 * run in; it answers every overwrite prompt with yes and discards UI feedback. The SDK data's
 * helpers-version-checked flag is shared state that makes later ordinary calls return early.
 */
package com.jetbrains.python.remote;

import com.google.common.collect.Lists;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ultimate.UltimateVerifier;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.django.util.VirtualFileUtil;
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
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;
import com.jetbrains.python.PythonHelpersLocator;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyRemoteTransferUtil {
  /**
   * Log entries go under PyRemoteSdkUtil's category, not this class's.
   */
  protected static final Logger LOG = Logger.getInstance(PyRemoteSdkUtil.class.getName());
  /**
   * Name of the file inside the remote helpers directory that holds the build string of the IDE
   * that last uploaded the helpers; helpersUpdateNeeded reads it and writeHelpersVersion writes
   * it.
   */
  public static final String VERSION_FILE = "build.txt";

  /**
   * Runs the check and upload as a modal task, or inline under the caller's progress indicator if
   * one exists. uploadOnSnapshot forces a recheck even when the flag is already set, and it makes
   * a matching build ending in .SNAPSHOT count as outdated.
   */
  public static void uploadHelpers(@NotNull final Project project, @NotNull final PythonRemoteSdkAdditionalData data,
                                         final boolean uploadOnSnapshot) {
    // Once the remote version has been checked for this SDK data, ordinary calls do nothing; only
    // a forced call gets past.
    if (data.isHelpersVersionChecked() && !uploadOnSnapshot) return;

    final String myTitle = "Uploading PyCharm helpers...";
    Task.Modal uploadTask = new Task.Modal(project, myTitle, false) {
      public void run(@NotNull final ProgressIndicator indicator) {
        FileTransferConfig fileTransferConfig = PyRemoteSdkUtil.createFromRemoteSdkData(data);
        final WebServerConfig webServerConfig = new WebServerConfig();
        webServerConfig.setFileTransferConfig(fileTransferConfig);
        // The path mapping below is stored under this id, so it applies to this server config
        // alone.
        webServerConfig.setId("UploadHelpers" + webServerConfig.toString());
        try {
          final RemoteConnection connection =
            RemoteConnectionManager.getInstance().openConnection(project, myTitle, webServerConfig, FileTransferConfig.Origin.Default, null);
          final ExecutionContext context = new PyExecutionContext(project, indicator, webServerConfig, connection);
          // copy all
          String helpersPath = PythonHelpersLocator.getHelpersRoot().getPath();

          if (helpersUpdateNeeded(indicator, connection, data, uploadOnSnapshot)) {
            // This one mapping ties the local helpers root to the SDK's helpers path, and the scan
            // below uses it to place each file remotely.
            context.getConfig().setPathMappings(webServerConfig.getId(),
                                                createMapping(helpersPath, data.getPyCharmHelpersPath()));


            try {
              TransferTask.ListBased.ResultWithErrors resultWithErrors =
                PublishActionUtil.scanFiles(context, Lists.newArrayList(VirtualFileUtil.findFile(helpersPath)));
              List<TransferOperation> operations = Lists.newArrayList(resultWithErrors.operations);
              // The version file is written last, so if a copy fails or is cancelled before it,
              // build.txt keeps its old content and the next check still sees an outdated remote.
              TransferOperation copyVersion = writeHelpersVersion(connection, data);
              if (copyVersion != null) {
                operations.add(copyVersion);
              }
              for (TransferOperation operation : operations) {
                context.getProgressIndicator().checkCanceled();
                context.getProgressIndicator().setText(operation.getProgressText(context));
                operation.execute(context);
              }
            }
            catch (final Exception e) {
              // The failure is logged and shown through the UI thread, because the task body may
              // run off it and the error dialog needs the event dispatch thread.
              UIUtil.invokeLaterIfNeeded(new Runnable() {
                @Override
                public void run() {
                  LOG.error("Cant' copy helpers", e);
                  Messages.showErrorDialog(e.getMessage(), "Error Copying Helpers");
                }
              });
            }
          }
        }
        catch (FileSystemException e) {
          // Connection and version-check failures are only logged; on an authentication failure a
          // password that was not stored is cleared from the server config.
          LOG.warn(e);
          if (PublishUtils.isAuthFail(e)) {
            PublishUtils.clearPasswordIfNotStored(webServerConfig);
          }
        }
        // The flag is set after a completed upload, a skipped one or a caught failure, so later
        // ordinary calls skip the check until a forced call comes.
        data.setHelpersVersionChecked(true);
      }
    };
    // With no indicator on this thread, the modal task is started through ProgressManager on the
    // event dispatch thread and this call waits for it. Otherwise the body runs directly under the
    // existing indicator, and the task's title and modality go unused.
    if(!ProgressManager.getInstance().hasProgressIndicator()) {
      UIUtil.invokeAndWaitIfNeeded(new Runnable() {
        @Override
        public void run() {
          ProgressManager.getInstance().run(uploadTask);
        }
      });

    }
    else {
      uploadTask.run(ProgressManager.getInstance().getProgressIndicator());
    }
  }


  
  /**
   * Returns true when the helpers should be uploaded: the remote build.txt is unreadable
   * (IOException) or empty, or it differs from the local build string, or it matches but the local
   * build ends in .SNAPSHOT and updateOnSnapshot is set. Example: equal strings without the suffix
   * give false; equal strings ending in .SNAPSHOT give true with updateOnSnapshot and false
   * without it. A FileSystemException from resolving the path still reaches the caller.
   */
  private static boolean helpersUpdateNeeded(@NotNull ProgressIndicator indicator,
                                             @NotNull RemoteConnection connection,
                                             @NotNull PythonRemoteSdkAdditionalData data,
                                             boolean updateOnSnapshot) throws FileSystemException {
    FileObject versionFile = connection.getFileSystem().resolveFile(new RemoteFile(data.getPyCharmHelpersPath(), VERSION_FILE).getPath());
    try {
      String content = new String(FileTransferUtil.getContent(versionFile, indicator));
      String localContent = geLocalVersion();
      if (content.length() <= 0) return true;
      return !(localContent.equals(content) && !(localContent.endsWith(".SNAPSHOT") && updateOnSnapshot));
    }
    catch (IOException e) {
      return true;
    }
  }

  /**
   * The running IDE's build number as a string; the remote build.txt is compared against it and
   * overwritten with it.
   */
  private static String geLocalVersion() {
    return ApplicationInfo.getInstance().getBuild().asString();
  }

  @Nullable
  private static TransferOperation writeHelpersVersion(@NotNull final RemoteConnection connection,
                                                       @NotNull final PythonRemoteSdkAdditionalData data)
    throws FileSystemException {
    // The target is resolved while the operation is built, before the copy loop runs, so a bad
    // path fails before any file is transferred.
    final FileObject target = connection.getFileSystem().resolveFile(new RemoteFile(data.getPyCharmHelpersPath(), VERSION_FILE).getPath());

    return new TransferOperation() {
      @Override
      public String getProgressText(ExecutionContext context) {
        return "Writing version file";
      }

      @Override
      public String getDetailedText(ExecutionContext context) {
        return "Writing to " + target.getName();
      }

      @Override
      public void execute(ExecutionContext context) throws FileSystemException {
        // Creates build.txt if it is absent, then replaces its content with the local build
        // string; the writer is closed in finally so the remote stream is released even if
        // printing fails.
        if (!target.exists()) target.createFile();
        final PrintWriter pw = new PrintWriter(target.getContent().getOutputStream());
        try {
          pw.print(geLocalVersion());
        }
        finally {
          pw.close();
        }
      }

      @Override
      public String getErrorMessage(ExecutionContext context, String reason) {
        return "Can't write helpers version";
      }

      @Override
      public void onLocalMove(FileObject sourceFrom, FileObject sourceTo) throws FileSystemException {
      }

      @Override
      public void onRemoteMove(FileObject targetFrom, FileObject targetTo, ExecutionContext context) throws FileSystemException {
      }
    };
  }

  /**
   * Wraps one local-to-remote mapping in a mutable list, the form setPathMappings takes.
   */
  @NotNull
  private static List<DeploymentPathMapping> createMapping(@NotNull String path, @NotNull String remotePath) {
    DeploymentPathMapping mapping = new DeploymentPathMapping();
    mapping.setLocalPath(path);
    mapping.setDeployPath(remotePath);
    ArrayList<DeploymentPathMapping> list = Lists.newArrayList(mapping);
    return list;
  }

  /**
   * Execution context for an unattended upload. It keeps the project, indicator, server config and
   * open connection, answers every overwrite prompt with true, and ignores counters, console
   * output, balloons and selections. It reports a custom deployment mode with the DEAF revision
   * tracker.
   */
  public static class PyExecutionContext implements ExecutionContext {
    private final Project myProject;
    private final ProgressIndicator myProgressIndicator;
    private PublishConfig myPublishConfig;
    private WebServerConfig myWebServerConfig;
    private RemoteConnection myConnection;
    /**
     * Starts as true; transfer code may change it through the setter.
     */
    private boolean myServerSideModification = true;

    public PyExecutionContext(Project project, ProgressIndicator progressIndicator, WebServerConfig webServerConfig,
                              RemoteConnection connection) {
      myProject = project;
      myProgressIndicator = progressIndicator;
      myWebServerConfig = webServerConfig;
      myConnection = connection;
      myPublishConfig = new PublishConfig(project, UltimateVerifier.getInstance());
      // The prompt mode is set to check timestamps, yet promptForOverwrite below still returns
      // true for any file that reaches it.
      myPublishConfig.setPromptOnRemoteOverwrite(PublishConfig.PromptOnRemoteOverwrite.CHECK_TIMESTAMP);
    }

    @Override
    public PublishConfig getConfig() {
      return myPublishConfig;
    }

    public void incCounter(String counterTitle) {
    }

    public void incBytesTransmitted(long bytes) {
    }

    public void console(String message, ConsoleViewContentType type) {
    }

    public boolean isMultipleOperations() {
      return true;
    }

    public void showBalloon(String message, MessageType type) {
    }

    public boolean promptForOverwrite(@Nullable FileObject source, @NotNull FileObject target) throws IOException {
      return true;
    }

    public ProgressIndicator getProgressIndicator() {
      return myProgressIndicator;
    }

    public void addAffectedRoot(FileName fileName, boolean remote) {
    }

    public boolean isServerSideModification() {
      return myServerSideModification;
    }

    public void setServerSideModification(boolean serverSideModification) {
      myServerSideModification = serverSideModification;
    }

    public WebServerConfig getServer() {
      return myWebServerConfig;
    }

    /**
     * Resolves the path through the server config against this connection's file system. It then
     * refreshes the result through DeploymentPathUtils when refreshUpRecursively is set, and
     * otherwise refreshes only the file itself.
     */
    public FileObject findRemoteFile(WebServerConfig.RemotePath path, boolean refreshUpRecursively) throws FileSystemException {
      FileObject file = myWebServerConfig.findFile(myConnection.getFileSystem(), path);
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

    public Project getProject() {
      return myProject;
    }

    /**
     * Reports the context as not cancellable, matching the modal task, which is also created
     * without cancellation.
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

    public DeploymentMode getDeploymentMode() {
      return DeploymentMode.CUSTOM;
    }

    public DeploymentRevisionTracker getRevisionTracker() {
      return DeploymentRevisionTracker.DEAF;
    }
  }
}
