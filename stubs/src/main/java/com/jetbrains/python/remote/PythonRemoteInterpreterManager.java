// Stand-in for the IDE host (the Python plug-in): the remote interpreters' manager.
package com.jetbrains.python.remote;

import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Key;
import com.intellij.util.PathMappingSettings;

public abstract class PythonRemoteInterpreterManager {
  public static final Key<PathMappingSettings> ADDITIONAL_MAPPINGS = Key.create("ADDITIONAL_MAPPINGS");
  public static final Key<com.intellij.util.PathMapper> PATH_MAPPING_SETTINGS_KEY = Key.create("PATH_MAPPING_SETTINGS_KEY");

  public static PythonRemoteInterpreterManager getInstance() {
    return ApplicationManager.getApplication().getService(PythonRemoteInterpreterManager.class);
  }

  /**
   * In this stub this always throws, so no remote process is ever started, while the plug-in's
   * remote implementation starts one.
   */
  public com.intellij.execution.process.ProcessHandler startRemoteProcessWithPid(com.intellij.openapi.project.Project project,
                                                                                 PythonRemoteSdkAdditionalData data,
                                                                                 com.intellij.execution.configurations.GeneralCommandLine commandLine,
                                                                                 PathMappingSettings mappingSettings)
    throws PyRemoteInterpreterException {
    throw new PyRemoteInterpreterException("No remote interpreter");
  }

  public static void addUnbuffered(ParamsGroup group) {
    group.addParameter("-u");
  }

  public static String toSystemDependent(String path, boolean isWindows) {
    return isWindows ? path.replace('/', '\\') : path.replace('\\', '/');
  }

  /** Copies the files of the mappings from the remote interpreter's machine (a remote run's output files). */
  public void copyFromRemote(com.intellij.openapi.project.Project project, PythonRemoteSdkAdditionalData data,
                             java.util.List<PathMappingSettings.PathMapping> mappings) {
  }

  public static class PyRemoteInterpreterRuntimeException extends RuntimeException {
    public PyRemoteInterpreterRuntimeException() {
      super("No remote interpreter manager");
    }
  }

  /**
   * In this stub this is always null, so callers get no handler, while the plug-in's remote
   * implementation starts the process and returns its handler.
   */
  public com.intellij.execution.process.ProcessHandler startRemoteProcess(com.intellij.openapi.project.Project project,
                                                                                  PyRemoteSdkCredentials data,
                                                                                  com.intellij.execution.configurations.GeneralCommandLine commandLine,
                                                                                  PyRemotePathMapper pathMapper)
    throws com.intellij.remote.RemoteSdkException {
    return null;
  }

  public com.intellij.openapi.util.Pair<java.util.function.Supplier<String>, javax.swing.JPanel> createServerBrowserForm(
    com.intellij.openapi.projectRoots.Sdk remoteSdk) throws com.intellij.execution.ExecutionException, InterruptedException {
    return null;
  }

  public com.google.common.util.concurrent.ListenableFuture<?> uploadHelpersAsync(com.intellij.openapi.projectRoots.Sdk sdk,
                                                                                           com.intellij.openapi.project.Project project,
                                                                                           java.awt.Component ownerComponent,
                                                                                           com.intellij.remote.RemoteSdkCredentials credentials,
                                                                                           boolean uploadOnSnapshot) {
    return null;
  }

  /**
   * In this stub this is always null, whatever mapper is passed in, while the plug-in's version
   * returns a mapper filled with the SDK's mappings.
   */
  public PyRemotePathMapper setupMappings(com.intellij.openapi.project.Project project, PyRemoteSdkAdditionalDataBase data,
                                                   PyRemotePathMapper pathMapper) {
    return null;
  }

  public com.intellij.openapi.projectRoots.SdkAdditionalData loadRemoteSdkData(com.intellij.openapi.projectRoots.Sdk sdk,
                                                                                        org.jdom.Element element) {
    return null;
  }

  public com.jetbrains.python.console.PyConsoleProcessHandler createConsoleProcessHandler(
    com.intellij.remote.RemoteProcess process, com.jetbrains.python.console.PythonConsoleView consoleView,
    com.jetbrains.python.console.PydevConsoleCommunication consoleCommunication, String commandLine, java.nio.charset.Charset defaultCharset,
    PyRemotePathMapper pathMapper, PyRemoteSocketToLocalHostProvider remoteSocketProvider) {
    return null;
  }

  /**
   * In this stub this is always null and both arguments are ignored, while the plug-in's version
   * returns a producer that resolves the wrapped connection into credentials.
   */
  public com.intellij.remote.RemoteSdkCredentialsProducer<PyRemoteSdkCredentials> getRemoteSdkCredentialsProducer(
    com.google.common.base.Function<com.intellij.remote.RemoteCredentials, PyRemoteSdkCredentials> credentialsTransformer,
    com.intellij.remote.RemoteConnectionCredentialsWrapper connectionWrapper) {
    return null;
  }

  public void addRemoteSdk(com.intellij.openapi.project.Project project, java.awt.Component ownerComponent,
                                    java.util.Collection<com.intellij.openapi.projectRoots.Sdk> existingSdks,
                                    com.intellij.util.NullableConsumer<com.intellij.openapi.projectRoots.Sdk> sdkCallback) {
  }

  public boolean editSdk(com.intellij.openapi.project.Project project, com.intellij.openapi.projectRoots.SdkModificator sdkModificator,
                                  java.util.Collection<com.intellij.openapi.projectRoots.Sdk> existingSdks) {
    return false;
  }

  public com.jetbrains.python.sdk.skeletons.PySkeletonGenerator createRemoteSkeletonGenerator(
    com.intellij.openapi.project.Project project, java.awt.Component ownerComponent, com.intellij.openapi.projectRoots.Sdk sdk,
    String skeletonsPath) throws com.intellij.execution.ExecutionException {
    return null;
  }

  /**
   * In this stub this is always false, with no check made on the remote machine, while the
   * plug-in's version checks whether the path there can be written.
   */
  public boolean ensureCanWrite(com.intellij.remote.RemoteSdkCredentials data, String path) {
    return false;
  }

  public PyProjectSynchronizer getSynchronizer(com.intellij.openapi.projectRoots.Sdk sdk) {
    return null;
  }

  public void copyFromRemote(com.intellij.openapi.projectRoots.Sdk sdk, com.intellij.openapi.project.Project project,
                                      com.intellij.remote.RemoteSdkCredentials data, java.util.List<PathMappingSettings.PathMapping> mappings) {
  }

  public void runVagrant(String vagrantFolder, String machineName) throws com.intellij.execution.ExecutionException {
  }

  public String getInterpreterVersion(com.intellij.openapi.project.Project project, PyRemoteSdkAdditionalDataBase data)
    throws com.intellij.remote.RemoteSdkException {
    return null;
  }

  public String[] chooseRemoteFiles(com.intellij.openapi.project.Project project, PyRemoteSdkAdditionalDataBase data,
                                             boolean foldersOnly) throws com.intellij.execution.ExecutionException, InterruptedException {
    return null;
  }

  /** Maps the IDE's helpers folder to the interpreter's helpers folder (when it has one). */
  public static void addHelpersMapping(com.intellij.remote.RemoteSdkAdditionalData data, PyRemotePathMapper pathMapper) {
    if (data instanceof PyRemoteSdkAdditionalDataBase && ((PyRemoteSdkAdditionalDataBase)data).getHelpersPath() != null) {
      pathMapper.addMapping(com.jetbrains.python.PythonHelpersLocator.getHelpersRoot().getPath(),
                            ((PyRemoteSdkAdditionalDataBase)data).getHelpersPath(), PyRemotePathMapper.PyPathMappingType.HELPERS);
    }
  }
}
