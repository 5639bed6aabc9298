/*
 * Lets Python run configurations take part in coverage. It claims only configurations that extend
 * AbstractPythonRunConfiguration and wraps them in PyCoverageEnabledConfiguration.
 */
package com.jetbrains.python.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.openapi.editor.Editor;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;

/**
 * The coverage engine of Python files; the lines it reports as executable are shown as they are.
 */
public class PyCoverageEngine extends CoverageEngine {
  /**
   * Returns the same array unchanged, so the editor marks the executable lines exactly as they
   * were reported.
   */
  public Object[] postProcessExecutableLines(Object[] executableLines, Editor editor) {
    return executableLines;
  }

  @Override
  public boolean isApplicableTo(RunConfigurationBase configuration) {
    return configuration instanceof AbstractPythonRunConfiguration;
  }

  @Override
  public CoverageEnabledConfiguration createCoverageEnabledConfiguration(RunConfigurationBase configuration) {
    return new PyCoverageEnabledConfiguration(configuration);
  }
}
