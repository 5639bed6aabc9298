/*
 * Starts Python processes on a remote interpreter over SSH, and handles creating, editing and
 * deploying remote interpreter SDKs. startRemoteProcess gets an SSH session and builds path
 * mappings: a clone of the caller's mappings, plus the helpers mapping and any extension-provided
 * mappings, wrapped by an adapter that knows the interpreter's remote roots. It then rewrites the
 * command line's exe options, debugger arguments, script paths, environment paths and working
 * directory. Only then does it create the remote process and a handler that receives the same
 * mappings. SDK lifecycle calls all go to one factory built in the constructor. Deployment setup
 * reuses or registers an SFTP server config looked up by name.
 */
package com.jetbrains.python.remote;

import com.google.common.collect.Lists;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remotesdk.RemoteCredentials;
import com.intellij.remotesdk.RemoteFile;
import com.intellij.remotesdk.RemoteInterpreterException;
import com.intellij.remotesdk.RemoteSdkData;
import com.intellij.remotesdk.RemoteSshProcess;
import com.intellij.util.NullableConsumer;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.remotesdk.PathMappingProvider;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.remotesdk.transport.SshConnectionManager;
import com.jetbrains.plugins.remotesdk.transport.SshRunProcessSession;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.python.debugger.PyDebugRunner;
import com.jetbrains.python.remote.ui.RemoteProjectSettings;
import com.jetbrains.python.sdk.PythonEnvUtil;
import com.jetbrains.python.sdk.skeletons.PySkeletonGenerator;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyRemoteInterpreterManagerImpl extends PythonRemoteInterpreterManager {
  /**
   * Created once per manager; createRemoteSdk, createUnfinished, getDefaultUnfinishedName,
   * sdkName, canSaveUnfinished and initSdk all forward to this instance.
   */
  private final PyRemoteInterpreterFactory myRemoteInterpreterFactory;

  public PyRemoteInterpreterManagerImpl(){
    myRemoteInterpreterFactory = new PyRemoteInterpreterFactory();
  }

  @Override
  public ProcessHandler startRemoteProcess(@Nullable final Project project,
                                           @NotNull final PyRemoteSdkAdditionalData data,
                                           @NotNull final GeneralCommandLine commandLine,
                                           @Nullable PathMappingSettings mappings) throws RemoteInterpreterException {
    // Delegates to the five-argument overload with the flag false; startRemoteProcessWithPid is
    // the same call with true.
    return startRemoteProcess(project, data, commandLine, mappings, false);
  }


  public ProcessHandler startRemoteProcessWithPid(@Nullable final Project project,
                                           @NotNull final PyRemoteSdkAdditionalData data,
                                           @NotNull final GeneralCommandLine commandLine,
                                           @Nullable PathMappingSettings mappings) throws RemoteInterpreterException {
    return startRemoteProcess(project, data, commandLine, mappings, true);
  }

  public ProcessHandler startRemoteProcess(@Nullable final Project project,
                                           @NotNull final PyRemoteSdkAdditionalData data,
                                           @NotNull final GeneralCommandLine commandLine,
                                           @Nullable PathMappingSettings mappings,
                                           final boolean printPidInFirstLine) throws RemoteInterpreterException {
    // The session is taken first because the debugger setup below needs it to obtain a remote
    // socket and add a tunnel, and the process is finally created on it.
    SshRunProcessSession runProcessSession = SshConnectionManager.getInstance().getSession(project, data);

    // After this, mappings is never null, even when the caller passed null, because cloneMappings
    // always returns a new object; the loops and conversions below rely on that.
    mappings = setupMappings(project, data, mappings);

    ParamsGroup exeGroup = commandLine.getParametersList().getParamsGroup("Exe Options");
    if (exeGroup != null) {
      addUnbuffered(exeGroup);
    }

    // Only a non-empty "Debugger" group is rewritten; its first parameter is replaced by the
    // pydevd.py script under the remote helpers path.
    ParamsGroup debugParams = commandLine.getParametersList().getParamsGroup("Debugger");
    if (debugParams != null && debugParams.getParameters().size() > 0) {
      // setup debugger environment
      debugParams.getParametersList().set(0, new RemoteFile(data.getHelpersPath(), "pydev/pydevd.py").getPath());
      Pair<String, Integer> socket = PyRemoteInterpreterUtil.obtainRemoteSocket(runProcessSession, data.getInterpreterPath());
      // The local port must be read here, before the next line overwrites --port. Example: --port
      // 50123 locally and a remote socket on port 40000 gives a tunnel from remote 40000 to
      // localhost:50123, then --port becomes "40000".
      runProcessSession.addRemoteTunnel(socket.getSecond(), "localhost", Integer.parseInt(debugParams.getParametersList().get(PyDebugRunner.findIndex(debugParams.getParameters(), "--port"))));
      // --client is pointed at the host from the remote socket pair, so the remote debugger
      // connects to the tunnel end rather than the local machine.
      debugParams.getParametersList().set(PyDebugRunner.findIndex(debugParams.getParameters(), "--client"), socket.getFirst());
      debugParams.getParametersList().set(PyDebugRunner.findIndex(debugParams.getParameters(), "--port"), Integer.toString(socket.getSecond()));
    }

    ParamsGroup paramsGroup = commandLine.getParametersList().getParamsGroup("Script");
    if (paramsGroup != null) {
      if (paramsGroup.getParameters().size() > 0) {
        String param = paramsGroup.getParameters().get(0);
        // A relative script path is resolved against the still-local working directory, and only
        // when that file exists locally. Example: work dir /home/u/proj and "main.py" become
        // /home/u/proj/main.py, which the mapping loop below can then convert.
        if (!new File(param).isAbsolute() && commandLine.getWorkDirectory() != null) {
          File paramFile = new File(commandLine.getWorkDirectory(), param);
          if (paramFile.exists()) {
            paramsGroup.getParametersList().set(0, paramFile.getPath());
          }
        }
      }
      // Positions are counted by hand because the for-each gives no index; each replaceable
      // parameter is overwritten in place, with the remote path style chosen from the interpreter
      // path.
      int i = 0;
      for (String param : paramsGroup.getParameters()) {
        if (mappings.canReplaceLocal(param)) {
          paramsGroup.getParametersList().set(i, RemoteFile.detectSystemByPath(data.getInterpreterPath()).createRemoteFile(mappings.convertToRemote(param)).getPath());
        }
        i++;
      }
    }

    // Only these two environment variables are remapped; other variables are passed through
    // unchanged.
    remapEnvPaths(commandLine.getEnvParams(), mappings, data, "PYTHONPATH");
    remapEnvPaths(commandLine.getEnvParams(), mappings, data, "PYCHARM_PROJECT_ROOTS");

    // The working directory is converted last because the script resolution above needs its local
    // form.
    if (commandLine.getWorkDirectory() != null) {
      commandLine.setWorkDirectory(mappings.convertToRemote(commandLine.getWorkDirectory().getPath()));
    }
    final RemoteSshProcess process = PyRemoteProcessUtil.createRemoteProcess(runProcessSession, data, commandLine);
    // The handler gets the same mappings used for the command line, so both directions of
    // conversion agree.
    return PyRemoteProcessHandler.createProcessHandler(process, data, commandLine, mappings);
  }

  /**
   * Order matters: basic mappings are collected first and the skeleton-aware wrapper goes
   * outermost, so its checks run before the wrapped mappings are consulted.
   */
  public PathMappingSettings setupMappings(@Nullable Project project, @NotNull PyRemoteSdkAdditionalData data, @Nullable PathMappingSettings mappings) {
    mappings = appendBasicMappings(project, mappings, data);
    mappings = wrapWithSkeletonsAwareMappings(mappings, data);
    return mappings;
  }

  private static PathMappingSettings wrapWithSkeletonsAwareMappings(PathMappingSettings mappings, PyRemoteSdkAdditionalData data) {
    return new PySkeletonsAwarePathMappingSettings(mappings, data);
  }

  /**
   * Decorator over a base mapping set that also treats any path under one of the interpreter's
   * remote roots as convertible to local.
   */
  private static class PySkeletonsAwarePathMappingSettings extends PathMappingSettings{

    private final PathMappingSettings myPathMappingSettings;
    private final List<String> myRemoteRoots;
    private final String mySkeletonsPath;

    private PySkeletonsAwarePathMappingSettings(PathMappingSettings mappings, PyRemoteSdkAdditionalData data) {
      myPathMappingSettings = mappings;
      // Guava copies the roots into a new list, so roots added to the SDK data later are not seen
      // by this instance.
      myRemoteRoots = Lists.newArrayList(data.getRemoteRoots());
      mySkeletonsPath = data.getSkeletonsPath();
    }

    @Override
    public String convertToRemote(String localPath) {
      // A non-null result from readRemotePath takes precedence over every configured mapping.
      String remotePath = PyRemoteInterpreterUtil.readRemotePath(localPath);
      if (remotePath != null) {
        return remotePath;
      }
      return myPathMappingSettings.convertToRemote(localPath);
    }

    @NotNull
    @Override
    public String convertToLocal(String remotePath) {
      // The wrapped mappings take priority here; remote roots are only tried when they cannot
      // convert the path, and a path matching neither is returned unchanged.
      if (!myPathMappingSettings.canReplaceRemote(remotePath)) {
        // the first remote root that matches decides the local path
        for (String root : myRemoteRoots) {
          if (remotePath.startsWith(root)) {
            return mapToLocal(remotePath, root, mySkeletonsPath);
          }
        }
        return remotePath;
      }
      else {
        return myPathMappingSettings.convertToLocal(remotePath);
      }
    }

    @Override
    public boolean canReplaceRemote(String remotePath) {
      // Returns true if either a remote root prefix matches or the wrapped mappings accept the
      // path, which is the same condition convertToLocal covers.
      for (String root : myRemoteRoots) {
        if (remotePath.startsWith(root)) {
          return true;
        }
      }
      return myPathMappingSettings.canReplaceRemote(remotePath);
    }

    @Override
    public boolean canReplaceLocal(String localPath) {
      // Mirrors convertToRemote, so this answers true exactly when that method would use
      // readRemotePath or the wrapped mappings.
      String remotePath = PyRemoteInterpreterUtil.readRemotePath(localPath);
      if (remotePath != null) {
        return true;
      }
      return myPathMappingSettings.canReplaceLocal(localPath);
    }
  }

  @NotNull
  private static PathMappingSettings appendBasicMappings(@Nullable Project project,
                                                        @Nullable PathMappingSettings mappings,
                                                        RemoteSdkData data) {
    // Additions go into a fresh container, so the caller's settings object gains no helpers or
    // provider entries; the entries themselves are the same mapping objects.
    mappings = cloneMappings(mappings);
    addHelpersMapping(data, mappings);
    if (project != null) {
      // Extension providers are consulted only when a project exists; each provider's mappings are
      // appended after the helpers mapping.
      for (PathMappingProvider mappingProvider : PathMappingProvider.EP_NAME.getExtensions()) {
        PathMappingSettings settings = mappingProvider.getPathMapping(project, data);
        mappings.addAll(settings);
      }
    }
    return mappings;
  }

  @NotNull
  private static PathMappingSettings cloneMappings(@Nullable PathMappingSettings mappings) {
    // A null input yields empty settings rather than null.
    PathMappingSettings cloned = new PathMappingSettings();
    if (mappings != null) {
      for (PathMappingSettings.PathMapping mapping : mappings.getPathMappings()) {
        cloned.add(mapping);
      }
    }
    return cloned;
  }

  private static void remapEnvPaths(@Nullable Map<String, String> envs, @NotNull PathMappingSettings mappings, @NotNull RemoteSdkData data, final String envName) {
    // A null environment map is left alone, including the separator fix below.
    if (envs == null) return;
    final boolean isWin = RemoteFile.isWindowsPath(data.getInterpreterPath());
    List<String> paths = PythonEnvUtil.getPathListFromEnv(envs, envName);
    if (paths != null) {
      // The variable is emptied and rebuilt; a path whose converted form equals the original is
      // not added back. Example: "/local/a:/opt/x" with only /local/a mapped to /remote/a becomes
      // "/remote/a".
      envs.put(envName, "");
      for (String path : paths) {
        String mapped = new RemoteFile(mappings.convertToRemote(path), isWin).getPath();
        if (!mapped.equals(path)) PythonEnvUtil.addPathToEnv(envs, envName, mapped);
      }
    }
    // Entries are joined with the local path separator, and that separator is swapped for the
    // remote one. Example: on a Windows client with a Linux interpreter, "C:\\a;C:\\b" mapped
    // entries end up joined by ':'.
    if (envs.containsKey(envName)) {
      envs.put(envName, envs.get(envName).replace(File.pathSeparatorChar, isWin ? ';' : ':'));
    }
  }

  @Override
  public Sdk createRemoteSdk(@Nullable Project project, @NotNull PyRemoteSdkAdditionalData data, @Nullable String home, Collection<Sdk> existingSdks)
    throws RemoteInterpreterException {
    return myRemoteInterpreterFactory.createRemoteSdk(project, data, home, existingSdks);
  }

  @Override
  public Sdk createUnfinished(final PyRemoteSdkAdditionalData data, final Collection<Sdk> allSdks) {
    return myRemoteInterpreterFactory.createUnfinished(data, allSdks);
  }

  public String getDefaultUnfinishedName() {
    return myRemoteInterpreterFactory.getDefaultUnfinishedName();
  }

  @NotNull
  public String sdkName() {
    return myRemoteInterpreterFactory.sdkName();
  }

  public boolean canSaveUnfinished() {
    return myRemoteInterpreterFactory.canSaveUnfinished();
  }

  public void initSdk(@NotNull Sdk sdk, @Nullable Project project, @Nullable Component parentComponent) {
    myRemoteInterpreterFactory.initSdk(sdk, project, parentComponent);
  }

  /**
   * The dialog is parented to the project when there is one, otherwise to the given component; the
   * callback runs only when the dialog is confirmed.
   */
  public void addRemoteSdk(Project project, Component ownerComponent, Collection<Sdk> allSdks, NullableConsumer<Sdk> onSdkCreatedCallback) {
    final PyCreateRemoteInterpreterDialog dialog;
    if (project != null) dialog = new PyCreateRemoteInterpreterDialog(project, allSdks);
    else dialog = new PyCreateRemoteInterpreterDialog(ownerComponent, allSdks);
    dialog.show();
    if (dialog.isOK()) {
      final Sdk sdk = dialog.getSdk();
      onSdkCreatedCallback.consume(sdk);
    }
  }


  /**
   * Returns true only when the dialog is confirmed and either the data or the SDK name changed; in
   * every other case the modificator is untouched.
   */
  public boolean editSdk(@NotNull final Project project,
                         @NotNull final SdkModificator sdkModificator,
                         final Collection<Sdk> allSdks) {
    final PyCreateRemoteInterpreterDialog dialog = new PyCreateRemoteInterpreterDialog(project, allSdks);

    if (sdkModificator.getSdkAdditionalData() instanceof RemoteCredentials) {
      final PyRemoteSdkAdditionalData data = (PyRemoteSdkAdditionalData)sdkModificator.getSdkAdditionalData();
      dialog.init(data);
      dialog.setSdkName(sdkModificator.getName());
      dialog.show();
      if (dialog.isOK()) {
        Sdk newSdk = dialog.getEditedSdk(data);
        final PyRemoteSdkAdditionalData newData = (PyRemoteSdkAdditionalData)newSdk.getSdkAdditionalData();
        // A null result from the edited SDK counts as no change.
        if (newData != null &&
            (!newData.equals(data) || !newSdk.getName().equals(sdkModificator.getName()))) {
          // The new values are copied into the existing data object, so the SDK keeps its current
          // additional-data instance while the modificator receives the new name and home.
          newData.copyTo(data);
          sdkModificator.setName(newSdk.getName());
          sdkModificator.setHomePath(newSdk.getHomePath());
          return true;
        }
      }
    }
    return false;
  }

  public ProcessOutput runRemoteProcess(@Nullable final Project project, final RemoteSdkData data, final String[] command,
                                        @Nullable String workingDir,
                                        final boolean askForSudo) throws RemoteInterpreterException {
    // Runs the command to completion through the process utility and returns its collected output.
    return PyRemoteProcessUtil.getProcessOutput(project, data, command, workingDir, askForSudo);
  }

  @NotNull
  public RemoteSshProcess createRemoteProcess(Project project, @NotNull RemoteSdkData data, @NotNull GeneralCommandLine commandLine, boolean allocatePty)
    throws RemoteInterpreterException {
    // Unlike startRemoteProcess, no mappings or parameter rewriting are applied; the command line
    // is passed through as given.
    return PyRemoteProcessUtil.createRemoteProcess(project, data, commandLine, allocatePty);
  }

  public PySkeletonGenerator createRemoteSkeletonGenerator(@Nullable final Project project,
                                                           final Component ownerComponent,
                                                           @NotNull final Sdk sdk,
                                                           final String path) {
    // Note the argument order: the path comes before the SDK in the generator's constructor.
    return new PyRemoteSkeletonGenerator(project, ownerComponent, path, sdk);
  }

  public boolean ensureCanWrite(@Nullable Object projectOrComponent, RemoteSdkData sdkData, String pathToMappedFile) {
    // Delegates the writability check for the mapped file to RemoteSdkUtil.
    return RemoteSdkUtil.ensureCanWriteFile(projectOrComponent, sdkData, pathToMappedFile);
  }

  /**
   * Returns null when the mapping dialog is cancelled.
   */
  @Nullable
  public RemoteProjectSettings showRemoteProjectSettingsDialog(VirtualFile baseDir, RemoteSdkData data) {
    PyProjectRootMappingDialog pyProjectRootMappingDialog = new PyProjectRootMappingDialog(baseDir, data);
    pyProjectRootMappingDialog.show();
    if (pyProjectRootMappingDialog.isOK()) {
      return pyProjectRootMappingDialog.getRemoteProjectSettings();
    }
    return null;
  }

  /**
   * Maps the local base directory to the chosen remote root, and sets that single mapping as the
   * path list for the server config's id.
   */
  public void createDeployment(@NotNull Project project, VirtualFile baseDir, RemoteProjectSettings remoteProjectSettings, RemoteSdkData data) {
    WebServerConfig webServerConfig = getOrCreateWebServerConfig(remoteProjectSettings, data);
    PublishConfig publishConfig = PublishConfig.getInstance(project);
    DeploymentPathMapping pathMapping = new DeploymentPathMapping();
    pathMapping.setLocalPath(baseDir.getPath());
    pathMapping.setDeployPath(remoteProjectSettings.getRemoteRoot());
    publishConfig.setPathMappings(webServerConfig.getId(), Lists.newArrayList(pathMapping));
  }

  public void copyFromRemote(@NotNull Project project, RemoteSdkData data, List<PathMappingSettings.PathMapping> mappings) {
    // Downloads the given mappings with a transfer bound to this project and SDK data.
    PyRemoteTransfer pyRemoteTransfer = new PyRemoteTransfer(project, null, data);
    pyRemoteTransfer.downloadFromRemote(mappings);
  }

  private static WebServerConfig getOrCreateWebServerConfig(RemoteProjectSettings remoteProjectSettings, RemoteSdkData data) {
    WebServerConfig webServerConfig = null;
    // The first SFTP server whose name equals the deployment name is reused; names are compared
    // exactly.
    for (WebServerConfig config : RemoteSdkUtil.getSftpServerList()) {
      if (remoteProjectSettings.getDeploymentName().equals(config.getName())) {
        webServerConfig = config;
        break;
      }
    }
    if (webServerConfig == null) {
      webServerConfig = createAndAddWebServerConfig(remoteProjectSettings, data);
    }
    return webServerConfig;
  }

  private static WebServerConfig createAndAddWebServerConfig(RemoteProjectSettings remoteProjectSettings, RemoteSdkData data) {
    // The new server is named after the deployment and registered globally, so a later
    // getOrCreateWebServerConfig with the same name finds it instead of creating another.
    WebServerConfig webServerConfig = new WebServerConfig(remoteProjectSettings.getDeploymentName());
    webServerConfig.setName(remoteProjectSettings.getDeploymentName());
    // The file transfer settings are derived from the remote SDK data.
    webServerConfig.setFileTransferConfig(RemoteSdkUtil.createFromRemoteSdkData(data));
    WebServersConfigManager.getInstance().addServer(webServerConfig);
    return webServerConfig;
  }
}
