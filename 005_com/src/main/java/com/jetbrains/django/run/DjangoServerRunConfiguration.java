/*
 * Holds and persists the settings of a Django development server run: port, host, extra options,
 * browser URL, and flags for testserver, noreload and a custom run command. getState turns them
 * into a DjangoServerRunCommandLineState, which reads them back through the getters to build the
 * command line. checkConfiguration validates the module, port, project root and whether Django can
 * be imported. readExternal and writeExternal store each setting as a named field in the XML
 * element. isDjango13OnUnix inspects the interpreter's Django to decide whether noreload is
 * forced.
 */
package com.jetbrains.django.run;

import com.google.common.collect.Lists;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.execution.configurations.RunConfigurationModule;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PlatformUtils;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.buildout.BuildoutFacet;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.resolve.QualifiedNameResolverImpl;
import com.jetbrains.python.run.AbstractServerPythonRunConfiguration;
import com.jetbrains.python.run.PythonTracebackFilter;
import com.jetbrains.python.sdk.PySdkUtil;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.Collections;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class DjangoServerRunConfiguration extends AbstractServerPythonRunConfiguration<DjangoServerRunConfiguration> {
  /**
   * Field names used in the stored XML; renaming one means previously saved values are no longer
   * found.
   */
  @NonNls private static final String PORT_KEY = "port";
  @NonNls private static final String HOST_KEY = "host";
  @NonNls private static final String ADDITIONAL_OPTIONS_KEY = "additionalOptions";
  @NonNls private static final String BROWSER_URL_KEY = "browserUrl";
  @NonNls private static final String RUN_TEST_SERVER_KEY = "runTestServer";
  @NonNls private static final String RUN_NO_RELOAD_KEY = "runNoReload";
  @NonNls private static final String USE_CUSTOM_RUN_COMMAND_KEY = "useCustomRunCommand";
  @NonNls private static final String CUSTOM_RUN_COMMAND_KEY = "customRunCommand";
  /**
   * Null means no port is written or passed to the server; 8000 is only the initial value for a
   * new configuration.
   */
  private Integer port = 8000;
  /**
   * An empty host means the address argument is the port alone.
   */
  private String host = "";
  private String additionalOptions = "";
  /**
   * Null means the run state adds no browser listener.
   */
  private String browserUrl = null;
  private boolean runTestServer = false;
  private boolean runNoReload = false;
  /**
   * When true, customRunCommand replaces runserver and testserver as the command. runTestServer
   * still decides whether --addrport precedes the address.
   */
  private boolean useCustomRunCommand = false;
  private String customRunCommand = "";

  public DjangoServerRunConfiguration(final Project project, final ConfigurationFactory configurationFactory, final String name) {
    super(name, new RunConfigurationModule(project), configurationFactory);
    // Runs in the constructor, so instances made by createInstance get it too.
    setUnbufferedEnv();
  }

  @Override
  protected ModuleBasedConfiguration createInstance() {
    // Only project, factory and name are passed, so the new instance starts with the field
    // defaults above.
    return new DjangoServerRunConfiguration(getProject(), getFactory(), getName());
  }

  @Override
  public List<Module> getValidModules() {
    List<Module> result = Lists.newArrayList();
    for (Module module : super.getValidModules()) {
      if (DjangoFacet.isPresent(module)) {
        result.add(module);
      }
    }
    return result;
  }


  public RunProfileState getState(@NotNull final Executor executor, @NotNull final ExecutionEnvironment environment) throws ExecutionException {
    final Module module = getConfigurationModule().getModule();
    // These are the same module and custom-command checks as in checkConfiguration, so no state is
    // created for a module without Django or for a blank custom command. A command made only of
    // spaces counts as blank.
    if (module != null && DjangoFacet.isPresent(module)) {
      if (isUseCustomRunCommand() && getCustomRunCommand().trim().isEmpty())
        throw new ExecutionException("Please specify run command");

      // Each state gets a fresh PythonTracebackFilter for the project as its only console filter.
      return new DjangoServerRunCommandLineState(this, environment, Collections.<Filter>singletonList(new PythonTracebackFilter(getProject())));
    }
    else {
      throw new ExecutionException("Please select Django module");
    }
  }

  @Override
  protected SettingsEditor<DjangoServerRunConfiguration> createConfigurationEditor() {
    return new DjangoServerRunConfigurationEditor(this);
  }

  @Override
  public void readExternal(final Element element) throws InvalidDataException {
    super.readExternal(element);
    final String portString = JDOMExternalizerUtil.readField(element, PORT_KEY);
    // A missing or empty port field becomes null; a non-numeric value makes Integer.parseInt throw
    // NumberFormatException.
    port = !StringUtil.isEmpty(portString) ? Integer.parseInt(portString) : null;
    host = JDOMExternalizerUtil.readField(element, HOST_KEY);
    additionalOptions = JDOMExternalizerUtil.readField(element, ADDITIONAL_OPTIONS_KEY);
    final String url = JDOMExternalizerUtil.readField(element, BROWSER_URL_KEY);
    final String runTestServerString = JDOMExternalizerUtil.readField(element, RUN_TEST_SERVER_KEY);
    // A missing flag field defaults to false, and any text other than "true", in any letter case,
    // also reads as false.
    runTestServer = !StringUtil.isEmpty(runTestServerString) ? Boolean.parseBoolean(runTestServerString) : false;
    final String runNoReloadString = JDOMExternalizerUtil.readField(element, RUN_NO_RELOAD_KEY);
    runNoReload = !StringUtil.isEmpty(runNoReloadString) ? Boolean.parseBoolean(runNoReloadString) : false;
    // An empty stored URL is normalized to null, the same as having no URL.
    browserUrl = url != null && url.length() > 0 ? url : null;
    customRunCommand = JDOMExternalizerUtil.readField(element, CUSTOM_RUN_COMMAND_KEY);
    // Boolean.parseBoolean(null) is false, so a missing field turns the custom command off.
    useCustomRunCommand = Boolean.parseBoolean(JDOMExternalizerUtil.readField(element, USE_CUSTOM_RUN_COMMAND_KEY));
  }

  @Override
  public void writeExternal(final Element element) throws WriteExternalException {
    super.writeExternal(element);
    // A null port is not written, and readExternal reads it back as null.
    if (port != null) {
      JDOMExternalizerUtil.writeField(element, PORT_KEY, Integer.toString(port));
    }
    JDOMExternalizerUtil.writeField(element, HOST_KEY, host);
    JDOMExternalizerUtil.writeField(element, ADDITIONAL_OPTIONS_KEY, additionalOptions);
    JDOMExternalizerUtil.writeField(element, BROWSER_URL_KEY, browserUrl);
    JDOMExternalizerUtil.writeField(element, RUN_TEST_SERVER_KEY, Boolean.toString(runTestServer));
    JDOMExternalizerUtil.writeField(element, RUN_NO_RELOAD_KEY, Boolean.toString(runNoReload));
    JDOMExternalizerUtil.writeField(element, USE_CUSTOM_RUN_COMMAND_KEY, Boolean.toString(useCustomRunCommand));
    JDOMExternalizerUtil.writeField(element, CUSTOM_RUN_COMMAND_KEY, customRunCommand);
  }


  @Override
  protected void patchCommandLineForBuildout(GeneralCommandLine commandLine, String buildoutFolder) {
    // With no module or no BuildoutFacet, the command line is left unchanged.
    final Module module = getModule();
    if (module != null) {
      final BuildoutFacet facet = BuildoutFacet.getInstance(module);
      if (facet != null) {
        facet.patchCommandLineForBuildout(commandLine);
      }
    }
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    final Module module = getConfigurationModule().getModule();
    if (module != null && DjangoFacet.isPresent(module)) {
      if (isUseCustomRunCommand() && getCustomRunCommand().trim().isEmpty())
        throw new RuntimeConfigurationError("Please specify run command");

      // A null port passes. Otherwise the port must lie in 0..65535, so 70000 or -1 is rejected.
      if (getPort() != null &&  (getPort() < 0 || getPort() > 65535)) {
        throw new RuntimeConfigurationError("Port number is not within acceptable range (0-65535)");
      }
      String projectRoot = DjangoUtil.getProjectRoot(module);

      // Only a configured root that cannot be found fails; a null root passes. The quick fix that
      // opens the Django settings is attached only in PyCharm.
      if (projectRoot != null && VirtualFileUtil.findFile(projectRoot) == null) {
        RuntimeConfigurationError exc = new RuntimeConfigurationError("Django project root not configured");
        if (PlatformUtils.isPyCharm())
          exc.setQuickFix(new EditDjangoSettingsFix(getProject()));
        throw exc;
      }

      // Django importability is checked only for local interpreters; for a remote SDK the check is
      // skipped.
      if (!isRemoteSdkSelected(getInterpreterPath()) && !isDjangoAvailable(module, getInterpreterPath())) {
        throw new RuntimeConfigurationError("Django is not importable in this environment");
      }
    }
    else if (PlatformUtils.isPyCharm()){
      RuntimeConfigurationError exc = new RuntimeConfigurationError("Please enable Django support for the project");
      exc.setQuickFix(new EditDjangoSettingsFix(getProject()));
      throw exc;
    }
    else {
      throw new RuntimeConfigurationError("Please select Django module");
    }
  }

  /**
   * Returns false when the interpreter path matches no SDK, no module is selected, or the OS is
   * not Unix. Otherwise it resolves django.utils.autoreload through the module and SDK and checks
   * the file it finds.
   */
  public boolean isDjango13OnUnix() {
    Module module = getConfigurationModule().getModule();
    Sdk sdk = PythonSdkType.findSdkByPath(getInterpreterPath());
    if (sdk == null || module == null || !SystemInfo.isUnix) {
      return false;
    }
    PyFile pyFile = new QualifiedNameResolverImpl("django.utils.autoreload").fromModule(module).withSdk(sdk).firstResultOfType(PyFile.class);
    return pyFile != null && pyFile.getText().length() == 4623; // the autoreload module is recognized by its text length
  }

  public static boolean isRemoteSdkSelected(String interpreterPath) {
    // True when the SDK found for the path is remote; the path is looked up again through
    // PythonSdkType on each call.
    return PySdkUtil.isRemote(PythonSdkType.findSdkByPath(interpreterPath));
  }

  public static boolean isDjangoAvailable(@NotNull Module module, String interpreterPath) {
    Sdk sdk = PythonSdkType.findSdkByPath(interpreterPath);
    if (sdk == null) return false;
    // True when resolving "django" through the module and SDK yields at least one result. An
    // interpreter path that matches no SDK gives false.
    return new QualifiedNameResolverImpl("django").fromModule(module).withSdk(sdk).resultsAsList().size() > 0;
  }

  public boolean isRunNoReload() {
    return runNoReload;
  }

  public void setRunNoReload(boolean runNoReload) {
    this.runNoReload = runNoReload;
  }

  public Integer getPort() {
    return port;
  }

  public void setPort(Integer port) {
    this.port = port;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public String getAdditionalOptions() {
    return additionalOptions;
  }

  public void setAdditionalOptions(String additionalOptions) {
    this.additionalOptions = additionalOptions;
  }

  public String getBrowserUrl() {
    return browserUrl;
  }

  public void setBrowserUrl(String browserUrl) {
    this.browserUrl = browserUrl;
  }

  public boolean isRunTestServer() {
    return runTestServer;
  }

  public void setRunTestServer(boolean runTestServer) {
    this.runTestServer = runTestServer;
  }

  public boolean isUseCustomRunCommand() {
    return useCustomRunCommand;
  }

  public void setUseCustomRunCommand(boolean useCustomRunCommand) {
    this.useCustomRunCommand = useCustomRunCommand;
  }

  public String getCustomRunCommand() {
    return customRunCommand;
  }

  public void setCustomRunCommand(String customRunCommand) {
    this.customRunCommand = customRunCommand;
  }
}
