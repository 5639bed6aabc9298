// Stand-in for the IDE host: the old-style producer of run configurations from a context.
package com.intellij.execution.junit;

import com.intellij.execution.Location;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

public abstract class RuntimeConfigurationProducer implements Comparable {
  public static final ExtensionPointName<RuntimeConfigurationProducer> RUNTIME_CONFIGURATION_PRODUCER =
    ExtensionPointName.create("com.intellij.configurationProducer");
  private final ConfigurationType myType;

  protected RuntimeConfigurationProducer(ConfigurationType type) {
    myType = type;
  }

  public ConfigurationType getConfigurationType() {
    return myType;
  }

  public static <T extends RuntimeConfigurationProducer> T getInstance(Class<T> aClass) {
    for (RuntimeConfigurationProducer producer : RUNTIME_CONFIGURATION_PRODUCER.getExtensionList()) {
      if (aClass.isInstance(producer)) return aClass.cast(producer);
    }
    return null;
  }

  /** A new configuration of the producer's type, made by its first factory. */
  protected RunnerAndConfigurationSettings cloneTemplateConfiguration(Project project, ConfigurationContext context) {
    return RunManager.getInstance(project).createConfiguration(myType.getConfigurationFactories()[0]);
  }

  protected abstract RunnerAndConfigurationSettings createConfigurationByElement(Location location, ConfigurationContext context);

  /** The run-context action's call: the configuration the producer makes for the context's location, or null. */
  public RunnerAndConfigurationSettings createConfigurationFromContext(ConfigurationContext context) {
    return createConfigurationByElement(context.getLocation(), context);
  }
}
