/*
 * Runs a Python interpreter inside a Docker container to generate its skeletons, and brings the
 * interpreter's library sources and skeletons into the local file system. Remote commands go
 * through the process starter manager picked from the SDK's additional data, using path mappings
 * built for each call. prepare uploads helpers into the user's home folder when shared folders are
 * in use. refreshGeneratedSkeletons lists the remote source roots and rebuilds the SDK path
 * mappings from them. It then either refreshes local copies that shared folders already hold, or
 * downloads the remote directories and refreshes them.
 */
package com.jetbrains.python.docker;

import com.google.common.base.Joiner;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remote.DockerCredentialsHolder;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.RemoteFile;
import com.intellij.remote.RemoteSdkConnectionAcceptor;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.WebDeploymentCredentialsHolder;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.PathUtil;
import com.intellij.util.SystemProperties;
import com.jetbrains.plugins.remotesdk.RemoteTransfer;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PyRemoteSkeletonGeneratorBase;
import com.jetbrains.python.remote.PyRemoteSourceItem;
import com.jetbrains.python.remote.PyRemoteTransfer;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.run.PyRemoteProcessStarterManagerUtil;
import com.jetbrains.python.sdk.InvalidSdkException;
import com.jetbrains.python.sdk.PySdkUtil;
import com.jetbrains.python.sdk.PythonSdkType;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerSkeletonGenerator extends PyRemoteSkeletonGeneratorBase {

  /**
   * Remote directory in the container that holds the interpreter's source roots. It is both listed
   * to build path mappings and downloaded as a whole when shared folders are off.
   */
  public static final String DEFAULT_REMOTE_RESOURCES_VOLUME_PATH = "/opt/remote_resources";

  /**
   * Folder name that is resolved against the user home directory to locate the helpers.
   */
  private static final String HELPERS_FOLDER_FOR_DOCKER = ".pycharm_helpers";

  private final Project myProject;
  private final Sdk mySdk;

  public PyDockerSkeletonGenerator(@Nullable Project project, String skeletonsPath, Sdk sdk) throws ExecutionException {
    super(skeletonsPath, sdk, null);
    myProject = project;
    mySdk = sdk;
  }

  /**
   * The cast assumes the SDK's additional data is PyRemoteSdkAdditionalData; any other type fails
   * here with a ClassCastException.
   */
  private PyRemoteSdkAdditionalData getRemoteSdkAdditionalData() {
    return (PyRemoteSdkAdditionalData)mySdk.getSdkAdditionalData();
  }

  @Override
  protected ProcessOutput getProcessOutput(final String homePath, final String[] commandLine, Map<String, String> extraEnv, int timeout)
    throws InvalidSdkException {
    String[] extendedCommandLine = addUnbuffered(homePath, commandLine);
    PythonRemoteInterpreterManager manager = PythonRemoteInterpreterManager.getInstance();
    if (manager != null) {
      PyRemoteSdkAdditionalData sdkAdditionalData = getRemoteSdkAdditionalData();
      // The mapper is rebuilt on every call, so it follows the SDK's current path mappings.
      PyRemotePathMapper pathMapper = createPathMappings(myProject, manager, sdkAdditionalData);
      try {
        return PyRemoteProcessStarterManagerUtil.getManager(sdkAdditionalData).executeRemoteProcess(
          myProject, extendedCommandLine, null, manager, sdkAdditionalData, pathMapper, false, true);
      }
      catch (Exception e) {
        // Any failure from the remote start is logged together with the joined command line. It is
        // then rethrown as InvalidSdkException, keeping the original exception as the cause.
        LOG.debug("Unable to execute command ", Joiner.on(" ").join(extendedCommandLine), e);
        throw new InvalidSdkException(e.getMessage(), e);
      }
    }
    else {
      throw new InvalidSdkException("Remote interpreter can't be executed. Please enable the Remote Hosts Access plugin.");
    }
  }

  @Override
  public void finishSkeletonsGeneration() {
  }

  @Override
  public void prepare() {
    // Helpers are uploaded only when shared folders are used and a project is present. Otherwise
    // this method does nothing.
    if (PyDockerProcessUtil.isUseSharedFolders() && myProject != null) {
      new PyRemoteTransfer(mySdk, myProject, null, new UserHomeHelpersTransferConfig()).uploadHelpers(false);
    }
  }

  @Override
  public void refreshGeneratedSkeletons() {
    long started = System.currentTimeMillis();
    try {
      String sourcesLocalPath = PySdkUtil.getRemoteSourcesLocalPath(mySdk.getHomePath());

      Collection<PyRemoteSourceItem> sourcesToDownload = listSources(mySdk, "", DEFAULT_REMOTE_RESOURCES_VOLUME_PATH);
      // A fresh settings object replaces the old mappings, so after this call only the roots
      // listed now are mapped.
      PathMappingSettings mappingSettings = new PathMappingSettings();
      for (PyRemoteSourceItem item : sourcesToDownload) {
        item.addRootMappingTo(mappingSettings, sourcesLocalPath);
      }
      getRemoteSdkAdditionalData().setPathMappings(mappingSettings);

      // With shared folders the files already sit on local disk and only the virtual file system
      // needs a refresh. Otherwise both trees are copied out of the container first.
      if (PyDockerProcessUtil.isUseSharedFolders()) {
        refreshSources(sourcesLocalPath);
        refreshSources(getSkeletonsPath());
      }
      else {
        downloadSources(DEFAULT_REMOTE_RESOURCES_VOLUME_PATH, sourcesLocalPath);
        downloadSources(getRemoteSkeletonsPath(), getSkeletonsPath());
      }
    }
    catch (InvalidSdkException e) {
      LOG.info(e);
    }
    long time = doneIn(started);
    LOG.info("Sources and skeletons are loaded in " + time + " millis.");
  }

  private void downloadSources(@NotNull String srcRemotePath, @NotNull String targetLocalPath) throws InvalidSdkException {
    PyRemoteSdkAdditionalData sdkAddData = getRemoteSdkAdditionalData();
    try {
      // getDockerCredentialsHolder throws IllegalArgumentException for SDKs that are not
      // Docker-based. Only IOException is caught below, so that error passes straight through.
      PyDockerProcessConnectionData connectionData = PyDockerProcessConnectionData
        .from(sdkAddData, getDockerCredentialsHolder(sdkAddData));
      PyDockerProcessUtil.downloadDirectory(myProject, connectionData, srcRemotePath, targetLocalPath);
    }
    catch (IOException e) {
      throw new InvalidSdkException("Failed to download remote sources " + srcRemotePath + " to local directory " + targetLocalPath, e);
    }
    // The refresh lets the IDE see the files that were just written.
    refreshSources(targetLocalPath);
  }

  @NotNull
  private static DockerCredentialsHolder getDockerCredentialsHolder(@NotNull PyRemoteSdkAdditionalData commonCredentials) {
    // The Ref carries the credentials out of the anonymous acceptor, which cannot assign a local
    // variable.
    final Ref<DockerCredentialsHolder> result = Ref.create();
    // Visitor-style dispatch on the connection type: only the Docker branch stores a result, and
    // the SSH, Vagrant and deployment branches throw.
    commonCredentials.switchOnConnectionType(new RemoteSdkConnectionAcceptor() {
      @Override
      public void ssh(@NotNull RemoteCredentialsHolder cred) {
        throw new IllegalArgumentException();
      }

      @Override
      public void vagrant(@NotNull VagrantBasedCredentialsHolder cred) {
        throw new IllegalArgumentException();
      }

      @Override
      public void deployment(@NotNull WebDeploymentCredentialsHolder cred) {
        throw new IllegalArgumentException();
      }

      @Override
      public void docker(@NotNull DockerCredentialsHolder credentials) {
        result.set(credentials);
      }
    });

    return result.get();
  }

  @Override
  protected String getRemoteSkeletonsPath() {
    return getRemoteSkeletonsPath(getRemoteSdkAdditionalData().getInterpreterPath(), mySdk.getHomePath());
  }

  @NotNull
  public static String getRemoteSkeletonsPath(String interpreterPath, String sdkHomePath) {
    assert sdkHomePath != null;
    // The skeletons base is the interpreter's parent directory, so "/usr/bin/python3" gives
    // "/usr/bin".
    String basePath = PathUtil.getParentPath(interpreterPath);
    // The path style is detected from sdkHomePath, so the returned path uses the container
    // system's separators.
    return RemoteFile.detectSystemByPath(sdkHomePath).createRemoteFile(PythonSdkType.getSkeletonsPath(basePath, sdkHomePath)).getPath();
  }

  private static void refreshSources(String localPath) {
    // refreshAndFindFileByPath registers the directory with the virtual file system. The assertion
    // fails if the directory does not exist locally. The recursive asynchronous refresh that
    // follows then picks up its contents.
    VirtualFile localSourcesFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(localPath);
    assert localSourcesFile != null;
    localSourcesFile.refresh(true, true);
  }

  /**
   * Transfer settings that copy helpers over the local file system into a folder under the user
   * home. Docker can then see them through a shared folder.
   */
  private static class UserHomeHelpersTransferConfig implements RemoteTransfer.HelpersTransferConfig {

    @Override
    @NotNull
    public String getHelpersPath() {
      return getHelpersPathForDocker();
    }

    @Override
    @NotNull
    public FileTransferConfig createFileTransferConfig() {
      FileTransferConfig config = new FileTransferConfig();
      config.setAccessType(AccessType.LOCAL);
      config.setMountedFolder(getDockerMountedFolder());
      return config;
    }

    @Override
    public boolean isHelpersVersionChecked() {
      // No version-check state is kept: the getter always reports unchecked and the setter
      // discards its value.
      return false;
    }

    @Override
    public void setHelpersVersionChecked(boolean value) {
    }
  }

  @NotNull
  public static String getAbsoluteHelpersPathForDocker() {
    // With a user home of /home/u, this yields /home/u/.pycharm_helpers.
    return new File(getDockerMountedFolder(), getHelpersPathForDocker()).getAbsolutePath();
  }

  @NotNull
  private static String getHelpersPathForDocker() {
    return HELPERS_FOLDER_FOR_DOCKER;
  }

  @NotNull
  private static String getDockerMountedFolder() {
    return SystemProperties.getUserHome();
  }

}
