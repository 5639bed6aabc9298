/*
 * Resolves which compose files to load from user-given paths and derives a project name from a
 * compose file's location. A directory is searched for a main file plus the override file beside
 * it when present, while plain file paths pass through. It also classifies bind strings as named
 * volumes or paths. All members are static.
 */
package com.jetbrains.python.docker.compose.configuration.util;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class DockerComposeConfigurationUtil {

  /**
   * Searched in this order, so docker-compose.yml wins over docker-compose.yaml when both exist.
   */
  private static final List<String> DOCKER_COMPOSE_SUPPORTED_FILENAMES = ImmutableList.of("docker-compose.yml", "docker-compose.yaml");

  /**
   * Only the .yml spelling of the override file is checked.
   */
  private static final String DOCKER_COMPOSE_OVERRIDE_FILENAME = "docker-compose.override.yml";

  private static final String DEFAULT_DOCKER_COMPOSE_PROJECT_NAME = "default";

  private DockerComposeConfigurationUtil() {
  }

  @NotNull
  public static List<Path> findConfigurationFiles(@NotNull List<String> configurationPathnames) throws FileNotFoundException {
    if (configurationPathnames.isEmpty()) {
      throw new IllegalArgumentException("Configuration path name list must not be empty");
    }

    // Only the first entry decides the mode: if it is a directory the other entries are ignored;
    // otherwise every entry becomes a Path without an existence check.
    String mainConfigurationPathname = configurationPathnames.get(0);
    if (Files.isDirectory(Paths.get(mainConfigurationPathname))) {
      return findConfigurationFiles(mainConfigurationPathname);
    }
    else {
      return configurationPathnames.stream().map(pathname -> Paths.get(pathname)).collect(Collectors.toList());
    }
  }

  @NotNull
  public static List<Path> findConfigurationFiles(@NotNull String configurationPathname) throws FileNotFoundException {
    Path path = Paths.get(configurationPathname);
    if (Files.isDirectory(path)) {
      ImmutableList.Builder<Path> builder = ImmutableList.builder();
      Path configurationPath = findDockerComposeConfigurationPath(path);
      builder.add(configurationPath);
      // Looked up beside the main file actually found and appended after it, so it is always
      // second.
      Path overrideConfiguration = configurationPath.resolveSibling(DOCKER_COMPOSE_OVERRIDE_FILENAME);
      if (Files.isRegularFile(overrideConfiguration)) {
        builder.add(overrideConfiguration);
      }
      return builder.build();
    }
    else if (Files.isRegularFile(path)) {
      return Collections.singletonList(path);
    }
    else {
      throw new FileNotFoundException(String.format("Neither folder nor file \"%s\" exists", path));
    }
  }

  @NotNull
  private static Path findDockerComposeConfigurationPath(@NotNull Path folder) throws FileNotFoundException {
    for (String filename : DOCKER_COMPOSE_SUPPORTED_FILENAMES) {
      Path configurationPath = folder.resolve(filename);
      if (Files.isRegularFile(configurationPath)) {
        return configurationPath;
      }
    }
    throw new FileNotFoundException(
      String.format("Can't find a suitable configuration file in this directory. Supported filenames: %s",
                    Joiner.on(", ").join(DOCKER_COMPOSE_SUPPORTED_FILENAMES)));
  }

  @NotNull
  public static String getDockerComposeProjectName(@NotNull Path composeFilePath) {
    // Made absolute so a bare name still has a parent; /home/u/web/docker-compose.yml yields
    // "web", while a file at the filesystem root has a parent without a file name and gets
    // "default".
    Path parent = composeFilePath.toAbsolutePath().getParent();
    if (parent != null && parent.getFileName() != null) {
      return parent.getFileName().toString();
    }
    else {
      return DEFAULT_DOCKER_COMPOSE_PROJECT_NAME;
    }
  }

  /**
   * Determines whether {@code bindPath} is a name of a volume or represents a filesystem path of a directory.
   * <p>
   * @param bindPath bind path
   * @return true if bind path contains a name of volume otherwise false
   */
  public static boolean isNamedVolumeBind(@NotNull String bindPath) {
    bindPath = bindPath.trim();
    // For example " data " trims to "data" and counts as a volume, while "./data", "~/data" and
    // "/data" are paths; a blank string is not a volume.
    return !bindPath.isEmpty() && !bindPath.startsWith("/") && !bindPath.startsWith("~") && !bindPath.startsWith(".");
  }
}
