package com.jetbrains.python.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.util.ExecutionErrorDialog;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remote.PathMappingProvider;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.PathMappingSettings.PathMapping;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsHolder;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsManager;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsManager.Mappings;
import com.jetbrains.plugins.webDeployment.actions.DownloadAction;
import com.jetbrains.plugins.webDeployment.actions.PublishActionUtil;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.run.PythonTask;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class able and set up remote sync and set up deployment configs via SSH if needed.
 */
final class PySshProjectSynchronizer extends PyServerBasedRemoteProjectSynchronizer {
  PySshProjectSynchronizer(@NotNull final Sdk sdk) {
    super(sdk);
  }

  @Nullable
  @Override
  public String checkSynchronizationAvailable(@NotNull final PySyncCheckStrategy syncCheckStrategy) {
    // Null means synchronization is available and any other value is a message for the user. Any
    // strategy other than PySyncCheckOnly is cast to PySyncCheckCreateIfPossible, so only these
    // two kinds may be passed.
    if (syncCheckStrategy instanceof PySyncCheckOnly) {
      return null; //folder basis. no need in anything
    }
    final PySyncCheckCreateIfPossible checkStrategy = (PySyncCheckCreateIfPossible)syncCheckStrategy;

    final Module module = checkStrategy.getModule();
    final Project project = module.getProject();

    final String userProvidedPath = checkStrategy.getRemotePath();
    if (userProvidedPath != null) { //User provided path. We create the folder, path mapping and deployment for it
      final String executionResult = executeScript(module, "pycharm/_jb_create_folder.py", userProvidedPath);
      // The helper signals success by printing nothing. Null means the run failed, and any output
      // at all is treated as failure.
      if ((executionResult == null) || (!executionResult.isEmpty())) {
        return String.format("%s is not writable or can't be created. Project will not be created.", userProvidedPath);
      }
      final PathMapping pathMapping = configureRemotePathMappingAndGetBasePath(project, userProvidedPath);
      // With root "/" the deploy path is the user's absolute path, so the deployment, the mapping
      // and the created folder all point at the same place.
      return createDeployment(module, new MyServerRootAndFolder("/", userProvidedPath), pathMapping);
    }
    else { //No user path. We create mapping and deployment
      final Pair<PathMapping, MyServerRootAndFolder> mappingAndPath = createMapping(module);

      // Both checks are needed because the editor may have been cancelled, or the user may have
      // removed the mapping that covers the project base path.
      if ((mappingAndPath == null) || (!isMappingExist(project))) {
        return "No path mappings created for this project. Remote interpreter needs path mapping.";
      }

      if (isUserOkWithDeployment(project)) {
        final String deploymentCreationError = createDeployment(module, mappingAndPath.getSecond(), mappingAndPath.first);
        if (deploymentCreationError != null) {
          return deploymentCreationError;
        }
      }
      // This runs even when the user declines the dialog, so a deployment that already covers the
      // project file path still makes the check pass.
      if (!isDeploymentExist(project)) {
        return "No deployment created for this project. Remote interpreter needs deployment";
      }
      return null;
    }
  }

  /**
   * Folder to create on remote box
   * @return folder
   */
  @Override
  public String getDefaultRemotePath() {
    // Math.round over [0, 1000) yields 0..1000 inclusive. For example, 0.4567 gives 457 and the
    // path "/tmp/pycharm_project_457".
    return "/tmp/pycharm_project_" + Math.round(Math.random() * 1000);
  }

  /**
   * Checks that some path mapping of suitable providers covers the project file path.
   * @param project project to check
   */
  private boolean isDeploymentExist(@NotNull final Project project) {
    // This tests the project file path, while isMappingExist tests the base path. Any mapping from
    // any suitable provider that covers it counts.
    final String basePath = project.getProjectFilePath();
    assert basePath != null : "Path can't be null";

    final List<PathMappingProvider> providers = PathMappingProvider.getSuitableMappingProviders(getRemoteData());
    for (final PathMappingProvider provider : providers) {
      final PathMappingSettings settings = provider.getPathMappingSettings(project, getRemoteData());
      for (final PathMapping pathMapping : settings.getPathMappings()) {
        if (pathMapping.canReplaceLocal(basePath)) {
          return true;
        }
      }
    }
    return false;
  }


  /**
   * Creates deployment for specific server root, server project folder and mapped local project root.
   *
   * @param module                 module which inits deployment creation. Used to get some system data
   * @param rootAndFolder          server root and project folder computed earlier. Used on server to create project
   * @param pathMappingForDeployment path mapping for project folder. Optionally it's not the only mapping for the project
   *                               but maps to {@link MyServerRootAndFolder#getFullPath()}
   * @return null if OK. Error description otherwise
   */
  @Nullable
  private String createDeployment(@NotNull final Module module,
                                  @NotNull final MyServerRootAndFolder rootAndFolder,
                                  @NotNull final PathMapping pathMappingForDeployment) {
    final Project project = module.getProject();
    WebServerConfig serverConfig;
    try {
      serverConfig = createWebConfig();
    }
    catch (final ExecutionException | InterruptedException e) {
      Logger.getInstance(PySshProjectSynchronizer.class).warn("Error getting credentials", e);
      return "Failed to create deployment. Make sure you have access to remote server.";
    }

    // The server root goes on the file-transfer config, and the project folder below becomes the
    // deploy path of the single mapping.
    serverConfig.getFileTransferConfig().setRootFolder(rootAndFolder.myServerRootPath);

    WebServersConfigManager.getInstance(project).addServer(serverConfig);
    final PublishConfig publishConfig = PublishConfig.getInstance(project);
    final DeploymentPathMapping mapping = new DeploymentPathMapping();
    mapping.setDeployPath(rootAndFolder.myServerProjectFolder);

    mapping.setLocalPath(pathMappingForDeployment.getLocalRoot());

    // These mappings and the default server are keyed by getServerId(), so uploadToDefaultServer
    // in syncProject targets this server.
    publishConfig.setPathMappings(getServerId(), Collections.singletonList(mapping));

    publishConfig.setDefaultServer(serverConfig, getServerId());

    // With these settings, local edits and external changes are uploaded without an explicit sync.
    publishConfig.setAutoUploadState(PublishConfig.AutoUploadState.ALWAYS);
    publishConfig.setAutoUploadExternalChanges(true);
    return null;
  }

  private static boolean isUserOkWithDeployment(@NotNull final Project project) {
    final DialogBuilder dialog = new DialogBuilder(project);
    dialog.getCenterPanel();
    dialog.setTitle("Add deployment?");
    dialog.setCenterPanel(new JLabel("<html><body>" +
                                     "<p>Do you want to add deployment configuration to this mapping?" +
                                     "<p>Deployment configuration allows PyCharm copy files to remote destination.</p>" +
                                     "</body></html>"));
    dialog.addOkAction();
    dialog.addCancelAction();
    return dialog.showAndGet();
  }

  /**
   * Opens path mapping creation dialog, with remote server folder prefilled.
   *
   * @param module module to create mapping
   * @return mapping created if not canceled and this mapping belongs to {@link #configureRemotePathMappingAndGetBasePath(Project, String)}. Null means
   * either no root/folder or mapping was not created or deleted
   */
  @Nullable
  private Pair<PathMapping, MyServerRootAndFolder> createMapping(@NotNull final Module module) {
    final Project project = module.getProject();

    final MyServerRootAndFolder rootAndFolder = getServerRootAndFolder(module);
    if (rootAndFolder == null) {
      return null; //helper script failed
    }

    // The mapping is stored before the editor opens so the dialog shows it prefilled. The user may
    // change it, so it is looked up again afterwards.
    final PathMapping projectPathMapping = configureRemotePathMappingAndGetBasePath(project, rootAndFolder.getFullPath());
    final String projectBasePath = projectPathMapping.getLocalRoot();
    // The holder is used only to open the mapping editor. Its presentation hooks are no-ops
    // because no widget displays it.
    final RemoteMappingsHolder mappingsHolder = new RemoteMappingsHolder(project, "python", ignored -> {
    }) {
      @Override
      protected void setToolTipText(String text) {
      }

      @Override
      protected void setVisible(boolean visible) {
      }

      @Override
      protected void setEnabled(boolean enabled) {
      }

      @Override
      protected void updatePresentation(@Nullable String interpreterPath) {
      }

      @Override
      protected String getPresentation() {
        return null;
      }
    };
    mappingsHolder.updateServerId(getServerId(), getRemoteData());
    mappingsHolder.editPathMappings();

    final Mappings newMappings = RemoteMappingsManager.getInstance(project).getForServer("python", getServerId());
    if (newMappings == null) {
      return null; //Canceled
    }

    // The first stored mapping covering the project base path is taken. It may differ from the one
    // created above if the user edited the remote side.
    final Optional<PathMapping> projectPathMappingNew = newMappings.getSettings().stream().filter(o -> o.canReplaceLocal(projectBasePath)).findFirst();
    return projectPathMappingNew.map(pathMapping -> Pair.create(pathMapping, rootAndFolder)).orElse(null);

  }

  /**
   * Runs helper script to find the best place on the remote side and returns root of location and folder
   *
   * @param module module to search root for
   * @return server root and project folder or null if script failed.
   */
  @Nullable
  private MyServerRootAndFolder getServerRootAndFolder(@NotNull final Module module) {
    // The helper gets the project name and must print the server root and the project folder on
    // two lines.
    final String output = executeScript(module, "pycharm/_jb_find_best_place.py", module.getProject().getName());
    return (output == null) ? null : new MyServerRootAndFolder(output);
  }

  /**
   * @param module    module to run script for
   * @param script    script relative to helpers folder
   * @param arguments optional arguments
   * @return combined output or null if run has failed
   */
  @Nullable
  private String executeScript(@NotNull final Module module, @NotNull final String script, @NotNull final String... arguments) {
    // The task runs synchronously. On ExecutionException an error dialog is shown and null is
    // returned, which every caller treats as failure.
    final PythonTask task = PythonTask.create(module, "Please wait", mySdk);
    task.setRunnerScript(PythonHelpersLocator.getHelperPath(script));
    task.setParameters(Arrays.asList(arguments));
    try {
      return task.runNoConsole();
    }
    catch (final ExecutionException e) {
      ExecutionErrorDialog.show(e, "Error checking remote side", module.getProject());
      Logger.getInstance(PySshProjectSynchronizer.class).warn(e);
      return null;
    }
  }

  /**
   * Puts path mapping to remoteMappingManager and returns it
   *
   * @param project    proj to set mapping for
   * @param remotePath remote path to use
   * @return mapping from project base path to remote path
   */
  @NotNull
  private PathMapping configureRemotePathMappingAndGetBasePath(@NotNull final Project project, @NotNull final String remotePath) {
    final Mappings newMappings = new Mappings();
    newMappings.setServerId("python", getServerId());

    final String projectBasePath = project.getBasePath();
    assert projectBasePath != null : "Not default proj shall have path";

    final PathMapping pathMapping = new PathMapping(projectBasePath, remotePath);
    // The settings stored for this server hold only this one mapping.
    newMappings.setSettings(Collections.singletonList(pathMapping));

    RemoteMappingsManager.getInstance(project).setForServer(newMappings);

    return pathMapping;
  }

  private boolean isMappingExist(@NotNull final Project project) {

    final String projectBasePath = project.getBasePath();
    assert projectBasePath != null : "Project is not default, base path can't be null";
    //Ask if mapping exists now
    final Mappings mappingHolder = RemoteMappingsManager.getInstance(project).getForServer("python", getServerId());
    if (mappingHolder == null) {
      return false;
    }
    return mappingHolder.getSettings().stream().anyMatch(pathMapping -> pathMapping.canReplaceLocal(projectBasePath));
  }

  @Override
  public void syncProject(@NotNull final Module module, @NotNull final PySyncDirection syncDirection, @Nullable Consumer<Boolean> callback) {
    final Project project = module.getProject();
    // A no-op stands in for a null callback so every branch can report its result.
    final Consumer<Boolean> notNullCallback = (callback != null) ? callback : flag -> {
    };
    // Without a covering deployment nothing is transferred and the callback receives false.
    if (!isDeploymentExist(project)) {
      notNullCallback.accept(false);
      return;
    }
    if (syncDirection == PySyncDirection.JAVA_TO_PYTHON) {
      // The whole project base directory is uploaded, and the callback gets true through
      // doWhenDone.
      final AsyncResult<Void> result = PublishActionUtil.uploadToDefaultServer(project, project.getBaseDir());
      result.doWhenDone((Runnable)() -> notNullCallback.accept(true));
    }
    else { //Download
      //Runs on UI thread
      ApplicationManager.getApplication().invokeAndWait(() -> {
        final VirtualFile[] localFiles = {project.getBaseDir()};
        DownloadAction.download(null, project, localFiles, null, null, () -> notNullCallback.accept(true));
      });
    }
  }

  /**
   * Remote server root path and path that belongs to that root to host current project
   */
  private static final class MyServerRootAndFolder {
    /**
     * root path
     */
    @NotNull
    private final String myServerRootPath;
    /**
     * path that belongs to {@link #myServerRootPath}
     */
    @NotNull
    private final String myServerProjectFolder;

    private MyServerRootAndFolder(@NotNull final String bestPlaceHelperOutput) {
      final String[] rootAndFolder = bestPlaceHelperOutput.split("\n");
      // Exactly two lines are expected, root first. Trailing empty strings are dropped by split,
      // so "/home/u\nproj\n" still yields two parts.
      assert rootAndFolder.length == 2 : "Junk returned " + StringUtil.join(rootAndFolder, "\n");
      myServerRootPath = rootAndFolder[0];
      myServerProjectFolder = rootAndFolder[1];
    }

    private MyServerRootAndFolder(@NotNull final String serverRootPath, @NotNull final String serverProjectFolder) {
      myServerRootPath = serverRootPath;
      myServerProjectFolder = serverProjectFolder;
    }

    /**
     * @return path that joins {@link #myServerRootPath} and {@link #myServerProjectFolder}
     */
    @NotNull
    private String getFullPath() {
      // Only the root is trimmed. For example, root "/home/u " and folder "proj" give
      // "/home/u/proj".
      return myServerRootPath.trim() + '/' + myServerProjectFolder;
    }
  }

}
