/*
 * Exercises the compose service helpers on real files. A compose file is found in a project folder
 * and parsed into the version-2 model. An override for its web service is built from named volumes
 * and bindings, written to a temporary override file and parsed back. A version-1 file shows that
 * the override builder follows the source file's version. Compose's stderr is parsed into
 * container names. Parser and serializer are used as a pair, so the round trip checks that the
 * parser reads back what the builder wrote.
 */
package com.jetbrains.python.docker.compose.service.commands;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.idea.Main;
import com.jetbrains.python.docker.compose.configuration.beans.DockerComposeConfigurationParser;
import com.jetbrains.python.docker.compose.configuration.beans.DockerComposeConfigurationSerializer;
import com.jetbrains.python.docker.compose.configuration.beans.common.DockerComposeConfiguration;
import com.jetbrains.python.docker.compose.configuration.beans.common.DockerComposeConfigurationBuilder;
import com.jetbrains.python.docker.compose.configuration.beans.v1.DockerComposeConfigurationV1;
import com.jetbrains.python.docker.compose.configuration.beans.v2.DockerComposeConfigurationV2;
import com.jetbrains.python.docker.compose.configuration.beans.v2.DockerComposeServiceV2;
import com.jetbrains.python.docker.compose.configuration.util.DockerComposeConfigurationUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

public class ServiceCmdExecUtilsTest {
  /** The compose-file job: a compose file is found and read into the model, and an override for one service is written back. */
  @Test
  void readsAComposeFileAndWritesAnOverride(@TempDir Path folder) throws Exception {
    // The folder is named web because the project name asserted below is the name of the folder
    // holding the compose file.
    Path project = Files.createDirectories(folder.resolve("web"));
    Main.start(project, new PrintStream(OutputStream.nullOutputStream()));
    Files.writeString(project.resolve("docker-compose.yml"),
                      "version: '2'\n" +
                      "services:\n" +
                      "  web:\n" +
                      "    build: .\n" +
                      "    command: python manage.py runserver\n" +
                      "    environment:\n" +
                      "      - DEBUG=1\n" +
                      "    volumes:\n" +
                      "      - .:/code\n" +
                      "      - data:/var/lib/data\n" +
                      "    depends_on: [db]\n" +
                      "  db:\n" +
                      "    image: postgres\n" +
                      "volumes:\n" +
                      "  data: {}\n");
    // A second file named docker-compose.override.yml is also found, and it is listed after the
    // main file.
    Files.writeString(project.resolve("docker-compose.override.yml"), "version: '2'\n");

    List<Path> files = DockerComposeConfigurationUtil.findConfigurationFiles(project.toString());
    assertEquals(List.of(project.resolve("docker-compose.yml"), project.resolve("docker-compose.override.yml")), files);
    assertEquals("web", DockerComposeConfigurationUtil.getDockerComposeProjectName(files.get(0)));

    // The version '2' file parses to DockerComposeConfigurationV2, whose services are keyed by
    // name.
    DockerComposeConfiguration configuration = DockerComposeConfigurationParser.newInstance().parseBean(files.get(0).toString());
    DockerComposeServiceV2 web = ((DockerComposeConfigurationV2)configuration).getServices().get("web");
    assertEquals(".", web.getBuild().getContext());
    // The command is compared in its string form here, while the written override is checked
    // through its list value.
    assertEquals("python manage.py runserver", web.getCommand().toString());
    // The list entry DEBUG=1 is read into the map entry DEBUG to 1.
    assertEquals(Map.of("DEBUG", "1"), web.getEnvironment().getEnvironment());
    assertEquals(List.of("db"), web.getDependsOn());

    // One binding's host path is a volume name (data) and the other is the read-only project
    // folder; only the first counts as a named volume.
    DockerVolumeBinding[] binds = {new DockerVolumeBindingImpl("/var/lib/data", "data", false),
      new DockerVolumeBindingImpl("/opt/project", project.toString(), true)};
    // From these two bindings only data is collected; the absolute project path is not a volume
    // name.
    Set<String> volumes = ServiceCmdExecUtils.collectNamedVolumes(binds);
    assertEquals(Set.of("data"), volumes);
    // The builder follows the source file's version, so for this v2 file it can declare the named
    // volumes at the top level.
    DockerComposeConfigurationBuilder<?, ?, ?> builder = ServiceCmdExecUtils.createConfigurationBuilder(files.get(0), volumes);
    // An empty entrypoint line is written out and read back as an empty entrypoint.
    builder.addService("web")
      .withEntrypointLine("")
      .withCommand("python", "-u", "main.py")
      .withEnvironment(Map.of("PYTHONUNBUFFERED", "1"))
      .withBindVolumes(binds)
      .withVolumesFrom(new DockerVolumesFrom[]{helpers()});
    // The temporary file's name is checked below to be docker-compose.override.<something>.yml.
    File override = ServiceCmdExecUtils.createTempDockerComposeOverrideYml();
    try (FileWriter output = new FileWriter(override)) {
      DockerComposeConfigurationSerializer.newInstance().serialize(output, builder.build());
    }
    assertTrue(override.getName().startsWith("docker-compose.override.") && override.getName().endsWith(".yml"), override.getName());

    DockerComposeConfigurationV2 written = (DockerComposeConfigurationV2)DockerComposeConfigurationParser.newInstance().parseBean(override.getPath());
    DockerComposeServiceV2 service = written.getServices().get("web");
    assertEquals("", service.getEntrypoint().toString());
    assertEquals(List.of("python", "-u", "main.py"), service.getCommand().getValue());
    // Bindings become host:container strings, with :ro added for read-only ones, in the order
    // given: data:/var/lib/data, then <project>:/opt/project:ro.
    assertEquals(List.of("data:/var/lib/data", project + ":/opt/project:ro"), service.getVolumes());
    // A volumes-from entry is written with the container: prefix and :ro for a read-only source.
    assertEquals("container:helpers:ro", service.getVolumesFrom().get(0).getValue());
    // The top-level volumes section declares only the named volume data.
    assertEquals(Set.of("data"), written.getVolumes().keySet());
    // The override carries no image of its own for web.
    assertNull(service.getImage());
  }

  /** A version 1 file (services at the top level) gets a fresh override: the named volumes go only into version 2 files. */
  @Test
  void aVersion1FileGetsNoNamedVolumes(@TempDir Path folder) throws Exception {
    // In version 1 the services are top-level keys, with no version or services entry.
    Path file = Files.writeString(folder.resolve("docker-compose.yml"), "web:\n  image: python\n  volumes_from: [data]\n");
    DockerComposeConfiguration configuration = DockerComposeConfigurationParser.newInstance().parseBean(file.toString());
    assertEquals("python", ((DockerComposeConfigurationV1)configuration).getServices().get("web").getImage());

    // Even when given the named volume data, the v1 builder produces a configuration with no
    // services.
    DockerComposeConfiguration override = ServiceCmdExecUtils.createConfigurationBuilder(file, Set.of("data")).build();
    assertInstanceOf(DockerComposeConfigurationV1.class, override);
    assertTrue(override.getServices().isEmpty());
  }

  /** Container names come from compose's stderr; volume and network lines are not containers, up-to-date ones are kept apart. */
  @Test
  void parsesContainerNamesFromComposeOutput() {
    ProcessOutput output = new ProcessOutput();
    // Stderr mixes network, volume and pull lines with container lines and a blank line.
    output.appendStderr("Creating network \"web_default\" with the default driver\n" +
                        "Creating volume \"web_data\" with default driver\n" +
                        "Creating web_db_1\n" +
                        "web_cache_1 is up-to-date\n" +
                        "\n" +
                        "Recreating web_web_1\n" +
                        "Pulling db (postgres:latest)...\n");
    ServiceCmdExecUtils.ServiceContainers containers = ServiceCmdExecUtils.listServiceContainerNames(output);
    // Only the Creating, Recreating and "is up-to-date" lines yield containers, kept in output
    // order.
    assertEquals(List.of("web_db_1", "web_cache_1", "web_web_1"), List.copyOf(containers.getAllServices()));
    assertEquals(Set.of("web_cache_1"), containers.getUpToDateServices());
    // The short service name cache finds web_cache_1 among the collected names.
    assertEquals("web_cache_1", ServiceCmdExecUtils.tryFindServiceContainerName(containers, "cache").orElse(null));

    // With CRLF and LF endings mixed, the last line is taken as the run container's name.
    assertEquals("web_web_run_1", ServiceCmdExecUtils.parseServiceContainerName("Starting web_db_1\r\nweb_web_run_1\n"));
    // Only a line with the $ prefix before docker start is recognised; without the prefix the
    // result is null.
    assertEquals("web_web_1", ServiceCmdExecUtils.parseDockerStartCmd("$docker start web_web_1"));
    assertNull(ServiceCmdExecUtils.parseDockerStartCmd("docker start web_web_1"));
  }

  /**
   * A read-only volumes-from source named helpers, which the override above writes as
   * container:helpers:ro.
   */
  private static DockerVolumesFrom helpers() {
    return new DockerVolumesFrom() {
      @Override
      public String getContainerName() {
        return "helpers";
      }

      @Override
      public boolean isReadOnly() {
        return true;
      }
    };
  }
}
