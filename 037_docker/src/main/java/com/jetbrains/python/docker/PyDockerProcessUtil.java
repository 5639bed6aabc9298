/*
 * Starts Python interpreter processes inside Docker containers and copies files back out of them.
 * Both startDockerProcess and getProcessOutput follow one path: build volume binds from the
 * connection data, turn the local command line into a container command and working directory,
 * then hand both to DockerRuntime. When helpers are not stored in a shared folder, the helpers
 * come from a separate data container. That container is built on first use from a scratch image
 * holding the local helpers tree, tagged with the IDE build. isUseSharedFolders decides between
 * the two helper and skeleton layouts and is consulted each time.
 */
package com.jetbrains.python.docker;

import com.github.dockerjava.api.ConflictException;
import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.InternalServerErrorException;
import com.github.dockerjava.api.NotFoundException;
import com.github.dockerjava.api.command.CreateContainerResponse;
import com.github.dockerjava.api.model.AccessMode;
import com.github.dockerjava.api.model.Bind;
import com.github.dockerjava.api.model.Container;
import com.github.dockerjava.api.model.ExposedPort;
import com.github.dockerjava.api.model.ExposedPorts;
import com.github.dockerjava.api.model.Ports;
import com.github.dockerjava.api.model.Volume;
import com.github.dockerjava.api.model.VolumesFrom;
import com.github.dockerjava.core.DockerClientConfig;
import com.github.dockerjava.core.command.BuildImageResultCallback;
import com.google.common.net.HostAndPort;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkException;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.PathUtil;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.docker.compose.PyDockerComposeProcessConnectionData;
import com.jetbrains.python.docker.runtime.DockerExecProcess;
import com.jetbrains.python.docker.runtime.DockerRuntime;
import com.jetbrains.python.docker.runtime.DockerUtil;
import com.jetbrains.python.remote.PyRemoteInterpreterManagerImpl;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteProcessHandler;
import com.jetbrains.python.remote.PyRemoteProcessUtil;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.run.PyRemoteProcessStarter;
import com.jetbrains.python.sdk.PySdkUtil;
import com.jetbrains.python.sdk.PythonEnvUtil;
import com.jetbrains.python.sdk.PythonSdkType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerProcessUtil {
  private static final Logger LOG = Logger.getInstance(PyDockerProcessUtil.class);
  /**
   * Image repository name for the helpers image, and also the prefix of the helpers container
   * name.
   */
  public static final String PYCHARM_HELPERS_IMAGE_REPOSITORY = "pycharm_helpers";
  /**
   * Label key written into the helpers Dockerfile, whose value is the IDE build string.
   */
  public static final String PYCHARM_HELPERS_VERSION_LABEL = "com.jetbrains.pycharm_helpers.version";

  /**
   * Collects volumes, binds, the remote command and the environment, then starts the container
   * through DockerRuntime. Docker client errors are rethrown as RemoteSdkException through
   * DockerUtil, with the image name added for NotFoundException.
   */
  @NotNull
  public static DockerExecProcess createDockerProcess(@Nullable Project project,
                                                      @NotNull PyRemotePathMapper pathMapper,
                                                      @NotNull PyDockerProcessConnectionData data,
                                                      @NotNull GeneralCommandLine commandLine) throws RemoteSdkException {
    // Extra local-to-remote mappings attached to the command line; they become read-write binds in
    // setupVolumesBinds and may be null.
    final PathMappingSettings additionalMappings = commandLine.getUserData(PythonRemoteInterpreterManager.ADDITIONAL_MAPPINGS);

    final Pair<Volume[], Bind[]> volumesBinds = setupVolumesBinds(project, data, additionalMappings);
    final Pair<String[], String> commandWithWorkingDir =
      buildRemoteCommandLine(pathMapper, commandLine, data.getInterpreterPath());
    // Sets the unbuffered flag in the same environment map that is passed to start below, so it
    // has to happen before that call.
    PythonEnvUtil.setPythonUnbuffered(commandLine.getEnvironment());

    try {
      final Boolean openForIncomingConnections =
        commandLine.getUserData(PyRemoteProcessStarter.OPEN_FOR_INCOMING_CONNECTION);
      final DockerClientConfig dockerClientConfig = data.createDockerClientConfig();
      final String dockerHost = getDockerHost(dockerClientConfig);
      final DockerClient dockerClient = DockerRuntime.createDockerClient(dockerClientConfig);
      final VolumesFrom[] volumesFroms;
      // Without shared folders, the helpers are mounted read-only from the helpers data container
      // with volumes-from; otherwise setupVolumesBinds has already bound them from the local disk.
      if (!isUseSharedFolders()) {
        String helpersContainerName = getHelpersContainerName(dockerClient);
        volumesFroms = new VolumesFrom[]{new VolumesFrom(helpersContainerName, AccessMode.ro)};
      }
      else {
        volumesFroms = null;
      }
      // A null OPEN_FOR_INCOMING_CONNECTION flag counts as false; the web server port, when one is
      // given, is published on the same host port.
      return DockerRuntime.getInstance().start(dockerClient, dockerHost,
                                               data.getMachineName(), data.getImage(), null, commandWithWorkingDir.first,
                                               commandWithWorkingDir.second, commandLine.getEnvironment(), volumesBinds.first,
                                               volumesBinds.second, volumesFroms,
                                               openForIncomingConnections != null ? openForIncomingConnections : false,
                                               getWebServerBindPorts(commandLine.getUserData(PyRemoteProcessStarter.WEB_SERVER_HOST_AND_PORT)));
    }
    catch (NotFoundException e) {
      throw DockerUtil.propagateNotFoundException(e, data.getImage());
    }
    catch (InternalServerErrorException e) {
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
  }

  @NotNull
  private static String getDockerHost(@NotNull DockerClientConfig dockerClientConfig) {
    if (DockerUtil.isUnixSocket(dockerClientConfig)) {
      return "127.0.0.1";
    }
    else {
      final String host = dockerClientConfig.getUri().getHost();
      return host;
    }
  }

  /**
   * Finds or creates the helpers data container and returns its id, or its name if creation
   * conflicted. It is synchronized so that two callers in this JVM do not both try to create or
   * build at the same time. The steps are: search every container, stopped ones too; create from
   * the tagged image; and if that image is missing, build it and create from the new image id.
   */
  @NotNull
  private static synchronized String getHelpersContainerName(@NotNull DockerClient dockerClient) throws IOException {
    final String helpersTag = getBuildVersion();
    final String helpersImageName = PYCHARM_HELPERS_IMAGE_REPOSITORY + ":" + helpersTag;
    // The container name uses an underscore where the image reference uses a colon, because a
    // colon is not allowed in container names.
    final String helpersContainerName = PYCHARM_HELPERS_IMAGE_REPOSITORY + "_" + helpersTag;
    // Get all available containers
    final List<Container> containers = dockerClient.listContainersCmd().withShowAll(true).exec();
    // Docker reports container names with a leading slash, so the name is matched as "/" plus the
    // name.
    for (Container container : containers) {
      if (ArrayUtil.contains("/" + helpersContainerName, container.getNames())) {
        return container.getId();
      }
    }

    // The container is only created here and never started, so this command just gives the
    // creation request a command, since the scratch image defines none.
    final String[] command = getShContainerCommand();
    try {
      final CreateContainerResponse helpersContainerResponse =
        DockerRuntime.createContainer(dockerClient, helpersImageName, helpersContainerName, command, null,
                                      Collections.emptyMap(), null, null, null, false, new ExposedPorts(), new Ports(),
                                      false, false);
      return helpersContainerResponse.getId();
    }
    catch (NotFoundException e) {
      // Building helpers when absent
      final String imageId = buildHelpersImage(dockerClient, helpersImageName, helpersTag);
      // A ConflictException means a container with this name already exists, for example one made
      // by another process after the listing above. The method then falls through and returns the
      // name, which volumes-from accepts just like an id.
      try {
        final CreateContainerResponse helpersContainerResponse =
          DockerRuntime.createContainer(dockerClient, imageId, helpersContainerName, command, null,
                                        Collections.emptyMap(), null, null, null, false, new ExposedPorts(), new Ports(),
                                        false, false);
        return helpersContainerResponse.getId();
      }
      catch (ConflictException ignored) {

      }
    }
    catch (ConflictException ignored) {

    }
    return helpersContainerName;
  }

  /**
   * Placeholder command for containers that are created only for their file system: the helpers
   * container and the container used by downloadDirectory.
   */
  @NotNull
  private static String[] getShContainerCommand() {
    return new String[]{"/bin/sh"};
  }

  @NotNull
  private static String getBuildVersion() {
    return ApplicationInfo.getInstance().getBuild().asString();
  }

  /**
   * Writes a temporary Dockerfile and builds an image from it, with the local helpers root as the
   * build context. It blocks until Docker reports the image id, and that id is returned.
   */
  @NotNull
  private static String buildHelpersImage(@NotNull DockerClient dockerClient, @NotNull String imageName,
                                          @NotNull String helpersVersion) throws IOException {
    final File dockerfile = FileUtil.createTempFile("pycharm_helpers_", ".dockerfile", true);
    final String localHelpersDirectory = PythonHelpersLocator.getHelpersRoot().getPath();

    final PrintWriter writer = new PrintWriter(dockerfile);
    try {
      // A scratch base holds nothing but the copied helpers. Declaring the directory as a VOLUME
      // lets other containers mount it with volumes-from.
      writer.println("FROM scratch");
      writer.println("LABEL " + PYCHARM_HELPERS_VERSION_LABEL + "=" + helpersVersion);
      writer.println("ENV PYCHARM_HELPERS_DIRECTORY /opt/.pycharm_helpers");
      writer.println("WORKDIR ${PYCHARM_HELPERS_DIRECTORY}");
      writer.println("COPY . ${PYCHARM_HELPERS_DIRECTORY}");
      writer.println("VOLUME ${PYCHARM_HELPERS_DIRECTORY}");
    }
    finally {
      writer.close();
    }

    // The image is tagged with the repository and build string, so the next
    // getHelpersContainerName call finds it by name and does not rebuild it.
    final BuildImageResultCallback callback = dockerClient
      .buildImageCmd()
      .withTag(imageName)
      .withTarInputStream(buildDockerImageInputStream(dockerfile, new File(localHelpersDirectory)))
      .exec(new BuildImageResultCallback());
    return callback.awaitImageId();
  }

  /**
   * Packs the helpers tree and the Dockerfile into a gzipped tar file used as the build context,
   * and returns a stream that reads that file.
   */
  @NotNull
  private static InputStream buildDockerImageInputStream(@NotNull File dockerfile, @NotNull File srcHelpersDir) throws IOException {
    final File tarFile = FileUtil.createTempFile("helpers-docker-image", ".tar");
    final TarArchiveOutputStream tarStream =
      new TarArchiveOutputStream(new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(tarFile))));
    try {
      // GNU long-name mode allows entry names longer than the 100 characters plain tar supports,
      // which deep helper paths can exceed.
      tarStream.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);

      // The directory filter makes listFiles recurse into every subdirectory, while the file
      // filter returns only files.
      for (File file : FileUtils.listFiles(srcHelpersDir, FileFilterUtils.fileFileFilter(), FileFilterUtils.directoryFileFilter())) {
        final TarArchiveEntry entry = new TarArchiveEntry(file);
        // Entries are named relative to the helpers root, so the Dockerfile's COPY of "." puts the
        // helpers tree directly under the helpers directory.
        entry.setName(FileUtil.getRelativePath(srcHelpersDir, file));
        tarStream.putArchiveEntry(entry);
        if (!file.isDirectory()) {
          FileUtils.copyFile(file, tarStream);
        }
        tarStream.closeArchiveEntry();
      }
      // Copy Dockerfile
      final TarArchiveEntry entry = new TarArchiveEntry(dockerfile);
      // Docker looks for the Dockerfile at the root of the context by this default name, whatever
      // the temporary file is called.
      entry.setName("Dockerfile");
      tarStream.putArchiveEntry(entry);
      FileUtils.copyFile(dockerfile, tarStream);
      tarStream.closeArchiveEntry();
    }
    finally {
      tarStream.close();
    }
    return new FileInputStream(tarFile);
  }

  /**
   * Maps an optional host and port to one exposed container port bound to the same host port, so
   * port 8000 becomes container 8000 published on host 8000. A null value or one without a port
   * gives no published ports.
   */
  @NotNull
  private static Pair<ExposedPorts, Ports> getWebServerBindPorts(@Nullable HostAndPort data) {
    if (data != null && data.hasPort()) {
      final ExposedPort exposedPort = new ExposedPort(data.getPort());
      final Ports.Binding binding = new Ports.Binding(data.getPort());
      return Pair.create(new ExposedPorts(exposedPort), new Ports(exposedPort, binding));
    }
    return DockerRuntime.emptyExposedPorts();
  }

  /**
   * Prepares the command line and then starts it in a container. It adds the unbuffered option,
   * rewrites debugger, profiler and coverage options for the container, remaps local paths, and
   * converts the working directory to its remote path. Each option group is patched only if it
   * exists and has parameters.
   */
  public static PyRemoteProcessHandler startDockerProcess(@Nullable Project project,
                                                          @NotNull PyDockerProcessConnectionData data,
                                                          @NotNull GeneralCommandLine commandLine,
                                                          @NotNull PyRemotePathMapper pathMapper) throws RemoteSdkException {
    final ParamsGroup exeGroup = commandLine.getParametersList().getParamsGroup("Exe Options");
    if (exeGroup != null) PythonRemoteInterpreterManager.addUnbuffered(exeGroup);

    final PyRemoteSocketToLocalHostProvider dockerSocketProvider = data.getPyRemoteSocketToLocalHostProvider();

    // The socket provider lets the patched debugger and profiler options connect from inside the
    // container back to the IDE.
    final ParamsGroup debugParams = commandLine.getParametersList().getParamsGroup("Debugger");
    if (debugParams != null && debugParams.getParameters().size() > 0) {
      PyRemoteInterpreterManagerImpl.patchDebugParams(data.getHelpersPath(), dockerSocketProvider, debugParams);
    }

    final ParamsGroup profileParams = commandLine.getParametersList().getParamsGroup("Profiler");
    if (profileParams != null && profileParams.getParameters().size() > 0) {
      PyRemoteInterpreterManagerImpl.patchProfileParams(data.getInterpreterPath(), dockerSocketProvider, profileParams,
                                                        commandLine.getWorkDirectory(), pathMapper);
    }

    final ParamsGroup coverageParams = commandLine.getParametersList().getParamsGroup("Coverage");
    if (coverageParams != null && coverageParams.getParameters().size() > 0) {
      PyRemoteInterpreterManagerImpl.patchCoverageParams(data.getInterpreterPath(), coverageParams, commandLine.getWorkDirectory(),
                                                         pathMapper);
    }

    // Remapping must come after the patching above, so that paths the patch steps add are
    // converted to container paths as well.
    PyRemoteInterpreterManagerImpl.remap(data.getInterpreterPath(), commandLine, pathMapper);
    if (commandLine.getWorkDirectory() != null) {
      commandLine.setWorkDirectory(pathMapper.convertToRemote(commandLine.getWorkDirectory().getPath()));
    }

    // The handler shows the interpreter as short container id and path, which can only be formed
    // after the container exists.
    final DockerExecProcess process = createDockerProcess(project, pathMapper, data, commandLine);
    return PyRemoteProcessHandler.createProcessHandler(process, getFullInterpreterPath(data, process), commandLine,
                                                       pathMapper, dockerSocketProvider);
  }

  /**
   * Short container id plus interpreter path. The id is cut to its first 12 characters, the short
   * form Docker prints, so a 64-character id gives 12; a shorter id is kept whole.
   */
  @NotNull
  private static String getFullInterpreterPath(@NotNull PyDockerProcessConnectionData data,
                                               DockerExecProcess process) {
    String containerId = process.getContainerId();
    containerId = containerId.length() > 12 ? containerId.substring(0, 12) : containerId;
    return containerId + ":" + data.getInterpreterPath();
  }

  /**
   * The short container id and the interpreter path, as a compose service's process shows them.
   */
  @NotNull
  public static String getFullInterpreterPath(@NotNull PyDockerComposeProcessConnectionData data,
                                              @NotNull com.intellij.docker.remote.run.runtime.DockerExecProcess process) {
    String containerId = process.getApplicationRuntime().getContainerId();
    containerId = containerId.length() > 12 ? containerId.substring(0, 12) : containerId;
    return containerId + ":" + data.getInterpreterPath();
  }

  /**
   * Wraps the SDK data together with its Docker credentials.
   */
  @NotNull
  public static PyDockerProcessConnectionData getPyDockerProcessConnectionData(@NotNull PyRemoteSdkAdditionalDataBase data) {
    return new PyDockerProcessConnectionData(data.getCredentials(DockerCredentialsType.getInstance()), data);
  }

  /**
   * Same as above, but with Docker Compose credentials and connection data.
   */
  @NotNull
  public static PyDockerComposeProcessConnectionData getPyDockerComposeProcessConnectionData(@NotNull PyRemoteSdkAdditionalDataBase data) {
    return new PyDockerComposeProcessConnectionData(data.getCredentials(DockerComposeCredentialsType.getInstance()), data);
  }

  /**
   * The volume with the IDE's Python helpers that containers of the connection share.
   */
  @NotNull
  public static SharedVolume getPyCharmHelpersSharedVolume(@NotNull RemoteDockerRuntime dockerRuntime) {
    return new SharedVolume();
  }

  /**
   * Debugger parameters of a process in a container, which reaches the IDE through the address the debug session gives.
   */
  public static void patchDebugParams(@NotNull String helpersPath, @NotNull ParamsGroup debugParams) {
    PyRemoteInterpreterManagerImpl.patchDebugParams(helpersPath, null, debugParams);
  }

  /**
   * Runs a command to completion in a new container from the interpreter image and returns its
   * output. The container gets the same volumes and helper source as in createDockerProcess, but
   * no additional path mappings.
   */
  @NotNull
  public static ProcessOutput getProcessOutput(@Nullable Project project,
                                               @NotNull PyDockerProcessConnectionData data,
                                               @NotNull PyRemotePathMapper pathMapper,
                                               @NonNls String[] command,
                                               @Nullable String workingDir,
                                               boolean askForSudo) throws RemoteSdkException {
    // The sudo request is only logged; the command still runs in the normal way.
    if (askForSudo) {
      LOG.warn("Docker process is asked to be run using sudo what is not supported and will be ignored");
    }
    final DockerClientConfig dockerClientConfig = data.createDockerClientConfig();
    final Pair<Volume[], Bind[]> volumesBinds = setupVolumesBinds(project, data, null);
    final Pair<String[], String> commandWithWorkingDir =
      PyRemoteProcessUtil.buildRemoteCommandLine(pathMapper, command, workingDir, data.getInterpreterPath());
    // The environment starts empty, so the unbuffered flag is the only variable this method sets
    // for the process.
    final Map<String, String> env = new HashMap<>();
    PythonEnvUtil.setPythonUnbuffered(env);

    try {
      final DockerClient dockerClient = DockerRuntime.createDockerClient(dockerClientConfig);
      final VolumesFrom[] volumesFroms;
      if (!isUseSharedFolders()) {
        String helpersContainerName = getHelpersContainerName(dockerClient);
        volumesFroms = new VolumesFrom[]{new VolumesFrom(helpersContainerName, AccessMode.ro)};
      }
      else {
        //Helpers are read from mounted fs
        volumesFroms = null;
      }
      return DockerRuntime.getInstance().execute(dockerClient, data.getImage(), null,
                                                 commandWithWorkingDir.first, commandWithWorkingDir.second, env,
                                                 volumesBinds.first, volumesBinds.second, volumesFroms, false);
    }
    catch (NotFoundException e) {
      throw DockerUtil.propagateNotFoundException(e, data.getImage());
    }
    catch (InternalServerErrorException e) {
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (RuntimeException e) {
      // Unlike createDockerProcess, runtime exceptions from the Docker client are also turned into
      // RemoteSdkException here.
      throw DockerUtil.propagateRemoteSdkException(e);
    }
    catch (IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
  }

  /**
   * Builds matching volume and bind lists: the project root, the helpers when shared folders are
   * on, the skeletons, the remote resources, then each extra mapping. Each Bind refers to its own
   * Volume, so the order of the two lists does not link them.
   */
  @NotNull
  private static Pair<Volume[], Bind[]> setupVolumesBinds(@Nullable Project project,
                                                          @NotNull PyDockerProcessConnectionData data,
                                                          @Nullable PathMappingSettings mappings) {
    // Map the project root directory to the remote project path
    final Volume srcVolume = new Volume(data.getRemoteProjectPath());
    final List<Bind> binds = new ArrayList<>();
    final List<Volume> volumes = new ArrayList<>();
    // A project without a base path gets no source bind, and the remote project path is then not
    // mounted.
    if (project != null && project.getBasePath() != null) {
      volumes.add(srcVolume);
      binds.add(new Bind(DockerUtil.toUnixPath(project.getBasePath()), srcVolume));
    }
    // In shared-folder mode the local helpers are bound read-only at the remote helpers path;
    // otherwise they come from volumes-from on the helpers container.
    if (isUseSharedFolders()) {
      //Helpers directory
      final Volume helpersVolume = new Volume(data.getHelpersPath());
      volumes.add(helpersVolume);
      binds.add(
        new Bind(DockerUtil.toUnixPath(PyDockerSkeletonGenerator.getAbsoluteHelpersPathForDocker()),
                 helpersVolume, AccessMode.ro));
    }

    // Host directory on the Docker daemon side, one for each machine and image pair. It is built
    // from the String hashCode values, so each part is a decimal number, possibly negative.
    final String baseDirectory = "/tmp/pycharm/" + String.valueOf(data.getMachineName().hashCode())
                                 + "/" + String.valueOf(data.getImage().hashCode());

    // Skeletons directory
    String remoteSkeletonsPath =
      PyDockerSkeletonGenerator.getRemoteSkeletonsPath(data.getInterpreterPath(), data.getSdkHomePath());
    final Volume skeletonsVolume = new Volume(remoteSkeletonsPath);
    volumes.add(skeletonsVolume);
    // In shared-folder mode the skeletons are bound to the IDE's local skeletons directory for
    // this SDK; otherwise they are bound to a directory on the Docker host under baseDirectory.
    if (isUseSharedFolders()) {
      String skeletonsPath = PythonSdkType.getSkeletonsPath(PathManager.getSystemPath(),
                                                            data.getSdkHomePath());
      binds.add(new Bind(DockerUtil.toUnixPath(skeletonsPath), skeletonsVolume, AccessMode.rw));
    }
    else {
      binds.add(new Bind(baseDirectory + "/skeletons", skeletonsVolume, AccessMode.rw));
    }

    //Remote resources directory
    final Volume remoteResourcesVolume = new Volume("/opt/remote_resources");
    // Remote resources follow the same shared-or-host choice as the skeletons.
    volumes.add(remoteResourcesVolume);

    if (isUseSharedFolders()) {
      String dirPath = PySdkUtil.getRemoteSourcesLocalPath(data.getSdkHomePath());
      binds.add(new Bind(DockerUtil.toUnixPath(dirPath), remoteResourcesVolume, AccessMode.rw));
    }
    else {
      binds.add(new Bind(baseDirectory + "/remote_resources", remoteResourcesVolume, AccessMode.rw));
    }

    // Add all path mappings
    if (mappings != null) {
      // Each extra mapping becomes a read-write bind from its local root to its remote root.
      for (PathMappingSettings.PathMapping mapping : mappings.getPathMappings()) {
        final Volume volume = new Volume(mapping.getRemoteRoot());
        volumes.add(volume);
        binds.add(new Bind(DockerUtil.toUnixPath(mapping.getLocalRoot()), volume, AccessMode.rw));
      }
    }
    return Pair.create(volumes.toArray(new Volume[volumes.size()]),
                       binds.toArray(new Bind[binds.size()]));
  }

  /**
   * Flattens the GeneralCommandLine into an argument array and an optional local working
   * directory. It then hands them to the shared remote command builder, which uses the path mapper
   * and interpreter path.
   */
  @NotNull
  private static Pair<String[], String> buildRemoteCommandLine(@NotNull PyRemotePathMapper pathMapper,
                                                               @NotNull GeneralCommandLine commandLine,
                                                               @NotNull String interpreterPath) {
    final String[] command = ArrayUtil.toStringArray(commandLine.getCommandLineList(null));
    final String workingDir = commandLine.getWorkDirectory() != null
                              ? commandLine.getWorkDirectory().getPath()
                              : null;
    return PyRemoteProcessUtil.buildRemoteCommandLine(pathMapper, command, workingDir, interpreterPath);
  }

  /**
   * Copies a directory from the interpreter image to a local directory. It creates a container
   * with the usual binds, streams the path out of it as a tar file into a temporary file, then
   * extracts only regular files. The temporary tar file is deleted in a finally block even if
   * extraction fails.
   */
  public static void downloadDirectory(@Nullable final Project project,
                                       @NotNull final PyDockerProcessConnectionData data,
                                       @NotNull final String srcRemotePath,
                                       @NotNull final String targetLocalPath) throws IOException {
    final File outputDirectory = new File(targetLocalPath);
    // An existing output path must be a directory; a missing one is created with all its parents
    // before any Docker call.
    if (outputDirectory.exists()) {
      if (!outputDirectory.isDirectory()) {
        throw new IOException("Output path " + targetLocalPath + " exists but it is not a directory");
      }
    }
    else {
      if (!outputDirectory.mkdirs()) {
        throw new IOException("Failed to create output directories " + targetLocalPath);
      }
    }
    // Empty mappings here add no extra binds, the same as passing null.
    final Pair<Volume[], Bind[]> volumesBinds = setupVolumesBinds(project, data, new PathMappingSettings());
    final DockerClientConfig dockerClientConfig = data.createDockerClientConfig();
    final DockerClient dockerClient = DockerRuntime.createDockerClient(dockerClientConfig);

    final CreateContainerResponse container = DockerRuntime.createContainer(dockerClient,
                                                                            data.getImage(),
                                                                            null, getShContainerCommand(), null, Collections.emptyMap(),
                                                                            volumesBinds.first, volumesBinds.second, null, false,
                                                                            new ExposedPorts(), new Ports(), false, false);

    // The temporary file name is derived from the container id's hash code.
    final File tarFile = FileUtil.createTempFile(String.valueOf(container.getId().hashCode()), ".download.tar");
    final FileOutputStream tarOutputStream = new FileOutputStream(tarFile);
    try {
      LOG.debug("Downloading '", srcRemotePath, "' directory from Docker container '", container.getId(), "' created at Docker machine ",
                "'", data.getMachineName(), "' to '", tarFile.getAbsolutePath(), "'");
      // Docker returns the requested path as a tar stream, whose entries are prefixed by the last
      // name of the source path.
      final InputStream requestInputStream = dockerClient
        .copyFileFromContainerCmd(container.getId(), srcRemotePath)
        .exec();
      try {
        final long size = IOUtils.copy(requestInputStream, tarOutputStream);
        LOG.debug("Downloaded ", size, " bytes from container '", container.getId(), "' to '", tarFile.getAbsolutePath(), "'");
      }
      finally {
        requestInputStream.close();
      }
    }
    finally {
      tarOutputStream.close();
    }

    LOG.debug("Extracting '", tarFile.getAbsoluteFile(), "' to '", targetLocalPath, "'");
    try {
      // Entry names are made relative to the source directory's last name. For "/opt/lib", the
      // entry "lib/a/b.py" becomes "a/b.py", while an entry not under "lib" gives null and is
      // logged and skipped.
      final String remotePathName = PathUtil.getFileName(srcRemotePath);
      final File canonicalOutputDirectory = outputDirectory.getCanonicalFile();
      final TarArchiveInputStream tarInputStream = new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(tarFile)));
      try {
        for (TarArchiveEntry tarEntry = tarInputStream.getNextTarEntry(); tarEntry != null; tarEntry = tarInputStream.getNextTarEntry()) {
          // Directories, links and other non-file entries are skipped, since parent directories
          // are created as needed when files are written.
          if (!tarEntry.isFile() || StringUtil.isEmpty(tarEntry.getName())) {
            continue;
          }
          final String relativeTarEntryName = FileUtil.getRelativePath(remotePathName, tarEntry.getName(), '/');
          if (relativeTarEntryName != null) {
            final File entryOutputFile = new File(outputDirectory, relativeTarEntryName);
            final File canonicalEntryOutputFile = entryOutputFile.getCanonicalFile();
            // Compares canonical paths so that every written file lies strictly inside the output
            // directory. An entry resolving to the directory itself or outside it, for example
            // through "..", is skipped.
            if (canonicalEntryOutputFile.equals(canonicalOutputDirectory) ||
                !canonicalEntryOutputFile.toPath().startsWith(canonicalOutputDirectory.toPath())) {
              LOG.warn("Entry '" + tarEntry.getName() + "' is outside of the output directory '" + targetLocalPath + "' it will be skipped");
              continue;
            }
            if (!entryOutputFile.getParentFile().exists() && !entryOutputFile.getParentFile().mkdirs()) {
              LOG.warn("Failed to create parent directories for file '" + entryOutputFile + "' it will be skipped");
              continue;
            }
            final FileOutputStream entryOutputStream = new FileOutputStream(entryOutputFile);
            try {
              // The tar stream is positioned at the current entry's data, so this copies only that
              // entry's bytes.
              IOUtils.copy(tarInputStream, entryOutputStream);
            }
            finally {
              entryOutputStream.close();
            }
          }
          else {
            LOG.debug("Failed to get path of '", tarEntry.getName(), "' relative to '", remotePathName, "'");
          }
        }
      }
      finally {
        tarInputStream.close();
      }
    }
    finally {
      // A failed delete is only logged, so it does not hide an exception from the extraction
      // above.
      if (!tarFile.delete()) {
        LOG.debug("Failed to delete temporary tar file '", tarFile.getPath(), "'");
      }
    }
  }

  /**
   * True only on a non-Unix OS with the registry flag enabled. It is read on every call, so
   * changing the flag affects the next container that is started.
   */
  public static boolean isUseSharedFolders() {
    return !SystemInfo.isUnix && Registry.is("python.docker.store.helpers.in.shared.folder");
  }
}
