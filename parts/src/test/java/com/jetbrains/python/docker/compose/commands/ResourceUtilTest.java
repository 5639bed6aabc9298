/*
 * Checks two compose command helpers without starting the application: walking the bundled
 * docker-compose image context through a callback, and the argument checks of the compose client's
 * command builders. The walk records directories and files in one list and compares each file's
 * reported size with the bytes read. It expects exactly one file, the Dockerfile, and no directory
 * callbacks.
 */
package com.jetbrains.python.docker.compose.commands;

import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.jetbrains.python.docker.compose.DockerComposeClient;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

public class ResourceUtilTest {
  /** The compose helper image's context is walked out of the bundled resources, each file with its content and size. */
  @Test
  void walksTheBundledComposeImageContext() throws IOException {
    List<String> seen = new ArrayList<>();
    // Resources are looked up relative to DockerComposeImageManager under docker-compose. The
    // stream is read inside the callback, where the size passed alongside it can be compared.
    ResourceUtil.traverseResources(DockerComposeImageManager.class, "docker-compose", new ResourceUtil.Callback() {
      @Override
      public void handleDirectory(@NotNull String resourcePathname) {
        seen.add("dir " + resourcePathname);
      }

      @Override
      public void handleFile(@NotNull String resourcePathname, @NotNull InputStream inputStream, long size) throws IOException {
        byte[] content = inputStream.readAllBytes();
        // The size passed in must match the number of bytes the stream actually yields.
        assertEquals(size, content.length);
        seen.add(resourcePathname + ": " + new String(content, StandardCharsets.UTF_8).trim());
      }
    });
    assertEquals(List.of("/Dockerfile: FROM docker/compose:1.6.2"), seen);
    // The image tag 1.6.2_02 starts with the version from the bundled Dockerfile's FROM line.
    assertEquals("pycharm/docker/compose:1.6.2_02", new DockerComposeImageManager(new RemoteDockerRuntime()).getImageName());
  }

  /** docker-compose needs a main configuration file with a folder: without one nothing reaches the engine. */
  @Test
  void refusesARunWithoutConfigurationFiles() {
    DockerComposeClient client = new DockerComposeClient(new RemoteDockerRuntime());
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                                              () -> client.createRunServiceContainer().withConfigurationFiles(List.of()).withServiceName("web").exec());
    assertEquals("At least one Docker Compose configuration file must be specified", e.getMessage());
    // A file with no parent folder, such as a bare docker-compose.yml, is refused as well.
    assertThrows(IllegalArgumentException.class,
                 () -> client.createUpContainer().withConfigurationFiles(List.of(java.nio.file.Path.of("docker-compose.yml"))).exec());
  }
}
