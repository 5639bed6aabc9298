// Stand-in for the IDE host (the coverage plug-in): the coverage options of a run configuration (its runner, the file
// its data is written to), made by the registered coverage engine that applies to the configuration.
package com.intellij.execution.configurations.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageRunner;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.application.PathManager;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class CoverageEnabledConfiguration {
  private static final Map<RunConfigurationBase, CoverageEnabledConfiguration> ourConfigurations =
    Collections.synchronizedMap(new WeakHashMap<>());
  private final RunConfigurationBase myConfiguration;
  private CoverageEngine myEngine;
  private CoverageRunner myCoverageRunner;
  private boolean myTrackTestFolders;
  private String myCoverageFilePath;

  protected CoverageEnabledConfiguration(RunConfigurationBase configuration) {
    myConfiguration = configuration;
  }

  /** The options the first registered engine that applies to the configuration made for it, once; null when none applies. */
  public static CoverageEnabledConfiguration getOrCreate(RunConfigurationBase configuration) {
    synchronized (ourConfigurations) {
      CoverageEnabledConfiguration result = ourConfigurations.get(configuration);
      if (result != null) return result;
      for (CoverageEngine engine : CoverageEngine.EP_NAME.getExtensionList()) {
        if (!engine.isApplicableTo(configuration)) continue;
        result = engine.createCoverageEnabledConfiguration(configuration);
        if (result == null) continue;
        result.myEngine = engine;
        ourConfigurations.put(configuration, result);
        return result;
      }
      return null;
    }
  }

  public RunConfigurationBase getConfiguration() {
    return myConfiguration;
  }

  public CoverageEngine getCoverageEngine() {
    return myEngine;
  }

  /** The runner set, else the first registered runner that accepts the engine. */
  public CoverageRunner getCoverageRunner() {
    if (myCoverageRunner != null) return myCoverageRunner;
    for (CoverageRunner runner : CoverageRunner.EP_NAME.getExtensionList()) {
      if (myEngine != null && runner.acceptsCoverageEngine(myEngine)) return runner;
    }
    return null;
  }

  public void setCoverageRunner(CoverageRunner coverageRunner) {
    myCoverageRunner = coverageRunner;
  }

  public boolean isTrackTestFolders() {
    return myTrackTestFolders;
  }

  public void setTrackTestFolders(boolean trackTestFolders) {
    myTrackTestFolders = trackTestFolders;
  }

  /** The file the run's coverage data goes to: in the system folder's coverage folder, named after project and configuration. */
  public String getCoverageFilePath() {
    if (myCoverageFilePath == null) {
      String name = myConfiguration.getProject().getName() + "$" + myConfiguration.getName();
      myCoverageFilePath = new File(new File(PathManager.getSystemPath(), "coverage"), name.replaceAll("[^\\w$.-]", "_") + ".coverage")
        .getAbsolutePath();
    }
    return myCoverageFilePath;
  }
}
