/*
 * A base for actions that compare one local item with its remote counterpart, on a file or a
 * directory as myNeedsDirectory demands. update turns the action on either from the remote host
 * view's data (one mapped local item and one server node of the required kind) or from
 * PublishActionUtil's mapping for a single project file, and sets the text to match.
 * actionPerformed branches on whether a server tree is present and queues a task built by the
 * subclass. Of the two createTask forms, one gets the remote side through a mapping and the other
 * gets a known remote FileObject and connection; the static getRemoteItem helpers serve each case.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.ExecutionContextBase;
import com.jetbrains.plugins.webDeployment.LocalVsRemoteTaskBase;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LocalVsRemoteActionBase extends DumbAwareAction {
  private final static Logger LOG = Logger.getInstance(LocalVsRemoteActionBase.class.getName());

  /**
   * Fixed text used in the remote host view; the project view text comes from getProjectViewTitle.
   */
  private final String myRemoteHostViewTitle;
  /**
   * Selects directories or plain files; both the local item and the server node must be of this
   * kind.
   */
  private final boolean myNeedsDirectory;


  /**
   * Project view form: only a mapping is known, so the remote item is found through it, as
   * getRemoteItem with a mapping does.
   */
  protected abstract LocalVsRemoteTaskBase createTask(Project project,
                                                      VirtualFile local,
                                                      WebServerConfig server,
                                                      DeploymentPathMapping mapping);

  /**
   * Remote host view form: the remote item and its open connection come from the server browser.
   */
  protected abstract LocalVsRemoteTaskBase createTask(Project project,
                                                      VirtualFile local,
                                                      WebServerConfig server,
                                                      FileObject remote,
                                                      RemoteConnection connection);

  public LocalVsRemoteActionBase(final String remoteHostViewTitle, final boolean needsDirectory) {
    myRemoteHostViewTitle = remoteHostViewTitle;
    myNeedsDirectory = needsDirectory;
  }

  protected abstract String getProjectViewTitle(@NotNull final WebServerConfig config);

  public void update(final AnActionEvent e) {
    final boolean enabled;
    // The remote host view check comes first; the project view lookup runs only when it fails.
    if (isEnabledOnRemoteHostView(e)) {
      enabled = true;
      e.getPresentation().setText(myRemoteHostViewTitle);
    } else {
      final Pair<WebServerConfig, DeploymentPathMapping> pair = PublishActionUtil.findMappingForSingleFile(e, myNeedsDirectory);
      if (pair != null) {
        enabled = true;
        e.getPresentation().setText(getProjectViewTitle(pair.first));
      } else {
        enabled = false;
      }
    }

    if (ActionPlaces.isPopupPlace(e.getPlace())) {
      e.getPresentation().setVisible(enabled);
    } else {
      e.getPresentation().setEnabled(enabled);
    }
  }

  /**
   * Each condition must hold; for example, with myNeedsDirectory true, a local directory paired
   * with a server node that is a file returns false.
   */
  private boolean isEnabledOnRemoteHostView(final AnActionEvent event) {
    final DataContext dataContext = event.getDataContext();
    if (getValidProject(dataContext) == null) return false;
    final WebServerConfig server = WebDeploymentDataKeys.SERVER_CONFIG.getData(dataContext);
    if (server == null) return false;
    final VirtualFile[] localItems = WebDeploymentDataKeys.MAPPED_LOCAL_ITEMS.getData(dataContext);
    if (localItems == null || localItems.length != 1) return false;
    if (myNeedsDirectory != localItems[0].isDirectory()) return false;
    final ServerTreeNode[] serverNodes = WebDeploymentDataKeys.SERVER_NODES.getData(dataContext);
    if (serverNodes == null || serverNodes.length != 1) {
      return false;
    }
    return myNeedsDirectory == serverNodes[0].isDirectory();
  }

  @Nullable
  static Project getValidProject(final DataContext dataContext) {
    final Project project = PlatformDataKeys.PROJECT.getData(dataContext);
    return project != null && !project.isDefault() && !project.isDisposed() ? project : null;
  }

  public void actionPerformed(final AnActionEvent event) {
    // Branches only on whether a server tree is in the context, not on the full check update made.
    if (WebDeploymentDataKeys.SERVER_TREE.getData(event.getDataContext()) != null) {
      actionPerformedOnRemoteHostView(event);
    } else {
      actionPerformedOnProjectView(event);
    }
  }

  /**
   * Returns without doing anything if any input is missing, and looks up the mapping again with
   * findMappingFor rather than reusing update's result.
   */
  private void actionPerformedOnProjectView(final AnActionEvent event) {
    final Project project = getValidProject(event.getDataContext());
    if (project == null) return;
    final VirtualFile[] files = PlatformDataKeys.VIRTUAL_FILE_ARRAY.getData(event.getDataContext());
    if (files == null || files.length != 1) return;
    final Pair<WebServerConfig, DeploymentPathMapping> serverAndMapping = PublishActionUtil.findMappingFor(files[0], project);
    if (serverAndMapping == null) return;
    createTask(project, files[0], serverAndMapping.first, serverAndMapping.second).queue();
  }

  private void actionPerformedOnRemoteHostView(final AnActionEvent event) {
    final Project project = getValidProject(event.getDataContext());
    if (project == null) return;
    final WebServerConfig server = WebDeploymentDataKeys.SERVER_CONFIG.getData(event.getDataContext());
    if (server == null) return;
    final VirtualFile[] localItems = WebDeploymentDataKeys.MAPPED_LOCAL_ITEMS.getData(event.getDataContext());
    if (localItems == null || localItems.length != 1) return;
    // Repeats the local-side checks of isEnabledOnRemoteHostView; any failure ends the action
    // quietly.
    if (myNeedsDirectory != localItems[0].isDirectory()) return;

    final FileObject[] deployedItems = WebDeploymentDataKeys.REMOTE_ITEMS.getData(event.getDataContext());
    // Exactly one remote item and a connection are expected here; the assertions only log if that
    // fails.
    LOG.assertTrue(deployedItems != null && deployedItems.length == 1);
    final RemoteConnection connection = WebDeploymentDataKeys.REMOTE_CONNECTION.getData(event.getDataContext());
    LOG.assertTrue(connection != null);
    createTask(project, localItems[0], server, deployedItems[0], connection).queue();
  }

  /**
   * Refreshes the known remote item in place and returns the same object, so the comparison sees
   * current remote state.
   */
  protected static FileObject getRemoteItem(final ExecutionContextBase context, final FileObject deployedItem) throws FileSystemException {
    DeploymentPathUtils.refreshRemoteFile(deployedItem, context);
    return deployedItem;
  }

  public static FileObject getRemoteItem(final ExecutionContextBase context, final DeploymentPathMapping mapping, final VirtualFile localItem, final WebServerConfig server) throws FileSystemException {
    // The local path is turned into a deploy path by the mapping for this server, and the context
    // then finds the remote file at that path.
    final WebServerConfig.RemotePath path = mapping.mapToDeployPath(localItem.getPath(), server);
    return context.findRemoteFile(path, true);
  }
}
