package com.jetbrains.python.remote;

import com.intellij.idea.Main;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The remote interpreters' manager uploads the helpers to an SSH interpreter's helpers folder (017's RemoteUpload over
 * the loopback sshd that .ci/run starts, user wdtest; WD_SFTP_PORT sets its port): the folder then holds the IDE's build
 * in build.txt, a second upload of that build is skipped, and another build on the host is replaced.
 */
class PyHelpersUploadTest {
  private static final int PORT = Integer.parseInt(System.getenv().getOrDefault("WD_SFTP_PORT", "2222"));

  private static boolean listening() {
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress("localhost", PORT), 2000);
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  private static PyRemoteSdkCredentialsHolder credentials(String password, Path remote) {
    PyRemoteSdkCredentialsHolder credentials = new PyRemoteSdkCredentialsHolder();
    credentials.setHost("localhost");
    credentials.setPort(PORT);
    credentials.setUserName("wdtest");
    credentials.setPassword(password);
    credentials.setInterpreterPath("/usr/bin/python3");
    credentials.setHelpersPath(remote.toString());
    return credentials;
  }

  @Test
  void uploadsTheHelpersOnceABuild(@TempDir Path folder) throws Exception {
    assumeTrue(listening(), "no sshd on this machine (.ci/run starts one)");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    Path remote = Path.of("/tmp", "helpers-" + UUID.randomUUID());
    PyRemoteSdkCredentials credentials = credentials("wdtest", remote);
    PythonRemoteInterpreterManager manager = PythonRemoteInterpreterManager.getInstance();

    manager.uploadHelpersAsync(null, project, null, credentials, false).get(60, TimeUnit.SECONDS);
    Path helper = remote.resolve("run_coverage.py");
    assertTrue(Files.isRegularFile(helper));
    assertEquals(ApplicationInfo.getInstance().getBuild().asString(), Files.readString(remote.resolve("build.txt")));
    assertFalse(Files.list(remote).anyMatch(file -> file.getFileName().toString().endsWith(".tar.gz")), "the archive is removed");

    // the same build on the host: nothing is uploaded
    Files.delete(helper);
    manager.uploadHelpersAsync(null, project, null, credentials, false).get(60, TimeUnit.SECONDS);
    assertFalse(Files.exists(helper));

    // another build on the host: the helpers are uploaded again
    Files.writeString(remote.resolve("build.txt"), "older");
    manager.uploadHelpersAsync(null, project, null, credentials, false).get(60, TimeUnit.SECONDS);
    assertTrue(Files.isRegularFile(helper));
  }

  @Test
  void aRefusedConnectionEndsTheUploadWithNothingOnTheHost(@TempDir Path folder) throws Exception {
    assumeTrue(listening(), "no sshd on this machine (.ci/run starts one)");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    Path remote = Path.of("/tmp", "helpers-" + UUID.randomUUID());
    PythonRemoteInterpreterManager.getInstance().uploadHelpersAsync(null, project, null, credentials("wrong", remote), false)
      .get(60, TimeUnit.SECONDS);
    assertFalse(Files.exists(remote));
  }
}
