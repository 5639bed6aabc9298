/*
 * Drives RemoteBrowseActionListener on the Swing event thread against a local SSH server, using
 * credentials built from the environment and capturing standard output. The test is skipped when
 * nothing listens on the port. Otherwise it tries a wrong password and then the right one, and
 * each time checks what is printed or thrown and that the text field keeps its starting path.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.idea.Main;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.ultimate.PluginVerifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * 028's remote path browsing: the connection is tested over SSH first (sshd on loopback from .ci/run, user wdtest, port
 * WD_SFTP_PORT); a bad password is reported and opens nothing; a good one opens the server browser, which the deployment
 * licence check refuses.
 */
class RemoteBrowseActionListenerTest {
  private static RemoteCredentialsHolder credentials(String password) {
    RemoteCredentialsHolder data = new RemoteCredentialsHolder();
    data.setHost("localhost");
    // The port comes from WD_SFTP_PORT, or 2222 when it is unset; a non-numeric value makes
    // parseInt throw NumberFormatException.
    data.setPort(Integer.parseInt(System.getenv().getOrDefault("WD_SFTP_PORT", "2222")));
    data.setUserName("wdtest");
    data.setPassword(password);
    return data;
  }

  /**
   * This is a plain TCP connect with a 2000 ms timeout. Any exception, such as a refusal, a
   * timeout or an unknown host, yields false, and no SSH handshake is tried.
   */
  private static boolean listening(RemoteCredentialsHolder data) {
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress(data.getHost(), data.getPort()), 2000);
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  /**
   * invokeAndWait blocks until actionPerformed has run on the event thread, and it wraps anything
   * thrown there in InvocationTargetException, which is why the good login below is caught as that
   * type. The supplier hands the given credentials straight to its consumer.
   */
  private static void browse(JTextField field, RemoteCredentialsHolder data) throws Exception {
    SwingUtilities.invokeAndWait(
      () -> new RemoteBrowseActionListener(field, "Select Python Interpreter", consumer -> consumer.consume(data)).actionPerformed(null));
  }

  @Test
  void testsTheConnectionBeforeBrowsing(@TempDir Path folder) throws Exception {
    assumeTrue(listening(credentials("wdtest")), "no sshd on this machine (.ci/run starts one)");
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    String home = System.getProperty("user.home");
    // System.out and user.home are process-wide, so both are saved here and restored in the
    // finally block even when an assertion fails.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setProperty("user.home", folder.toString());  // the host key goes to <folder>/.ssh/known_hosts
    // Autoflush and UTF-8 match the decoding in the check below, so everything printed is already
    // in the buffer when it is read.
    System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    try {
      JTextField field = new JTextField("/home/wdtest");
      browse(field, credentials("not-the-password"));
      assertTrue(printed.toString(StandardCharsets.UTF_8).contains("[test.connection] connection.to.failed"), printed.toString());
      assertEquals("/home/wdtest", field.getText());

      InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> browse(field, credentials("wdtest")));
      assertInstanceOf(PluginVerifier.LicenceRefusedException.class, e.getCause());
      assertEquals("/home/wdtest", field.getText());
    }
    finally {
      System.setOut(out);
      System.setProperty("user.home", home);
    }
  }
}
