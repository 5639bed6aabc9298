/*
 * Builds the plain text banners shown above an editor when the server copy of a file differs. Each
 * factory picks a WDBundle message, fills it with the file and server names and passes the text to
 * createPanel, which wraps it in an EditorNotificationPanel.
 */
package com.jetbrains.plugins.webDeployment.conflicts;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.Nullable;

/**
 * The banners RemoteChangeNotifier puts above an editor when the default server's copy of the file differs from the
 * last one uploaded: gone from the server, too large to check, or changed.
 */
public class RemoteChangeNotificationPanelCreator {
  /**
   * Holds only static factories and is never instantiated.
   */
  private RemoteChangeNotificationPanelCreator() {
  }

  public static EditorNotificationPanel createDeleteNotification(final VirtualFile file, final WebServerConfig server, final Project project) {
    return createPanel(WDBundle.message("remote.file.0.deleted.on.server.1", file.getName(), server.getName()));
  }

  public static EditorNotificationPanel createTooLargeFileNotification(final VirtualFile file, final WebServerConfig server,
                                                                       final Project project, final FileObject remoteFile)
    throws FileSystemException {
    // Reading the remote file's size can fail, so this factory throws FileSystemException.
    // StringUtil formats the size for display.
    return createPanel(WDBundle.message("remote.file.0.on.server.1.too.large.2", file.getName(), server.getName(),
                                        StringUtil.formatFileSize(remoteFile.getContent().getSize())));
  }

  public static EditorNotificationPanel createUpdateNotification(final VirtualFile file, final WebServerConfig server,
                                                                 final PublishConfig config,
                                                                 @Nullable final DeploymentRevisionTracker.Revision revision,
                                                                 final Project project) {
    // A null revision means nothing from this file was recorded as uploaded, so the banner says
    // the file was created on the server. Any recorded revision makes it say the file was changed.
    return createPanel(WDBundle.message(revision == null ? "remote.file.0.created.on.server.1" : "remote.file.0.changed.on.server.1",
                                        file.getName(), server.getName()));
  }

  /**
   * The panel gets only its text. No actions or links are added here.
   */
  private static EditorNotificationPanel createPanel(final String text) {
    final EditorNotificationPanel panel = new EditorNotificationPanel();
    panel.setText(text);
    return panel;
  }
}
