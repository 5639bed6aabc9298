/*
 * Opens a directory diff between a local item and its remote counterpart so the two can be
 * synchronized. The two createTask overloads differ in how the remote item is found (through a
 * path mapping, or from an already deployed item) and in which tool window shows errors. SyncTask
 * saves unsaved documents under the local item and clones the connection for the diff window. It
 * then builds remote and local diff elements, each marked excluded or not, and opens the diff on
 * the event thread. The cloned connection is released when the diff window closes or when the
 * remote element cannot be built. ToggleExcludedPathsAction keeps its on/off state in the diff
 * settings, where isExcludedFileHidden reads it back.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.ide.diff.DirDiffModel;
import com.intellij.ide.diff.DirDiffModelHolder;
import com.intellij.ide.diff.DirDiffSettings;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.diff.DirDiffManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowId;
import com.jetbrains.plugins.webDeployment.ExecutionContextBase;
import com.jetbrains.plugins.webDeployment.LocalVsRemoteTaskBase;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.LocalItemDiffElement;
import com.jetbrains.plugins.webDeployment.ui.RemoteItemDiffElement;
import com.jetbrains.plugins.webDeployment.ui.SyncLoadComponent;
import com.jetbrains.plugins.webDeployment.ui.Util;
import com.jetbrains.plugins.webDeployment.ui.WebServerToolWindowFactory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SyncLocalVsRemoteAction extends LocalVsRemoteActionBase {
  private static final Logger LOG = Logger.getInstance(SyncLocalVsRemoteAction.class.getName());

  /**
   * Both constants are keys into DirDiffSettings.customSettings, not text shown to the user.
   */
  @NonNls public static final String DIFF_TITLE = "recursive compare window title";
  @NonNls public static final String SYNC_LOAD_COMPONENT = "syncLoadComponent";

  public SyncLocalVsRemoteAction() {
    super(WDBundle.message("sync.with.local.version"), true);
  }

  @Override
  protected LocalVsRemoteTaskBase createTask(final Project project, final VirtualFile localItem, final WebServerConfig server,
                                             final DeploymentPathMapping mapping) {
    // Project-view variant: the remote item is found through the path mapping, and errors are
    // reported in the project view.
    return new SyncTask(project, server,
                        WDBundle.message("sync.with.server.version"),
                        ToolWindowId.PROJECT_VIEW, localItem) {
      @Override
      protected FileObject getRemoteItem(ExecutionContextBase context) throws FileSystemException {
        return LocalVsRemoteActionBase.getRemoteItem(context, mapping, localItem, server);
      }
    };
  }

  @Override
  protected LocalVsRemoteTaskBase createTask(final Project project, final VirtualFile localItem, final WebServerConfig server,
                                             final FileObject deployedItem, final RemoteConnection existingConnection) {
    // Server-browser variant: the remote item comes from the already deployed item, and errors go
    // to the server browser tool window.
    return new SyncTask(project, server,
                        WDBundle.message("sync.with.server.version"),
                        WebServerToolWindowFactory.SERVER_BROWSER_TOOLWINDOW, localItem) {

      @Override
      protected FileObject getRemoteItem(ExecutionContextBase context) throws FileSystemException {
        return LocalVsRemoteActionBase.getRemoteItem(context, deployedItem);
      }
    };
  }

  @Override
  protected String getProjectViewTitle(@NotNull final WebServerConfig serverConfig) {
    return WDBundle.message("sync.with.server.0.version", serverConfig.getName());
  }

  /**
   * Subclasses only supply getRemoteItem; all diff setup is shared here.
   */
  private abstract static class SyncTask extends LocalVsRemoteTaskBase {
    protected SyncTask(Project project, WebServerConfig server, String title, String toolWindowId, VirtualFile localfile) {
      super(project, title, server, toolWindowId, localfile);
    }

    @Override
    protected boolean execute(final VirtualFile localItem, FileObject remoteItem,
                              final ExecutionContextBase context, final RemoteConnection remoteConnection) {
      final FileDocumentManager mgr = FileDocumentManager.getInstance();
      final List<Document> docsToSave = new ArrayList<Document>();
      // Collects only unsaved documents whose file is localItem itself or lies beneath it (the
      // false flag makes the check non-strict), so the diff compares current content.
      for (final Document document : mgr.getUnsavedDocuments()) {
        final VirtualFile file = mgr.getFile(document);
        if (file != null && file.isValid() && VfsUtilCore.isAncestor(localItem, file, false)) {
          docsToSave.add(document);
        }
      }
      if (! docsToSave.isEmpty()) {
        // Saving must run on the event thread; invokeAndWait holds this task until the saves
        // finish, so the diff elements are built afterwards.
        ApplicationManager.getApplication().invokeAndWait(new Runnable() {
          public void run() {
            for (final Document document : docsToSave) {
              mgr.saveDocument(document);
            }
          }
        }, ModalityState.defaultModalityState());
      }

      // The diff window gets its own connection clone because it outlives this task; the clone is
      // released either in the catch below or by onWindowClose.
      final RemoteConnection connectionForDiff = remoteConnection.clone();
      final PublishConfig config = PublishConfig.getInstance(getProject());
      final WebServerConfig serverConfig = context.getServer();

      final DirDiffSettings settings = new DirDiffSettings();
      // The remote item counts as excluded if it lies under one of the server's excluded remote
      // paths, or if its path is excluded by name.
      final boolean excluded = PublishConfig.isRemotePathExcluded(new WebServerConfig.RemotePath(remoteItem.getName().getPath()), serverConfig, config)
                                    || config.isExcludedByName(serverConfig.getPresentablePath(remoteItem));
      final RemoteItemDiffElement remoteDiffElement;
      try {
        remoteDiffElement = new RemoteItemDiffElement(connectionForDiff, context.getServer(), remoteItem, myProject, config, excluded, settings);
      }
      catch (FileSystemException e) {
        // If the remote element cannot be built, the clone is released, a balloon reports the
        // error in this task's tool window, and the task returns false.
        connectionForDiff.release();
        LOG.warn(e);
        Util.showBalloonError(myProject, myToolWindowId, PublishUtils.getMessage(e, false));
        return false;
      }
      // The UI is built later on the event thread; the task returns true without waiting for the
      // diff to open.
      ApplicationManager.getApplication().invokeLater(new Runnable() {
        public void run() {
          final DirDiffManager diffManager = DirDiffManager.getInstance(myProject);
          // Local exclusion combines the server's excluded local paths with exclusion by name,
          // mirroring the remote check above.
          final boolean excluded = PublishConfig.isLocalPathExcluded(localItem.getPath(), serverConfig, config)
                                    || config.isExcludedByName(localItem.getPath());
          final LocalItemDiffElement localDiffElement = new LocalItemDiffElement(localItem, config, serverConfig, excluded, settings);
          // The extra toolbar action, the load component and the title are added to the settings
          // only when the diff can actually be shown.
          if (diffManager.canShow(localDiffElement, remoteDiffElement)) {
            settings.addExtraAction(new ToggleExcludedPathsAction());
            settings.customSettings.put(SYNC_LOAD_COMPONENT, new SyncLoadComponent(myProject, config, serverConfig));
            settings.customSettings.put(DIFF_TITLE, WDBundle.message("diff.between.0.and.1", localDiffElement.getPresentablePath(),
                                                                            remoteDiffElement.getPresentablePath()));
            final Runnable onWindowClose = new Runnable() {
              public void run() {
                connectionForDiff.release();
              }
            };

            // Closing the diff window runs onWindowClose, which releases the cloned connection.
            diffManager.showDiff(localDiffElement, remoteDiffElement, settings, onWindowClose);
          }
        }
      });
      return true;
    }
  }

  /**
   * Keeps its toggle state in the model's settings under HIDE_EXCLUDED_FILES rather than in a
   * field, so other code that reads the same settings sees the same flag.
   */
  private static class ToggleExcludedPathsAction extends ToggleAction implements DirDiffModelHolder {
    private static final Icon FILTER_ICON = IconLoader.getIcon("/ant/filter.png");
    @NonNls private static final String HIDE_EXCLUDED_FILES = "hide excluded files";
    private DirDiffModel myModel;

    private ToggleExcludedPathsAction() {
      super(WDBundle.message("hide.excluded.files"), WDBundle.message("remove.excluded.files.from.comparison"), FILTER_ICON);
    }

    public void setModel(final DirDiffModel model) {
      myModel = model;
      // Seeds the flag with true, so excluded files start out hidden when the diff opens.
      myModel.getSettings().customSettings.put(HIDE_EXCLUDED_FILES, true);
    }

    @Override
    public boolean isSelected(AnActionEvent e) {
      return (Boolean) myModel.getSettings().customSettings.get(HIDE_EXCLUDED_FILES);
    }

    @Override
    public void setSelected(AnActionEvent e, boolean state) {
      myModel.getSettings().customSettings.put(HIDE_EXCLUDED_FILES, state);
      // reloadModel(false) re-runs the comparison so the new filter state takes effect in the
      // view.
      myModel.reloadModel(false);
    }
  }

  /**
   * Expects settings that went through ToggleExcludedPathsAction.setModel; it returns the current
   * toggle state and logs an assertion error when the key is absent.
   */
  public static boolean isExcludedFileHidden(DirDiffSettings settings) {
    final Object value = settings.customSettings.get(ToggleExcludedPathsAction.HIDE_EXCLUDED_FILES);
    LOG.assertTrue(value != null);
    return (Boolean)value;
  }
}
