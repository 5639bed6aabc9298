/*
 * Action that compares a local file with its deployed copy. It works from either the remote host
 * browser, which supplies server, local and remote items through WebDeploymentDataKeys, or the
 * project view, where the selected file is mapped to a server by PublishActionUtil. update decides
 * which context applies and sets the matching label. actionPerformed picks the branch by whether
 * the context carries a server config, then queues a CompareLocalVsRemoteTask subclass that
 * supplies the local file and resolves the remote one.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.CompareLocalVsRemoteTask;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.ExecutionContextBase;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.WebServerToolWindowFactory;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.Nullable;

public class CompareLocalVsRemoteAction extends DumbAwareAction {

  public void update(final AnActionEvent e) {
    final boolean enabled;
    // The remote-host check runs first, so when both contexts apply the "compare with local
    // version" label wins.
    if (isEnabledOnRemoteHostView(e)) {
      enabled = true;
      e.getPresentation().setText(WDBundle.message("compare.with.local.version"));
    }
    else if (isEnabledOnProjectView(e)) {
      enabled = true;
      e.getPresentation().setText(WDBundle.message("compare.with.server.version"));
    }
    else {
      enabled = false;
    }

    // In popup menus an inapplicable action is hidden; elsewhere it stays visible but disabled.
    if (ActionPlaces.isPopupPlace(e.getPlace())) {
      e.getPresentation().setVisible(enabled);
    }
    else {
      e.getPresentation().setEnabled(enabled);
    }
  }

  private static boolean isEnabledOnProjectView(final AnActionEvent event) {
    // Enabled only when a server and deployment mapping are found for the single selected file.
    return PublishActionUtil.findMappingForSingleFile(event) != null;
  }

  /**
   * Requires a usable project, a server config, exactly one mapped local item that is not a
   * directory, and exactly one server node that is not a directory.
   */
  private static boolean isEnabledOnRemoteHostView(final AnActionEvent event) {
    final DataContext dataContext = event.getDataContext();
    if (getProject(dataContext) == null) {
      return false;
    }
    final WebServerConfig server = WebDeploymentDataKeys.SERVER_CONFIG.getData(dataContext);
    if (server == null) {
      return false;
    }

    final VirtualFile[] localItems = WebDeploymentDataKeys.MAPPED_LOCAL_ITEMS.getData(dataContext);
    if (localItems == null || localItems.length != 1 || localItems[0].isDirectory()) {
      return false;
    }

    final ServerTreeNode[] serverNodes = WebDeploymentDataKeys.SERVER_NODES.getData(dataContext);
    return serverNodes != null && serverNodes.length == 1 && !serverNodes[0].isDirectory();
  }

  @Nullable
  private static Project getProject(final DataContext dataContext) {
    final Project project = PlatformDataKeys.PROJECT.getData(dataContext);
    // A default or disposed project is treated the same as having no project.
    return project == null || project.isDefault() || project.isDisposed() ? null : project;
  }

  public void actionPerformed(final AnActionEvent event) {
    // The presence of a server config in the data context alone selects the remote-host branch.
    if (WebDeploymentDataKeys.SERVER_CONFIG.getData(event.getDataContext()) != null) {
      actionPerformedOnRemoteHostView(event);
    }
    else {
      actionPerformedOnProjectView(event);
    }
  }

  private static void actionPerformedOnProjectView(final AnActionEvent event) {
    final Project project = getProject(event.getDataContext());
    if (project == null) {
      return;
    }
    final PublishConfig publishConfig = PublishConfig.getInstance(project);

    final VirtualFile[] files = PlatformDataKeys.VIRTUAL_FILE_ARRAY.getData(event.getDataContext());
    final Pair<WebServerConfig,DeploymentPathMapping> mapping = PublishActionUtil.findMappingForSingleFile(event);
    // The conditions are checked again at invocation; no mapping, no file, several files or a
    // directory end the action without feedback.
    if (mapping == null || files == null || files.length != 1 || files[0] == null || files[0].isDirectory()) {
      return;
    }

    // The mnemonic marker is stripped from the label so it can serve as the task title.
    new CompareLocalVsRemoteTask(project, UIUtil.removeMnemonic(WDBundle.message("compare.with.server.version")), mapping.first, publishConfig,
                                 ToolWindowId.PROJECT_VIEW) {
      @Override
      protected FileObject getRemoteFile(ExecutionContextBase context) throws FileSystemException {
        // The remote file is resolved inside the task by mapping the local path through the found
        // deployment mapping to its deploy path on that server.
        final WebServerConfig.RemotePath deployPath = mapping.second.mapToDeployPath(files[0].getPath(), mapping.first);
        return context.findRemoteFile(deployPath, true);
      }

      @Override
      protected VirtualFile getLocalFile() {
        return files[0];
      }
    }.queue();
  }

  private static void actionPerformedOnRemoteHostView(final AnActionEvent event) {
    final Project project = getProject(event.getDataContext());
    if (project == null) {
      return;
    }
    final WebServerConfig server = WebDeploymentDataKeys.SERVER_CONFIG.getData(event.getDataContext());
    if (server == null) {
      return;
    }
    final VirtualFile[] localItems = WebDeploymentDataKeys.MAPPED_LOCAL_ITEMS.getData(event.getDataContext());
    if (localItems == null || localItems.length != 1 || localItems[0].isDirectory()) {
      return;
    }

    final FileObject[] deployedItems = WebDeploymentDataKeys.REMOTE_ITEMS.getData(event.getDataContext());
    // Assumes the remote browser supplies exactly one remote item whenever it supplies one mapped
    // local file.
    assert deployedItems != null && deployedItems.length == 1;

    new CompareLocalVsRemoteTask(project, UIUtil.removeMnemonic(WDBundle.message("compare.with.local.version")), server,
                                 PublishConfig.getInstance(project), WebServerToolWindowFactory.SERVER_BROWSER_TOOLWINDOW) {
      @Override
      protected FileObject getRemoteFile(ExecutionContextBase context) throws FileSystemException {
        final FileObject deployedItem = deployedItems[0];
        // The cached remote FileObject is refreshed against the task's context before it is handed
        // to the comparison.
        DeploymentPathUtils.refreshRemoteFile(deployedItem, context);
        return deployedItem;
      }

      @Override
      protected VirtualFile getLocalFile() {
        return localItems[0];
      }
    }.queue();
  }
}
