/*
 * Runs a stored Flask server configuration through the start. hello.py defines a route, and a run
 * configuration file names the module hello and a free loopback port. The run starts on its own
 * thread while the test fetches the page and checks the printed Flask banner, and the server
 * processes are destroyed afterwards.
 */
package com.jetbrains.flask.runServer;

import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.jetbrains.django.run.DjangoServerRunConfigurationTest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The Flask server run configuration, stored in the project and run from the start on Debian's python3-flask: a page fetched over loopback. */
class FlaskRunServerConfigurationTest {
  @BeforeAll
  static void debianPython() {
    System.setProperty("python.interpreter", "/usr/bin/python3");
  }

  @AfterAll
  static void anyPython() {
    System.clearProperty("python.interpreter");
  }

  @Test
  void runsTheStoredConfigurationsApp(@TempDir Path folder) throws Exception {
    int port;
    // Binding port 0 lets the OS pick a free port; closing the socket right away leaves that port
    // for Flask.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    Files.writeString(folder.resolve("hello.py"), """
      from flask import Flask

      app = Flask(__name__)


      @app.route("/")
      def index():
          return "Hello from Flask"
      """);
    Path configurations = Files.createDirectories(folder.resolve(".idea/runConfigurations"));
    // The target is the module name hello, which is also the app name in the expected banner; %d
    // in the options is filled with the port.
    Files.writeString(configurations.resolve("hello.xml"), """
      <component name="ProjectRunConfigurationManager">
        <configuration name="hello" type="Python.FlaskServer" factoryName="Flask server">
          <option name="target" value="hello" />
          <option name="additionalOptions" value="--host 127.0.0.1 --port %d --no-reload" />
        </configuration>
      </component>
      """.formatted(port));
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));

    // The run gets its own thread so this thread can fetch while the server is up; its errors are
    // only printed.
    Thread run = new Thread(() -> {
      try {
        Main.runConfiguration(project, "hello", DefaultRunExecutor.EXECUTOR_ID);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    });
    run.start();
    try {
      // The fetched body must equal the text that the index route returns.
      assertEquals("Hello from Flask", DjangoServerRunConfigurationTest.fetch("http://127.0.0.1:" + port + "/"));
      assertTrue(output.toString().contains("Serving Flask app 'hello'"), output.toString());
    }
    finally {
      // Destroys every descendant process whose command line contains flask run, then waits up to
      // 20 seconds for the run thread to finish.
      ProcessHandle.current().descendants().filter(p -> p.info().commandLine().orElse("").contains("flask run")).forEach(ProcessHandle::destroy);
      run.join(20000);
    }
  }
}
