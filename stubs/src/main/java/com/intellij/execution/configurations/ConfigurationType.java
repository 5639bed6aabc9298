// Stand-in for the IDE host: a kind of run configuration.
package com.intellij.execution.configurations;

public interface ConfigurationType {
  com.intellij.openapi.extensions.ExtensionPointName<ConfigurationType> CONFIGURATION_TYPE_EP =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.configurationType");

  String getDisplayName();

  String getId();

  ConfigurationFactory[] getConfigurationFactories();
}
