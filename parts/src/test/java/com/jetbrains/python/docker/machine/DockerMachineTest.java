/*
 * Provides a shell script that stands in for the docker-machine binary; the console test uses it
 * as well. The script branches on its first argument: ls prints two machine names, and env prints
 * export lines only when the fourth argument is dev. Tests check how DockerMachine turns that
 * output into connection data, and the settings path must point at the script before
 * DockerMachine.currentDockerMachine is called. parseStdout is also fed text directly to pin down
 * how the URL scheme is chosen.
 */
package com.jetbrains.python.docker.machine;

import com.intellij.idea.Main;
import com.intellij.remote.DockerMachineNotStartedException;
import com.intellij.remote.DockerSupport;
import com.jetbrains.python.docker.DockerSettings;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

public class DockerMachineTest {
  /** A docker-machine that knows one running machine "dev" and a stopped one. */
  public static Path fakeDockerMachine(Path folder, String dockerHost) throws Exception {
    Path script = folder.resolve("docker-machine");
    // env succeeds only when its fourth argument is dev. For any other name, such as stopped, it
    // writes to stderr and exits 1, which surfaces below as DockerMachineNotStartedException.
    Files.writeString(script, String.join("\n",
      "#!/bin/sh",
      "case \"$1\" in",
      "  ls) echo dev; echo stopped ;;",
      "  env) if [ \"$4\" = dev ]; then",
      "         echo 'export DOCKER_TLS_VERIFY=\"0\"'",
      "         echo 'export DOCKER_HOST=\"" + dockerHost + "\"'",
      "         echo 'export DOCKER_CERT_PATH=\"/home/me/.docker/machine/machines/dev\"'",
      "         echo 'export DOCKER_MACHINE_NAME=\"dev\"'",
      "       else echo \"Host is not running. Please start this with docker-machine start $4\" >&2; exit 1; fi ;;",
      "esac", ""));
    // setExecutable returns false when permissions cannot be changed; the assert stops the test
    // here instead of at a later failed launch.
    assertTrue(script.toFile().setExecutable(true));
    return script;
  }

  @Test
  void theEnvOfAMachineBecomesItsConnection(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    DockerSettings.getInstance().setDockerMachinePath(fakeDockerMachine(folder, "tcp://127.0.0.1:2376").toString());

    DockerMachine machine = DockerMachine.currentDockerMachine();
    assertEquals(List.of("dev", "stopped"), machine.ls());
    DockerSupport.ConnectionInfo info = machine.getDockerConnectionInfo("dev");
    // The result is http although DOCKER_CERT_PATH is set. An explicit DOCKER_TLS_VERIFY of 0
    // decides the scheme before the certificate path is considered.
    assertEquals("http://127.0.0.1:2376", info.getApiUrl());
    assertEquals("/home/me/.docker/machine/machines/dev", info.getCertificatesPath());
    assertEquals("http://127.0.0.1:2376", machine.getDockerClientConfig("dev").getUri().toString());

    DockerMachineNotStartedException e = assertThrows(DockerMachineNotStartedException.class, () -> machine.getDockerConnectionInfo("stopped"));
    assertEquals("stopped", e.getMachineName());
    // An empty machine name gives IllegalArgumentException, not a not-started error.
    assertThrows(IllegalArgumentException.class, () -> machine.getDockerConnectionInfo(""));
  }

  @Test
  void tlsFollowsTheVerifyFlagOrElseTheCertificatePath() {
    assertEquals("https://10.1.2.3:2376", DockerMachine.parseStdout("export DOCKER_TLS_VERIFY=\"1\"\nexport DOCKER_HOST=\"tcp://10.1.2.3:2376\"").getApiUrl());
    assertEquals("https://10.1.2.3:2376", DockerMachine.parseStdout("export DOCKER_CERT_PATH=\"/c\"\nexport DOCKER_HOST=\"tcp://10.1.2.3:2376\"").getApiUrl());
    assertEquals("http://10.1.2.3:2376", DockerMachine.parseStdout("  export DOCKER_HOST=\"10.1.2.3:2376\"  \n# comment").getApiUrl());
    // A DOCKER_HOST line without export and quotes is not recognised, so no host is found and
    // parsing fails with IllegalStateException.
    assertThrows(IllegalStateException.class, () -> DockerMachine.parseStdout("export DOCKER_CERT_PATH=\"/c\"\nDOCKER_HOST=tcp://10.1.2.3:2376"));
  }
}
