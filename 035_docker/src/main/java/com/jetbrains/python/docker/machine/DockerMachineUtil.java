/*
 * Looks for a docker-machine executable by trying candidates in order and returning the first that
 * qualifies, or an absent Optional. The bare command name is tried first by actually running its
 * --version. It then checks /usr/local/bin on Mac and Unix, and on Windows the Docker Toolbox
 * folder under Program Files and then under Program Files (x86). Only the first candidate is
 * tested by running it; the others are tested as files.
 */
package com.jetbrains.python.docker.machine;

import com.google.common.base.Optional;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class DockerMachineUtil {

  public static final String DEFAULT_DOCKER_MACHINE_EXECUTABLE = "docker-machine";
  private static final String DEFAULT_DOCKER_MACHINE_EXECUTABLE_WIN = "docker-machine.exe";
  private static final String USR_LOCAL_BIN_PATH = "/usr/local/bin";
  private static final String PROGRAM_FILES_WIN_ENV = "ProgramFiles";
  private static final String PROGRAM_FILES_X86_WIN_ENV = "ProgramFiles(x86)";
  private static final String DOCKER_TOOLBOX_WIN_FOLDER = "Docker Toolbox";

  private DockerMachineUtil() {
  }

  @NotNull
  public static String getDefaultDockerMachineExecutable() {
    return DEFAULT_DOCKER_MACHINE_EXECUTABLE;
  }

  @NotNull
  public static Optional<String> tryFindDockerMachineExecutable() {
    // The bare name is tested by running it because it can resolve through PATH, while a File
    // check on it would look only relative to the working directory.
    if (checkValidExecutable(DEFAULT_DOCKER_MACHINE_EXECUTABLE)) {
      return Optional.of(DEFAULT_DOCKER_MACHINE_EXECUTABLE);
    }
    if (SystemInfo.isMac || SystemInfo.isUnix) {
      String defaultDockerExecutablePath = FileUtil.join(USR_LOCAL_BIN_PATH, DEFAULT_DOCKER_MACHINE_EXECUTABLE);
      if (checkExists(defaultDockerExecutablePath)) {
        return Optional.of(defaultDockerExecutablePath);
      }
    }
    if (SystemInfo.isWindows) {
      // Either environment variable may be unset, so each one is checked for null before building
      // a path from it.
      String programFiles = System.getenv(PROGRAM_FILES_WIN_ENV);
      if (programFiles != null) {
        String dockerExecutablePath = FileUtil.join(programFiles, DOCKER_TOOLBOX_WIN_FOLDER, DEFAULT_DOCKER_MACHINE_EXECUTABLE_WIN);
        if (checkExists(dockerExecutablePath)) {
          return Optional.of(dockerExecutablePath);
        }
      }
      String programFilesX86 = System.getenv(PROGRAM_FILES_X86_WIN_ENV);
      if (programFilesX86 != null) {
        final String dockerExecutablePathX86 =
          FileUtil.join(programFilesX86, DOCKER_TOOLBOX_WIN_FOLDER, DEFAULT_DOCKER_MACHINE_EXECUTABLE_WIN);
        if (checkExists(dockerExecutablePathX86)) {
          return Optional.of(dockerExecutablePathX86);
        }
      }
    }
    return Optional.absent();
  }

  /**
   * Any runtime failure from launching or running --version, including a timeout or a non-zero
   * exit, counts as not valid.
   */
  private static boolean checkValidExecutable(@NotNull String pathname) {
    try {
      final DockerMachine machine = DockerMachine.getDockerMachine(pathname);
      machine.version();
      return true;
    }
    catch (RuntimeException ignored) {
    }
    return false;
  }

  private static boolean checkExists(@NotNull String pathname) {
    File file = new File(pathname);
    // Requires the file to exist and be executable; unlike checkValidExecutable, no process is
    // started.
    return file.exists() && file.canExecute();
  }
}
