// Stand-in for the IDE host: where a local path is on a run target (the same path on this machine).
package com.intellij.execution.target.value;

import com.intellij.execution.target.TargetEnvironment;

import java.nio.file.Path;
import java.util.function.Function;

public final class TargetEnvironmentFunctions {
  private TargetEnvironmentFunctions() {
  }

  public static Function<TargetEnvironment, String> getTargetEnvironmentValueForLocalPath(Path localPath) {
    return environment -> localPath.toString();
  }
}
