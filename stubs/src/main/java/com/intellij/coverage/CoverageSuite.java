// Stand-in for the IDE host (the coverage plug-in): the coverage of one run.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;

public interface CoverageSuite {
  Project getProject();
}
