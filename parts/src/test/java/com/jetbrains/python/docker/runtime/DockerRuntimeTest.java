package com.jetbrains.python.docker.runtime;

import com.github.dockerjava.api.model.Image;
import com.github.dockerjava.core.DockerClientConfig;
import com.jetbrains.python.docker.FakeDockerEngine;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DockerRuntimeTest {
  /** The images offered for an interpreter leave out the helpers images, by tag or by their helpers label. */
  @Test
  void imagesLeaveOutTheHelpersImages() throws Exception {
    try (FakeDockerEngine engine = new FakeDockerEngine()) {
      DockerClientConfig config = DockerClientConfig.createDefaultConfigBuilder().withUri(engine.url()).build();
      List<String> ids = DockerRuntime.getInstance().images(config).stream().map(Image::getId).toList();
      assertEquals(List.of("py"), ids);
      assertTrue(engine.requests.stream().anyMatch(r -> r.contains("/images/json")), engine.requests.toString());
    }
  }
}
