// Stand-in for the IDE host (the Python plug-in): a run configuration of unittest tests.
package com.jetbrains.python.testing.unittest;

import com.intellij.openapi.project.Project;
import com.jetbrains.python.testing.AbstractPythonTestRunConfiguration;

public class PythonUnitTestRunConfiguration extends AbstractPythonTestRunConfiguration<PythonUnitTestRunConfiguration> {
  public PythonUnitTestRunConfiguration(Project project) {
    super(project);
  }
}
