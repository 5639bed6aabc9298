// Stand-in for the IDE host: the run configurations of a project.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps configurations in memory only: the stored ones are read on the first listing or name
 * lookup, and nothing added is written back, unlike the IDE, which saves shared configurations
 * with the project.
 */
public class RunManager {
  private final List<RunConfiguration> myConfigurations = new ArrayList<>();
  private final List<RunnerAndConfigurationSettings> mySettings = new ArrayList<>();
  private final Project myProject;

  public RunManager(Project project) {
    myProject = project;
  }

  public static RunManager getInstance(Project project) {
    return project.getService(RunManager.class);
  }

  public synchronized void addConfiguration(RunConfiguration configuration) {
    myConfigurations.add(configuration);
  }

  public synchronized List<RunConfiguration> getAllConfigurationsList() {
    loadStored();
    return new ArrayList<>(myConfigurations);
  }

  private boolean myStoredLoaded;

  /**
   * Once, the configurations stored in the project's .idea/runConfigurations/*.xml (<configuration name= type= factoryName=>
   * elements, each read by its registered type's configuration); a type that is not registered is reported and skipped.
   */
  private void loadStored() {
    if (myStoredLoaded || myProject.getBasePath() == null) return;
    myStoredLoaded = true;
    java.nio.file.Path folder = java.nio.file.Path.of(myProject.getBasePath(), ".idea", "runConfigurations");
    if (!java.nio.file.Files.isDirectory(folder)) return;
    try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(folder)) {
      for (java.nio.file.Path file : files.filter(f -> f.toString().endsWith(".xml")).sorted().toList()) {
        org.jdom.Element root = new org.jdom.input.SAXBuilder().build(file.toFile()).getRootElement();
        List<?> elements = root.getName().equals("configuration") ? List.of(root) : root.getChildren("configuration");
        for (Object child : elements) loadStored((org.jdom.Element)child);
      }
    }
    catch (java.io.IOException | org.jdom.JDOMException e) {
      throw new IllegalStateException(e);
    }
  }

  private void loadStored(org.jdom.Element element) {
    String typeId = element.getAttributeValue("type");
    ConfigurationType type = null;
    for (ConfigurationType registered : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) if (registered.getId().equals(typeId)) type = registered;
    // A configuration whose type is not registered is reported and dropped here, where the IDE
    // keeps it as an unknown configuration.
    if (type == null) {
      com.intellij.idea.Main.output().println("run configuration " + element.getAttributeValue("name") + ": no registered configuration type " + typeId);
      return;
    }
    ConfigurationFactory factory = type.getConfigurationFactories()[0];
    for (ConfigurationFactory candidate : type.getConfigurationFactories()) if (candidate.getId().equals(element.getAttributeValue("factoryName"))) factory = candidate;
    RunnerAndConfigurationSettings settings = createConfiguration(factory);
    if (settings.getConfiguration() instanceof com.intellij.execution.configurations.RunConfigurationBase configuration) {
      configuration.setName(element.getAttributeValue("name"));
      try {
        configuration.readExternal(element);
      }
      catch (com.intellij.openapi.util.InvalidDataException e) {
        com.intellij.idea.Main.output().println("run configuration " + element.getAttributeValue("name") + ": " + e.getMessage());
        return;
      }
    }
    addConfiguration(settings, true);
  }

  public synchronized RunConfiguration findConfigurationByName(String name) {
    loadStored();
    for (RunConfiguration configuration : myConfigurations) if (configuration.getName().equals(name)) return configuration;
    return null;
  }

  /** A configuration of the factory under that name, not yet added. */
  public RunnerAndConfigurationSettings createRunConfiguration(String name, ConfigurationFactory factory) {
    RunnerAndConfigurationSettings settings = createConfiguration(factory);
    if (settings.getConfiguration() instanceof com.intellij.execution.configurations.RunConfigurationBase) {
      ((com.intellij.execution.configurations.RunConfigurationBase)settings.getConfiguration()).setName(name);
    }
    return settings;
  }

  public RunnerAndConfigurationSettings createConfiguration(ConfigurationFactory factory) {
    // Each call builds a new configuration straight from the factory's template method, where the
    // IDE copies the factory's stored template.
    RunConfiguration configuration = factory.createTemplateConfiguration(myProject);
    return new RunnerAndConfigurationSettings() {
      @Override public RunConfiguration getConfiguration() { return configuration; }
      @Override public ConfigurationFactory getFactory() { return factory; }
      @Override public String getName() { return configuration.getName(); }
    };
  }

  /**
   * Here the shared flag is ignored; the IDE uses it to store the configuration with the project
   * rather than the workspace.
   */
  public synchronized void addConfiguration(RunnerAndConfigurationSettings settings, boolean shared) {
    mySettings.add(settings);
    addConfiguration(settings.getConfiguration());
  }

  public synchronized List<RunnerAndConfigurationSettings> getConfigurationSettingsList(ConfigurationType type) {
    List<RunnerAndConfigurationSettings> result = new ArrayList<>();
    for (RunnerAndConfigurationSettings settings : mySettings) if (settings.getFactory().getType() == type) result.add(settings);
    return result;
  }

  /** A configuration of the factory under that name, not yet added. */
  public RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory) {
    return createRunConfiguration(name, factory);
  }

  public void addConfiguration(RunnerAndConfigurationSettings settings) {
    addConfiguration(settings, false);
  }

  private RunnerAndConfigurationSettings mySelected;

  public void setSelectedConfiguration(RunnerAndConfigurationSettings settings) {
    mySelected = settings;
  }
}
