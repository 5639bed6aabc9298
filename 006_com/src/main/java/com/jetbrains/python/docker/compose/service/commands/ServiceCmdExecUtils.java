/*
 * Static helpers for running Docker Compose services. The first helpers prepare a run: they build
 * a configuration builder from a parsed Compose file, pick named volumes out of volume bindings,
 * and create a temporary override yml. The rest read container names from Compose output.
 * listServiceContainerNames sorts each stderr line against ignore, start/create and up-to-date
 * patterns and returns a ServiceContainers. tryFindServiceContainerName then searches that
 * result's up-to-date set for a name containing the service infix. parseServiceContainerName and
 * parseDockerStartCmd each take a name from a single piece of output.
 */
package com.jetbrains.python.docker.compose.service.commands;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.python.docker.compose.configuration.beans.DockerComposeConfigurationParser;
import com.jetbrains.python.docker.compose.configuration.beans.common.DockerComposeConfiguration;
import com.jetbrains.python.docker.compose.configuration.beans.common.DockerComposeConfigurationBuilder;
import com.jetbrains.python.docker.compose.configuration.beans.v1.DockerComposeConfigurationV1;
import com.jetbrains.python.docker.compose.configuration.beans.v1.DockerComposeConfigurationV1Builder;
import com.jetbrains.python.docker.compose.configuration.beans.v2.DockerComposeConfigurationV2;
import com.jetbrains.python.docker.compose.configuration.beans.v2.DockerComposeConfigurationV2Builder;
import com.jetbrains.python.docker.compose.configuration.util.DockerComposeConfigurationUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServiceCmdExecUtils {
  private static final Logger LOG = Logger.getInstance(ServiceCmdExecUtils.class);

  public static final String EMPTY_COMMAND = "";

  /**
   * Prefix and suffix for temporary override files, so a generated name looks like
   * docker-compose.override.<generated part>.yml.
   */
  private static final String DOCKER_COMPOSE_OVERRIDE = "docker-compose.override.";
  private static final String YML_EXTENSION = ".yml";

  /**
   * Matches a "docker start" command line printed by Docker Compose
   */
  private static final Pattern DOCKER_START_PATTERN = Pattern.compile("\\$docker start (?<name>.+)");

  /**
   * The class holds only static members, so it cannot be instantiated.
   */
  private ServiceCmdExecUtils() {
  }

  /**
   * Creates a {@link DockerComposeConfigurationBuilder} for a given Docker Compose configuration file, and populates
   * it with the given named volumes
   *
   * @param mainConfigurationPath absolute path to a Docker Compose configuration
   * @param volumes               volumes to be configured
   * @return {@link DockerComposeConfigurationBuilder} for a given Docker Compose configuration file, and populated
   * with the given named volumes
   * @throws IOException if configuration file can't be read
   */
  @NotNull
  public static DockerComposeConfigurationBuilder<?, ?, ?> createConfigurationBuilder(@NotNull final Path mainConfigurationPath,
                                                                                      @NotNull final Collection<String> volumes)
    throws IOException {
    // The file is parsed first, and the visitor then chooses a builder matching the parsed format
    // version. Only the V2 branch adds the volumes; a V1 result gets a fresh builder with none.
    DockerComposeConfigurationBuilder<?, ?, ?> configurationBuilder = DockerComposeConfigurationParser.newInstance()
      .parseBean(mainConfigurationPath.toString())
      .accept(new DockerComposeConfiguration.Visitor<DockerComposeConfigurationBuilder<?, ?, ?>>() {
        @Override
        public DockerComposeConfigurationV1Builder visit(@NotNull DockerComposeConfigurationV1 configuration) {
          return new DockerComposeConfigurationV1Builder();
        }

        @Override
        public DockerComposeConfigurationV2Builder visit(@NotNull DockerComposeConfigurationV2 configuration) {
          DockerComposeConfigurationV2Builder builder = new DockerComposeConfigurationV2Builder();
          // Volumes are added in the collection's iteration order.
          for (String volume : volumes) {
            builder.addVolume(volume);
          }
          return builder;
        }
      });

    return configurationBuilder;
  }

  /**
   * Collect names of named Docker volumes from the given bindings
   *
   * @param bindings bound volumes
   * @return names of named Docker volumes
   */
  @NotNull
  public static Set<String> collectNamedVolumes(@Nullable final DockerVolumeBinding[] bindings) {
    // A null array yields the immutable empty set, so callers must not add to the result.
    if (bindings == null) {
      return Collections.emptySet();
    }

    // Insertion order keeps the first-seen order, and a name repeated across bindings is stored
    // once.
    final Set<String> volumes = new LinkedHashSet<>();
    for (final DockerVolumeBinding bind : bindings) {
      // Elements must be non-null, since each one is dereferenced. Bindings whose host path is
      // null are skipped.
      final String bindPath = bind.getHostPath();
      // Name inside the binding should be distinguished from an absolute host path
      if (bindPath != null && DockerComposeConfigurationUtil.isNamedVolumeBind(bindPath)) {
        volumes.add(bindPath);
      }
    }
    return volumes;
  }

  /**
   * Create temporary Compose override yml file
   *
   * @return temporary Compose override yml file
   */
  @NotNull
  public static File createTempDockerComposeOverrideYml() throws IOException {
    // The file is placed in the IDE's temp directory rather than next to the Compose file.
    final File tempDir = new File(PathManager.getTempPath());

    final File file =
      FileUtil.createTempFile(tempDir,
                              DOCKER_COMPOSE_OVERRIDE,
                              YML_EXTENSION, true);

    return file;
  }

  /**
   * Returns the last line of the trimmed output. For "log\nproj_web_1\n", trimming gives
   * "log\nproj_web_1"; the last break is at index 3, so the result is "proj_web_1". Output with no
   * line break is returned whole, and empty output gives "". Taking the larger of the \n and \r
   * positions handles \r\n endings too.
   */
  @NotNull
  public static String parseServiceContainerName(@NotNull String stdout) {
    final String trimmedStdout = StringUtil.trim(stdout);
    final int last = Math.max(trimmedStdout.lastIndexOf("\n"), trimmedStdout.lastIndexOf("\r"));
    final String serviceContainerName = trimmedStdout.substring(last + 1).trim();
    return serviceContainerName;
  }

  /**
   * Parse the container name from a "docker start" line of Docker Compose output.
   * Example: $docker start project_service_1
   */
  @Nullable
  public static String parseDockerStartCmd(@NotNull String s) {
    // The whole string must match, starting with the literal "$docker start ". For "$docker start
    // proj_web_1 ", the name group is "proj_web_1 ", which is trimmed to "proj_web_1". Any other
    // text before "$" makes the result null.
    final Matcher matcher = DOCKER_START_PATTERN.matcher(s);
    if (matcher.matches()) {
      return matcher.group("name").trim();
    }
    return null;
  }

  /**
   * Returns the first pattern, in iteration order, that matches the entire string, or empty if
   * none does.
   */
  @NotNull
  static Optional<Matcher> matches(@NotNull String s, @NotNull Iterable<Pattern> patterns) {
    for (Pattern pattern : patterns) {
      Matcher matcher = pattern.matcher(s);
      if (matcher.matches()) {
        Optional<Matcher> matchedPattern = Optional.of(matcher);
        return matchedPattern;
      }
    }
    Optional<Matcher> emptyMatcher = Optional.empty();
    return emptyMatcher;
  }

  /**
   * Only up-to-date containers are searched, not every started one, and the first match in
   * insertion order wins. A null serviceName is concatenated as the text "null".
   */
  @NotNull
  static Optional<String> tryFindServiceContainerName(@NotNull ServiceContainers serviceContainers, @Nullable String serviceName) {
    for (String containerName : serviceContainers.getUpToDateServices()) {
      if (isServiceContainerName(containerName, serviceName)) {
        Optional<String> serviceContainerName = Optional.of(containerName);
        return serviceContainerName;
      }
    }

    Optional<String> emptyName = Optional.empty();
    return emptyName;
  }

  /**
   * This is a substring test on the underscore-wrapped name: "proj_web_1" matches service "web"
   * because it contains "_web_".
   */
  static boolean isServiceContainerName(@NotNull String containerName, @Nullable String serviceName) {
    return containerName.contains("_" + serviceName + "_");
  }

  /**
   * Returns container names from output.
   *
   * @param dockerComposeProcessOutput Docker Compose process output
   * @return service container names obtained from given Docker Compose process output
   */
  @NotNull
  public static ServiceContainers listServiceContainerNames(@NotNull final ProcessOutput dockerComposeProcessOutput) {
    // Each stderr line is tried first against the ignore patterns, then the start/create patterns,
    // and last the up-to-date pattern.
    Set<String> allServices = new LinkedHashSet<>();
    // Volume and network creation lines count as recognized but record no name.
    List<Pattern> ignorePatterns = Arrays.asList(Pattern.compile("Creating volume \".*\" with .* driver"),
                                                 Pattern.compile("Creating network \".*\" with .* driver"));
    List<Pattern> upToDatePatterns = Collections.singletonList(Pattern.compile("(?<container>.*) is up-to-date"));
    // For example, "Recreating proj_web_1" records "proj_web_1" in allServices only.
    List<Pattern> patterns = Collections.singletonList(Pattern.compile("(?:Starting|Creating|Recreating) (?<container>.+)"));
    Set<String> upToDateServices = new LinkedHashSet<>();

    // This flag only controls the debug log below; it does not change the result.
    boolean allErrLinesMatched = true;
    for (String line : dockerComposeProcessOutput.getStderrLines()) {
      // Null or empty lines are skipped and do not count as unrecognized, but a whitespace-only
      // line is not skipped and will be unmatched.
      if (!StringUtil.isNotEmpty(line)) {
        continue;
      }
      boolean matched = false;
      Optional<Matcher> ignoreMatcher = matches(line, ignorePatterns);
      if (ignoreMatcher.isPresent()) {
        matched = true;
      }
      else {
        Optional<Matcher> matcher = matches(line, patterns);
        if (matcher.isPresent()) {
          String serviceContainerName = matcher.get().group("container").trim();
          allServices.add(serviceContainerName);
          matched = true;
        }
      }
      // An up-to-date line is recorded in both sets, so upToDateServices stays a subset of
      // allServices.
      if (!matched) {
        Optional<Matcher> matcher = matches(line, upToDatePatterns);
        if (matcher.isPresent()) {
          String serviceContainerName = matcher.get().group("container").trim();
          allServices.add(serviceContainerName);
          upToDateServices.add(serviceContainerName);
          matched = true;
        }
      }
      if (!matched) {
        allErrLinesMatched = false;
      }
    }

    // Unrecognized lines never cause a failure; the names found are returned either way.
    if (!allErrLinesMatched) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Failed to locate container names in every line of Docker Compose output.\n" +
                  "stderr:\n",
                  dockerComposeProcessOutput.getStderr(),
                  "\nstdout:\n" +
                  dockerComposeProcessOutput.getStdout());
      }
    }
    // The sets are handed over as they are, without copying.
    ServiceContainers containers = new ServiceContainers(allServices, upToDateServices);
    return containers;
  }

  /**
   * Holds every container name seen in the output together with the subset reported as up-to-date.
   * The constructor stores the given sets directly, and the getters return those same instances,
   * so changes made by any holder are visible to all of them.
   */
  public static class ServiceContainers {
    @NotNull
    private final Set<String> myAllServices;
    @NotNull
    private final Set<String> myUpToDateServices;

    public ServiceContainers(@NotNull Set<String> allServices, @NotNull Set<String> upToDateServices) {
      myAllServices = allServices;
      myUpToDateServices = upToDateServices;
    }

    @NotNull
    public Set<String> getAllServices() {
      Set<String> allServices = myAllServices;
      return allServices;
    }

    @NotNull
    public Set<String> getUpToDateServices() {
      Set<String> upToDateServices = myUpToDateServices;
      return upToDateServices;
    }
  }
}
