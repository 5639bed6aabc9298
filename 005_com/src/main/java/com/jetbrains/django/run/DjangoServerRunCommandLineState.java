/*
 * Builds and starts the process for a Django development server run, reading every setting from
 * the shared DjangoServerRunConfiguration. The constructor may add DJANGO_SETTINGS_MODULE to the
 * configuration's environment. buildCommandLineParameters then assembles the working directory,
 * interpreter options, the script, the server command, its noreload flag, its address and any
 * extra options. After the process starts, startProcess may launch JavaScript debuggers and
 * attaches a listener that opens the browser once the server reports it is running. The console
 * also prints warnings about Django 1.3 on Unix and about a missing manage.py.
 */
package com.jetbrains.django.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.remote.PyRemoteInterpreterException;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.run.CommandLinePatcher;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.python.run.PythonProcessRunner;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoServerRunCommandLineState extends PythonCommandLineState {

  /**
   * Same object that is passed to the superclass, kept here with its Django type so its
   * Django-specific getters can be called.
   */
  @NotNull
  private final DjangoServerRunConfiguration configuration;
  private static final String RUNSERVER_COMMAND = "runserver";
  private static final String TESTSERVER_COMMAND = "testserver";
  private static final String RUNCONCURRENTSERVER_COMMAND = "runconcurrentserver";
  private static final String NO_RELOAD_OPTION = "--noreload";
  private static final String ADDRPORT_OPTION = "--addrport";

  /**
   * Creates a new Python commandline state.
   *
   * @param configuration Run configuration
   * @param env           Execution environment
   * @param filters       Console filters
   */
  public DjangoServerRunCommandLineState(DjangoServerRunConfiguration configuration,
                                         ExecutionEnvironment env, List<Filter> filters) {
    super(configuration, env, filters);
    this.configuration = configuration;

    Module module = this.configuration.getModule();
    // if Manage script isn't defined
    final boolean djangoModuleConfigured = module != null && DjangoUtil.getManageScript(module).isEmpty()
                                           && !this.configuration.getEnvs().containsKey("DJANGO_SETTINGS_MODULE");
    // The settings module is derived only when a module is set, no manage script is configured for
    // it, and the user has not already put DJANGO_SETTINGS_MODULE in the environment, so a user
    // value is never replaced.
    if (djangoModuleConfigured) {
      final VirtualFile pyVF = DjangoUtil.getSettingsFile(module);
      DjangoUtil.addModuleToEnv(module, this.configuration.getEnvs(), pyVF, "DJANGO_SETTINGS_MODULE");
    }
  }

  @Override
  protected ProcessHandler doCreateProcess(GeneralCommandLine commandLine) throws ExecutionException {
    return PythonProcessRunner.createProcessHandlingCtrlC(commandLine);
  }

  @Override
  protected void buildCommandLineParameters(GeneralCommandLine cmd) {
    Module module = configuration.getModule();

    // set working directory
    if (StringUtil.isEmpty(configuration.getWorkingDirectory())) {
      // Without an explicit working directory, the server runs from the module's Django project
      // root.
      cmd.setWorkDirectory(DjangoUtil.getProjectRoot(module));
    }
    else {
      cmd.setWorkDirectory(configuration.getWorkingDirectory());
    }

    final ParametersList parameters = cmd.getParametersList();
    // Interpreter options go into the "Exe Options" group, and the script with its arguments goes
    // into "Script". Both groups must already exist on the command line, as the asserts require,
    // or getParamsGroup would return null here.
    assert parameters.getParamsGroup("Exe Options") != null;
    parameters.getParamsGroup("Exe Options").addParametersString(configuration.getInterpreterOptions());

    assert parameters.getParamsGroup("Script") != null;
    ParamsGroup managegroup = parameters.getParamsGroup("Script");

    // The script is chosen in this order: the buildout runner script when one exists, else the
    // module's manage.py, else django-admin looked up from the interpreter path.
    String buildoutRunnerScript = DjangoUtil.getBuildoutRunnerScript(module);
    if (buildoutRunnerScript != null) {
      managegroup.addParameter(buildoutRunnerScript);
    }
    else {
      // 0 param is manage.py
      String managepy = DjangoUtil.getManageScript(module);
      if (managepy.isEmpty()) {
        managepy = DjangoUtil.getDjangoAdmin(configuration.getInterpreterPath());
      }
      managegroup.addParameter(managepy);
    }
    // A custom command replaces runserver and testserver entirely. --noreload follows it when the
    // command is runserver or runconcurrentserver and isNoReloadRequired holds, or whenever
    // runNoReload is set. For example, runconcurrentserver on an App Engine module with
    // runNoReload false gets no flag.
    if (configuration.isUseCustomRunCommand()) {
      managegroup.addParameter(configuration.getCustomRunCommand());
      if ((isRunServerCommand() && isNoReloadRequired()) || configuration.isRunNoReload()) {
        managegroup.addParameter(NO_RELOAD_OPTION);
      }
    }
    else if (!configuration.isRunTestServer()) {
      // 1 runserver - django server
      managegroup.addParameter(RUNSERVER_COMMAND);

      // 4 --noreload
      if (isNoReloadRequired()) {
        managegroup.addParameter(NO_RELOAD_OPTION);
      }
    }
    else {
      // testserver never gets --noreload here; its address follows --addrport below.
      managegroup.addParameter(TESTSERVER_COMMAND);
    }

    String portAndHost = null;
    Integer port = configuration.getPort();
    if (port != null) portAndHost = Integer.toString(port);
    String host = configuration.getHost();
    if (!StringUtil.isEmptyOrSpaces(host)) {
      if (portAndHost == null) portAndHost = "8000"; // default port
      portAndHost = host + ":" + portAndHost;
    }
    if (portAndHost != null) {
      // testserver takes the address after --addrport, while runserver and custom commands take it
      // positionally.
      if (configuration.isRunTestServer()) managegroup.addParameter(ADDRPORT_OPTION);
      managegroup.addParameter(portAndHost);
    }
    String options = configuration.getAdditionalOptions();
    if (!StringUtil.isEmptyOrSpaces(options)) {
      // Extra options are split on single spaces and each piece becomes one argument, so
      // "--settings=a --verbosity 2" adds three arguments.
      managegroup.addParameters(options.split(" "));
    }
  }

  /**
   * True only when the custom command text is exactly runserver or runconcurrentserver; it is not
   * trimmed, so " runserver" does not match.
   */
  private boolean isRunServerCommand() {
    String runCommand = configuration.getCustomRunCommand();
    return RUNSERVER_COMMAND.equals(runCommand) || RUNCONCURRENTSERVER_COMMAND.equals(runCommand);
  }

  @NotNull
  @Override
  protected ConsoleView createAndAttachConsole(Project project, ProcessHandler processHandler, Executor executor)
    throws ExecutionException {
    ConsoleView consoleView = super.createAndAttachConsole(project, processHandler, executor);
    // This warning appears when the Django 1.3-on-Unix check matches and the user has not turned
    // on noreload. For the plain runserver command, buildCommandLineParameters still adds
    // --noreload in that case unless the module has App Engine.
    if (configuration.isDjango13OnUnix() && !configuration.isRunNoReload()) {
      consoleView.print("Starting server with Django 1.3 is only possible in --noreload mode.\n" +
                      "To fix that, please, apply patch to your Django installation: http://code.djangoproject.com/changeset/15911\n",
              ConsoleViewContentType.ERROR_OUTPUT);
    }
    // Printed whenever no manage script is configured, even though the command line then falls
    // back to buildout or django-admin.
    if (DjangoUtil.getManageScript(configuration.getModule()).isEmpty()) {
      consoleView.print("No manage.py file specified in Settings->Django Support\n", ConsoleViewContentType.ERROR_OUTPUT);
    }
    return consoleView;
  }


  @Override
  protected Collection<String> collectPythonPath() {
    Collection<String> pathList;
    Module module = configuration.getModule();
    VirtualFile manageFile = module != null ? DjangoUtil.getManageFile(module) : null;
    Sdk projectSdk = ProjectRootManager.getInstance(configuration.getProject()).getProjectSdk();

    boolean useModuleSdkLocal = false;
    if (projectSdk != null) {
      VirtualFile interpreterVF = projectSdk.getHomeDirectory();
      if (interpreterVF != null) {
        // The flag becomes true only when VirtualFileUtil yields a relative path from the parent
        // of the project SDK's home directory to manage.py. A missing SDK or home directory leaves
        // it false.
        String interpreterPath = VirtualFileUtil.getRelativePath(interpreterVF.getParent(), manageFile);
        useModuleSdkLocal = interpreterPath != null;
      }
    }
    // The second argument is true when there is no manage file, which includes having no module,
    // or when that relative path was found.
    pathList = collectPythonPath(module, manageFile == null || useModuleSdkLocal);
    return pathList;
  }

  /**
   * App Engine modules never require --noreload. Otherwise it is required when the user asks for
   * it or the Django 1.3-on-Unix check matches.
   */
  private boolean isNoReloadRequired() {
    if (AppEngineFacet.isPresent(configuration.getModule())) return false;
    return configuration.isRunNoReload() || configuration.isDjango13OnUnix();
  }

  @Override
  public boolean isMultiprocessDebug() {
    // Multiprocess debugging is reported exactly when noreload is not required. It is true for a
    // default run and false with runNoReload on a module without App Engine.
    return !isNoReloadRequired();
  }

  @Override
  protected ProcessHandler startProcess(CommandLinePatcher... patchers) throws ExecutionException {
    // The process is started first. JavaScript debuggers from every registered extension then get
    // the browser URL, and the browser listener is attached last.
    ProcessHandler handler = super.startProcess(patchers);
    if (configuration.isLaunchJavascriptDebugger()) {
      for (PythonJavaScriptDebuggerStarter debuggerStarter : PythonJavaScriptDebuggerStarter.EP_NAME.getExtensions()) {
        debuggerStarter.startJavaScriptDebugger(configuration.getBrowserUrl(), configuration);
      }
    }
    addRunBrowserListener(handler, configuration.getBrowserUrl(), "Development server is running at");
    return handler;
  }

  /**
   * Opens browserUrl at most once per handler, on the first output chunk that contains signature.
   * With an empty or null URL, no listener is added at all.
   */
  public static void addRunBrowserListener(ProcessHandler handler, final String browserUrl, final String signature) {
    if (!StringUtil.isEmpty(browserUrl)) {
      // Ref gives the anonymous listener a mutable flag, since captured locals must be effectively
      // final; once it is set, later output is ignored.
      final Ref<Boolean> browserLaunched = new Ref<Boolean>(false);
      handler.addProcessListener(new ProcessAdapter() {
        @Override
        public void onTextAvailable(ProcessEvent event, Key outputType) {
          if (browserLaunched.get())
            return;
          String text = event.getText();
          if (text.contains(signature)) {
            browserLaunched.set(true);
            BrowserUtil.launchBrowser(browserUrl);
          }
        }
      });
    }
  }

  @Override
  protected ProcessHandler doStartRemoteProcess(Sdk sdk, GeneralCommandLine commandLine, PythonRemoteInterpreterManager manager)
    throws PyRemoteInterpreterException {
    // The cast requires the SDK's additional data to be a PyRemoteSdkAdditionalDataBase; any other
    // kind fails with ClassCastException.
    PyRemoteSdkAdditionalDataBase data = (PyRemoteSdkAdditionalDataBase)sdk.getSdkAdditionalData();
    try {
      // Path mappings come from setupMappings, which combines the SDK data with the
      // configuration's user-defined mapping settings.
      return manager.startRemoteProcess(configuration.getProject(), data.getRemoteSdkCredentials(configuration.getProject(), true),
                                        commandLine, manager.setupMappings(configuration.getProject(), data, PyRemotePathMapper.fromSettings(
          configuration.getMappingSettings(), PyRemotePathMapper.PyPathMappingType.USER_DEFINED)));
    }
    catch (ExecutionException | InterruptedException e) {
      // Both failure kinds are rethrown as PyRemoteInterpreterException, keeping the message and
      // the cause.
      throw new PyRemoteInterpreterException(e.getMessage(), e);
    }
  }

}
