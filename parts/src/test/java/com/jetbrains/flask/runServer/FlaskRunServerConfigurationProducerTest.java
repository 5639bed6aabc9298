/*
 * Checks the Flask server run configuration that the start produces from the context of app.py.
 * The project is opened with an .iml that turns the module's Flask integration on or off, and
 * Main.fromContext builds the configuration. One test runs that configuration and fetches the
 * served page over loopback. The other test checks three cases where no configuration may be made.
 */
package com.jetbrains.flask.runServer;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.jetbrains.django.run.DjangoServerRunConfigurationTest;
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The Flask server run configuration made from the context of a file (the start's `run <file>`), on Debian's python3-flask. */
class FlaskRunServerConfigurationProducerTest {
  /**
   * Module file content that enables the Flask component; it is written only when flaskOn is true.
   */
  private static final String FLASK_ON = """
    <module type="PYTHON_MODULE" version="4">
      <component name="Flask">
        <option name="enabled" value="true" />
      </component>
    </module>
    """;

  @BeforeAll
  static void debianPython() {
    System.setProperty("python.interpreter", "/usr/bin/python3");
  }

  @AfterAll
  static void anyPython() {
    System.clearProperty("python.interpreter");
  }

  /**
   * Writes app.py and, if asked, .idea/<folder name>.iml before Main.start, so the module setting
   * is in place when the project loads.
   */
  private static Project open(Path folder, String app, boolean flaskOn, OutputStream output) throws Exception {
    Files.writeString(folder.resolve("app.py"), app);
    if (flaskOn) Files.writeString(Files.createDirectories(folder.resolve(".idea")).resolve(folder.getFileName() + ".iml"), FLASK_ON);
    return Main.start(folder, new PrintStream(output, true));
  }

  private static Project open(Path folder, String app, boolean flaskOn) throws Exception {
    return open(folder, app, flaskOn, OutputStream.nullOutputStream());
  }

  @Test
  void runsTheConfigurationMadeFromTheFile(@TempDir Path folder) throws Exception {
    int port;
    // Binding port 0 lets the OS pick a free port; the socket is closed at once so that Flask can
    // bind the same port.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = open(folder, """
      from flask import Flask

      app = Flask(__name__)


      @app.route("/")
      def index():
          return "Hello from the context"
      """, true, output);
    RunConfiguration made = Main.fromContext(project, "app.py");
    // assertInstanceOf fails if nothing or another type was produced, and it returns the
    // configuration already cast.
    FlaskRunServerConfiguration configuration = assertInstanceOf(FlaskRunServerConfiguration.class, made);
    assertEquals("app.py", configuration.getName());
    // The target is a file path here, whereas the stored configuration test names a module.
    assertEquals(PyRunTargetVariant.PATH, configuration.getFlaskOptions().getTargetType());
    // The host, the port and --no-reload are passed on to flask run; --no-reload turns Flask's
    // reloader off.
    configuration.getFlaskOptions().setAdditionalOptions("--host 127.0.0.1 --port %d --no-reload".formatted(port));

    // runConfiguration runs on its own thread so this thread can fetch the page while the server
    // is up. Errors are printed, not rethrown, so they show up only as a failed fetch or output
    // check.
    Thread run = new Thread(() -> {
      try {
        Main.runConfiguration(project, "app.py", DefaultRunExecutor.EXECUTOR_ID);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    });
    run.start();
    try {
      // The fetched body must equal the text that the index route returns.
      assertEquals("Hello from the context", DjangoServerRunConfigurationTest.fetch("http://127.0.0.1:" + port + "/"));
      assertTrue(output.toString().contains("Serving Flask app 'app.py'"), output.toString());
    }
    finally {
      // Stops the server by destroying descendant processes whose command line contains flask run,
      // then waits up to 20 seconds for the run thread to return.
      ProcessHandle.current().descendants().filter(p -> p.info().commandLine().orElse("").contains("flask run")).forEach(ProcessHandle::destroy);
      run.join(20000);
    }
  }

  @Test
  void noConfigurationWhereFlaskCouldNotFindTheApp(@TempDir Path folder) throws Exception {
    // Each case uses its own subfolder, so each has its own project, app.py and module file.
    String app = "from flask import Flask\n\napp = Flask(__name__)\n";
    // the module's Flask integration is off
    assertNull(Main.fromContext(open(Files.createDirectory(folder.resolve("off")), app, false), "app.py"));
    // no app Flask finds itself, and none selected
    assertNull(Main.fromContext(open(Files.createDirectory(folder.resolve("named")), "from flask import Flask\n\nweb = Flask(__name__)\n", true), "app.py"));
    // no Flask app at all
    assertNull(Main.fromContext(open(Files.createDirectory(folder.resolve("other")), "from bottle import Bottle\n\napp = Bottle(__name__)\n", true), "app.py"));
  }
}
