/*
 * Turns an App Engine server run configuration into a process that runs the SDK's dev_appserver.py
 * in the application folder. buildCommandLineParameters fills the working directory and the
 * interpreter and script parameter groups from the run configuration and the module's App Engine
 * facet. doCreateProcess wraps the command line in a Ctrl-C-aware handler. startProcess then
 * optionally starts JavaScript debuggers and attaches the listener that opens the browser.
 */
package com.jetbrains.appengine.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.django.run.DjangoServerRunCommandLineState;
import com.jetbrains.django.run.PythonJavaScriptDebuggerStarter;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.run.CommandLinePatcher;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.python.run.PythonProcessRunner;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AppEngineServerRunCommandLineState extends PythonCommandLineState {
  private final AppEngineServerRunConfiguration runConfiguration;

  public AppEngineServerRunCommandLineState(AppEngineServerRunConfiguration runConfiguration,
                                            ExecutionEnvironment env,
                                            List<Filter> filters) {
    super(runConfiguration, env, filters);
    this.runConfiguration = runConfiguration;
  }

  @Override
  protected void buildCommandLineParameters(GeneralCommandLine commandLine) {
    final AppEngineFacetConfiguration config = AppEngineFacet.getConfig(runConfiguration.getModule());
    final String workingDirectory = runConfiguration.getWorkingDirectory();
    // An explicit working directory wins; otherwise the facet's project root is used.
    if (!StringUtil.isEmpty(workingDirectory)) {
      commandLine.setWorkDirectory(workingDirectory);
    }
    else {
      commandLine.setWorkDirectory(config.getProjectRoot());
    }

    final ParametersList parametersList = commandLine.getParametersList();

    // The asserts require both groups to be on the parameters list already. Interpreter options go
    // before the script.
    final ParamsGroup exeOptions = commandLine.getParametersList().getParamsGroup("Exe Options");
    assert exeOptions != null;
    exeOptions.addParametersString(runConfiguration.getInterpreterOptions());

    final ParamsGroup scriptParameters = parametersList.getParamsGroup("Script");
    assert scriptParameters != null;
    // Argument order is script path, additional options, optional --port, then ".". For example,
    // port 8080 with options "--clear_datastore" gives sdk/dev_appserver.py --clear_datastore
    // --port 8080 .
    scriptParameters.addParameter(VirtualFileUtil.buildSystemIndependentPath(config.getSdkFolder(), "dev_appserver.py"));
    if (!StringUtil.isEmptyOrSpaces(runConfiguration.getAdditionalOptions())) {
      scriptParameters.addParametersString(runConfiguration.getAdditionalOptions());
    }
    Integer port = runConfiguration.getPort();
    if (port != null) {
      scriptParameters.addParameter("--port");
      scriptParameters.addParameter(Integer.toString(port.intValue()));
    }
    // The relative "." resolves against the working directory chosen above, so the app served is
    // the folder the process runs in.
    scriptParameters.addParameter(".");
  }

  @Override
  protected Collection<String> collectPythonPath() {
    // Returns an empty collection in place of the inherited path collection.
    return Collections.emptyList();
  }

  @Override
  protected ProcessHandler doCreateProcess(GeneralCommandLine commandLine) throws ExecutionException {
    return PythonProcessRunner.createProcessHandlingCtrlC(commandLine);
  }

  @Override
  protected ProcessHandler startProcess(CommandLinePatcher... patchers) throws ExecutionException {
    // The process handler is created first so the listener below can be attached to it.
    final ProcessHandler processHandler = super.startProcess(patchers);
    if (runConfiguration.isLaunchJavascriptDebugger()) {
      // Each registered starter receives the browser URL, which may be null when none is
      // configured.
      for (PythonJavaScriptDebuggerStarter starter: PythonJavaScriptDebuggerStarter.EP_NAME.getExtensions()) {
        starter.startJavaScriptDebugger(runConfiguration.getBrowserUrl(), runConfiguration);
      }
    }
    DjangoServerRunCommandLineState.addRunBrowserListener(processHandler, runConfiguration.getBrowserUrl(), "Running application");
    return processHandler;
  }
}
