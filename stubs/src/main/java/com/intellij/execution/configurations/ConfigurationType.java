// Stand-in for the IDE host: a kind of run configuration.
package com.intellij.execution.configurations;

public interface ConfigurationType {
  String getDisplayName();

  String getId();

  ConfigurationFactory[] getConfigurationFactories();
}
