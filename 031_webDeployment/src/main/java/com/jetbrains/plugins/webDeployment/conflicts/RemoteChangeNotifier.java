/*
 * Shows a banner above editors when a local file's copy on the project's default deployment server
 * was deleted, is too large to compare, or differs from the last recorded deployed revision. The
 * constructor subscribes to editor selection and close events and to deployment config changes,
 * and transfer code calls the public entry points after moving remote or local items. Each path
 * ends in updateNotifications, which collects the affected editors in a read action and then, on a
 * pooled thread per editor, builds a panel in createNotificationPanel and swaps it in. Failed
 * remote checks are counted in a shared counter that limits error balloons and triggers one
 * warning at the tenth failure.
 */
package com.jetbrains.plugins.webDeployment.conflicts;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.AbstractProjectComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerAdapter;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.util.ThrowableRunnable;
import com.intellij.util.containers.HashSet;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTrackerBase;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.FileTransferUtil;
import com.jetbrains.plugins.webDeployment.ProjectDeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.AdvancedOptionsConfig;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.ExcludedPath;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;
import com.jetbrains.plugins.webDeployment.ui.PublishOptionsConfigurable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.event.HyperlinkEvent;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteChangeNotifier extends AbstractProjectComponent {
  private static final Logger LOG = Logger.getInstance("#" + RemoteChangeNotifier.class.getName());

  /**
   * Holds the panel currently attached to each FileEditor, so updateNotification can remove the
   * previous banner before adding a new one instead of stacking them.
   */
  private static final Key<EditorNotificationPanel> KEY = Key.create("remoteFilesConflicts");
  @NonNls private static final String REMOTE_FILES_MERGING_TOOL_WINDOW_GROUP = "Remote files merging";

  private final Project myProject;
  private final FileEditorManager myFileEditorManager;
  private final PublishConfig myConfig;
  private final DeploymentRevisionTracker myRevisionTracker;
  /**
   * Files already checked since they were first selected; selectionChanged checks a file only when
   * it is added here, and fileClosed removes it so a reopened file is checked again.
   */
  private final Set<VirtualFile> myOpenFiles = new HashSet<VirtualFile>();
  /**
   * Number of failed remote checks since the last successful one: the first failure shows a
   * balloon, the tenth shows the settings warning, and a success resets it to 0. It is atomic
   * because checks run concurrently on pooled threads.
   */
  private final AtomicInteger myFailureReported = new AtomicInteger(0);

  public static RemoteChangeNotifier getInstance(final Project project) {
    return project.getComponent(RemoteChangeNotifier.class);
  }

  protected RemoteChangeNotifier(Project project) {
    super(project);
    myProject = project;
    myFileEditorManager = FileEditorManager.getInstance(myProject);
    myConfig = PublishConfig.getInstance(myProject);
    myRevisionTracker = ProjectDeploymentRevisionTracker.getInstance(myProject);
    // The connection is bound to the project as its disposable, so both subscriptions end when the
    // project is disposed.
    final MessageBusConnection connect = project.getMessageBus().connect(project);

    connect.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, new FileEditorManagerAdapter() {
      public void fileClosed(FileEditorManager source, VirtualFile file) {
        if (myConfig.isNotifyRemoteChanges()) {
          // The file is forgotten only when no editor for it remains; closing one of two split
          // editors keeps it marked as seen.
          if (source.getAllEditors(file).length == 0) {
            myOpenFiles.remove(file);
          }
        }
      }

      public void selectionChanged(FileEditorManagerEvent event) {
        if (myConfig.isNotifyRemoteChanges()) {
          final VirtualFile newFile = event.getNewFile();
          // Set.add returns false for a file already seen, so switching back and forth between
          // tabs does not open a new remote connection each time.
          if (newFile != null && myOpenFiles.add(newFile)) {
            updateNotifications(newFile);
          }
        }
      }
    });
    connect.subscribe(WebDeploymentTopics.DEPLOYMENT_CONFIG, new DeploymentConfigChangeListener() {
      @Override
      public void deploymentConfigChanged() {
        update();
      }

      @Override
      public void optionsChanged() {
        update();
      }

      @Override
      public void excludedPathsChanged() {
        update();
      }

      // Re-evaluates every open file so banners appear or vanish under the new settings; with
      // notifications off, createNotificationPanel returns null and existing banners are removed.
      private void update() {
        for (VirtualFile file : myFileEditorManager.getOpenFiles()) {
          updateNotifications(file);
        }

        if (! myConfig.isNotifyRemoteChanges()) {
          // Clearing the set means each file is checked again on its next selection once
          // notifications are re-enabled.
          myOpenFiles.clear();
        }
      }
    });
  }

  public void updateNotificationsForRemoteItem(@NotNull final FileObject fileObject, final PublishConfig config, final WebServerConfig serverConfig)
    throws FileSystemException {
    // Only changes on the default server matter, because createNotificationPanel compares files
    // against the default server alone.
    if (! serverConfig.getId().equals(config.getDefaultServerIdAndName().first)) return;

    // The nearest mapping translates the remote item into its local counterpart, whose editors are
    // then refreshed.
    final DeploymentPathMapping nearest = config.getNearestMappingDeploy2Local(fileObject, false, serverConfig);
    if (nearest != null) {
      final FileObject fo = nearest.mapToLocalFile(fileObject, serverConfig);
      updateNotificationsForLocalItem(fo);
    }
    // Each mapping returned for the item's children is also refreshed through its local root;
    // roots that cannot be resolved locally are skipped.
    for (DeploymentPathMapping mapping : config.getChildMappingsDeploy2Local(fileObject, serverConfig)) {
      final FileObject localFo = DeploymentPathUtils.getLocalFile(mapping.getLocalPath());
      if (localFo != null) {
        updateNotificationsForLocalItem(localFo);
      }
    }
  }

  public void updateNotificationsForLocalItem(@NotNull final FileObject fileObject, @NotNull final ExecutionContext context)
    throws FileSystemException {
    if (! context.getServer().getId().equals(context.getConfig().getDefaultServerIdAndName().first)) return;

    updateNotificationsForLocalItem(fileObject);
  }

  private void updateNotificationsForLocalItem(@NotNull final FileObject fileObject) throws FileSystemException {
    // Converts the commons-vfs object to an IDE VirtualFile through its URL; a file the IDE's VFS
    // does not know yields null and is ignored.
    final VirtualFile fileByURL = VfsUtil.findFileByURL(fileObject.getURL());
    if (fileByURL != null) {
      updateNotifications(fileByURL);
    }
  }

  public void updateNotifications(@NotNull final VirtualFile file, @NotNull final PublishConfig publishConfig, @NotNull final WebServerConfig server) {
    if (! server.getId().equals(publishConfig.getDefaultServerIdAndName().first)) return;

    updateNotifications(file);
  }

  private void updateNotifications(@NotNull final VirtualFile file) {
    // Editors and VFS state are read under a read action, while the slow remote checks are handed
    // to pooled threads so this call does not wait on the network.
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      public void run() {
        if (myProject.isDisposed()) {
          return;
        }
        final List<Pair<VirtualFile, FileEditor>> editors = new ArrayList<Pair<VirtualFile, FileEditor>>();

        // For a directory, every open file beneath it counts; isAncestor with strict set to false
        // also matches the directory itself. Each editor gets its own pair so split views all
        // receive a banner.
        if (file.isDirectory()) {
          for (VirtualFile vFile : myFileEditorManager.getOpenFiles()) {
            if (VfsUtilCore.isAncestor(file, vFile, false)) {
              final FileEditor[] allEditors = myFileEditorManager.getAllEditors(vFile);
              for (FileEditor editor : allEditors) {
                editors.add(Pair.create(vFile, editor));
              }
            }
          }
        } else {
          for (FileEditor editor : myFileEditorManager.getAllEditors(file)) {
            editors.add(Pair.create(file, editor));
          }
        }

        for (final Pair<VirtualFile, FileEditor> fileAndEditor : editors) {
          // One pooled task runs per editor, so a file shown in two editors is checked against the
          // server twice.
          ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            public void run() {
              // Locking on the VirtualFile makes checks of the same file run one at a time, so
              // their remove-and-add panel swaps do not interleave.
              synchronized (fileAndEditor.getFirst()) {
                final EditorNotificationPanel component = createNotificationPanel(fileAndEditor.getFirst());
                LOG.debug("File " + fileAndEditor.getFirst().getPath() + " panel " + component);
                updateNotification(fileAndEditor.getSecond(), component);
              }
            }
          });
        }
      }
    });
  }

  /**
   * A null component removes any existing banner and clears the stored key; otherwise the old
   * banner is replaced by the new one.
   */
  private void updateNotification(final FileEditor editor, @Nullable final EditorNotificationPanel component) {
    final JComponent old = editor.getUserData(KEY);
    if (old != null) {
      LOG.debug("old " + old);
      myFileEditorManager.removeTopComponent(editor, old);
    }

    if (component != null) {
      LOG.debug("new " + component);
      myFileEditorManager.addTopComponent(editor, component);
      editor.putUserData(KEY, component);
    } else {
      editor.putUserData(KEY, null);
    }
  }

  /**
   * Returns null, meaning no banner, when notifications are off, there is no usable default server
   * or mapping, the remote path is excluded, authentication is not available, the remote file is
   * unchanged, or the check fails. Otherwise it returns a delete, too-large or update panel.
   */
  @Nullable
  private EditorNotificationPanel createNotificationPanel(final VirtualFile file) {
    if (! myConfig.isNotifyRemoteChanges()) return null;
    // Precondition: remote change notifications are never enabled while the overwrite prompt mode
    // is NONE.
    assert myConfig.getPromptOnRemoteOverwrite() != PublishConfig.PromptOnRemoteOverwrite.NONE;

    final String defaultServerId = myConfig.getDefaultServerIdAndName().getFirst();
    if (defaultServerId == null) return null;
    final WebServerConfig serverConfig = WebServersConfigManager.getInstance().findServer(defaultServerId);
    // The server must need transfers and pass validateFast, which returns null when it finds no
    // problem.
    if (serverConfig != null && serverConfig.needsTransfer() && serverConfig.validateFast() == null) {
      // The revision recorded for this local path on this server; it may be null, which
      // isFileChanged treats as a new file.
      final DeploymentRevisionTracker.Revision revision = myRevisionTracker.getBaseRevision(file.getPath(), serverConfig);

      DeploymentPathMapping mapping = myConfig.getNearestMappingForLocal(file.getPath(), false, true, false, serverConfig);
      if (mapping == null) return null;
      final WebServerConfig.RemotePath remotePath = mapping.mapToDeployPath(file.getPath(), serverConfig);

      final List<ExcludedPath> excludedPaths = myConfig.getExcludedPaths(serverConfig.getId());
      for (ExcludedPath excludedPath : excludedPaths) {
        // Only remote exclusions are checked here; a remote path under any of them gets no banner.
        if (!excludedPath.isLocal() && excludedPath.isParentForRemotePath(remotePath, serverConfig)) return null;
      }

      if (! PublishUtils.ensureAuthSpecified(serverConfig, myProject)) {
        return null;
      }

      // The operation's runnable cannot return a value and declares only FileSystemException, so
      // the panel and any other IOException are passed out through these refs and handled after
      // the connection is released.
      final Ref<EditorNotificationPanel> resultRef = new Ref<EditorNotificationPanel>();
      final Ref<IOException> exceptionRef = new Ref<IOException>();
      RemoteConnection connection = null;
      try {
        connection = RemoteConnectionManager.getInstance()
          .openConnection(myProject, WDBundle.message("browse.0", remotePath.path), serverConfig, FileTransferConfig.Origin.Default, null);

        final RemoteConnection finalConnection = connection;
        connection.executeServerOperation(new ThrowableRunnable<FileSystemException>() {
          @Override
          public void run() throws FileSystemException {
            final FileObject remoteFile = serverConfig.findFile(finalConnection.getFileSystem(), remotePath);
            if (remoteFile != null) {
              // The file and its parent are refreshed so that cached state from earlier browsing
              // cannot hide an edit or a deletion.
              remoteFile.refresh();
              final FileObject parent = remoteFile.getParent();
              if (parent != null) {
                parent.refresh();
              }
            }
            try {
              // A missing remote file yields a delete banner before isFileChanged runs, even when
              // no revision was recorded.
              if (remoteFile == null || ! remoteFile.exists()) {
                resultRef.set(RemoteChangeNotificationPanelCreator.createDeleteNotification(file, serverConfig, myProject));
                return;
              }

              // Files above MAX_FILE_SIZE are not compared; a separate banner reports the size
              // instead.
              if (remoteFile != null && remoteFile.getContent().getSize() > DeploymentRevisionTrackerBase.MAX_FILE_SIZE) {
                resultRef.set(RemoteChangeNotificationPanelCreator.createTooLargeFileNotification(file, serverConfig, myProject,
                                                                                                  remoteFile));
                return;
              }

              // An unchanged file leaves resultRef empty, so the method returns null and any old
              // banner is removed.
              if (! isFileChanged(remoteFile, serverConfig, revision, myConfig.getPromptOnRemoteOverwrite(), null)) {
                LOG.debug("Changed: false; file: " + (remoteFile == null ? "null" : remoteFile.getName().getPath()));
                return;
              }
              LOG.debug("Changed: true; file: " + (remoteFile == null ? "null" : remoteFile.getName().getPath()));

              resultRef.set(RemoteChangeNotificationPanelCreator.createUpdateNotification(file, serverConfig, myConfig, revision, myProject));
            } catch (IOException e) {
              exceptionRef.set(e);
            }
          }
        }, null);
      }
      catch (FileSystemException e) {
        // Every failure is printed to the File Transfer console, but only the first one after a
        // success also shows a balloon.
        final int reports = myFailureReported.incrementAndGet();
        showErrorMessage(WDBundle.message("operation.failed",
                                          WDBundle.message("error.message.remote.file.0.loading", remotePath),
                                          StringUtil.decapitalize(PublishUtils.getMessage(e, true))), serverConfig, myProject, myConfig,
                         reports == 1);
        complainOnFailures(reports, myProject, serverConfig, StringUtil.decapitalize(PublishUtils.getMessage(e, true)));
        // After an authentication failure, clearPasswordIfNotStored is called with the server
        // config.
        if (PublishUtils.isAuthFail(e)) {
          PublishUtils.clearPasswordIfNotStored(serverConfig);
        }
        return null;
      }
      finally {
        // The connection is released on every path, including failures and early returns from the
        // operation.
        if (connection != null) {
          connection.release();
        }
      }

      // An IOException raised inside the operation is logged as a warning and then reported
      // through the same counter, console and balloon path as a connection failure.
      if (!exceptionRef.isNull()) {
        final IOException e = exceptionRef.get();
        LOG.warn(e);
        final int reports = myFailureReported.incrementAndGet();
        showErrorMessage(
          WDBundle.message("failed.to.check.remote.file.0", remotePath.path, StringUtil.decapitalize(PublishUtils.getMessage(e, true))), serverConfig, myProject, myConfig, (reports == 1));
        complainOnFailures(reports, myProject, serverConfig, StringUtil.decapitalize(PublishUtils.getMessage(e, true)));
        return null;
      }
      // Resetting lets the next failure show a balloon again and lets the tenth-failure warning
      // fire again.
      myFailureReported.set(0);
      return resultRef.get();
    }
    return null;
  }

  /**
   * A missing source counts as changed only when a revision exists, since it was deleted after
   * deployment; missing with no revision is unchanged. An existing source with no revision is new
   * and counts as changed. Otherwise the result is the negation of isFileEqualToRevision.
   */
  public static boolean isFileChanged(@Nullable final FileObject source,
                                         WebServerConfig serverConfig,
                                         @Nullable final DeploymentRevisionTracker.Revision baseRevision,
                                         final PublishConfig.PromptOnRemoteOverwrite promptOnRemoteOverwrite, @Nullable ProgressIndicator pi)
    throws IOException {
    if (source == null || !source.exists()) {
      // sync deletions variant
      return baseRevision != null;
    }
    // for new files also
    if (baseRevision == null) {
      return true;
    }

    return ! isFileEqualToRevision(source, serverConfig, baseRevision, promptOnRemoteOverwrite, pi);
  }

  /**
   * Takes the server, the prompt mode and the progress indicator from the execution context.
   */
  public static boolean isFileEqualToRevision(final FileObject source, final DeploymentRevisionTracker.Revision baseRevision,
                                              final ExecutionContext context) throws IOException {
    return isFileEqualToRevision(source, context.getServer(), baseRevision, context.getConfig().getPromptOnRemoteOverwrite(), context.getProgressIndicator());
  }

  private static boolean isFileEqualToRevision(final FileObject source, final WebServerConfig serverConfig,
                                               final DeploymentRevisionTracker.Revision baseRevision,
                                               final PublishConfig.PromptOnRemoteOverwrite promptOnRemoteOverwrite,
                                               @Nullable ProgressIndicator pi) throws IOException {
    LOG.debug("source " + source.getName().getPath());
    // In CHECK_TIMESTAMP mode no content is downloaded: the file is equal when the timestamps
    // match within the file system's accuracy and the current size equals the stored content
    // length. For example, matching timestamps with a 120-byte remote file against a 118-byte
    // revision count as different.
    if (promptOnRemoteOverwrite == PublishConfig.PromptOnRemoteOverwrite.CHECK_TIMESTAMP) {
      // Accurate timestamps are requested unless the server's advanced option is set to NEVER.
      final boolean accurateTimestamp = serverConfig.getFileTransferConfig().getAdvancedOptions().getAccurateTimestamps() !=
                                        AdvancedOptionsConfig.AccurateTimestamps.NEVER;
      final long currentRemoteTimestamp = source.getContent().getLastModifiedTime(accurateTimestamp);
      LOG.debug("Timestamps\n local: " + source.getFileSystem().getLastModTimeAccuracy() + "\nremote: " + currentRemoteTimestamp +
                "\n revision: " + baseRevision.timestamp);
      return TransferOperation.areTimestampsEqual(baseRevision.timestamp, currentRemoteTimestamp, source.getFileSystem().getLastModTimeAccuracy()) &&
             source.getContent().getSize() == baseRevision.content.length;
    } else {
      LOG.debug("Content\n local: " + new String(FileTransferUtil.getContent(source, pi)) + "\n revision: " + new String(baseRevision.content));
      // In other modes the remote content is downloaded and compared byte by byte with the
      // revision.
      return Arrays.equals(baseRevision.content, FileTransferUtil.getContent(source, pi));
    }
  }

  /**
   * Does nothing for a disposed project; otherwise the message always goes to the File Transfer
   * console at the configured trace level, and a balloon appears only when showBalloon is true.
   */
  private static void showErrorMessage(String message, WebServerConfig serverConfig, Project project, PublishConfig config, final boolean showBalloon) {
    if (project.isDisposed()) return;
    FileTransferToolWindow.printWithTimestamp(project, serverConfig, message, ConsoleViewContentType.ERROR_OUTPUT,
                                               config.getTraceLevel());
    if (showBalloon) {
      NotificationGroup
        .toolWindowGroup(REMOTE_FILES_MERGING_TOOL_WINDOW_GROUP, "File Transfer", true)
        .createNotification(message, MessageType.ERROR).notify(project);
    }
  }

  private static void complainOnFailures(final int number, final Project project, final WebServerConfig serverConfig, final String failure) {
    // The count must equal exactly 10, so the warning appears once per run of failures; failures
    // 11, 12 and later stay silent here until a success resets the counter.
    if (number == 10 && !project.isDisposed()) {
      FileTransferToolWindow.ensureInitialized(project, null, false, false);
      final NotificationListener listener = new NotificationListener() {
        public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent hyperlinkEvent) {
          // Only clicks (ACTIVATED) open the publish options settings; hover enter and exit events
          // are ignored.
          if (hyperlinkEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            ShowSettingsUtil.getInstance().editConfigurable(project, new PublishOptionsConfigurable(project));
          }
        }
      };
      NotificationGroup.toolWindowGroup(REMOTE_FILES_MERGING_TOOL_WINDOW_GROUP, "File Transfer", true)
                       .createNotification(WDBundle.message("constantly.fail.to.connect.to.server.0.maybe.configure.turn.off.auto.notification", serverConfig.getName()), failure,
                                           NotificationType.WARNING, listener).notify(project);
    }
  }
}
