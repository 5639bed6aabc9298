/*
 * Checks DockerComposeProcessStarterManager from two sides. One is which SDK data it claims and
 * how a run fails when the engine cannot be reached; the other is how it drops volume bindings
 * that repeat a container path. The first test compares plain Docker credentials with compose
 * credentials for a registered account. It then starts a process and expects a RemoteSdkException
 * that carries a cause. The second test is a pure check on an array of bindings and needs no
 * application.
 */
package com.jetbrains.python.docker.compose;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkException;
import com.jetbrains.python.docker.DockerNetworkUtilTest;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DockerComposeProcessStarterManagerTest {
  /** The registered starter takes docker-compose interpreters only; a run whose engine cannot be reached fails as a remote-interpreter error. */
  @Test
  void runsOnlyComposeInterpretersAndReportsAnUnreachableEngine(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // Obtained through getInstance after Main.start rather than constructed.
    DockerComposeProcessStarterManager manager = DockerComposeProcessStarterManager.getInstance();

    PyRemoteSdkAdditionalData docker = new PyRemoteSdkAdditionalData();
    // Plain Docker credentials, with nothing set in them, are refused by the compose starter.
    docker.setCredentials(DockerCredentialsType.getInstance(), new DockerCredentialsHolder());
    assertFalse(manager.supports(docker));

    DockerNetworkUtilTest.account("compose-account", "http://127.0.0.1:9", null);
    DockerComposeCredentialsHolder credentials = new DockerComposeCredentialsHolder();
    credentials.setAccountName("compose-account");
    credentials.setComposeServiceName("web");
    PyRemoteSdkAdditionalData compose = new PyRemoteSdkAdditionalData();
    compose.setInterpreterPath("/usr/bin/python3");
    compose.setCredentials(DockerComposeCredentialsType.getInstance(), credentials);
    assertTrue(manager.supports(compose));

    GeneralCommandLine commandLine = new GeneralCommandLine("python3", "main.py");
    RemoteSdkException e = assertThrows(RemoteSdkException.class, () ->
      manager.startRemoteProcess(project, commandLine, new PythonRemoteInterpreterManager() { }, compose, new PyRemotePathMapper()));
    assertNotNull(e.getCause());
  }

  @Test
  void theFirstBindingOfAContainerPathWins() {
    // Two bindings share /opt/project. The read-only helpers binding between them has a relative
    // host path.
    DockerVolumeBinding[] bindings = {
      new DockerVolumeBindingImpl("/opt/project", "/home/me/project", false),
      new DockerVolumeBindingImpl("/opt/helpers", "helpers", true),
      new DockerVolumeBindingImpl("/opt/project", "/elsewhere", false)};
    List<String> kept = Arrays.stream(DockerComposeProcessStarterManager.removeRepeatedContainerPaths(bindings))
      .map(b -> b.getContainerPath() + "=" + b.getHostPath()).toList();
    // The later /opt/project binding to /elsewhere is dropped, and the remaining bindings keep
    // their order.
    assertEquals(List.of("/opt/project=/home/me/project", "/opt/helpers=helpers"), kept);
  }
}
