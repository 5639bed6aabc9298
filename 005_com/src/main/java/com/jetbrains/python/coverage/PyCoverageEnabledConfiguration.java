/*
 * Wraps a run configuration's coverage settings and gives them back typed for Python, or null when
 * the configuration found for it is of another kind.
 */
package com.jetbrains.python.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;

import org.jetbrains.annotations.Nullable;

/**
 * The coverage options of a Python run configuration, made by PyCoverageEngine.
 */
public class PyCoverageEnabledConfiguration extends CoverageEnabledConfiguration {
  public PyCoverageEnabledConfiguration(RunConfigurationBase configuration) {
    super(configuration);
  }

  @Nullable
  public static PyCoverageEnabledConfiguration getFrom(RunConfigurationBase configuration) {
    // getOrCreate can yield a configuration of another coverage engine, so the cast is guarded and
    // callers of getFrom must handle null.
    final CoverageEnabledConfiguration coverageEnabledConfiguration = getOrCreate(configuration);
    return coverageEnabledConfiguration instanceof PyCoverageEnabledConfiguration
           ? (PyCoverageEnabledConfiguration)coverageEnabledConfiguration : null;
  }
}
