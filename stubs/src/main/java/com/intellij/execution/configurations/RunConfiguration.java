// Stand-in for the IDE host: a run configuration.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public interface RunConfiguration extends RunProfile {
  @Override
  String getName();

  Project getProject();
}
