/*
 * Prepares and runs file synchronization between a local project and a remote Python interpreter's
 * host, using path mappings and a web-deployment server. checkSynchronizationAvailable finds a
 * remote folder for the project. It is either one the user gave, which a helper script then
 * creates, or one a helper script suggests. It then stores a path mapping from the project base
 * path to that folder and can register a deployment server with automatic upload. Helper scripts
 * run on the remote SDK through executeScript. Mappings live in RemoteMappingsManager under the
 * "python" key and myServerId. syncProject later uploads or downloads through that deployment, and
 * it first checks that a mapping covering the project file path exists.
 */
package com.jetbrains.python.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.util.ExecutionErrorDialog;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remote.PathMappingProvider;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.PathMappingSettings.PathMapping;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBus;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsHolder;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsManager;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.IgnoreOverwritingStrategy;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.actions.DownloadAction;
import com.jetbrains.plugins.webDeployment.actions.PublishActionUtil;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.run.PythonTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.JLabel;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystem;
import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PySshProjectSynchronizer extends PyServerBasedRemoteProjectSynchronizer {

  private static final Logger LOG = Logger.getInstance(PySshProjectSynchronizer.class);

  PySshProjectSynchronizer(@NotNull final Sdk sdk) {
    super(sdk);
  }

  /**
   * Returns null when synchronization is ready and an error message otherwise. A check-only
   * strategy returns null at once. Any other strategy is cast to PySyncCheckCreateIfPossible and
   * drives creation of the folder, mapping and deployment.
   */
  @Nullable
  @Override
  public String checkSynchronizationAvailable(@NotNull final PySyncCheckStrategy syncCheckStrategy) {

    // If strategy is "only check" do nothing.
    if (syncCheckStrategy instanceof PySyncCheckOnly) {
      return null;
    }
    final PySyncCheckCreateIfPossible checkStrategy = (PySyncCheckCreateIfPossible)syncCheckStrategy;

    // Create and config all stuff
    final Module module = checkStrategy.getModule();
    final Project project = module.getProject();
    final String userProvidedPath = checkStrategy.getRemotePath();
    if (userProvidedPath != null) {
      // executeScript returns null when the helper fails to run, and it has already shown an error
      // dialog then. Only an empty output counts as success. Any non-empty output is treated as a
      // failure to create the folder.
      final String mkdirAnswer = executeScript(module, "pycharm/_jb_create_folder.py", userProvidedPath);
      if (mkdirAnswer != null && mkdirAnswer.isEmpty()) {
        // Folder created
        final PathMapping mapping = configureRemotePathMappingAndGetBasePath(project, userProvidedPath);
        // For a user path the server root is "/" and the deploy folder is the whole path, so
        // "/srv/app" becomes root "/" with deploy path "/srv/app".
        return createDeployment(module, new MyServerRootAndFolder("/", userProvidedPath), mapping);
      }
      else {
        // Folder is not created
        return String.format("%s is not writable or can't be created. Project will not be created.", userProvidedPath);
      }
    }
    // Path is not user-defined, so the mapping is created automatically
    final Pair<PathMapping, MyServerRootAndFolder> createdPair = createMapping(module);
    // A mapping that covers the project base path must still be stored after the user's edits,
    // besides createMapping having returned a pair.
    if (createdPair == null || !isMappingExist(project)) {
      return "No path mappings created for this project. Remote interpreter needs path mapping.";
    }

    // Declining skips creation, but the check below still succeeds if a suitable provider already
    // maps the project file path.
    if (isUserOkWithDeployment(project)) {
      final String error = createDeployment(module, createdPair.getSecond(), createdPair.first);
      if (error != null) {
        return error;
      }
    }


    if (!isDeploymentExist(project)) {
      return "No deployment created for this project. Remote interpreter needs deployment";
    }
    return null;
  }


  @Nullable
  @Override
  protected List<PathMapping> getPathMappings(final @NotNull Project project) {
    // Returns null when no mappings are stored for this server under the "python" key.
    final RemoteMappingsManager.Mappings mappingHolder = RemoteMappingsManager.getInstance(project).getForServer("python", myServerId);
    if (mappingHolder == null) {
      return null;
    }
    return mappingHolder.getSettings();
  }


  /**
   *
   * @return temporary remote folder with a random numeric suffix
   */
  @Override
  public String getDefaultRemotePath() {
    // Math.random() * 1000 is rounded, so the suffix runs from 0 to 1000. For example, 0.4567
    // gives 456.7, then 457, then "/tmp/pycharm_project_457".
    return "/tmp/pycharm_project_" + Math.round(Math.random() * 1000);
  }

  /**
   * Walks every provider suited to myAdditionalData and returns true on the first mapping whose
   * local side covers the project file path. This uses getProjectFilePath, not getBasePath.
   */
  private boolean isDeploymentExist(@NotNull final Project project) {
    final String basePath = project.getProjectFilePath();
    assert basePath != null : "Path can't be null";

    // Get mapping
    final List<PathMappingProvider> providers = PathMappingProvider.getSuitableMappingProviders(myAdditionalData);
    for (final PathMappingProvider provider : providers) {
      final PathMappingSettings settings = provider.getPathMappingSettings(project, myAdditionalData);
      for (final PathMappingSettings.PathMapping mapping : settings.getPathMappings()) {
        if (mapping.canReplaceLocal(basePath)) {
          return true;
        }
      }

    }
    return false;
  }

  /**
   * Registers a new server whose root folder comes from rootAndFolder, with a single deploy
   * mapping from the mapping's local root to the project folder. That server becomes the default,
   * with auto-upload set to ALWAYS, external changes included. Returns null on success, or a
   * message when the server config can't be created.
   */
  @Nullable
  private String createDeployment(@NotNull final Module module,
                                  @NotNull final MyServerRootAndFolder rootAndFolder,
                                  @NotNull final PathMapping pathMappingForDeployment) {
    final Project project = module.getProject();
    final WebServerConfig serverConfig;
    try {
      serverConfig = createWebConfig();
    }
    catch (final ExecutionException | InterruptedException e) {
      LOG.warn("Error getting credentials", e);
      return "Failed to create deployment. Make sure you have access to remote server.";
    }

    // The root comes from the helper's first output line, or is "/" for a user-given path.
    serverConfig.getFileTransferConfig().setRootFolder(rootAndFolder.myServerRootPath);

    final WebServersConfigManager manager = WebServersConfigManager.getInstance(project);
    manager.addServer(serverConfig);

    final PublishConfig publishConfig = PublishConfig.getInstance(project);
    final DeploymentPathMapping mapping = new DeploymentPathMapping();
    // The deploy path is the server project folder, while the local path is the local root of the
    // mapping passed in.
    mapping.setDeployPath(rootAndFolder.myServerProjectFolder);
    mapping.setLocalPath(pathMappingForDeployment.getLocalRoot());

    publishConfig.setPathMappings(myServerId, Collections.singletonList(mapping));
    publishConfig.setDefaultServer(serverConfig, myServerId);
    publishConfig.setAutoUploadState(PublishConfig.AutoUploadState.ALWAYS);
    publishConfig.setAutoUploadExternalChanges(true);


    final MessageBus messageBus = project.getMessageBus();
    // Listeners on DEPLOYMENT_CONFIG are notified synchronously, after all settings above are in
    // place.
    final DeploymentConfigChangeListener publisher = messageBus.syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG);
    publisher.deploymentConfigChanged();

    // Remove the path mapping used for the deployment from the remote mappings
    final RemoteMappingsManager mappingsManager = RemoteMappingsManager.getInstance(project);
    // The stored remote mappings drop every entry equal to the deployment's mapping and keep the
    // rest. If none are stored for this server, nothing changes.
    final RemoteMappingsManager.Mappings pathMappings = mappingsManager.getForServer("python", myServerId);
    if (pathMappings != null) {
      pathMappings.setSettings(ContainerUtil.filter(pathMappings.getSettings(),
                                                    pathMapping -> !pathMapping.equals(pathMappingForDeployment)));
    }

    return null;
  }

  /**
   * Shows a modal OK/Cancel dialog and returns true only when the user presses OK.
   */
  private static boolean isUserOkWithDeployment(@NotNull final Project project) {
    final DialogBuilder dialog = new DialogBuilder(project);
    dialog.getCenterPanel();
    dialog.setTitle("Add deployment?");
    dialog.setCenterPanel(new JLabel("<html><body><p>Do you want to add deployment configuration to this mapping?<p>" +
                                     "Deployment configuration allows PyCharm copy files to remote destination.</p></body></html>"));
    dialog.addOkAction();
    dialog.addCancelAction();

    return dialog.showAndGet();
  }

  /**
   * Stores a mapping from the project base path to the helper-chosen root plus folder, then opens
   * the mapping editor for this server. Afterwards it returns the first stored mapping that covers
   * the base path, paired with the root and folder. It returns null if the helper fails, nothing
   * is stored, or no stored mapping covers the base path.
   */
  @Nullable
  private Pair<PathMapping, MyServerRootAndFolder> createMapping(@NotNull final Module module) {
    final Project project = module.getProject();
    final MyServerRootAndFolder rootAndFolder = getServerRootAndFolder(module);
    if (rootAndFolder == null) {
      return null;
    }
    final String projectBasePath =
      configureRemotePathMappingAndGetBasePath(project, rootAndFolder.getFullPath()).getLocalRoot();

    // The change callback is empty, and only editing and the server id are used from this holder.
    final RemoteMappingsHolder mappingsHolder = new RemoteMappingsHolder(project, "python", v -> {
    }) {
      // Presentation is not used here, so these are no-ops
      @Override
      protected void setToolTipText(final String toolTipText) {
      }

      @Override
      protected void setVisible(final boolean visible) {
      }

      @Override
      protected void setEnabled(final boolean enabled) {
      }

      @Override
      protected void updatePresentation(@Nullable final String text) {
      }

      @Override
      protected String getPresentation() {
        return null;
      }
    };
    // The holder must be bound to this server before editPathMappings so that it edits this
    // server's mappings.
    mappingsHolder.updateServerId(myServerId, myAdditionalData);

    mappingsHolder.editPathMappings();
    // The mappings are read back rather than reusing the one stored above, so the result reflects
    // whatever is stored after editing.
    final RemoteMappingsManager.Mappings newMappings =
      RemoteMappingsManager.getInstance(project).getForServer("python", myServerId);
    if (newMappings == null) {
      return null;
    }

    // Find the mapping created for the project base path
    final Optional<PathMapping> projectPathMapping = newMappings.getSettings().stream().filter(o -> o.canReplaceLocal(projectBasePath)).findFirst();

    return projectPathMapping
      .map(pathMapping -> Pair.create(pathMapping, rootAndFolder)).orElse(null);
  }

  @Nullable
  private MyServerRootAndFolder getServerRootAndFolder(@NotNull final Module module) {
    // The project name is the helper's only argument. Its output must split into two lines, root
    // and folder, as MyServerRootAndFolder expects.
    final String bestPlaceForProjectName = executeScript(module, "pycharm/_jb_find_best_place.py", module.getProject().getName());
    if (bestPlaceForProjectName == null) {
      return null;
    }
    return new MyServerRootAndFolder(bestPlaceForProjectName);
  }


  /**
   * Runs the named helper from PythonHelpersLocator with the SDK and the given arguments and
   * returns its output. On ExecutionException it shows an error dialog, logs the error and returns
   * null, so callers must read null as failure and an empty string as a real result.
   */
  @Nullable
  private String executeScript(@NotNull final Module module, @NotNull final String script, @NotNull final String... arguments) {
    final PythonTask task = PythonTask.create(module, "Please wait", mySdk);
    task.setRunnerScript(PythonHelpersLocator.getHelperPath(script));
    task.setParameters(Arrays.asList(arguments));

    try {
      return task.runNoConsole();
    }
    catch (final ExecutionException e) {
      ExecutionErrorDialog.show(e, "Error checking remote side", module.getProject());
      LOG.warn(e);
      return null;
    }
  }

  /**
   * @param remotePath remote path
   * @return path mapping from the project base path to the remote path
   */
  @NotNull
  private PathMapping configureRemotePathMappingAndGetBasePath(@NotNull final Project project, @NotNull final String remotePath) {
    // Stores, for this server, a Mappings object that holds just one mapping from the project base
    // path to remotePath. It returns that mapping so callers can reuse its local root.
    final RemoteMappingsManager.Mappings mappings = new RemoteMappingsManager.Mappings();
    mappings.setServerId("python", myServerId);
    final String projectBasePath = project.getBasePath();
    assert projectBasePath != null : "Not default proj shall have path";
    final PathMapping pathMapping = new PathMapping(projectBasePath, remotePath);
    mappings.setSettings(Collections.singletonList(pathMapping));
    final RemoteMappingsManager mappingsManager = RemoteMappingsManager.getInstance(project);
    mappingsManager.setForServer(mappings);
    return pathMapping;
  }

  /**
   * True only if stored mappings exist and one of them covers the project base path. No stored
   * mappings gives false.
   */
  private boolean isMappingExist(@NotNull final Project project) {
    final String projectBasePath = project.getBasePath();
    assert projectBasePath != null : "Project is not default, base path can't be null";
    final List<PathMapping> mappings = getPathMappings(project);

    if (mappings == null) {
      return false;
    }
    return mappings.stream().anyMatch(pathMapping -> pathMapping.canReplaceLocal(projectBasePath));
  }

  /**
   * Methods sync project with remote host
   *
   * @param module        module
   * @param syncDirection sync mode
   * @param callback      sync status returned back (true on success)
   * @param fileNames     list of files to sync, provide none or empty list to sync whole project (for large projects you better provide
   *                      something and give some notification/error otherwise)
   */
  public void syncProject(@NotNull final Module module,
                          @NotNull final PySyncDirection syncDirection,
                          @Nullable final Consumer<Boolean> callback,
                          @NotNull final String... fileNames) {
    final Project project = module.getProject();
    // A null callback becomes a no-op so the code below can call it unconditionally.
    final Consumer<Boolean> notNullCallback = callback != null ? callback : (ignore) -> {};
    // Without a deployment mapping the callback gets false at once. The other paths only ever
    // report true, and some return without calling it.
    if (!isDeploymentExist(project)) {
      notNullCallback.accept(false);
      return;
    }
    final VirtualFile baseDir = project.getBaseDir();
    final VirtualFile projectFiles[] = new VirtualFile[]{baseDir};

    if (syncDirection == PySyncDirection.LOCAL_TO_REMOTE) {
      // With no names the whole base directory is uploaded. Otherwise each name is looked up as a
      // path in the base directory's file system, and names that don't resolve are dropped. If
      // none resolve, an empty array is uploaded.
      final VirtualFile[] localFiles = fileNames.length == 0 ? projectFiles : Arrays.stream(fileNames)
                                                                                    .map(s -> baseDir.getFileSystem().findFileByPath(s))
                                                                                    .filter(o -> o != null)
                                                                                    .toArray(VirtualFile[]::new);
      PublishActionUtil.uploadToDefaultServer(project, localFiles).doWhenDone(() -> notNullCallback.accept(true));
    }
    else {
      // The download setup runs on the UI thread through invokeAndWait, so the caller blocks until
      // this block returns.
      ApplicationManager.getApplication().invokeAndWait(() -> {
        final RemoteConnectionManager manager = RemoteConnectionManager.getInstance();
        if (manager == null) {
          return;
        }
        // We do want to sync only this files
        Deployable deployable = null;
        RemoteConnection connection = null;
        FileObject[] files = null;
        // By default the whole local base directory is the download target, and no specific remote
        // files are given.
        VirtualFile[] localFilesToDownload = projectFiles;


        try {
          deployable = createDeployable();
          connection = manager.openConnection(ConnectionOwnerFactory.createConnectionOwner(project),
                                              "Getting list of created files", deployable, FileTransferConfig.Origin.Default, null, null);
          // Specific remote files are resolved only when a connection opened and names were given.
          // A name that fails to resolve is logged and skipped.
          if ((connection != null) && (fileNames.length > 0)) {
            final FileSystem fs = connection.getFileSystem();
            if (fs != null) {
              final List<FileObject> fileObjects = new ArrayList<>();
              for (final String name : fileNames) {
                try {
                  final FileObject fileObject = fs.resolveFile(name);
                  if (fileObject != null) {
                    fileObjects.add(fileObject);
                  }
                }
                catch (final FileSystemException e) {
                  LOG.warn("Failed to get " + name, e);
                }
              }
              // Once a file list is given, the local project target is cleared, so only the listed
              // files are downloaded, even if the list came out empty.
              files = fileObjects.toArray(new FileObject[fileObjects.size()]);
              // Project should not be downloaded if list of files are given but no files found
              localFilesToDownload = null;
            }
          }
        }
        catch (final ExecutionException | InterruptedException | FileSystemException e) {
          // Errors are only logged. If a deployable was created, the download below still runs,
          // possibly with a null connection.
          LOG.warn("Failed to get remote fs", e);
        }

        // Without a deployable, nothing is downloaded and the callback is not called.
        if (deployable == null) {
          return;
        }
        // Local files whose name ends in db.sqlite3 are never overwritten by the download, so
        // "site/db.sqlite3" keeps its local copy. Returning null leaves every other decision, and
        // all remote overwriting, to the default behavior.
        DownloadAction.download(project, deployable, connection, files, localFilesToDownload, () -> notNullCallback.accept(true), new IgnoreOverwritingStrategy() {
          @Override
          public @Nullable Boolean ignoreLocalOverwriting(@NotNull FileObject target) {
            if (target.getName().toString().endsWith("db.sqlite3")) {
              return true;
            }
            return null;
          }

          @Override
          public @Nullable Boolean ignoreRemoteOverwriting(@NotNull FileObject target) {
            return null;
          }
        });
      });
    }
  }


  /**
   * Holds a server root path and a project folder, the two parts used for deployment and for the
   * automatic mapping's remote path.
   */
  private static final class MyServerRootAndFolder {
    /**
     * Root path on the server
     */
    @NotNull
    private final String myServerRootPath;
    /**
     * Project folder on the server
     */
    @NotNull
    private final String myServerProjectFolder;

    /**
     * The helper output must be exactly two lines. For example, "/home/u\nproj" gives root
     * "/home/u" and folder "proj". The length check is an assert, so it holds only when assertions
     * are enabled.
     */
    private MyServerRootAndFolder(final @NotNull String bestPlaceHelperOutput) {
      final String[] rootAndFolder = bestPlaceHelperOutput.split("\n");
      assert rootAndFolder.length == 2 : String.format("Junk returned %s", StringUtil.join(rootAndFolder, "\n"));
      myServerRootPath = rootAndFolder[0];
      myServerProjectFolder = rootAndFolder[1];
    }

    private MyServerRootAndFolder(final @NotNull String serverRootPath, final @NotNull String serverProjectFolder) {
      myServerRootPath = serverRootPath;
      myServerProjectFolder = serverProjectFolder;
    }

    @NotNull
    private String getFullPath() {
      // Only the root is trimmed before joining, so root "/home/u " and folder "proj" give
      // "/home/u/proj".
      return myServerRootPath.trim() + '/' + myServerProjectFolder;
    }
  }
}
