/*
 * Serves as the base for background tasks that pair one local file or folder with its counterpart
 * on the server. Inside the connection set up by RemoteHostTask, executeOperations asks the
 * subclass for the remote item and checks for cancellation. It then verifies that the item exists
 * and is the same kind as the local one, and only then passes both to execute. Each failure shows
 * a balloon in the task's tool window and yields false.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.Util;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.jetbrains.annotations.NotNull;

public abstract class LocalVsRemoteTaskBase extends RemoteHostTask {
  private static final Logger LOG = Logger.getInstance(LocalVsRemoteTaskBase.class.getName());

  /**
   * Tool window id that every warning and error balloon from executeOperations is anchored to.
   */
  protected final String myToolWindowId;
  protected final VirtualFile myLocalFile;

  public LocalVsRemoteTaskBase(@NotNull final Project project, @NotNull final String title,
                               final WebServerConfig server, final String toolWindowId,
                               final VirtualFile localFile) {
    // Always starts in background, using the project's revision tracker (032's RemoteHostTask runs in CUSTOM mode).
    super(project, server, PublishConfig.getInstance(project), title, true, ProjectDeploymentRevisionTracker.getInstance(project));
    myToolWindowId = toolWindowId;
    myLocalFile = localFile;
  }

  protected boolean executeOperations(final ExecutionContextBase context, final RemoteConnection remoteConnection) {
    try {
      final FileObject remoteItem = getRemoteItem(context);

      // Cancellation is checked after the remote lookup and before further server calls; the
      // resulting ProcessCanceledException is handled by RemoteHostTask.doRun.
      context.getProgressIndicator().checkCanceled();
      if (!remoteItem.exists()) {
        Util.showBalloonWarning(getProject(), myToolWindowId,
                          WDBundle.message(myLocalFile.isDirectory() ? "remote.folder.does.not.exist" : "remote.file.does.not.exist",
                                           context.getServer().getPresentablePath(remoteItem)));
        return false;
      }

      // Rejects a mismatch: a local folder against a remote FILE, or a local file against a remote
      // FOLDER; any other remote type passes on to execute.
      if (remoteItem.getType() == (myLocalFile.isDirectory() ? FileType.FILE : FileType.FOLDER)) {
        Util.showBalloonWarning(getProject(), myToolWindowId,
                          WDBundle.message(remoteItem.getType() == FileType.FOLDER ? "remote.item.is.folder" : "remote.item.is.file",
                                           context.getServer().getPresentablePath(remoteItem)));
        return false;
      }

      return execute(myLocalFile, remoteItem, context, remoteConnection);
    }
    catch (FileSystemException e) {
      LOG.warn(e);
      Util.showBalloonError(getProject(), myToolWindowId, PublishUtils.getMessage(e, false));
      return false;
    }
  }

  protected abstract boolean execute(final VirtualFile localFile, final FileObject remoteItem, final ExecutionContextBase context,
                                     final RemoteConnection remoteConnection);

  protected abstract FileObject getRemoteItem(final ExecutionContextBase context) throws FileSystemException;

  /**
   * A no-op, so the console messages RemoteHostTask prints on validation failure, login
   * cancellation or operation cancellation are dropped for these tasks; its error balloons still
   * appear.
   */
  protected void print(String text, ConsoleViewContentType contentType) {
  }
}
