// Stand-in for the IDE host (the coverage plug-in): reads the data a coverage tool wrote for a run (registered as
// com.intellij.coverageRunner).
package com.intellij.coverage;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.rt.coverage.data.ProjectData;

import java.io.File;

public abstract class CoverageRunner {
  public static final ExtensionPointName<CoverageRunner> EP_NAME = ExtensionPointName.create("com.intellij.coverageRunner");

  public abstract ProjectData loadCoverageData(File sessionDataFile, CoverageSuite baseCoverageSuite);

  public abstract String getPresentableName();

  public abstract String getId();

  public abstract String getDataFileExtension();

  public abstract boolean acceptsCoverageEngine(CoverageEngine engine);

  /** The registered runner of that class. */
  public static <T extends CoverageRunner> T getInstance(Class<T> runnerClass) {
    for (CoverageRunner runner : EP_NAME.getExtensionList()) {
      if (runnerClass.isInstance(runner)) return runnerClass.cast(runner);
    }
    return null;
  }
}
