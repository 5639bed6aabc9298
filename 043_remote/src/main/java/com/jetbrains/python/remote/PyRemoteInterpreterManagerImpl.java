/*
 * Starts Python processes on a remote interpreter over SSH and handles the setup of remote SDKs
 * and deployments. startRemoteProcess builds one path mapping: the caller's mappings, plus the
 * helpers mapping, plus the project's SFTP deployment mappings, wrapped so that skeleton paths
 * resolve. It then rewrites the command line's debugger, script and PYTHONPATH entries into remote
 * form and passes the same mapping to PyRemoteProcessHandler. The other public methods open the
 * interpreter or project-root dialogs, delegate to PyRemoteProcessUtil and PyRemoteSdkUtil, or
 * register a deployment server with a path mapping for a project.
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
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.python.debugger.PyDebugRunner;
import com.jetbrains.python.debugger.remote.PyPathMappingSettings;
import com.jetbrains.python.remote.transport.PySshConnectionManager;
import com.jetbrains.python.remote.transport.SshRunProcessSession;
import com.jetbrains.python.remote.ui.PyRemoteProjectSettings;
import com.jetbrains.python.sdk.PySkeletonGenerator;
import com.jetbrains.python.sdk.PythonEnvUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyRemoteInterpreterManagerImpl extends PythonRemoteInterpreterManager {
  @Override
  public ProcessHandler startRemoteProcess(@Nullable Project project,
                                           @NotNull PythonRemoteSdkAdditionalData data,
                                           @NotNull GeneralCommandLine commandLine,
                                           @Nullable PyPathMappingSettings mappingSettings) throws PyRemoteInterpreterException {
    // Passes false for printPidInFirstLine; startRemoteProcessWithPid below differs only by
    // passing true.
    return startRemoteProcess(project, data, commandLine, mappingSettings, false);
  }

  public ProcessHandler startRemoteProcessWithPid(@Nullable Project project,
                                                  @NotNull PythonRemoteSdkAdditionalData data,
                                                  @NotNull GeneralCommandLine commandLine,
                                                  @Nullable PyPathMappingSettings mappingSettings) throws PyRemoteInterpreterException {
    return startRemoteProcess(project, data, commandLine, mappingSettings, true);
  }


  public static ProcessHandler startRemoteProcess(@Nullable Project project,
                                                  @NotNull PythonRemoteSdkAdditionalData data,
                                                  @NotNull GeneralCommandLine commandLine,
                                                  @Nullable PyPathMappingSettings mappingSettings,
                                                  boolean printPidInFirstLine) throws PyRemoteInterpreterException {
    // The session is obtained first because the debugger branch needs it for the remote socket and
    // tunnel.
    SshRunProcessSession runProcessSession = PySshConnectionManager.getInstance().getSession(project, data);
    // The caller's mappings are copied, not mutated. The skeleton wrapper goes on last, so its own
    // rules are checked before these mappings.
    mappingSettings = appendBasicMappings(project, mappingSettings, data);
    mappingSettings = wrapWithSkeletonsAwareMappings(mappingSettings, data);
    ParamsGroup exeGroup = commandLine.getParametersList().getParamsGroup("Exe Options");
    if (exeGroup != null) {
      addUnbuffered(exeGroup);
    }
    ParamsGroup debugParams = commandLine.getParametersList().getParamsGroup("Debugger");
    // For a non-empty Debugger group, the first entry becomes pydevd.py under the remote helpers
    // path. For example, if socket is (h, 40000) and the local --port value is 51234, remote port
    // 40000 is tunnelled to localhost:51234, then --client becomes h and --port becomes 40000. The
    // local port must be parsed before the --port entry is overwritten.
    if (debugParams != null && debugParams.getParameters().size() > 0) {
      debugParams.getParametersList().set(0, new RemoteFile(data.getPyCharmHelpersPath(), "pydev/pydevd.py").getPath());
      Pair<String, Integer> socket = PyRemoteSdkUtil.obtainRemoteSocket(runProcessSession, data.getInterpreterPath());
      runProcessSession.addRemoteTunnel(socket.getSecond(), "localhost",
                                        Integer.parseInt(
                                          debugParams.getParametersList().get(PyDebugRunner.findIndex(debugParams.getParameters(), "--port"))));
      debugParams.getParametersList().set(PyDebugRunner.findIndex(debugParams.getParameters(), "--client"), socket.getFirst());
      debugParams.getParametersList().set(PyDebugRunner.findIndex(debugParams.getParameters(), "--port"), Integer.toString(socket.getSecond()));
    }

    // A relative first script argument is resolved against the working directory, but only if that
    // local file exists. Otherwise it stays as given.
    ParamsGroup paramsGroup = commandLine.getParametersList().getParamsGroup("Script");
    if (paramsGroup != null) {
      if (paramsGroup.getParameters().size() > 0) {
        String param = paramsGroup.getParameters().get(0);
        if (!new File(param).isAbsolute() && commandLine.getWorkDirectory() != null) {
          File paramFile = new File(commandLine.getWorkDirectory(), param);
          if (paramFile.exists()) {
            paramsGroup.getParametersList().set(0, paramFile.getPath());
          }
        }
      }
      // i is the position of param, because the parameter list is updated by index.
      int i = 0;
      for (String param : paramsGroup.getParameters()) {
        // mappingSettings is never null here, since it was rebuilt above. The remote path format
        // (separators) follows the OS detected from the interpreter path.
        if (mappingSettings.canReplaceLocal(param)) {
          paramsGroup.getParametersList()
            .set(i, RemoteFile.detectSystemByPath(data.getInterpreterPath()).createRemoteFile(
              mappingSettings.convertToRemote(param)).getPath());
        }
        i++;
      }
    }

    remapPythonPath(commandLine.getEnvParams(), mappingSettings, data);

    // The handler receives the same combined mapping, so later path conversions for this process
    // agree with the rewrites made here.
    return PyRemoteProcessHandler
      .createProcessHandler(PyRemoteProcessUtil.createRemoteProcess(runProcessSession, data, commandLine, printPidInFirstLine),
                            data, commandLine, mappingSettings);
  }

  private static PyPathMappingSettings wrapWithSkeletonsAwareMappings(PyPathMappingSettings settings,
                                                                      PythonRemoteSdkAdditionalData data) {
    return new PySkeletonsAwarePathMappingSettings(settings, data);
  }

  /**
   * Adds to the base mappings. A local path for which PyRemoteSdkUtil.readRemotePath yields a
   * value converts straight to that remote path. A remote path under any of the SDK's remote roots
   * maps into the skeletons directory through mapToLocal. Anything else goes to the wrapped
   * settings.
   */
  private static class PySkeletonsAwarePathMappingSettings extends PyPathMappingSettings {
    private final PyPathMappingSettings myPathMappingSettings;
    private final List<String> myRemoteRoots;
    private final String mySkeletonsPath;

    private PySkeletonsAwarePathMappingSettings(PyPathMappingSettings settings, PythonRemoteSdkAdditionalData data) {
      myPathMappingSettings = settings;
      // The roots are copied, so later changes to the SDK data's root list do not affect this
      // instance.
      myRemoteRoots = Lists.newArrayList(data.getRemoteRoots());
      mySkeletonsPath = data.getSkeletonsPath();
    }

    @Override
    public String convertToRemote(String localPath) {
      String remotePath = PyRemoteSdkUtil.readRemotePath(localPath);
      if (remotePath != null) return remotePath;
      return myPathMappingSettings.convertToRemote(localPath);
    }

    @Override
    public String convertToLocal(String remotePath) {
      // Roots are tried in list order with a plain string prefix test, and the first match wins.
      for (String root : myRemoteRoots) {
        if (remotePath.startsWith(root)) {
          return mapToLocal(remotePath, root, mySkeletonsPath);
        }
      }
      return myPathMappingSettings.convertToLocal(remotePath);
    }

    @Override
    public boolean canReplaceRemote(String remotePath) {
      for (String root : myRemoteRoots) {
        if (remotePath.startsWith(root)) {
          return true;
        }
      }
      return myPathMappingSettings.canReplaceRemote(remotePath);
    }

    /**
     * Follows the same rule as convertToRemote, so any path that convertToRemote short-circuits is
     * also reported as replaceable.
     */
    @Override
    public boolean canReplaceLocal(String localPath) {
      String remotePath = PyRemoteSdkUtil.readRemotePath(localPath);
      if (remotePath != null) return true;
      return myPathMappingSettings.canReplaceLocal(localPath);
    }
  }

  /**
   * Works on a copy and adds the helpers mapping first. With a project, every SFTP server whose
   * host equals the SDK host contributes all of that project's deployment mappings for it. Without
   * a project, only the caller's and helpers mappings remain.
   */
  @NotNull
  private static PyPathMappingSettings appendBasicMappings(@Nullable Project project, @Nullable PyPathMappingSettings mappingSettings,
                                                           PythonRemoteSdkAdditionalData data) {
    PyPathMappingSettings newMappingSettings = cloneMappings(mappingSettings);
    addHelpersMapping(data, newMappingSettings);
    if (project != null) {
      PublishConfig publishConfig = PublishConfig.getInstance(project);
      for (WebServerConfig webConfig : PyRemoteSdkUtil.getSftpServerList()) {
        if (webConfig.getFileTransferConfig().getHost().equals(data.getHost())) {
          List<DeploymentPathMapping> mappings = publishConfig.getPathMappings(webConfig.getId());
          for (DeploymentPathMapping mapping : mappings) {
            newMappingSettings.addMapping(mapping.getLocalPath(), mapping.getDeployPath());
          }
        }
      }
    }
    return newMappingSettings;
  }

  /**
   * A null input yields empty settings rather than null, which lets the caller always add to the
   * result.
   */
  @NotNull
  private static PyPathMappingSettings cloneMappings(@Nullable PyPathMappingSettings mappingSettings) {
    PyPathMappingSettings newMappingSettings = new PyPathMappingSettings();
    if (mappingSettings != null) {
      for (PyPathMappingSettings.PyPathMapping mapping : mappingSettings.getPathMappings()) {
        newMappingSettings.add(mapping);
      }
    }
    return newMappingSettings;
  }

  /**
   * Rewrites PYTHONPATH in place. The variable is cleared, and each entry is re-added only if its
   * converted remote path differs from the original string; an entry that converts to itself is
   * dropped. A null env is left alone.
   */
  private static void remapPythonPath(@Nullable Map<String, String> env, @NotNull PyPathMappingSettings mappingSettings,
                                      @NotNull PythonRemoteSdkAdditionalData data) {
    if (env == null) return;
    final boolean isWin = RemoteFile.isWindowsPath(data.getInterpreterPath());
    List<String> pythonPath = PythonEnvUtil.getPythonPathList(env);
    env.put("PYTHONPATH", "");
    if (pythonPath != null) {
      for (String path : pythonPath) {
        final String newPath = new RemoteFile(mappingSettings.convertToRemote(path), isWin).getPath();
        if (!newPath.equals(path)) {
          PythonEnvUtil.addToPythonPath(env, newPath);
        }
      }
    }
    if (env.containsKey("PYTHONPATH")) {
      // Entries are joined with the local File.pathSeparatorChar, so the separator is swapped for
      // the remote one: ';' for a Windows interpreter path, ':' otherwise. For example, "a;b"
      // built on Windows for a Linux interpreter becomes "a:b".
      env.put("PYTHONPATH", env.get("PYTHONPATH").replace(File.pathSeparatorChar, isWin ? ';' : ':'));
    }
  }

  /**
   * Returns null when the dialog is cancelled.
   */
  @Nullable
  public Sdk addRemoteSdk(Project project, Sdk[] existingSdks) {
    PySelectRemoteInterpreterDialog dialog = new PySelectRemoteInterpreterDialog(project, existingSdks);
    dialog.show();
    if (dialog.isOK()) {
      return dialog.getSdk();
    }
    return null;
  }

  /**
   * Only SDKs carrying PythonRemoteSdkAdditionalData are editable; for others this returns false
   * without showing the dialog. On OK, changes are copied into the existing data object and the
   * modificator's name and home path are updated. It returns true only if the data or the name
   * actually changed.
   */
  public boolean editSdk(@NotNull Project project, @NotNull SdkModificator sdkModificator, Sdk[] existingSdks) {
    final PySelectRemoteInterpreterDialog dialog = new PySelectRemoteInterpreterDialog(project, existingSdks);
    if (sdkModificator.getSdkAdditionalData() instanceof PythonRemoteSdkAdditionalData) {
      PythonRemoteSdkAdditionalData data = (PythonRemoteSdkAdditionalData)sdkModificator.getSdkAdditionalData();
      dialog.init(data);
      dialog.setSdkName(sdkModificator.getName());
      dialog.show();
      if (dialog.isOK()) {
        final Sdk newSdk = dialog.getEditedSdk(data);
        PythonRemoteSdkAdditionalData newData = (PythonRemoteSdkAdditionalData)newSdk.getSdkAdditionalData();
        if (newData != null && (!newData.equals(data) || !newSdk.getName().equals(sdkModificator.getName()))) {
          newData.copyTo(data);
          sdkModificator.setName(newSdk.getName());
          sdkModificator.setHomePath(newSdk.getHomePath());
          return true;
        }
      }
    }
    return false;
  }

  public ProcessOutput runRemoteProcess(@Nullable Project project,
                                        PythonRemoteSdkAdditionalData data,
                                        String[] command,
                                        boolean askForSudo) throws PyRemoteInterpreterException {
    return PyRemoteProcessUtil.getProcessOutput(project, data, command, askForSudo);
  }

  @NotNull
  public PyRemoteSshProcess createRemoteProcess(Project project,
                                                @NotNull PythonRemoteSdkAdditionalData data,
                                                @NotNull GeneralCommandLine commandLine,
                                                boolean allocatePty) throws PyRemoteInterpreterException {
    PyRemoteSshProcess process = PyRemoteProcessUtil.createRemoteProcess(project, data, commandLine, allocatePty);
    return process;
  }

  public PySkeletonGenerator createRemoteSkeletonGenerator(@Nullable Project project, String path, @NotNull Sdk sdk) {
    return new PyRemoteSkeletonGenerator(project, path, sdk);
  }

  public boolean ensureCanWrite(@Nullable Object projectOrComponent, PythonRemoteSdkAdditionalData data, String path) {
    return PyRemoteSdkUtil.ensureCanWriteFile(projectOrComponent, data, path);
  }

  /**
   * Returns null when the dialog is cancelled.
   */
  @Nullable
  public PyRemoteProjectSettings showRemoteProjectSettingsDialog(VirtualFile baseDir, PythonRemoteSdkAdditionalData data) {
    PyProjectRootMappingDialog dialog = new PyProjectRootMappingDialog(baseDir, data);
    dialog.show();
    if (dialog.isOK()) {
      return dialog.getRemoteProjectSettings();
    }
    return null;
  }

  /**
   * Uses the server whose name matches the deployment name, or registers a new one, then sets that
   * server's path mappings for the project to one entry: the project directory mapped to the
   * chosen remote root.
   */
  public void createDeployment(@NotNull Project project,
                               VirtualFile projectDir,
                               PyRemoteProjectSettings settings,
                               PythonRemoteSdkAdditionalData data) {
    final WebServerConfig config = getOrCreateWebServerConfig(settings, data);
    final PublishConfig publishConfig = PublishConfig.getInstance(project);
    DeploymentPathMapping mapping = new DeploymentPathMapping();
    mapping.setLocalPath(projectDir.getPath());
    mapping.setDeployPath(settings.getRemoteRoot());
    publishConfig.setPathMappings(config.getId(), Lists.newArrayList(mapping));
  }

  private WebServerConfig getOrCreateWebServerConfig(PyRemoteProjectSettings settings, PythonRemoteSdkAdditionalData data) {
    // The first SFTP server whose name equals the deployment name is reused.
    for (WebServerConfig webConfig : PyRemoteSdkUtil.getSftpServerList()) {
      if (settings.getDeploymentName().equals(webConfig.getName())) {
        return webConfig;
      }
    }

    return createAndAddWebServerConfig(settings, data);
  }

  /**
   * The new server takes its file-transfer settings from the SDK data and is added to the global
   * WebServersConfigManager, so it is visible to every project.
   */
  private WebServerConfig createAndAddWebServerConfig(PyRemoteProjectSettings settings, PythonRemoteSdkAdditionalData data) {
    WebServerConfig config = new WebServerConfig(settings.getDeploymentName());
    config.setName(settings.getDeploymentName());
    config.setFileTransferConfig(PyRemoteSdkUtil.createFromRemoteSdkData(data));
    WebServersConfigManager.getInstance().addServer(config);
    return config;
  }
}
