/*
 * Checks the SSH terminal. Running the action and the settings page through Main.run must fail
 * with a licence refusal somewhere in the cause chain. When the terminal runner is used directly,
 * it writes to System.out, which the test swaps for a buffer so it can read the connection banner,
 * the shell prompt and the authentication error.
 */
package com.jetbrains.python.remote.console;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.remotesdk.RemoteSdkDataHolder;
import com.intellij.ultimate.PluginVerifier;
import com.jetbrains.plugins.remotesdk.console.SshTerminalRunner;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * 042's SSH terminal: the action and its settings page list the deployment servers first, which the licence check refuses;
 * behind it, the terminal runner opens a login shell on sshd (.ci/run starts it on loopback with the user wdtest; WD_SFTP_PORT
 * sets its port).
 */
class SshTerminalTest {
  /**
   * The known_hosts file lives in the test's temporary folder, so any host key accepted during the
   * run is written there.
   */
  private static RemoteSdkDataHolder data(String password, Path folder) {
    RemoteSdkDataHolder data = new RemoteSdkDataHolder("");
    data.setHost("localhost");
    data.setPort(Integer.parseInt(System.getenv().getOrDefault("WD_SFTP_PORT", "2222")));
    data.setUserName("wdtest");
    data.setPassword(password);
    data.setKnownHostsFile(folder.resolve("known_hosts").toString());
    return data;
  }

  private static boolean listening(RemoteSdkDataHolder data) {
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress(data.getHost(), data.getPort()), 2000);
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  /**
   * Walks the cause chain, because the refusal may arrive wrapped in other exceptions by the time
   * Main.run throws.
   */
  private static boolean refusedByLicence(Throwable e) {
    for (; e != null; e = e.getCause()) {
      if (e instanceof PluginVerifier.LicenceRefusedException) return true;
    }
    return false;
  }

  @Test
  void theActionAndItsPageStopAtTheLicenceCheck(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // Main.run is given the same argument forms a command line would pass: run an action by its
    // id, or open a settings page by its id.
    Exception action = assertThrows(Exception.class, () -> Main.run(project, new String[]{"action", "RunSshConsole"}));
    assertTrue(refusedByLicence(action), String.valueOf(action));
    Exception page = assertThrows(Exception.class, () -> Main.run(project, new String[]{"settings", "sshConsole"}));
    assertTrue(refusedByLicence(page), String.valueOf(page));
  }

  @Test
  void opensALoginShellAndReportsABadPassword(@TempDir Path folder) throws Exception {
    RemoteSdkDataHolder data = data("wdtest", folder);
    assumeTrue(listening(data), "no sshd on this machine (.ci/run starts one)");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    try {
      // with no terminal to type in, the shell waits for input: the session stays open until the test's JVM ends
      Thread terminal = new Thread(() -> new SshTerminalRunner(project, data, null).run(), "ssh terminal");
      // A daemon thread, so the open session, which never ends by itself, does not keep the JVM
      // alive.
      terminal.setDaemon(true);
      terminal.start();
      long end = System.currentTimeMillis() + 20000;
      while (!printed.toString(StandardCharsets.UTF_8).contains("wdtest@") && System.currentTimeMillis() < end) Thread.sleep(100);
      String shown = printed.toString(StandardCharsets.UTF_8);
      assertTrue(shown.contains("[SSH wdtest@localhost:" + data.getPort() + "]"), shown);
      assertTrue(shown.contains("wdtest@"), "the shell's prompt: " + shown);

      // Cleared so the check below sees only what the failing connection printed.
      printed.reset();
      // Run on the test thread: with the wrong password the runner prints the connection error and
      // returns.
      new SshTerminalRunner(project, data("not-the-password", folder), null).run();
      assertTrue(printed.toString(StandardCharsets.UTF_8).contains("Can't connect to wdtest@localhost:" + data.getPort() + ": Auth fail"),
                 printed.toString(StandardCharsets.UTF_8));
    }
    finally {
      // Restores the real System.out even when an assertion fails, so later tests print normally.
      System.setOut(out);
    }
  }
}
