/*
 * Builds a deployment config for one image with a command, a working directory, an environment map
 * and one volume binding, then reads it back through its getters and checks each value.
 */
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

public class DockerAgentDeploymentConfigImplTest {
  /** The container spec of a Python run: the image alone is created, PATH keeps the image's own, unset variables are left out. */
  @Test
  void buildsTheContainerSpec() {
    // A LinkedHashMap keeps insertion order, and the env-var assertion below compares an ordered
    // list.
    Map<String, String> envs = new LinkedHashMap<>();
    envs.put("PYTHONUNBUFFERED", "1");
    envs.put("PATH", "/opt/venv/bin");
    // The null value is the case to drop: only two of the three entries reach the env vars.
    envs.put("UNSET", null);
    // The arguments are container path, host path, then read-only, as the getter checks below
    // show.
    DockerVolumeBinding binding = new DockerVolumeBindingImpl("/opt/project", "/home/me/project", true);
    DockerAgentDeploymentConfigImpl config = new DockerAgentDeploymentConfigImpl("python:3", new DockerVolumeBinding[]{binding})
      .withCommand("python", "-u", "main.py")
      .withWorkingDir("/opt/project")
      .withEnvs(envs);

    assertEquals("python:3", config.getImageTag());
    assertEquals("IMAGE", config.sourceType());
    assertTrue(config.isCreateContainerOnly());
    assertFalse(config.isBuildImageOnly());
    assertEquals(List.of("python", "-u", "main.py"), Arrays.asList(config.getCommand()));
    // PYTHONUNBUFFERED passes unchanged, while PATH gains a ':$PATH' suffix, so '/opt/venv/bin'
    // becomes '/opt/venv/bin:$PATH'.
    assertEquals(List.of("PYTHONUNBUFFERED=1", "PATH=/opt/venv/bin:$PATH"),
                 Arrays.stream(config.getEnvVars()).map(v -> v.getName() + "=" + v.getValue()).collect(Collectors.toList()));
    DockerVolumeBinding copy = config.getVolumeBindings()[0];
    // The config keeps its own binding object rather than the caller's, with the same paths and
    // read-only flag.
    assertNotSame(binding, copy);
    assertEquals("/home/me/project", copy.getHostPath());
    assertEquals("/opt/project", copy.getContainerPath());
    assertTrue(copy.isReadOnly());

    DockerEnvVar[] given = config.getEnvVars();
    // Handing in an array of env vars, not a map, must keep that very array instance.
    assertSame(given, config.withEnvs(given).getEnvVars());
  }
}
