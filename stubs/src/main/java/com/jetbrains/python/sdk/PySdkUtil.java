// Stand-in for the IDE host (the Python plug-in): facts about an interpreter.
package com.jetbrains.python.sdk;

import com.intellij.openapi.projectRoots.Sdk;

public final class PySdkUtil {
  /** The environment a virtualenv's activate script sets (none for an interpreter outside a virtualenv). */
  public static java.util.Map<String, String> activateVirtualEnv(String sdkHome) {
    java.io.File bin = new java.io.File(sdkHome).getAbsoluteFile().getParentFile();
    if (bin == null || !new java.io.File(bin, "activate").isFile()) return java.util.Map.of();
    return java.util.Map.of("VIRTUAL_ENV", bin.getParent(), "PATH", bin + java.io.File.pathSeparator + System.getenv().getOrDefault("PATH", ""));
  }

  /** Runs the command in that folder with the environment added, waiting at most timeout ms; what it printed and its exit code. */
  public static com.intellij.execution.process.ProcessOutput getProcessOutput(String homePath, String[] command, java.util.Map<String, String> env,
                                                                              int timeout) {
    com.intellij.execution.process.ProcessOutput output = new com.intellij.execution.process.ProcessOutput();
    try {
      ProcessBuilder builder = new ProcessBuilder(command);
      if (homePath != null) builder.directory(new java.io.File(homePath));
      if (env != null) builder.environment().putAll(env);
      java.io.File stdout = java.io.File.createTempFile("process", ".out");
      java.io.File stderr = java.io.File.createTempFile("process", ".err");
      Process process = builder.redirectOutput(stdout).redirectError(stderr).start();
      if (process.waitFor(timeout, java.util.concurrent.TimeUnit.MILLISECONDS)) output.setExitCode(process.exitValue());
      else process.destroy();
      output.appendStdout(java.nio.file.Files.readString(stdout.toPath()));
      output.appendStderr(java.nio.file.Files.readString(stderr.toPath()));
      stdout.delete();
      stderr.delete();
    }
    catch (java.io.IOException e) {
      output.appendStderr(e.getMessage());
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    return output;
  }

  public static boolean isRemote(Sdk sdk) {
    return PythonSdkType.isRemote(sdk);
  }

  public static String getRemoteSourcesLocalPath(String sdkHome) {
    return new java.io.File(com.intellij.openapi.application.PathManager.getSystemPath(), "remote_sources/" + sdkHome.hashCode()).getPath();
  }

  public static java.util.Map<String, String> mergeEnvVariables(java.util.Map<String, String> env, java.util.Map<String, String> extra) {
    java.util.Map<String, String> result = new java.util.HashMap<>(env);
    result.putAll(extra);
    return result;
  }
}
