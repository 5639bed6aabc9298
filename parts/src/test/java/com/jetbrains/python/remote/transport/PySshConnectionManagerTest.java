package com.jetbrains.python.remote.transport;

import com.intellij.execution.process.ProcessOutput;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.remote.PyRemoteInterpreterException;
import com.jetbrains.python.remote.PyRemoteProcessUtil;
import com.jetbrains.python.remote.PyRemoteSdkUtil;
import com.jetbrains.python.remote.PythonRemoteSdkAdditionalData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The remote interpreter over SSH (043's transport), against sshd and python3 on this machine (.ci/run starts sshd with the
 * user wdtest; WD_SFTP_PORT sets its port).
 */
class PySshConnectionManagerTest {
  private static PythonRemoteSdkAdditionalData data(String password, Path folder) {
    PythonRemoteSdkAdditionalData data = new PythonRemoteSdkAdditionalData();
    data.setHost("localhost");
    data.setPort(Integer.parseInt(System.getenv().getOrDefault("WD_SFTP_PORT", "2222")));
    data.setUserName("wdtest");
    data.setPassword(password);
    data.setKnownHostsFile(folder.resolve("known_hosts").toString());
    data.setInterpreterPath("/usr/bin/python3");
    data.setPyCharmTempFilesPath("/tmp");
    return data;
  }

  private static boolean listening(PythonRemoteSdkAdditionalData data) {
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress(data.getHost(), data.getPort()), 2000);
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  private static Project start(Path folder) throws Exception {
    return Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
  }

  @Test
  void runsAScriptOnTheRemoteInterpreter(@TempDir Path folder) throws Exception {
    PythonRemoteSdkAdditionalData data = data("wdtest", folder);
    assumeTrue(listening(data), "no sshd on this machine (.ci/run starts one)");
    start(folder);
    Path script = Path.of("/tmp", "remote-" + UUID.randomUUID() + ".py");
    Files.writeString(script, "import os, sys\nprint('user', os.environ.get('USER') or os.getuid(), sys.argv[1])\nsys.exit(3)\n");
    Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rw-r--r--"));
    SshRunProcessSession session = null;
    try {
      // the pooled session first uploads the helpers, which the deployment engine's licence check refuses: begin behind it
      assertTrue(PyRemoteSdkUtil.checkRemoteConnection(null, data));
      session = PyRemoteProcessUtil.createRunProcessSession(null, data);
      ProcessOutput output =
        PyRemoteProcessUtil.getProcessOutput(data, new String[]{data.getInterpreterPath(), script.toString(), "two words"}, session, false);
      assertEquals("user wdtest two words", output.getStdout().trim());
      assertEquals(3, output.getExitCode());
    }
    finally {
      if (session != null) session.disconnect();
      Files.delete(script);
    }
  }

  @Test
  void aBadPasswordIsReported(@TempDir Path folder) throws Exception {
    PythonRemoteSdkAdditionalData data = data("not-the-password", folder);
    assumeTrue(listening(data), "no sshd on this machine (.ci/run starts one)");
    start(folder);
    PyRemoteInterpreterException e =
      assertThrows(PyRemoteInterpreterException.class, () -> PyRemoteSdkUtil.checkRemoteConnection(null, data));
    assertEquals("Can't connect to remote host.", e.getMessage());
    assertNull(data.getPassword(), "the refused password is forgotten, to be asked again");
  }
}
