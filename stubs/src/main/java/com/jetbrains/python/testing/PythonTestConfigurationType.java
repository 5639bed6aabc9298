// Stand-in for the IDE host (the Python plug-in): the type of Python test run configurations.
package com.jetbrains.python.testing;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.testing.unittest.PythonUnitTestRunConfiguration;

public class PythonTestConfigurationType implements ConfigurationType {
  private static final PythonTestConfigurationType INSTANCE = new PythonTestConfigurationType();

  public final ConfigurationFactory PY_UNITTEST_FACTORY = new ConfigurationFactory(this) {
    @Override
    public RunConfiguration createTemplateConfiguration(Project project) {
      return new PythonUnitTestRunConfiguration(project);
    }
  };

  public static PythonTestConfigurationType getInstance() {
    return INSTANCE;
  }

  @Override public String getDisplayName() { return "Python tests"; }
  @Override public String getId() { return "tests"; }
  @Override public ConfigurationFactory[] getConfigurationFactories() { return new ConfigurationFactory[]{PY_UNITTEST_FACTORY}; }
}
