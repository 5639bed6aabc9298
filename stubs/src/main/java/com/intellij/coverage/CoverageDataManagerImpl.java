// Stand-in for the IDE host (the coverage plug-in): takes in the coverage a run gathered: its runner reads the data file,
// the start's output shows the covered lines of each file, and the data is kept as the project's current coverage.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class CoverageDataManagerImpl {
  private static final Map<Project, ProjectData> ourCurrent = Collections.synchronizedMap(new WeakHashMap<>());

  public static void processGatheredCoverage(RunConfigurationBase configuration) {
    CoverageEnabledConfiguration options = CoverageEnabledConfiguration.getOrCreate(configuration);
    CoverageRunner runner = options == null ? null : options.getCoverageRunner();
    if (runner == null) return;
    Project project = configuration.getProject();
    ProjectData data = runner.loadCoverageData(new File(options.getCoverageFilePath()), () -> project);
    if (data == null) return;
    ourCurrent.put(project, data);
    for (ClassData file : data.getClasses().values()) {
      int lines = 0, covered = 0;
      for (Object line : file.getLines()) {
        if (line == null) continue;
        lines++;
        if (((LineData)line).getHits() > 0) covered++;
      }
      Main.output().println("coverage " + file.getName() + ": " + covered + " of " + lines + " lines covered");
    }
  }

  /** The coverage of the project's last run with coverage, else null. */
  public static ProjectData getCurrentData(Project project) {
    return ourCurrent.get(project);
  }
}
