/*
 * Copies files between this machine and the host described by the inherited remote SDK data.
 * uploadHelpers pushes the local helpers root to the configured helpers path through the base
 * class. downloadFromRemote and transferSources each build a new WebServerConfig from that SDK
 * data and open a connection with it. They then turn each path pair into a TransferOperation.Copy
 * from remote to local and run the operations one at a time, checking for cancellation before
 * each. SourceItem describes one remote file by its path, the root it sits under and its expected
 * size, and decides whether the local copy needs refreshing.
 */
package com.jetbrains.python.remote;

import com.google.common.collect.Lists;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.remotesdk.RemoteSdkData;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.remotesdk.RemoteTransfer;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;
import com.jetbrains.python.PythonHelpersLocator;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyRemoteTransfer extends RemoteTransfer {
  private static final Logger LOG = Logger.getInstance(PyRemoteTransfer.class);

  public PyRemoteTransfer(@Nullable Project project, @Nullable Component parent, @NotNull RemoteSdkData remoteSdkData) {
    super(project, parent, remoteSdkData);
  }

  /**
   * Passes force on to the base-class upload together with a one-element set holding the local
   * helpers root, the remote helpers path from the SDK data, and the progress title; what force
   * changes is decided there.
   */
  public void uploadHelpers(final boolean force) {
    uploadHelpers(force, Collections.singleton(PythonHelpersLocator.getHelpersRoot().getPath()),
                  getData().getHelpersPath(), "Uploading PyCharm helpers...");
  }

  public void uploadHelpers() {
    uploadHelpers(true);
  }

  public void downloadFromRemote(@NotNull final List<PathMappingSettings.PathMapping> pathMappings) {
    final String myTitle = "Copying remote files...";

    final Project project = getProject();
    // The third argument makes the modal task non-cancellable from its dialog; all copying happens
    // in run, and the code after this only decides how the task is started.
    final Task.Modal process = new Task.Modal(project, myTitle, false) {

      @Override
      public void run(@NotNull final ProgressIndicator indicator) {
        final FileTransferConfig fileTransferConfig = RemoteSdkUtil.createFromRemoteSdkData(getData());
        final WebServerConfig serverConfig = new WebServerConfig();
        serverConfig.setFileTransferConfig(fileTransferConfig);
        serverConfig.setId("CopyFromRemote" + serverConfig.toString());
        try {
          final RemoteConnection connection =
            RemoteConnectionManager.getInstance().openConnection(getConnectionOwner(), myTitle, serverConfig, FileTransferConfig.Origin.Default, null,
                                                                 indicator);
          final RemoteSdkExecutionContext remoteSdkExecutionContext =
            getRemoteSdkExecutionContext(indicator, connection, serverConfig);
          // Files only flow from the remote host to local disk here, so the context is marked as
          // not changing the server side.
          remoteSdkExecutionContext.setServerSideModification(false);
          List<TransferOperation> transferOperations = Lists.newArrayList();
          // Every mapping is resolved before any copy runs, so a FileSystemException while
          // resolving one mapping means nothing is copied; an empty list copies nothing.
          for (PathMappingSettings.PathMapping mapping : pathMappings) {
            FileObject fileObject = connection.getFileSystem().resolveFile(mapping.getRemoteRoot());
            final FileObject localFile = DeploymentPathUtils.getLocalFile(mapping.getLocalRoot());
            transferOperations.add(new TransferOperation.Copy(fileObject, localFile));
          }
          // A cancel is noticed at the start of each copy, and the indicator text shows the
          // operation about to run.
          for (TransferOperation operation : transferOperations) {
            remoteSdkExecutionContext.getProgressIndicator().checkCanceled();
            remoteSdkExecutionContext.getProgressIndicator().setText(operation.getProgressText(remoteSdkExecutionContext));
            operation.execute(remoteSdkExecutionContext);
          }
        }
        catch (FileSystemException e) {
          // Filesystem failures are logged, not rethrown, so the caller sees no error; on an
          // authentication failure the password is cleared from the transfer config unless it is
          // stored.
          LOG.warn(e);
          if (PublishUtils.isAuthFail(e)) {
            PublishUtils.clearPasswordIfNotStored(serverConfig.getFileTransferConfig());
          }
        }

        // Reached after a successful copy and after a caught FileSystemException; any other
        // exception, including cancellation, skips it.
        getData().setHelpersVersionChecked(true);
      }
    };

    // Without a progress indicator on this thread, the task is started through the ProgressManager
    // on the UI thread and this call blocks until that returns; otherwise run is called directly
    // on the current thread with the existing indicator.
    if (!ProgressManager.getInstance().hasProgressIndicator()) {
      UIUtil.invokeAndWaitIfNeeded(new Runnable() {
        @Override
        public void run() {
          ProgressManager.getInstance().run(process);
        }
      });
    }
    else {
      process.run(ProgressManager.getInstance().getProgressIndicator());
    }
  }

  /**
   * Unlike downloadFromRemote, a FileSystemException from connecting, resolving or copying reaches
   * the caller, and the indicator is taken from the current thread instead of a new task.
   */
  public void transferSources(final Collection<SourceItem> sources, final String localSkeletonsFolder) throws FileSystemException {
    final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    final FileTransferConfig fileTransferConfig = RemoteSdkUtil.createFromRemoteSdkData(getData());
    final WebServerConfig serverConfig = new WebServerConfig();
    serverConfig.setFileTransferConfig(fileTransferConfig);
    serverConfig.setId("DownloadSkeletons" + serverConfig.toString());

    final RemoteConnection connection =
      RemoteConnectionManager.getInstance().openConnection(getConnectionOwner(), "Downloading remote skeletons and libraries", serverConfig,
                                                           FileTransferConfig.Origin.Default, null, indicator);
    List<TransferOperation> transferOperations = Lists.newArrayList();
    // Only items whose local copy is missing or has a different length are queued, so a repeated
    // call skips files already downloaded at the same size.
    for (SourceItem item : sources) {
      if (item.shouldCopy(localSkeletonsFolder)) {
        transferOperations.add(createCopyOperation(item, connection, localSkeletonsFolder));
      }
    }

    final RemoteSdkExecutionContext remoteSdkExecutionContext = getRemoteSdkExecutionContext(indicator, connection, serverConfig);
    remoteSdkExecutionContext.setServerSideModification(false);

    for (TransferOperation operation : transferOperations) {
      remoteSdkExecutionContext.getProgressIndicator().checkCanceled();
      remoteSdkExecutionContext.getProgressIndicator().setText(operation.getProgressText(remoteSdkExecutionContext));
      operation.execute(remoteSdkExecutionContext);
    }
  }

  /**
   * Targets the item's module-relative path under localSkeletonsFolder; e.g. path
   * /usr/lib/python/os.py with root /usr/lib/python gives module /os.py, so the copy goes to
   * localSkeletonsFolder/os.py.
   */
  private static TransferOperation createCopyOperation(SourceItem item, RemoteConnection connection, String localSkeletonsFolder) throws FileSystemException {
    final FileObject fileObject = connection.getFileSystem().resolveFile(item.getPath());
    final FileObject localFile = DeploymentPathUtils.getLocalFile(item.getLocalFile(localSkeletonsFolder).getPath());
    return new TransferOperation.Copy(fileObject, localFile);
  }

  /**
   * Extra exclusion patterns handed to the base class: compiled Python bytecode and Java class
   * files.
   */
  @NotNull
  protected String[] getAdditionalExcludePatterns() {
    return new String[] { "*.pyc", "*.class"};
  }

  /**
   * Immutable record of one remote file: full remote path, the root prefix it lives under, and the
   * size its local copy is expected to have, compared against File.length.
   */
  public static class SourceItem {
    private final String myPath;
    private final String myRootPath;
    private final int mySize;

    public SourceItem(String path, String rootPath, int size) {
      myPath = path;
      myRootPath = rootPath;
      mySize = size;
    }

    /**
     * Equal length counts as up to date even if content differs; e.g. size 1200 against a
     * 1200-byte local file gives false, against 1300 bytes gives true.
     */
    public boolean shouldCopy(String localRootPath) {
      final File localFile = getLocalFile(localRootPath);
      return !localFile.exists() || localFile.length() != getSize();
    }

    public File getLocalFile(String localRootPath) {
      return new File(localRootPath, getModule());
    }

    public String getPath() {
      return myPath;
    }

    public String getRootPath() {
      return myRootPath;
    }

    public int getSize() {
      return mySize;
    }

    /**
     * Drops as many leading characters as the root has, assuming the path starts with the root; a
     * root longer than the path throws StringIndexOutOfBoundsException.
     */
    public String getModule() {
      return myPath.substring(myRootPath.length());
    }
  }
}
