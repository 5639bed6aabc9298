// Stand-in for the IDE host (the coverage plug-in): joins a run with coverage: its gathered coverage is taken in when
// the process ends.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessEvent;
import org.jdom.Element;

public class CoverageHelper {
  public static void resetCoverageSuit(RunConfigurationBase configuration) {
  }

  public static void attachToProcess(RunConfigurationBase configuration, ProcessHandler handler, RunnerSettings runnerSettings) {
    resetCoverageSuit(configuration);
    if (runnerSettings == null || !(runnerSettings.getData() instanceof CoverageRunnerData)) return;
    handler.addProcessListener(new ProcessListener() {
      @Override
      public void processTerminated(ProcessEvent event) {
        CoverageDataManagerImpl.processGatheredCoverage(configuration);
      }
    });
  }

  /**
   * Reading and writing coverage options does nothing here, unlike the host, which keeps them with
   * the configuration.
   */
  public static void doReadExternal(RunConfigurationBase configuration, Element element) {
  }

  public static void doWriteExternal(RunConfigurationBase configuration, Element element) {
  }
}
