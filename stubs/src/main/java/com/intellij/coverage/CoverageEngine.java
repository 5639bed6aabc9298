// Stand-in for the IDE host (the coverage plug-in): a coverage engine; registered as com.intellij.coverageEngine.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class CoverageEngine {
  public static final ExtensionPointName<CoverageEngine> EP_NAME = ExtensionPointName.create("com.intellij.coverageEngine");

  /** Whether the engine gathers coverage of runs of that configuration. */
  public boolean isApplicableTo(RunConfigurationBase configuration) {
    return false;
  }

  public CoverageEnabledConfiguration createCoverageEnabledConfiguration(RunConfigurationBase configuration) {
    return null;
  }

  public static String getEditorTitle() {
    return "Code Coverage";
  }
}
