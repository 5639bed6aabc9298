/*
 * Defines a server run configuration for App Engine modules. It keeps a port, a browser URL and
 * extra dev_appserver options, and limits the module choice to modules with an App Engine facet.
 * Before running, it checks the facet and its SDK folder. getState builds an
 * AppEngineServerRunCommandLineState with traceback and URL filters. readExternal and
 * writeExternal persist the three fields as named XML fields next to the inherited settings.
 */
package com.jetbrains.appengine.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.execution.configurations.RunConfigurationModule;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.UrlFilter;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PlatformUtils;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.python.run.AbstractServerPythonRunConfiguration;
import com.jetbrains.python.run.PythonTracebackFilter;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class AppEngineServerRunConfiguration extends AbstractServerPythonRunConfiguration<AppEngineServerRunConfiguration> {
  /**
   * Null means no --port argument is passed to the server.
   */
  private Integer port;
  /**
   * Null when no URL is configured; readExternal also maps an empty stored value to null.
   */
  private String browserUrl = null;
  private String additionalOptions = "";

  private static final String PORT_KEY = "port";
  private static final String BROWSER_URL_KEY = "browserUrl";
  private static final String ADDITIONAL_OPTIONS_KEY = "additionalOptions";

  public AppEngineServerRunConfiguration(final Project project,
                                         final ConfigurationFactory factory,
                                         final String name) {
    super(name, new RunConfigurationModule(project), factory);
  }

  @Override
  protected ModuleBasedConfiguration createInstance() {
    // Copies are built from the same project, factory and name; field values are not set here.
    return new AppEngineServerRunConfiguration(getProject(), getFactory(), getName());
  }

  @Override
  public List<Module> getValidModules() {
    final List<Module> result = new ArrayList<Module>();
    for (Module module : super.getValidModules()) {
      // Only modules with an App Engine facet are offered.
      if (AppEngineFacet.isPresent(module)) {
        result.add(module);
      }
    }
    return result;
  }

  public RunProfileState getState(@NotNull final Executor executor,
                                  @NotNull final ExecutionEnvironment env) throws ExecutionException {
    final List<Filter> filters = new ArrayList<Filter>();
    // Python tracebacks in the output become links resolved against the facet's project root, and
    // plain URLs become links too.
    filters.add(new PythonTracebackFilter(clone().getProject(), AppEngineFacet.getConfig(getModule()).getProjectRoot()));
    filters.add(new UrlFilter());
    return new AppEngineServerRunCommandLineState(this, env, filters);
  }


  public Integer getPort() {
    return port;
  }

  public void setPort(Integer port) {
    this.port = port;
  }

  public String getBrowserUrl() {
    return browserUrl;
  }

  public void setBrowserUrl(String browserUrl) {
    this.browserUrl = browserUrl;
  }

  public String getAdditionalOptions() {
    return additionalOptions;
  }

  public void setAdditionalOptions(String additionalOptions) {
    this.additionalOptions = additionalOptions;
  }

  @Override
  protected AppEngineServerRunConfigurationEditor createConfigurationEditor() {
    return new AppEngineServerRunConfigurationEditor(this);
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    // Inherited checks run first. A missing module or facet is reported next, before the SDK
    // folder is examined, because the folder comes from the facet configuration.
    super.checkConfiguration();
    final Module module = getModule();
    final AppEngineFacet facet = module == null ? null : AppEngineFacet.getInstance(module);
    if (facet == null) {
      // In PyCharm the message speaks of project support and comes with a quick fix that opens the
      // Google App Engine settings page. Other IDEs get a facet message without a fix.
      if (PlatformUtils.isPyCharm()) {
        RuntimeConfigurationException error = new RuntimeConfigurationError("Please enable App Engine support for the project");
        error.setQuickFix(new EditAppEngineSettingsFix());
        throw error;
      }
      else {
        throw new RuntimeConfigurationError("Please configure the App Engine facet for the module");
      }
    }

    // Only the folder's validity as judged by AppEngineUtil.isAppEngineSdkFolder is checked here,
    // and the quick fix is offered in PyCharm only.
    if (!AppEngineUtil.isAppEngineSdkFolder(facet.getConfiguration().getSdkFolder())) {
      RuntimeConfigurationException error = new RuntimeConfigurationError("Please specify a valid App Engine SDK folder");
      if (PlatformUtils.isPyCharm()) {
        error.setQuickFix(new EditAppEngineSettingsFix());
      }
      throw error;
    }
  }

  /**
   * Quick fix action that opens the settings dialog on the "Google App Engine" page for this
   * configuration's project.
   */
  private class EditAppEngineSettingsFix implements Runnable {

    @Override
    public void run() {
      ShowSettingsUtil.getInstance().showSettingsDialog(AppEngineServerRunConfiguration.this.getProject(), "Google App Engine");
    }
  }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    super.readExternal(element);
    final String portStr = JDOMExternalizerUtil.readField(element, PORT_KEY);
    // A missing or empty port reads back as null; a non-numeric stored value makes
    // Integer.parseInt throw NumberFormatException.
    port = !StringUtil.isEmpty(portStr) ? Integer.parseInt(portStr) : null;
    final String configBrowserUrl = JDOMExternalizerUtil.readField(element, BROWSER_URL_KEY);
    browserUrl = configBrowserUrl != null && configBrowserUrl.length() > 0 ? configBrowserUrl : null;
    additionalOptions = JDOMExternalizerUtil.readField(element, ADDITIONAL_OPTIONS_KEY);
  }

  @Override
  public void writeExternal(Element element) throws WriteExternalException {
    super.writeExternal(element);
    // The port is written only when set, so a later read finds no field and restores null.
    if (port != null) {
      JDOMExternalizerUtil.writeField(element, PORT_KEY, Integer.toString(port));
    }
    // Browser URL and options are written even when null or empty.
    JDOMExternalizerUtil.writeField(element, BROWSER_URL_KEY, browserUrl);
    JDOMExternalizerUtil.writeField(element, ADDITIONAL_OPTIONS_KEY, additionalOptions);
  }
}
