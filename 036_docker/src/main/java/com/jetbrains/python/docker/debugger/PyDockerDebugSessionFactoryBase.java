/*
 * Builds a Python debug session for SDKs reached through a remote connection. createSession
 * resolves the SDK's remote data and the Docker host, then picks a random port. It hands that port
 * to the subclass's executeDebuggingScript, which is expected to run the script with
 * createCommandLinePatchers. After that it starts an IDE debug session whose process connects to
 * host and port. The debug-server patcher fills the "Debugger" group with the helper, the mode
 * flags, and "--port N --file". It then lets the subclass add extra settings and appends flavor
 * options to "Exe Options". The port chosen once is shared by the script's arguments, the subclass
 * hook and the debug process.
 */
package com.jetbrains.python.docker.debugger;

import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.debugger.PyDebugProcess;
import com.jetbrains.python.debugger.PyDebugRunner;
import com.jetbrains.python.debugger.PyDebugSessionFactory;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.run.CommandLinePatcher;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.python.sdk.flavors.PythonSdkFlavor;

import java.util.Random;

import org.jetbrains.annotations.NotNull;

public abstract class PyDockerDebugSessionFactoryBase extends PyDebugSessionFactory {
  protected static final String ALL_HOST_INTERFACES_IP = "0.0.0.0";

  /**
   * Together with the range below, the port falls in 50000..59999.
   */
  private static final int LOWEST_RANDOM_DEBUGGER_PORT = 50000;
  private static final int RANDOM_DEBUGGER_PORTS_RANGE = 10000;

  @NotNull
  private final Random myRandom = new Random(System.currentTimeMillis());

  /**
   * Returns true only when the SDK carries remote additional data whose connection type is the
   * same instance as the one given. Local SDKs, or SDKs without additional data, give false.
   */
  protected static boolean appliesTo(@NotNull Sdk sdk, @NotNull CredentialsType instance) {
    final SdkAdditionalData sdkAdditionalData = sdk.getSdkAdditionalData();
    if (sdkAdditionalData instanceof RemoteSdkAdditionalData) {
      RemoteSdkAdditionalData remoteSdkAdditionalData = (RemoteSdkAdditionalData)sdk.getSdkAdditionalData();
      return remoteSdkAdditionalData.getRemoteConnectionType() == instance;
    }
    return false;
  }

  @Override
  @NotNull
  public final XDebugSession createSession(@NotNull PythonCommandLineState pyState, @NotNull ExecutionEnvironment environment)
    throws ExecutionException {
    Sdk sdk = pyState.getSdk();
    if (sdk == null) {
      throw new ExecutionException("Python SDK does not exist");
    }

    PyRemoteSdkAdditionalData remoteSdkAdditionalData = (PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
    if (remoteSdkAdditionalData == null) {
      throw new ExecutionException("Python SDK is invalid");
    }
    // This is the host the IDE-side debug process connects to, resolved from the SDK's remote
    // data.
    final String serverHost = DockerUtil.getDockerHost(remoteSdkAdditionalData);
    // The port is fixed before launch because the same number is written into the script's
    // arguments and later used by the debug process.
    final int serverPort = generateDebuggerPort();

    // The script runs first so that its console and process handler exist when the debug process
    // is built inside the session starter.
    final ExecutionResult result = executeDebuggingScript(pyState, remoteSdkAdditionalData, environment, serverPort);

    final Project project = environment.getProject();
    XDebugSession debugSession =
      XDebuggerManager.getInstance(project).startSession(environment, new XDebugProcessStarter() {
        @NotNull
        public XDebugProcess start(@NotNull XDebugSession session) {
          // The debug process connects to serverHost:serverPort, the address the launched script
          // was told to use.
          PyDebugProcess pyDebugProcess = createDebugProcess(session, result, serverHost, serverPort);
          PyDebugRunner.createConsoleCommunicationAndSetupActions(project, result, pyDebugProcess, session);
          return pyDebugProcess;
        }
      });
    return debugSession;
  }

  private int generateDebuggerPort() {
    // nextInt(10000) yields 0..9999, so a draw of 1234 gives port 51234, and the result never
    // exceeds 59999.
    return LOWEST_RANDOM_DEBUGGER_PORT + myRandom.nextInt(RANDOM_DEBUGGER_PORTS_RANGE);
  }

  @NotNull
  protected static PyDebugProcess createDebugProcess(@NotNull XDebugSession session,
                                                     @NotNull ExecutionResult result,
                                                     @NotNull String host,
                                                     int port) {
    return new PyDebugProcess(session, result.getExecutionConsole(), result.getProcessHandler(), host, port);
  }

  @NotNull
  protected final CommandLinePatcher[] createCommandLinePatchers(Project project,
                                                                 PythonCommandLineState pyState,
                                                                 RunProfile runConfig,
                                                                 int serverLocalPort) {
    // The debug-server patcher comes first, then the run-configuration patcher.
    return new CommandLinePatcher[]{
      createDebugServerPatcher(project, pyState, serverLocalPort),
      PyDebugRunner.createRunConfigPatcher(pyState, runConfig)
    };
  }

  @NotNull
  private CommandLinePatcher createDebugServerPatcher(@NotNull Project project,
                                                      @NotNull PythonCommandLineState pyState,
                                                      int serverLocalPort) {
    return new CommandLinePatcher() {
      @Override
      public void patchCommandLine(GeneralCommandLine commandLine) {
        final ParametersList parametersList = commandLine.getParametersList();
        // The "Debugger" parameter group must already exist on the command line. The assert only
        // checks this when assertions are enabled.
        final ParamsGroup debugParams = parametersList.getParamsGroup("Debugger");
        //noinspection ConstantConditions
        assert debugParams != null;
        // patchExeParams reports whether the run targets a module, which decides whether
        // "--module" is added below.
        final boolean isModuleDebug = PyDebugRunner.patchExeParams(parametersList);

        fillDebugParameters(project, debugParams, serverLocalPort, pyState, commandLine, isModuleDebug);

        // Extend command line with flavor options
        final ParamsGroup exe_options = parametersList.getParamsGroup("Exe Options");
        // Flavor-specific debug options are added only when the state has a flavor. In that case
        // the "Exe Options" group is expected to exist.
        final PythonSdkFlavor flavor = pyState.getSdkFlavor();
        if (flavor != null) {
          //noinspection ConstantConditions
          assert exe_options != null;
          for (String option : flavor.getExtraDebugOptions()) {
            exe_options.addParameter(option);
          }
        }
      }
    };
  }

  private void fillDebugParameters(@NotNull Project project,
                                   @NotNull ParamsGroup debugParams,
                                   int serverLocalPort,
                                   @NotNull PythonCommandLineState pyState,
                                   @NotNull GeneralCommandLine cmd,
                                   boolean isModuleDebug) {
    // The debugger helper is put into the group before any flag, so every flag added afterwards
    // follows it.
    PythonHelper.DEBUGGER.addToGroup(debugParams, cmd);

    if (isModuleDebug) {
      debugParams.addParameter("--module");
    }
    if (pyState.isMultiprocessDebug()) {
      debugParams.addParameter("--multiprocess");
    }

    PyDebugRunner.configureCommonDebugParameters(project, debugParams);
    PyDebugRunner.configureDebugEnvironment(project, cmd.getEnvironment());
    configureDebugConnectionParameters(debugParams, serverLocalPort);

    // The subclass hook runs last and gets the same port. The Docker subclass uses it to publish
    // the port from the container.
    configureExtraDebugParameters(project, serverLocalPort, cmd);
  }

  @NotNull
  protected abstract ExecutionResult executeDebuggingScript(@NotNull PythonCommandLineState pyState,
                                                            @NotNull PyRemoteSdkAdditionalData remoteSdkAdditionalData,
                                                            @NotNull ExecutionEnvironment environment,
                                                            int serverPort) throws ExecutionException;

  protected abstract void configureExtraDebugParameters(@NotNull Project project,
                                                        int serverLocalPort,
                                                        @NotNull GeneralCommandLine cmd);

  public static void configureDebugConnectionParameters(@NotNull ParamsGroup debugParams, int serverLocalPort) {
    // For port 51234 this appends "--port", "51234", "--file" to the group in that order, with
    // "--file" last.
    String[] debuggerArgs = {"--port", String.valueOf(serverLocalPort), "--file"};
    for (String arg : debuggerArgs) {
      debugParams.addParameter(arg);
    }
  }
}
