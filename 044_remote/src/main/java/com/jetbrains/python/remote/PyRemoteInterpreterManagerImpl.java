/*
 * Manages remote Python interpreters: it starts interpreter processes over SSH, builds path
 * mappers, runs the dialogs that create or edit remote SDKs, and picks a project synchronizer by
 * connection type. The SDK creation, naming and init methods all forward to one
 * PyRemoteInterpreterFactory held by the manager, and much of the other work goes to static
 * helpers. Starting a process follows a fixed order: build a connection, check it, upload helpers,
 * patch the command line, set the interpreter, then launch with a PTY and wrap the result in a
 * handler. Path mappers are built from the given mapper, adding helper, SDK, user-defined and
 * replicated-folder mappings.
 */
package com.jetbrains.python.remote;

import com.google.common.base.Function;
import com.google.common.util.concurrent.ListenableFuture;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.PathMappingProvider;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteProcess;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkCredentialsProducer;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.RemoteSdkFactory;
import com.intellij.remote.VagrantSupport;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.intellij.ssh.interaction.ConnectionOwnerFactory;
import com.intellij.ssh.process.SshExecProcess;
import com.intellij.util.ArrayUtil;
import com.intellij.util.NullableConsumer;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.remotesdk.RemoteSdkCredentialsProducerImpl;
import com.jetbrains.plugins.remotesdk.RemoteSdkSessionUtil;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsManager;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserForm;
import com.jetbrains.python.console.PyConsoleProcessHandler;
import com.jetbrains.python.console.PydevConsoleCommunication;
import com.jetbrains.python.console.PythonConsoleView;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.remote.console.PyRemoteConsoleProcessHandler;
import com.jetbrains.python.sdk.skeletons.PySkeletonGenerator;

import java.awt.Component;
import java.io.File;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JPanel;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PyRemoteInterpreterManagerImpl extends PythonRemoteInterpreterManager implements RemoteSdkFactory<PyRemoteSdkAdditionalData> {
  /**
   * Server key used with the SDK id when looking up user-defined mappings in RemoteMappingsManager
   * inside appendBasicMappings.
   */
  public static final String PYTHON_PREFIX = "python";

  /**
   * Created once per manager and shared by every RemoteSdkFactory method below that delegates to
   * it.
   */
  private final PyRemoteInterpreterFactory myRemoteInterpreterFactory = new PyRemoteInterpreterFactory();

  @Override
  public ProcessHandler startRemoteProcess(@Nullable Project project,
                                           @NotNull PyRemoteSdkCredentials data,
                                           @NotNull GeneralCommandLine commandLine,
                                           @NotNull PyRemotePathMapper pathMapper) throws RemoteSdkException {
    // Returns the PyRemoteProcessHandler built by the static implementation, typed as a plain
    // ProcessHandler.
    return startRemoteProcessImpl(project, data, commandLine, pathMapper);
  }

  @NotNull
  private static PyRemoteProcessHandler startRemoteProcessImpl(@Nullable Project project,
                                                               @NotNull PyRemoteSdkCredentials data,
                                                               @NotNull GeneralCommandLine commandLine,
                                                               @NotNull PyRemotePathMapper pathMapper) throws RemoteSdkException {
    // One connection builder is reused for the check, the socket provider and the process launch,
    // so all three use the same connection settings from the credentials.
    ConnectionBuilder connectionBuilder = RemoteCredentialsUtil.connectionBuilder(data, project);
    // The connection check runs before helper upload and launch, so no upload is attempted until
    // it has passed.
    RemoteSdkSessionUtil.checkConnection(connectionBuilder, project);
    PyRemoteProcessUtil.uploadAllHelpers(data, project);

    // The same socket provider goes to the command-line patcher and to the handler, so the handler
    // works with the provider the command line was patched against.
    PyRemoteSocketToLocalHostProvider sshRemoteSocketProvider = PyRemoteSocketToLocalHostProviderFactory.ssh(connectionBuilder, data);
    PySshCommandLineStateUtil.patchCommandLineForSshSession(commandLine, data, pathMapper, sshRemoteSocketProvider);
    // Set after patching, so the executable always ends up as the interpreter path from the
    // credentials, whatever the command line held before.
    commandLine.setExePath(data.getInterpreterPath());
    // The remote process is started with a pseudo-terminal allocated.
    SshExecProcess process = RemoteCredentialsUtil.processBuilder(connectionBuilder, commandLine).withAllocatePty(true).start();
    PyRemoteProcessHandler handler = PyRemoteProcessHandler.createProcessHandler(process, data, commandLine, pathMapper, sshRemoteSocketProvider);

    return handler;
  }

  @Nullable
  @Override
  public Pair<Supplier<String>, JPanel> createServerBrowserForm(@NotNull final Sdk remoteSdk) throws ExecutionException, InterruptedException {
    // PyUtil.as yields null both when the SDK has no synchronizer and when its synchronizer is not
    // server-based; in either case no browser form is offered.
    PyServerBasedRemoteProjectSynchronizer synchronizer = PyUtil.as(getSynchronizer(remoteSdk), PyServerBasedRemoteProjectSynchronizer.class);
    if (synchronizer == null) {
      return null;
    }

    final Deployable deployable = synchronizer.createDeployable();
    final ServerBrowserForm form = new ServerBrowserForm(deployable, true, FileTransferConfig.Origin.Default, null, null, true);
    // The form is tied to the application disposable, so its disposal does not depend on the panel
    // returned to the caller.
    Disposer.register(ApplicationManager.getApplication(), form);
    // The supplier reads the selection when it is called, not when the form is built, and yields
    // an empty string if nothing is selected.
    return Pair.create((Supplier<String>)() -> {
                              final WebServerConfig.RemotePath selection = form.getSelection();
                              return selection != null ? selection.path : "";
                            }, form.getContentPane());
  }

  @Override
  public ListenableFuture<?> uploadHelpersAsync(@Nullable Sdk sdk, @Nullable Project project,
                                           @Nullable Component ownerComponent,
                                           @NotNull final RemoteSdkCredentials credentials,
                                           final boolean uploadOnSnapshot) {
    // Passes every argument straight through to PyHelpersUpload, including the snapshot flag.
    return PyHelpersUpload.uploadAllHelpers(sdk, project, ownerComponent, credentials, uploadOnSnapshot);
  }

  @NotNull
  @Override
  public PyRemotePathMapper setupMappings(@Nullable Project project,
                                          @NotNull PyRemoteSdkAdditionalDataBase data,
                                          @Nullable PyRemotePathMapper pathMapper) {
    // The instance entry point to appendBasicMappings, which builds the result on a clone of
    // pathMapper.
    final PyRemotePathMapper mapper = appendBasicMappings(project, pathMapper, data);
    return mapper;
  }

  @Override
  public SdkAdditionalData loadRemoteSdkData(Sdk sdk, Element element) {
    return PyRemoteSdkAdditionalData.loadRemote(sdk, element);
  }

  @Override
  public PyConsoleProcessHandler createConsoleProcessHandler(RemoteProcess process,
                                                             PythonConsoleView consoleView,
                                                             PydevConsoleCommunication consoleCommunication,
                                                             @NotNull String commandLine,
                                                             Charset defaultCharset,
                                                             PyRemotePathMapper pathMapper,
                                                             PyRemoteSocketToLocalHostProvider remoteSocketProvider) {
    // Wraps the remote process with the console view, communication channel, path mapper and
    // socket provider in a Python remote console handler.
    return new PyRemoteConsoleProcessHandler(process, consoleView, consoleCommunication, commandLine, defaultCharset, pathMapper,
                                             remoteSocketProvider);
  }

  @NotNull
  @Override
  public RemoteSdkCredentialsProducer<PyRemoteSdkCredentials> getRemoteSdkCredentialsProducer(Function<RemoteCredentials, PyRemoteSdkCredentials> credentialsTransformer,
                                                                                              RemoteConnectionCredentialsWrapper connectionWrapper) {
    return new RemoteSdkCredentialsProducerImpl(credentialsTransformer, connectionWrapper, true);
  }

  @Override
  public Sdk createRemoteSdk(@Nullable Project project,
                             @NotNull PyRemoteSdkAdditionalData data,
                             @Nullable String suggestedName,
                             Collection<Sdk> existingSdks) throws RemoteSdkException {
    // Each method from here to initSdk forwards unchanged to the shared factory.
    return myRemoteInterpreterFactory.createRemoteSdk(project, data, suggestedName, existingSdks);
  }

  @Override
  public String generateSdkHomePath(@NotNull PyRemoteSdkAdditionalData data) {
    return myRemoteInterpreterFactory.generateSdkHomePath(data);
  }

  @Override
  public Sdk createUnfinished(PyRemoteSdkAdditionalData data, Collection<Sdk> existingSdks) {
    return myRemoteInterpreterFactory.createUnfinished(data, existingSdks);
  }

  @Override
  public String getDefaultUnfinishedName() {
    return myRemoteInterpreterFactory.getDefaultUnfinishedName();
  }

  @NotNull
  @Override
  public String sdkName() {
    return myRemoteInterpreterFactory.sdkName();
  }

  @Override
  public boolean canSaveUnfinished() {
    return myRemoteInterpreterFactory.canSaveUnfinished();
  }

  @Override
  public void initSdk(@NotNull Sdk sdk,
                      @Nullable Project project,
                      @Nullable Component ownerComponent) throws RemoteSdkException {
    myRemoteInterpreterFactory.initSdk(sdk, project, ownerComponent);
  }

  public static void patchDebugParams(String helpersPath, PyRemoteSocketToLocalHostProvider provider, ParamsGroup group) {
    // Thin static wrappers over PySshCommandLineStateUtil that let callers patch debug, profile
    // and coverage parameters through this class.
    PySshCommandLineStateUtil.patchDebugParams(helpersPath, provider, group);
  }

  public static void patchProfileParams(String interpreterPath, PyRemoteSocketToLocalHostProvider provider, ParamsGroup group,
                                        File workDirectory, PyRemotePathMapper pathMapper) {
    PySshCommandLineStateUtil.patchProfileParams(interpreterPath, provider, group, workDirectory, pathMapper);
  }

  public static void patchCoverageParams(String interpreterPath, ParamsGroup group, File workDirectory, PyRemotePathMapper pathMapper) {
    PySshCommandLineStateUtil.patchCoverageParams(interpreterPath, group, workDirectory, pathMapper);
  }

  /** Maps the command line's parameters and working folder to the remote side. */
  public static void remap(String interpreterPath, GeneralCommandLine commandLine, PyRemotePathMapper pathMapper) {
    // Passes null for the credentials and the socket provider, unlike the patch call in
    // startRemoteProcessImpl.
    PySshCommandLineStateUtil.patchCommandLineForSshSession(commandLine, null, pathMapper, null);
  }

  @NotNull
  public static PyRemotePathMapper appendBasicMappings(@Nullable Project project,
                                                       @Nullable PyRemotePathMapper pathMapper,
                                                       RemoteSdkAdditionalData data) {
    // Mappings are added in a fixed order: helpers, then the SDK's own mappings as SYS_PATH, then,
    // with a project, user-defined and replicated-folder mappings.
    final PyRemotePathMapper newPathMapper = PyRemotePathMapper.cloneMapper(pathMapper);
    addHelpersMapping(data, newPathMapper);
    newPathMapper.addAll(data.getPathMappings().getPathMappings(), PyRemotePathMapper.PyPathMappingType.SYS_PATH);
    // Without a project only the helper and SDK mappings are added.
    if (project != null) {
      // Null means no user mappings are stored for this SDK id under the python prefix.
      final RemoteMappingsManager.Mappings mappings = RemoteMappingsManager.getInstance(project).getForServer(PYTHON_PREFIX,
                                                                                                              data.getSdkId());
      if (mappings != null) {
        newPathMapper.addAll(mappings.getSettings(), PyRemotePathMapper.PyPathMappingType.USER_DEFINED);
      }
      // Every provider that suits this SDK data adds its mappings, all tagged REPLICATED_FOLDER.
      for (PathMappingProvider mappingProvider : PathMappingProvider.getSuitableMappingProviders(data)) {
        PathMappingSettings settings = mappingProvider.getPathMappingSettings(project, data);
        newPathMapper.addAll(settings.getPathMappings(), PyRemotePathMapper.PyPathMappingType.REPLICATED_FOLDER);
      }
    }
    return newPathMapper;
  }

  @Override
  public void addRemoteSdk(Project project,
                           Component ownerComponent,
                           Collection<Sdk> existingSdks,
                           NullableConsumer<Sdk> sdkCallback) {
    PyCreateRemoteInterpreterDialog dialog;
    // The dialog is bound to the project when there is one, otherwise it is parented on the owner
    // component.
    if (project != null) {
      dialog = new PyCreateRemoteInterpreterDialog(project, existingSdks);
    }
    else {
      dialog = new PyCreateRemoteInterpreterDialog(ownerComponent, existingSdks);
    }
    // The callback runs only when the user confirms; on cancel it is never called.
    if (dialog.showAndGet()) {
      Sdk sdk = dialog.getSdk();
      sdkCallback.consume(sdk);
    }
  }

  @Override
  public boolean editSdk(@NotNull Project project, @NotNull SdkModificator sdkModificator, Collection<Sdk> existingSdks) {
    // Only Python remote SDK data can be edited; any other additional data falls through to the
    // IllegalStateException below.
    if (sdkModificator.getSdkAdditionalData() instanceof PyRemoteSdkAdditionalData) {
      PyRemoteSdkAdditionalData data = (PyRemoteSdkAdditionalData)sdkModificator.getSdkAdditionalData();
      CredentialsType credentialsType = data.connectionCredentials().getRemoteConnectionType();
      // For a credentials type Python does not support, an error dialog names the SDK (an empty
      // name if it has none) and the method returns false without opening the editor.
      if (!RemoteSdkUtil.isCredentialsTypeSupportedForLanguage(credentialsType, PyCredentialsContribution.class)) {
        RemoteSdkUtil.showCannotLoadCredentialsErrorDialog(project, StringUtil.notNullize(sdkModificator.getName()), credentialsType);
        return false;
      }
      PyCreateRemoteInterpreterDialog dialog = new PyCreateRemoteInterpreterDialog(project, existingSdks);
      // The editor is filled with the current data and name before it is shown.
      dialog.setEditing(data);

      dialog.setSdkName(sdkModificator.getName());
      // Stays false on cancel, when the dialog yields no additional data, and when neither data
      // nor name changed.
      boolean result = false;
      if (dialog.showAndGet()) {
        Sdk newSdk = dialog.getSdk();
        final PyRemoteSdkAdditionalData newData = (PyRemoteSdkAdditionalData)newSdk.getSdkAdditionalData();
        // A change in either data or name is enough. For example, a rename alone gives equal data
        // but different names, so the copy still runs and true is returned. New data is copied
        // into the existing data object, and name and home path are updated through the
        // modificator.
        if (newData != null && (!newData.equals(data) || !newSdk.getName().equals(sdkModificator.getName()))) {
          newData.copyTo(data);
          sdkModificator.setName(newSdk.getName());
          sdkModificator.setHomePath(newSdk.getHomePath());
          result = true;
        }
      }
      return result;
    }
    else {
      throw new IllegalStateException("Not implemented yet");
    }
  }

  @Override
  public PySkeletonGenerator createRemoteSkeletonGenerator(@Nullable Project project,
                                                           Component ownerComponent,
                                                           @NotNull Sdk sdk,
                                                           String skeletonsPath) throws ExecutionException {
    // The cast assumes the SDK is remote; the generator factory is chosen from its additional
    // data.
    final PyRemoteSdkAdditionalData sdkAdditionalData = (PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
    return PyRemoteSkeletonGeneratorFactory.getInstance(sdkAdditionalData).createRemoteSkeletonGenerator(project, ownerComponent, sdk, skeletonsPath);
  }

  @Override
  public boolean ensureCanWrite(RemoteSdkCredentials data, String path) {
    // Checks write access using a connection owner that reports through dialog messages, with no
    // parent given.
    return RemoteSdkUtil
      .ensureCanWriteFile(ConnectionOwnerFactory.createConnectionOwnerWithDialogMessages(null), data, path);
  }

  @Nullable
  @Override
  public PyProjectSynchronizer getSynchronizer(@NotNull Sdk sdk) {
    // SDKs without Python remote data get no synchronizer.
    PyRemoteSdkAdditionalData remoteSdkAdditionalData = PyUtil.as(sdk.getSdkAdditionalData(), PyRemoteSdkAdditionalData.class);
    if (remoteSdkAdditionalData == null) {
      return null;
    }

    CredentialsType<?> type = remoteSdkAdditionalData.getRemoteConnectionType();
    // SSH hosts and web deployment servers share the SSH synchronizer, Vagrant has its own, and
    // every other type gets the shared unknown synchronizer.
    if (type.equals(CredentialsType.SSH_HOST) || type.equals(CredentialsType.WEB_DEPLOYMENT)) {
      return new PySshProjectSynchronizer(sdk);
    }
    else if (type.equals(CredentialsType.VAGRANT)) {
      return new PyVagrantProjectSynchronizer(sdk);
    }

    return PyUnknownProjectSynchronizer.INSTANCE;
  }

  @Override
  public void copyFromRemote(Sdk sdk, @NotNull Project project, RemoteSdkCredentials data, List<PathMappingSettings.PathMapping> mappings) {
    // Downloads the given mappings from the remote side through PyHelpersDownload, passing null as
    // its second argument.
    PyHelpersDownload.downloadFromRemote(project, null, data, mappings);
  }

  @Override
  public void runVagrant(@NotNull final String vagrantFolder, @Nullable final String machineName) throws ExecutionException {
    final VagrantSupport vs = VagrantSupport.getInstance();
    // When Vagrant support is unavailable the call fails with an IllegalStateException instead of
    // silently doing nothing.
    if (vs != null) {
      vs.runVagrant(vagrantFolder, machineName);
    }
    else {
      throw new IllegalStateException("Vagrant Support unavailable");
    }
  }

  @Override
  public String getInterpreterVersion(@Nullable final Project project, final PyRemoteSdkAdditionalDataBase data) throws RemoteSdkException {
    // The data must be a PyRemoteSdkAdditionalData, or the cast throws ClassCastException.
    return PyRemoteInterpreterUtil.getInterpreterVersion(project, (PyRemoteSdkAdditionalData)data);
  }

  @Override
  public String[] chooseRemoteFiles(Project project, @NotNull PyRemoteSdkAdditionalDataBase data, boolean foldersOnly)
    throws ExecutionException, InterruptedException {
    // The server browser is built from a deployable created from the SDK's remote credentials.
    Deployable deployable = RemoteSdkUtil.createDeployable(data.getRemoteSdkCredentials(false));
    ServerBrowserDialog d = new ServerBrowserDialog(project, deployable,
                                                    "Choose Remote Path", foldersOnly, FileTransferConfig.Origin.Default, null);
    d.show();
    // The result is read only after show returns and only when the user confirmed.
    if (d.isOK()) {
      WebServerConfig.RemotePath path = d.getPath();
      if (path != null) {
        return new String[]{path.path};
      }
    }

    // On cancel or with no path chosen an empty array is returned, never null; at most one path is
    // ever returned.
    return ArrayUtil.EMPTY_STRING_ARRAY;
  }
}
