/*
 * Uploads local files, selected VCS changes, or the local counterparts of selected remote items to
 * a deployment server. update decides whether the action shows by asking isEnabled for candidate
 * servers, which checks the selection in the order changes, then virtual files, then remote items.
 * actionPerformed recomputes the candidates the same way and calls execute either directly or
 * after an asynchronous server chooser. execute saves documents, builds a title and starts a
 * list-based transfer task whose operations come from the same selection. A subclass returning
 * true from isChooseServer offers every configured server and always prompts, instead of using
 * only the default server.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ChangeList;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.AutoUploadComponent;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DistinctRootsCollections;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.ProjectDeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.UploadCheckinHandlerFactory;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;

/**
 * @noinspection ComponentNotRegistered
 */
public class UploadFilesAction extends DumbAwareAction {
  private static final Logger LOG = Logger.getInstance(UploadFilesAction.class.getName());

  /**
   * In popups the empty-or-not server list drives visibility, elsewhere it drives the enabled
   * state, so an empty list hides or greys out the action.
   */
  public void update(final AnActionEvent e) {
    boolean invokedAtRemoteBrowser = WebDeploymentDataKeys.SERVER_TREE.getData(e.getDataContext()) != null;
    Collection<WebServerConfig> servers;
    if(isChooseServer() && invokedAtRemoteBrowser) {
      servers = Collections.emptyList();
    } else {
      servers = isEnabled(e);
      // A choosing variant in a popup whose only candidate is the project's default server is
      // treated as having no candidates and is hidden.
      if (isChooseServer() && servers.size() == 1 && ActionPlaces.isPopupPlace(e.getPlace())) {
        Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
        if (servers.iterator().next().getId().equals(PublishConfig.getInstance(project).getDefaultServerIdAndName().first)) {
          servers = Collections.emptyList();
        }
      }
    }
    // Only the plain variant is relabelled: "upload here" in the remote browser, otherwise "upload
    // to" followed by the first candidate's name.
    if (!isChooseServer()) {
      if (invokedAtRemoteBrowser) {
        e.getPresentation().setText(WDBundle.message("action.title.upload.here"));
      } else if (!servers.isEmpty()) {
        e.getPresentation().setText(WDBundle.message("action.title.upload.to", servers.iterator().next().getName()));
      }
    }
    if (ActionPlaces.isPopupPlace(e.getPlace())) {
      e.getPresentation().setVisible(!servers.isEmpty());
    } else {
      e.getPresentation().setEnabled(!servers.isEmpty());
    }

  }

  protected boolean isChooseServer() {
    return false;
  }

  /**
   * Returns the candidate servers rather than a boolean; an empty result means disabled. It is
   * also empty for the remote host dialog popup and for a missing, disposed or default project.
   */
  private Collection<WebServerConfig> isEnabled(AnActionEvent e) {
    if ("RemoteHostDialogPopup".equals(e.getPlace())) return Collections.emptyList();
    Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
    if (project == null || project.isDisposed() || project.isDefault()) {
      return Collections.emptyList();
    }

    PublishConfig publishConfig = PublishConfig.getInstance(project);
    final Change[] changes = VcsDataKeys.CHANGES.getData(e.getDataContext());
    // Changes take precedence, so with both changes and files in the context only the changes are
    // checked.
    if (changes != null) {
      return findSuitableServers(publishConfig, changes);
    }
    final VirtualFile[] files = PlatformDataKeys.VIRTUAL_FILE_ARRAY.getData(e.getDataContext());
    if (files != null) {
      Collection<VirtualFile> roots = new DistinctRootsCollections.VirtualFiles(files);
      return findSuitableServers(publishConfig, roots);
    }

    final FileObject[] nodes = WebDeploymentDataKeys.REMOTE_ITEMS.getData(e.getDataContext());
    if (nodes != null) {
      WebServerConfig server = WebDeploymentDataKeys.SERVER_CONFIG.getData(e.getDataContext());
      // Remote items are expected to come with SERVER_CONFIG in the same context.
      LOG.assertTrue(server != null);
      if (server.getFileTransferConfig().validateFast() != null) return Collections.emptyList();
      for (FileObject node : nodes) {
        // A remote node qualifies if it lies under a mapping or contains mapped children; the
        // first qualifying node returns that single server.
        if (publishConfig.getNearestMappingDeploy2Local(node, false, server) != null ||
            !publishConfig.getChildMappingsDeploy2Local(node, server).isEmpty()) {
          return Collections.singletonList(server);
        }
      }
    }
    return Collections.emptyList();
  }

  /**
   * The pool is every configured server for the choosing variant, else only the default server;
   * null entries (no default found), servers whose validateFast reports a problem, and servers
   * rejected by include are dropped, so the result may be empty.
   */
  private Collection<WebServerConfig> findServers(PublishConfig publishConfig, Condition<WebServerConfig> include) {
    Collection<WebServerConfig> servers = isChooseServer() ? WebServersConfigManager.getInstance().getServers(true) :
                                          Collections.singletonList(publishConfig.findDefaultServer());
    Collection<WebServerConfig> result = new ArrayList<WebServerConfig>();
    for (WebServerConfig server : servers) {
      if (server != null && server.getFileTransferConfig().validateFast() == null && include.value(server)) {
        result.add(server);
      }
    }
    return result;
  }

  private Collection<WebServerConfig> findSuitableServers(final PublishConfig publishConfig, final Collection<VirtualFile> roots) {
    return findServers(publishConfig, new Condition<WebServerConfig>() {
      @Override
      public boolean value(WebServerConfig server) {
        return checkServer(publishConfig, server, roots);
      }
    });
  }

  private Collection<WebServerConfig> findSuitableServers(final PublishConfig publishConfig, final Change[] changes) {
    return findServers(publishConfig, new Condition<WebServerConfig>() {
      @Override
      public boolean value(WebServerConfig server) {
        return checkServer(publishConfig, server, changes);
      }
    });
  }

  /**
   * A server qualifies only if it needs transfer and validates; then any single change with a
   * mapped path is enough.
   */
  private static boolean checkServer(PublishConfig publishConfig, WebServerConfig server, Change[] changes) {
    if (server.needsTransfer() && server.getFileTransferConfig().validateFast() == null) {
      for (Change change : changes) {
        // The path comes from the before revision when there is one, otherwise from the after
        // revision, as for a newly added file.
        if (change.getBeforeRevision() != null) {
          FilePath file = change.getBeforeRevision().getFile();
          if (publishConfig.getNearestMappingForLocal(file.getPath(), false, true, false, server) != null) {
            return true;
          }
        } else {
          FilePath file = change.getAfterRevision().getFile();
          if (publishConfig.getNearestMappingForLocal(file.getPath(), false, true, false, server) != null) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Any one root with a mapping accepted by PublishActionUtil.checkMapping makes the server
   * eligible; validation was already done in findServers.
   */
  private static boolean checkServer(PublishConfig publishConfig, WebServerConfig server, Collection<VirtualFile> roots) {
    for (VirtualFile root : roots) {
      if (PublishActionUtil.checkMapping(publishConfig, server, root.getPath(), true)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Recomputes the servers like isEnabled, except files are checked as the raw array, and remote
   * items fall back to SERVER_CONFIG; the assertion expects update to have shown the action only
   * with candidates.
   */
  public void actionPerformed(AnActionEvent e) {
    final Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
    LOG.assertTrue(project != null);
    final PublishConfig publishConfig = PublishConfig.getInstance(project);

    final Change[] changes = VcsDataKeys.CHANGES.getData(e.getDataContext());
    final ChangeList[] changeLists = VcsDataKeys.CHANGE_LISTS.getData(e.getDataContext());
    final VirtualFile[] files = PlatformDataKeys.VIRTUAL_FILE_ARRAY.getData(e.getDataContext());
    final FileObject[] remoteFiles = WebDeploymentDataKeys.REMOTE_ITEMS.getData(e.getDataContext());
    // Distinct roots are built once here and captured by the task, so the upload walks these roots
    // rather than the raw file array.
    final Collection<VirtualFile> roots = files != null ? new DistinctRootsCollections.VirtualFiles(files) : null;
    Collection<WebServerConfig> servers;
    if (changes != null) {
      servers = findSuitableServers(publishConfig, changes);
    } else if (files != null) {
      servers = findSuitableServers(publishConfig, Arrays.asList(files));
    } else {
      servers = Collections.singletonList(WebDeploymentDataKeys.SERVER_CONFIG.getData(e.getDataContext()));
    }
    LOG.assertTrue(!servers.isEmpty());

    // With a choosing variant or several candidates, execute runs only when
    // PublishActionUtil.chooseServer completes with a server.
    if (servers.size() == 1 && !isChooseServer()) {
      execute(project, publishConfig, servers.iterator().next(), changes, changeLists, remoteFiles, roots);
    } else {
      PublishActionUtil.chooseServer(publishConfig, servers, e.getDataContext()).doWhenDone(new AsyncResult.Handler<WebServerConfig>() {
        public void run(final WebServerConfig server) {
          execute(project, publishConfig, server, changes, changeLists, remoteFiles, roots);
        }
      });
    }
  }

  /**
   * The title and the saved documents follow the same precedence as the selection: changes, then
   * local roots, then local roots derived from the remote items through getLocalRoots.
   */
  private static void execute(final Project project,
                              final PublishConfig publishConfig,
                              final WebServerConfig server,
                              final Change[] changes,
                              final ChangeList[] changeLists,
                              final FileObject[] remoteFiles,
                              final Collection<VirtualFile> roots) {
    final String title;
    if (changes != null) {
      // A single selected change list whose changes are all selected gives a title with the list
      // name; e.g. 5 of 5 changes names the list, while 3 of 5 gives the count title with 3 and
      // the plural selector 2.
      if (changeLists != null && changeLists.length == 1 && changeLists[0].getChanges().size() == changes.length) {
        title = WDBundle.message("upload.changelist.to", changeLists[0].getName(), server.getName());
      } else {
        title = WDBundle.message("upload.changes.to", changes.length, changes.length == 1 ? 1 : 2, server.getName());
      }
      AutoUploadComponent.saveDocumentsSilently(project, changes);
    } else if (roots != null) {
      title = WDBundle.message("upload.to", server.getName());
      AutoUploadComponent.saveDocumentsSilently(project, roots);
    } else {
      title = WDBundle.message("upload.to", server.getName());
      AutoUploadComponent.saveDocumentsSilently(project, UploadFilesAction.getLocalRoots(publishConfig, remoteFiles, server));
    }

    // The tool window is initialized before the title is printed to it further down.
    FileTransferToolWindow.ensureInitialized(project, server, true, true);

    TransferTask transferTask = new TransferTask.ListBased(project,
                                                           true,
                                                           publishConfig,
                                                           server,
                                                           title,
                                                           true,
                                                           true,
                                                           true, ProjectDeploymentRevisionTracker.getInstance(project)) {
      // For remote items each distinct root is refreshed first, then processIncoming appends its
      // operations to result and returns error messages that are collected alongside them.
      protected ResultWithErrors buildOperationsList(final ExecutionContext context) throws FileSystemException {
        if (changes != null) {
          return UploadCheckinHandlerFactory.doScanFiles(context, Arrays.asList(changes));
        }
        if (roots != null) {
          return PublishActionUtil.scanFiles(context, roots);
        }
        LOG.assertTrue(remoteFiles != null);
        DistinctRootsCollections.FileObjects uploadRoots = new DistinctRootsCollections.FileObjects(remoteFiles);
        List<TransferOperation> result = new ArrayList<TransferOperation>();
        Collection<String> errors = new ArrayList<String>();
        for (FileObject uploadRoot : uploadRoots) {
          DeploymentPathUtils.refreshRemoteFile(uploadRoot, context);
          Collection<String> e = DeploymentPathUtils.processIncoming(uploadRoot, context, result);
          errors.addAll(e);
        }
        return new ResultWithErrors(result, errors);
      }
    };

    // The title is printed before the task is handed to ProgressManager.
    FileTransferToolWindow.printWithTimestamp(project, server, title, ConsoleViewContentType.SYSTEM_OUTPUT,
                                          publishConfig.getTraceLevel());
    ProgressManager.getInstance().run(transferTask);
  }

  /**
   * Each distinct remote root maps to the local root of its nearest parent mapping, or, if none,
   * to the local roots of all child mappings; the list can contain the same local root more than
   * once.
   */
  public static Collection<VirtualFile> getLocalRoots(PublishConfig publishConfig, FileObject[] remoteFiles, WebServerConfig server) {
    Collection<VirtualFile> result = new ArrayList<VirtualFile>();
    DistinctRootsCollections.FileObjects remoteRoots = new DistinctRootsCollections.FileObjects(remoteFiles);
    for (FileObject remoteRoot : remoteRoots) {
      DeploymentPathMapping parentMapping = publishConfig.getNearestMappingDeploy2Local(remoteRoot.getName(), false, server);
      if (parentMapping != null) {
        processMapping(result, parentMapping);
      } else {
        Collection<DeploymentPathMapping> childMappings = publishConfig.getChildMappingsDeploy2Local(remoteRoot.getName(), server);
        for (DeploymentPathMapping childMapping : childMappings) {
          processMapping(result, childMapping);
        }
      }
    }
    return result;
  }

  /**
   * Mapping local paths that do not resolve to a valid VirtualFile are skipped without notice.
   */
  private static void processMapping(final Collection<VirtualFile> result, final DeploymentPathMapping parentMapping) {
    VirtualFile localRoot = LocalFileSystem.getInstance().findFileByPath(parentMapping.getLocalPath());
    if (localRoot != null && localRoot.isValid()) {
      result.add(localRoot);
    }
  }
}
