/*
 * Runs Python commands and skeleton generation inside Docker containers for a remote SDK, then
 * copies the generated skeletons and the interpreter's sources back to the local machine. Every
 * command goes through createContainer, which mounts a named skeletons volume at a fixed container
 * path and sets up helpers, environment and path mappings. The volume is prepared once per
 * generator and cached. Skeleton generation reuses one interactive container, guarded by a lock
 * and fed module requests over stdin, until finishSkeletonsGeneration removes it.
 * refreshGeneratedSkeletons rebuilds path mappings, downloads each source root and then the
 * skeletons volume through short-lived containers, and finally deletes the volume. Failures are
 * turned into InvalidSdkException by propagateRecoverableException.
 */
package com.jetbrains.python.docker;

import com.google.common.base.Joiner;
import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.remote.run.common.PathsBuilder;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.ex.ApplicationManagerEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remote.ExceptionFix;
import com.intellij.remote.RemoteFile;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.PathUtil;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.hash.LinkedHashMap;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PyRemoteSkeletonGeneratorBase;
import com.jetbrains.python.remote.PyRemoteSourceItem;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.sdk.InvalidSdkException;
import com.jetbrains.python.sdk.PySdkUtil;
import com.jetbrains.python.sdk.PythonEnvUtil;
import com.jetbrains.python.sdk.PythonSdkType;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerSkeletonGenerator extends PyRemoteSkeletonGeneratorBase {

  /**
   * Mount point of the skeletons volume inside every container; reached through
   * getRemoteSkeletonsPath(), which subclasses may override.
   */
  private static final String SKELETONS_CONTAINER_PATH = "/opt/pycharm/skeletons";
  public static final String BIN_TRUE_CMD = "/bin/true";
  public static final String ROOT_USER = "root";
  private static final String HELPERS_FOLDER_FOR_DOCKER = ".pycharm_helpers";

  protected final Project myProject;
  private final Sdk mySdk;
  /**
   * Cached volume name: null until prepareSkeletonsVolume first runs, then reused by later
   * containers, by the skeletons download and by removeSkeletonsVolume.
   */
  private String mySkeletonsVolumeName;

  /**
   * Guards lazy creation, hand-out and removal of the shared generator container, so concurrent
   * generation calls receive the same instance.
   */
  @NotNull
  private final Object mySkeletonGenerationContainerLock = new Object();
  /**
   * Long-lived interactive generator container, created on the first runSkeletonGeneration and
   * cleared by finishSkeletonsGeneration.
   */
  @Nullable
  private RemoteDockerApplicationRuntime mySkeletonGenerationContainer;

  public PyDockerSkeletonGenerator(@Nullable Project project, String skeletonsPath, Sdk sdk) throws ExecutionException {
    super(skeletonsPath, sdk, null);
    myProject = project;
    mySdk = sdk;
  }

  /**
   * The cast requires the SDK's additional data to be a PyRemoteSdkAdditionalData; any other type
   * throws ClassCastException.
   */
  protected PyRemoteSdkAdditionalData getRemoteSdkAdditionalData() {
    return (PyRemoteSdkAdditionalData)mySdk.getSdkAdditionalData();
  }

  /**
   * Each call builds a new container for the unbuffered command line and blocks until it exits;
   * Docker and I/O failures go through propagateRecoverableException.
   */
  @Override
  protected final ProcessOutput getProcessOutput(String homePath,
                                                 String[] commandLine,
                                                 Map<String, String> extraEnv,
                                                 int timeout) throws InvalidSdkException {
    String[] extendedCommandLine = addUnbuffered(homePath, commandLine);
    RemoteDockerApplicationRuntime applicationRuntime = createContainer(extendedCommandLine, extraEnv);

    try {
      return applicationRuntime.startAndGetOutput();
    }
    catch (ServerRuntimeException | IOException e) {
      LOG.debug("Unable to execute command ", Joiner.on(" ").join(extendedCommandLine), e);
      throw propagateRecoverableException(e);
    }
  }

  /**
   * Sends one module request to the shared generator container: attach, write the request, then
   * wait for the output of that request.
   */
  @Override
  public ProcessOutput runSkeletonGeneration(String modname,
                                             String modfilename,
                                             List<String> assemblyRefs,
                                             String binaryPath,
                                             String extraSyspath) throws InvalidSdkException {

    RemoteDockerApplicationRuntime container = getOrCreateSkeletonGenerationContainer(binaryPath, extraSyspath);

    try {
      container.startAndAttach();

      // The generator runs in interactive mode and reads the module request from stdin
      try (PrintStream stdin = new PrintStream(container.getStdin())) {
        stdin.println(modname);
        stdin.println(modfilename);
        // A null assemblyRefs still writes an empty line, so every request is three lines; for
        // example ["a", "b"] is sent as "a;b".
        stdin.println(assemblyRefs != null ? StringUtil.join(assemblyRefs, ";") : "");
        stdin.flush();
      }
      return container.wait4AndGetOutput();
    }
    catch (ServerRuntimeException | IOException e) {
      LOG.debug("Skeleton generation for " + modname + " failed", e);
      throw propagateRecoverableException(e);
    }
  }

  /**
   * Builds the command interpreter, generator3.py, -d skeletons path, -x only in internal mode, -s
   * extraSyspath when it is non-empty, and -i for interactive mode. Once a container exists, later
   * calls return it and ignore their binaryPath and extraSyspath arguments.
   */
  @NotNull
  private RemoteDockerApplicationRuntime getOrCreateSkeletonGenerationContainer(String binaryPath,
                                                                                String extraSyspath) throws InvalidSdkException {
    synchronized (mySkeletonGenerationContainerLock) {
      if (mySkeletonGenerationContainer == null) {
        // The interpreter's directory is passed to addUnbuffered as the home path.
        String parentDir = new File(binaryPath).getParent();
        List<String> commandLine = new ArrayList<>();
        commandLine.add(binaryPath);
        commandLine.add(PythonHelpersLocator.getHelperPath("generator3.py"));
        commandLine.add("-d");
        commandLine.add(getSkeletonsPath());
        if (ApplicationManagerEx.getApplicationEx().isInternal()) {
          commandLine.add("-x");
        }
        if (!StringUtil.isEmpty(extraSyspath)) {
          commandLine.add("-s");
          commandLine.add(extraSyspath);
        }
        commandLine.add("-i");

        Map<String, String> extraEnv = PythonSdkType.getVirtualEnvExtraEnv(binaryPath);
        Map<String, String> env = (extraEnv != null) ? PySdkUtil.mergeEnvVariables(myEnv, extraEnv) : myEnv;

        String[] extendedCommandLine = addUnbuffered(parentDir, ArrayUtil.toStringArray(commandLine));
        mySkeletonGenerationContainer = createContainer(extendedCommandLine, env);
      }

      return mySkeletonGenerationContainer;
    }
  }

  /**
   * Builds a container from the image in the SDK's Docker connection data: it mounts the skeletons
   * volume, sets an unbuffered environment with JETBRAINS_REMOTE_RUN=1, installs the helpers, and
   * maps the command line through the project path mappings to the interpreter path. Callers start
   * the container themselves. Without a remote interpreter manager, it fails with
   * InvalidSdkException.
   */
  @NotNull
  protected RemoteDockerApplicationRuntime createContainer(@NotNull String[] extendedCommandLine,
                                                           @Nullable Map<String, String> extraEnv) throws InvalidSdkException{
    PythonRemoteInterpreterManager manager = PythonRemoteInterpreterManager.getInstance();
    if (manager != null) {
      PyRemoteSdkAdditionalData sdkAdditionalData = getRemoteSdkAdditionalData();
      PyDockerProcessConnectionData data = PyDockerProcessUtil.getPyDockerProcessConnectionData(sdkAdditionalData);
      PyRemotePathMapper pathMapper = createPathMappings(myProject, sdkAdditionalData);

      try {
        RemoteDockerRuntime dockerRuntime = createDockerRuntime();

        VolumesBuilder bindingBuilder = VolumesBuilder.builder();
        // The first container this generator creates also prepares the volume, which can start a
        // separate chown container.
        bindingBuilder.addBoundVolume(getRemoteSkeletonsPath(), prepareSkeletonsVolume());

        Map<String, String> env = new HashMap<>();
        PythonEnvUtil.setPythonUnbuffered(env);
        env.put("JETBRAINS_REMOTE_RUN", "1");

        PyDockerAgentDeploymentConfigImpl config = new PyDockerAgentDeploymentConfigImpl(data.getImage(), bindingBuilder.build());
        config.withEnvs(env);
        config.withEntrypoint();
        config.setupHelpers(dockerRuntime);
        config.setupRemoteCommandLine(pathMapper, extendedCommandLine, null, sdkAdditionalData.getInterpreterPath());

        return RemoteDockerApplicationRuntime.createWithPullImage(dockerRuntime, config);
      }
      catch (ServerRuntimeException | IOException | RemoteSdkException | InterruptedException e) {
        LOG.debug("Unable to execute command ", Joiner.on(" ").join(extendedCommandLine), e);
        throw propagateRecoverableException(e);
      }
    }
    throw new InvalidSdkException("Remote interpreter can't be executed. Please enable the Remote Hosts Access plugin.");
  }

  /**
   * Never returns normally; the return type lets callers write "throw
   * propagateRecoverableException(e)". If the cause chain contains an ExceptionFix, the error is
   * rethrown as a plain InvalidSdkException, and an existing one is not wrapped. Every other error
   * gets a RegenerateSkeletonsException as its cause, so callers can tell the two cases apart.
   */
  @Contract("_ -> fail")
  protected static InvalidSdkException propagateRecoverableException(@NotNull Exception e) throws InvalidSdkException {
    if (ExceptionUtil.causedBy(e, ExceptionFix.class)) {
      if (e instanceof InvalidSdkException) {
        throw (InvalidSdkException)e;
      }
      else {
        throw new InvalidSdkException(e.getMessage(), e);
      }
    }
    else {
      throw new InvalidSdkException(e.getMessage(), new RegenerateSkeletonsException(e.getMessage(), e));
    }
  }

  /**
   * Returns the volume name. When the image declares a non-empty user, it first runs a one-off
   * root container with an empty entrypoint that executes chown -R for that user on the mount
   * path, so the generator can write to the volume. If the image is not found locally or has no
   * user, no setup runs. Docker creates a named volume the first time it is mounted.
   */
  @NotNull
  protected String setupSkeletonsVolume() throws ServerRuntimeException, RemoteSdkException, InterruptedException, IOException {
    String volumeName = getSkeletonsVolumeName();
    PyDockerProcessConnectionData data = getProcessConnectionData();
    LOG.debug("Setting up volume \"" + volumeName + "\" for skeletons for image \"" + data.getImage() + "\"");

    RemoteDockerRuntime dockerRuntime = createDockerRuntime();
    DockerAgentApplication image = dockerRuntime.findImageByName(data.getImage());
    String user = image == null ? null : dockerRuntime.executeAgentTask(image::getImageUser);

    if (StringUtil.isNotEmpty(user)) {
      LOG.debug("User for image \"" + data.getImage() + "\" is " + user + ", permissions setup for skeletons volume \"" +
                volumeName + "\" required");
      VolumesBuilder volumesBuilder = VolumesBuilder.builder().addBoundVolume(getRemoteSkeletonsPath(), volumeName);

      DockerAgentDeploymentConfigImpl config = new DockerAgentDeploymentConfigImpl(data.getImage(), volumesBuilder.build())
        .withUser(ROOT_USER)
        .withEntrypoint(ArrayUtil.EMPTY_STRING_ARRAY)
        .withCommand("chown", "-R", user, getRemoteSkeletonsPath());

      RemoteDockerApplicationRuntime applicationRuntime = RemoteDockerApplicationRuntime.create(dockerRuntime, config);
      ProcessOutput output = applicationRuntime.startAndGetOutput();
      // A failed chown aborts with RemoteSdkException instead of returning a volume the image user
      // cannot write.
      if (!output.checkSuccess(LOG)) {
        throw new RemoteSdkException("Failed to change owner of skeletons volume for Docker image \"" + data.getImage() + "\"");
      }
    }
    else {
      LOG.debug("User for image \"" + data.getImage() + "\" is default (" + ROOT_USER + ")");
    }

    return volumeName;
  }

  /**
   * The name is derived from the hashCode of the SDK home path with forward slashes, so every
   * generator for the same home uses the same volume; "C:\py" and "C:/py" give the same name. A
   * negative hash gives names such as "pycharm_skeletons_-42", and different paths can collide.
   */
  @NotNull
  protected final String getSkeletonsVolumeName() {
    return "pycharm_skeletons_" + FileUtil.toSystemIndependentName(mySdk.getHomePath()).hashCode();
  }

  /**
   * Runs setupSkeletonsVolume only while no name is cached; this method is not synchronized.
   */
  @NotNull
  protected final String prepareSkeletonsVolume() throws RemoteSdkException, InterruptedException, ServerRuntimeException, IOException {
    if (mySkeletonsVolumeName == null) {
      mySkeletonsVolumeName = setupSkeletonsVolume();
    }
    return mySkeletonsVolumeName;
  }

  /**
   * Clears the field under the lock before removing the container, so a later
   * runSkeletonGeneration creates a new container instead of getting the removed one.
   */
  public void finishSkeletonsGeneration() {
    synchronized (mySkeletonGenerationContainerLock) {
      if (mySkeletonGenerationContainer != null) {
        RemoteDockerApplicationRuntime container = mySkeletonGenerationContainer;
        mySkeletonGenerationContainer = null;
        container.removeContainerWithVolumes();
      }
    }
  }

  /**
   * Deletes the named skeletons volume through the Docker agent. It does nothing if no volume was
   * prepared, only logs errors, and leaves the cached name set.
   */
  private void removeSkeletonsVolume() {
    if (mySkeletonsVolumeName == null) {
      return;
    }

    try {
      RemoteDockerRuntime dockerRuntime = createDockerRuntime();
      dockerRuntime.executeAgentTask(() -> {
        dockerRuntime.getAgent().removeVolume(mySkeletonsVolumeName);
        return null;
      });
      LOG.debug("Docker volume \"" + mySkeletonsVolumeName + "\" used for skeletons and remote sources removed");
    }
    catch (ServerRuntimeException | RemoteSdkException e) {
      LOG.debug("Error occurred while finish skeletons generation", e);
    }
  }

  @NotNull
  private PyDockerProcessConnectionData getProcessConnectionData() {
    PyRemoteSdkAdditionalData sdkAdditionalData = getRemoteSdkAdditionalData();
    return PyDockerProcessUtil.getPyDockerProcessConnectionData(sdkAdditionalData);
  }

  @NotNull
  protected RemoteDockerRuntime createDockerRuntime() throws ServerRuntimeException, RemoteSdkException {
    return RemoteDockerRuntime.create(getProcessConnectionData().getAccount(), myProject);
  }

  @Override
  public void prepare() {}

  /**
   * Order matters: the local prefixes are set first, the path mappings built from them are stored
   * in the SDK data, each remote root is downloaded with a map from remote path to local relative
   * path, and the skeletons volume is downloaded last. Download failures are logged, not thrown.
   * The volume is removed in every case.
   */
  @Override
  public void refreshGeneratedSkeletons() {
    final long started = System.currentTimeMillis();
    try {
      final String sourcesLocalPath = PySdkUtil.getRemoteSourcesLocalPath(mySdk.getHomePath());
      Collection<PyRemoteSourceItem> sourcesToDownload = listSources(mySdk, java.util.Collections.emptyList());
      for (PyRemoteSourceItem item : sourcesToDownload) {
        // Each item's generated root folder name becomes its local prefix, which the mapping and
        // relative-path calls below rely on.
        item.setLocalPrefix(item.generateRootFolderName());
      }

      PathMappingSettings mappingSettings = new PathMappingSettings();
      PathsBuilder remotePathsBuilder = PathsBuilder.builder();
      for (PyRemoteSourceItem item : sourcesToDownload) {
        item.addRootMappingTo(mappingSettings, sourcesLocalPath);
        remotePathsBuilder.addPath(item.getRootPath());
      }

      getRemoteSdkAdditionalData().setPathMappings(mappingSettings);

      // LinkedHashMap keeps the listing order; when a path appears twice, the later item's value
      // replaces the earlier one.
      Map<String, String> map = new LinkedHashMap<>();
      for (PyRemoteSourceItem item : sourcesToDownload) {
        map.put(item.getPath(), item.getLocalRelativePath());
      }

      // Source roots are copied from the image's own filesystem, so these containers mount no
      // volumes.
      for (String path : remotePathsBuilder.build()) {
        downloadSources(path, sourcesLocalPath, VolumesBuilder.builder(), map);
      }

      // The skeletons container mounts the same named volume at the same path, so it sees the
      // files the generator wrote.
      VolumesBuilder volumesBuilder = VolumesBuilder.builder().addBoundVolume(getRemoteSkeletonsPath(), mySkeletonsVolumeName, true);
      downloadSources(getRemoteSkeletonsPath(), getSkeletonsPath(), volumesBuilder, null);
    }
    catch (ExecutionException e) {
      LOG.info(e);
    }
    finally {
      removeSkeletonsVolume();
    }

    long time = doneIn(started);
    LOG.info("Sources and skeletons are loaded in " + time + " millis.");
  }

  /**
   * Creates the target directory, downloads into it and turns every failure into
   * InvalidSdkException. The IDE's file system is refreshed only after a successful download.
   */
  private void downloadSources(@NotNull String srcRemotePath,
                               @NotNull String targetLocalPath,
                               @NotNull VolumesBuilder volumesBuilder,
                               @Nullable Map<String, String> map) throws InvalidSdkException {
    try {
      File targetLocalDir = ensureOutputDirectoryExists(targetLocalPath);
      doDownloadSources(srcRemotePath, targetLocalDir, volumesBuilder, map);
    }
    catch (IOException | ServerRuntimeException e) {
      throw new InvalidSdkException("Failed to download remote sources " + srcRemotePath + " to local directory " + targetLocalPath, e);
    }
    catch (RemoteSdkException e) {
      throw new InvalidSdkException(e.getMessage(), e);
    }
    refreshSources(targetLocalPath);
  }

  /**
   * The container only runs /bin/true and serves as a source to copy from;
   * downloadDirectoryAndRemove copies srcRemotePath into the local directory, renaming through map
   * when it is given, and then removes the container.
   */
  protected void doDownloadSources(@NotNull String srcRemotePath,
                                   @NotNull File targetLocalDir,
                                   @NotNull VolumesBuilder bindingBuilder,
                                   @Nullable Map<String, String> map)
    throws RemoteSdkException, IOException, ServerRuntimeException {

    PyDockerProcessConnectionData data = getProcessConnectionData();
    RemoteDockerRuntime dockerRuntime = createDockerRuntime();

    DockerAgentDeploymentConfigImpl config =
      new DockerAgentDeploymentConfigImpl(data.getImage(), bindingBuilder.build()).withCommand(BIN_TRUE_CMD);
    RemoteDockerApplicationRuntime applicationRuntime = RemoteDockerApplicationRuntime.create(dockerRuntime, config);
    applicationRuntime.downloadDirectoryAndRemove(srcRemotePath, targetLocalDir, map, data.getAccount().getMachine());
  }

  /**
   * Reuses an existing directory, fails if the path is an existing file, and otherwise creates the
   * directory together with any missing parents.
   */
  @NotNull
  private static File ensureOutputDirectoryExists(@NotNull String targetLocalPath) throws IOException {
    File outputDirectory = new File(targetLocalPath);

    if (outputDirectory.exists()) {
      if (!outputDirectory.isDirectory()) {
        throw new IOException("Output path " + targetLocalPath + " exists but it is not a directory");
      }
    }
    else if (!outputDirectory.mkdirs()) {
      throw new IOException("Failed to create output directories " + targetLocalPath);
    }

    return outputDirectory;
  }

  protected String getRemoteSkeletonsPath() {
    return SKELETONS_CONTAINER_PATH;
  }

  /**
   * Computes the skeletons path from the interpreter's parent directory and the SDK home. It is
   * formatted for the remote system, which is detected from the syntax of the SDK home path.
   */
  @NotNull
  public static String getRemoteSkeletonsPath(String interpreterPath, String sdkHomePath) {
    assert sdkHomePath != null;
    String basePath = PathUtil.getParentPath(interpreterPath);
    return RemoteFile.detectSystemByPath(sdkHomePath).createRemoteFile(PythonSdkType.getSkeletonsPath(basePath, sdkHomePath)).getPath();
  }

  /**
   * Absolute local path of .pycharm_helpers under the user's home directory.
   */
  @NotNull
  public static String getAbsoluteHelpersPathForDocker() {
    return new File(SystemProperties.getUserHome(), HELPERS_FOLDER_FOR_DOCKER).getAbsolutePath();
  }

  /**
   * The assert relies on the directory existing, which ensureOutputDirectoryExists guarantees. The
   * refresh that follows is asynchronous and recursive.
   */
  private static void refreshSources(String localPath) {
    VirtualFile localSourcesFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(localPath);
    assert localSourcesFile != null;
    localSourcesFile.refresh(true, true);
  }

}
