/*
 * Starts a generated Django project through Main.start and adjusts the server run configuration
 * the start created. It runs that configuration on a background thread and fetches the front page
 * until the server answers. The first test uses the local interpreter. The second sets up an
 * SSH-based Python SDK through a config folder and system properties, and checks that the server
 * runs as the remote account in the mapped copy. It is skipped when no sshd or key is found. In
 * both tests, properties and processes are restored or ended in finally blocks, and fetch polls
 * the URL for up to a minute.
 */
package com.jetbrains.django.run;

import com.intellij.execution.RunManager;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.idea.Main;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.django.facet.DjangoFacet;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The Django dev-server run configuration on a project made with Debian's python3-django: runserver on loopback, a page fetched. */
public class DjangoServerRunConfigurationTest {
  @BeforeAll
  static void debianPython() {
    System.setProperty("python.interpreter", "/usr/bin/python3");
  }

  @AfterAll
  static void anyPython() {
    System.clearProperty("python.interpreter");
  }

  @Test
  void runsTheDevelopmentServerOfTheProject(@TempDir Path folder) throws Exception {
    // inheritIO shows the startproject output on the console. A nonzero exit fails the test before
    // anything is opened.
    Process startProject = new ProcessBuilder("/usr/bin/python3", "-m", "django", "startproject", "mysite", folder.toString()).inheritIO().start();
    assertEquals(0, startProject.waitFor());
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    // the start gave the Django project its facet and server run configuration; the settings are in mysite/
    DjangoFacet.getInstance(module).getConfiguration().setSettingsFilePath("mysite/settings.py");
    // Takes the first configuration and casts it, so the test fails if the start listed some other
    // kind first.
    DjangoServerRunConfiguration configuration = (DjangoServerRunConfiguration)RunManager.getInstance(project).getAllConfigurationsList().get(0);
    int port;
    // Port 0 lets the system choose a free port. The socket closes right after, so the server can
    // bind that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    configuration.setHost("127.0.0.1");
    configuration.setPort(port);
    configuration.setRunNoReload(true);

    // The configuration runs on its own thread so this thread can fetch the page while the server
    // is up. Exceptions are only printed, so a failed run shows up as fetch giving up.
    Thread run = new Thread(() -> {
      try {
        Main.runConfiguration(project, module.getName(), DefaultRunExecutor.EXECUTOR_ID);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    });
    run.start();
    try {
      String page = fetch("http://127.0.0.1:" + port + "/");
      assertTrue(page.contains("The install worked successfully!"), page);
      // The start's output buffer also receives the server's startup line, which names the chosen
      // port.
      assertTrue(output.toString().contains("Starting development server at http://127.0.0.1:" + port + "/"), output.toString());
    }
    finally {
      // Ends every descendant process whose command line contains runserver, which lets the run
      // thread return. The join then waits at most 20 seconds.
      ProcessHandle.current().descendants().filter(p -> p.info().commandLine().orElse("").contains("runserver")).forEach(ProcessHandle::destroy);
      run.join(20000);
    }
  }

  /**
   * On a remote SSH SDK of the SDK table (sshd on loopback with wdtest's key, which .ci/run makes): the server runs as
   * wdtest in the remote copy of the project that the SDK's path mappings name, and serves its page.
   */
  @Test
  void runsTheDevelopmentServerOnARemoteSshSdk(@TempDir Path folder, @TempDir Path config) throws Exception {
    // The port and key path come from environment variables, with fixed fallbacks when they are
    // unset.
    String sshPort = System.getenv().getOrDefault("WD_SFTP_PORT", "2222");
    Path key = Path.of(System.getenv().getOrDefault("WD_SSH_KEY", "/var/lib/wdtest/id_ecdsa"));
    boolean sshd;
    // Connecting to the port shows that something is listening there. The key must also be
    // readable. Any IOException counts as no sshd.
    try (java.net.Socket socket = new java.net.Socket("localhost", Integer.parseInt(sshPort))) {
      sshd = Files.isReadable(key);
    }
    catch (IOException e) {
      sshd = false;
    }
    // When either is missing, the test is skipped rather than failed.
    org.junit.jupiter.api.Assumptions.assumeTrue(sshd, "no sshd or no key of wdtest on this machine (.ci/run makes them)");
    Path project = Files.createDirectories(folder.resolve("site"));
    assertEquals(0, new ProcessBuilder("/usr/bin/python3", "-m", "django", "startproject", "mysite", project.toString()).inheritIO().start().waitFor());
    // A uniquely named folder under /tmp holds the remote copy; it is deleted in the finally.
    Path remote = Files.createDirectories(Path.of("/tmp", "remote-django-" + java.util.UUID.randomUUID()));
    // cp -r copies the project folder itself into remote, so the copy lands at remote/site, the
    // root the path mapping names.
    assertEquals(0, new ProcessBuilder("cp", "-r", project.toString(), remote.toString()).inheritIO().start().waitFor());
    // Ownership goes to the account the SDK logs in as, so the server it starts can work inside
    // the copy.
    assertEquals(0, new ProcessBuilder("chown", "-R", "wdtest", remote.toString()).inheritIO().start().waitFor());
    // Writes an SDK table to options/jdk.table.xml under the config folder. It defines one Python
    // SDK named Remote Python, whose home is an ssh URL, with host, port, user, key and
    // interpreter. It also maps the local project to remote/site.
    Files.writeString(Files.createDirectories(config.resolve("options")).resolve("jdk.table.xml"),
      "<application><component name=\"ProjectJdkTable\"><jdk version=\"2\"><name value=\"Remote Python\"/><type value=\"Python SDK\"/>" +
      "<homePath value=\"ssh://wdtest@localhost:" + sshPort + "/usr/bin/python3\"/><additional HOST=\"localhost\" PORT=\"" + sshPort +
      "\" USERNAME=\"wdtest\" PRIVATE_KEY_FILE=\"" + key + "\" INTERPRETER_PATH=\"/usr/bin/python3\"><PATH_MAPPINGS><mapping local-root=\"" +
      project + "\" remote-root=\"" + remote.resolve("site") + "\"/></PATH_MAPPINGS></additional></jdk></component></application>");
    // The start reads its configuration from this folder. The interpreter property now names the
    // SDK rather than a path.
    System.setProperty("idea.config.path", config.toString());
    System.setProperty("python.interpreter", "Remote Python");
    // Starts as null so the finally can skip the join when no thread was made.
    Thread run = null;
    try {
      Project opened = Main.start(project, new PrintStream(new ByteArrayOutputStream(), true));
      Module module = ModuleManager.getInstance(opened).getModules()[0];
      DjangoServerRunConfiguration configuration = (DjangoServerRunConfiguration)RunManager.getInstance(opened).getAllConfigurationsList().get(0);
      int port;
      try (ServerSocket socket = new ServerSocket(0)) {
        port = socket.getLocalPort();
      }
      configuration.setHost("127.0.0.1");
      configuration.setPort(port);
      configuration.setRunNoReload(true);
      run = new Thread(() -> {
        try {
          Main.runConfiguration(opened, module.getName(), DefaultRunExecutor.EXECUTOR_ID);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      });
      run.start();
      assertTrue(fetch("http://127.0.0.1:" + port + "/").contains("The install worked successfully!"));
      // Finds the server by its command line, which holds the remote manage.py path. This shows
      // the run used the copy, not the local project.
      ProcessHandle server = ProcessHandle.allProcesses()
        .filter(p -> p.info().commandLine().orElse("").contains(remote.resolve("site/manage.py") + " runserver")).findFirst().orElseThrow();
      // The process must be owned by the SSH account.
      assertEquals("wdtest", server.info().user().orElse(""));
      server.destroy();
    }
    finally {
      System.clearProperty("idea.config.path");
      // Set back to the local interpreter that debianPython chose, not cleared, so later tests in
      // this class keep using it.
      System.setProperty("python.interpreter", "/usr/bin/python3");
      if (run != null) run.join(20000);
      // Deletes the remote copy; the exit status of rm is not checked.
      new ProcessBuilder("rm", "-rf", remote.toString()).start().waitFor();
    }
  }

  /** The page at the URL, asked again every half second for a minute while the server starts. */
  public static String fetch(String url) throws Exception {
    // 120 tries with 500 ms pauses give the one-minute limit. A refused connection while the
    // server is starting throws an IOException and leads to another try, and so does an HTTP error
    // status.
    for (int i = 0; i < 120; i++) {
      try {
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        try {
          // Reads the whole body as UTF-8. The connection is closed whether or not the read
          // succeeds.
          return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
        finally {
          connection.disconnect();
        }
      }
      catch (IOException e) {
        Thread.sleep(500);
      }
    }
    // fail throws, so the return after it is there only for the compiler.
    fail("no answer from " + url);
    return null;
  }
}
