package com.jetbrains.python.coverage;

import com.intellij.execution.configurations.GeneralCommandLine;

/**
 * The environment that tells the coverage helper (run_coverage.py) to gather coverage and where to write it.
 */
public class PyCoverageUtil {
  public static final String COVERAGE_FILE_ENV = "PYCHARM_COVERAGE_FILE";

  private PyCoverageUtil() {
  }

  public static void addCoverageFileEnv(GeneralCommandLine cmdLine, String coverageFilePath) {
    cmdLine.getEnvironment().put(COVERAGE_FILE_ENV, coverageFilePath);
  }

  public static void addRunCoverageEnv(GeneralCommandLine cmdLine) {
    cmdLine.getEnvironment().put(PythonCoverageRunConfigurationExtension.RUN_COVERAGE, "true");
  }
}
