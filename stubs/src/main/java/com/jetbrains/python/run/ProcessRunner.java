// Stand-in for the IDE host (the Python plug-in): runs a program in a folder and waits for its output.
package com.jetbrains.python.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Output;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public final class ProcessRunner {
  public static Output runInPath(Project project, String path, boolean showProgress, Map<String, String> env, String... command)
    throws ExecutionException {
    ProcessBuilder builder = new ProcessBuilder(Arrays.asList(command));
    if (path != null) builder.directory(new File(path));
    if (env != null) builder.environment().putAll(env);
    try {
      Process process = builder.start();
      CompletableFuture<byte[]> stderr = CompletableFuture.supplyAsync(() -> {
        try {
          return process.getErrorStream().readAllBytes();
        }
        catch (IOException e) {
          return new byte[0];
        }
      });
      String stdout = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      int exitCode = process.waitFor();
      return new Output(stdout, new String(stderr.join(), StandardCharsets.UTF_8), exitCode);
    }
    catch (IOException e) {
      throw new ExecutionException(e);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ExecutionException(e);
    }
  }
}
