// Stand-in for the IDE host (the Python plug-in): starts the interpreter of a Python run configuration; the command line
// is the interpreter and the parameter groups (interpreter options, debugger, profiler, script), changed by the patchers.
package com.jetbrains.python.run;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.projectRoots.Sdk;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import com.jetbrains.python.sdk.flavors.PythonSdkFlavor;

public abstract class PythonCommandLineState extends CommandLineState {
  public static final String GROUP_EXE_OPTIONS = "Exe Options";
  public static final String GROUP_DEBUGGER = "Debugger";
  public static final String GROUP_PROFILER = "Profiler";
  public static final String GROUP_SCRIPT = "Script";
  private final AbstractPythonRunConfiguration<?> myConfig;

  protected PythonCommandLineState(AbstractPythonRunConfiguration runConfiguration, ExecutionEnvironment environment) {
    super(environment);
    myConfig = runConfiguration;
  }

  /** The older form, with the console's filters (the start's console links nothing). */
  protected PythonCommandLineState(AbstractPythonRunConfiguration runConfiguration, ExecutionEnvironment environment,
                                   java.util.List<com.intellij.execution.filters.Filter> filters) {
    this(runConfiguration, environment);
  }

  public Sdk getSdk() {
    return myConfig.getSdk();
  }

  /** A server socket on the loopback address at a free port. */
  /** Puts the module's source roots on the PYTHONPATH of the command line (the stand-in's module has none besides its folder). */
  public static void buildPythonPath(com.intellij.openapi.module.Module module, GeneralCommandLine commandLine, String sdkHome,
                                     boolean passParentEnvs, boolean shouldAddContentRoots, boolean shouldAddSourceRoots, boolean isDebug) {
  }

  public static ServerSocket createServerSocket() throws ExecutionException {
    try {
      return new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
    }
    catch (IOException e) {
      throw new ExecutionException(e);
    }
  }

  @Override
  public ExecutionResult execute(Executor executor, ProgramRunner<?> runner) throws ExecutionException {
    return execute(executor, new CommandLinePatcher[0]);
  }

  public ExecutionResult execute(Executor executor, CommandLinePatcher... patchers) throws ExecutionException {
    return execute(executor, (config, commandLine) -> com.jetbrains.python.sdk.PythonSdkType.isRemote(getSdk())
                                                      ? startRemoteProcess(commandLine) : new OSProcessHandler(commandLine), patchers);
  }

  public ExecutionResult execute(Executor executor, PythonProcessStarter processStarter, CommandLinePatcher... patchers)
    throws ExecutionException {
    ProcessHandler processHandler = processStarter.start(myConfig, generateCommandLine(patchers));
    if (getRunnerSettings() != null) PythonRunConfigurationExtension.attachToProcessOfRun(myConfig, processHandler, getRunnerSettings());
    ConsoleView console = new ConsoleViewImpl(myConfig.getProject(), true);
    console.attachToProcess(processHandler);
    processHandler.startNotify();
    return new DefaultExecutionResult(console, processHandler);
  }

  @Override
  protected ProcessHandler startProcess() throws ExecutionException {
    return startProcess(new CommandLinePatcher[0]);
  }

  protected ProcessHandler startProcess(CommandLinePatcher[] patchers) throws ExecutionException {
    return new OSProcessHandler(generateCommandLine(patchers));
  }

  protected ProcessHandler doCreateProcess(GeneralCommandLine commandLine) throws ExecutionException {
    return new OSProcessHandler(commandLine);
  }

  /** A remote SDK's process (the Python plug-in's remote exception, of another generation, is handed on as an ExecutionException). */
  private ProcessHandler startRemoteProcess(GeneralCommandLine commandLine) throws ExecutionException {
    try {
      return doStartRemoteProcess(getSdk(), commandLine, com.jetbrains.python.remote.PythonRemoteInterpreterManager.getInstance());
    }
    catch (Exception e) {
      if (e instanceof RuntimeException runtime) throw runtime;
      throw e instanceof ExecutionException execution ? execution : new ExecutionException(e.getMessage(), e);
    }
  }

  /** Runs the command line on the remote SDK's interpreter, with the SDK's and the project's path mappings applied. */
  protected ProcessHandler doStartRemoteProcess(Sdk sdk, GeneralCommandLine commandLine,
                                                com.jetbrains.python.remote.PythonRemoteInterpreterManager manager)
    throws com.jetbrains.python.remote.PyRemoteInterpreterException {
    com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase data = (com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase)sdk.getSdkAdditionalData();
    try {
      return manager.startRemoteProcess(myConfig.getProject(), data.getRemoteSdkCredentials(myConfig.getProject(), true), commandLine,
                                        manager.setupMappings(myConfig.getProject(), data, null));
    }
    catch (ExecutionException | InterruptedException e) {
      throw new com.jetbrains.python.remote.PyRemoteInterpreterException(e.getMessage(), e);
    }
  }

  protected ConsoleView createAndAttachConsole(com.intellij.openapi.project.Project project, ProcessHandler processHandler, Executor executor)
    throws ExecutionException {
    ConsoleView console = new ConsoleViewImpl(project, true);
    console.attachToProcess(processHandler);
    return console;
  }

  /** The folders to put on the PYTHONPATH (the stand-in's modules add none). */
  protected java.util.Collection<String> collectPythonPath() {
    return new java.util.ArrayList<>();
  }

  protected static java.util.Collection<String> collectPythonPath(com.intellij.openapi.module.Module module, boolean addContentRoots) {
    return new java.util.ArrayList<>();
  }

  /** The module's content and source roots to put on the PYTHONPATH, as chosen (the stand-in's modules add none). */
  public static java.util.Collection<String> collectPythonPath(com.intellij.openapi.module.Module module, boolean addContentRoots,
                                                               boolean addSourceRoots) {
    return new java.util.ArrayList<>();
  }

  protected GeneralCommandLine generateCommandLine(CommandLinePatcher[] patchers) throws ExecutionException {
    Sdk sdk = getSdk();
    if (sdk == null) throw new ExecutionException("No Python interpreter");
    GeneralCommandLine commandLine = new GeneralCommandLine(sdk.getHomePath());
    ParametersList parameters = commandLine.getParametersList();
    for (String group : new String[]{GROUP_EXE_OPTIONS, GROUP_DEBUGGER, GROUP_PROFILER, GROUP_SCRIPT}) parameters.addParamsGroup(group);
    commandLine.getEnvironment().put("PYTHONUNBUFFERED", "1");
    buildCommandLineParameters(commandLine);
    for (CommandLinePatcher patcher : patchers) if (patcher != null) patcher.patchCommandLine(commandLine);
    if (getRunnerSettings() != null) {
      PythonRunConfigurationExtension.patchCommandLineOfRun(myConfig, getRunnerSettings(), commandLine, getEnvironment().getRunner().getRunnerId());
    }
    return commandLine;
  }

  /** The settings of the runner the run goes through, when it has any (a run with coverage): the registered extensions then join the run. */
  private com.intellij.execution.configurations.RunnerSettings getRunnerSettings() {
    return getEnvironment() == null ? null : getEnvironment().getRunnerSettings();
  }

  protected abstract void buildCommandLineParameters(GeneralCommandLine commandLine);

  public PythonSdkFlavor getSdkFlavor() {
    return null;
  }

  public boolean isMultiprocessDebug() {
    return false;
  }

  public interface PythonProcessStarter {
    ProcessHandler start(AbstractPythonRunConfiguration<?> config, GeneralCommandLine commandLine) throws ExecutionException;
  }

  /** The paths that the user added to the SDK's sys.path (none here: the SDK table keeps none). */
  public static java.util.List<String> getAddedPaths(com.intellij.openapi.projectRoots.Sdk sdk) {
    return new java.util.ArrayList<>();
  }
}
