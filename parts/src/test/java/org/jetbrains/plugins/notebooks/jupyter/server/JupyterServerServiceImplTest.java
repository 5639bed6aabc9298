/*
 * Tests that JupyterServerService starts a managed Jupyter server for a module and stops it again.
 * The first test needs a python3 next to a jupyter executable on PATH. It reserves a free port,
 * waits up to a minute for the connection parameters, checks that the server answers a ping, and
 * checks that a second start returns the same execution. It then stops the server and polls until
 * the execution reaches JupyterServerFinished. The second test uses a shell script named python3
 * that does nothing, so the start finishes at once and its connection future fails with the
 * reason.
 */
package org.jetbrains.plugins.notebooks.jupyter.server;

import com.intellij.idea.Main;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters;
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings;
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRestClient;
import org.jetbrains.plugins.notebooks.jupyter.connections.management.JupyterCommandLineException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class JupyterServerServiceImplTest {
  @Test
  void startsTheManagedServerFromTheModulesPythonAndStopsIt(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    JupyterServerService service = JupyterServerService.getInstance(project);
    int port;
    // Binding to port 0 lets the OS pick a free port; the socket is closed again so the Jupyter
    // server can bind that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    // the Python that holds Jupyter (Debian's python3 with jupyter-notebook), as the module's interpreter
    ManagedServerJupyterModuleConnectionSettings settings = new ManagedServerJupyterModuleConnectionSettings(pythonWithJupyter(), port, null, null);

    JupyterServerExecution execution = service.startManagedServer(module, settings, "127.0.0.1");
    try {
      // The future completes once the server's connection parameters are known; the 60 second
      // limit makes a hung start fail with TimeoutException instead of blocking the test.
      JupyterConnectionParameters parameters = execution.getConnectionFuture().get(60, TimeUnit.SECONDS);
      assertTrue(parameters.getManaged());
      assertEquals("http://127.0.0.1:" + port + "/", parameters.getUrlString());
      // toRealPath resolves symbolic links, so the comparison holds even when the temporary
      // folder's path contains one.
      assertEquals(folder.toRealPath().toString(), parameters.getServerPath());
      assertInstanceOf(JupyterServerStarted.class, execution.getState());
      assertTrue(new JupyterRestClient(parameters).ping());
      // a second start while it runs gives the running server
      assertSame(execution, service.startManagedServer(module, settings, "127.0.0.1"));
    }
    finally {
      // Stopping in finally ensures the server process is stopped even when an assertion above
      // fails.
      service.stopManagedServer(module);
    }
    // The stop is not waited on here, so the state is polled every 100 ms for up to 30 seconds
    // before the assertions.
    long deadline = System.currentTimeMillis() + 30_000;
    while (!(execution.getState() instanceof JupyterServerFinished) && System.currentTimeMillis() < deadline) Thread.sleep(100);
    assertInstanceOf(JupyterServerFinished.class, execution.getState());
    assertNull(service.getCurrentExecution(module));
  }

  @Test
  void aPythonWithoutJupyterFinishesTheServerWithTheReason(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    Path python = Files.createDirectories(folder.resolve("venv/bin")).resolve("python3");
    Files.writeString(python, "#!/bin/sh\n");
    python.toFile().setExecutable(true);

    JupyterServerExecution execution = JupyterServerService.getInstance(project)
      .startManagedServer(module, new ManagedServerJupyterModuleConnectionSettings(python.toString(), null, null, null), null);
    // The state is already finished right after startManagedServer returns, so the missing-Jupyter
    // outcome is settled during the start call itself.
    assertInstanceOf(JupyterServerFinished.class, execution.getState());
    // The failure is delivered through the future, wrapped in an ExecutionException whose cause is
    // the JupyterCommandLineException.
    ExecutionException failure = assertThrows(ExecutionException.class, () -> execution.getConnectionFuture().get());
    assertInstanceOf(JupyterCommandLineException.class, failure.getCause());
    assertEquals("Jupyter package is not installed", failure.getCause().getMessage());
  }

  /**
   * Returns dir + "/python3" for the first PATH entry that holds executable jupyter and python3
   * files and whose path does not contain "pyenv"; if no entry qualifies, it throws
   * IllegalStateException.
   */
  private static String pythonWithJupyter() {
    for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
      if (new File(dir, "jupyter").canExecute() && new File(dir, "python3").canExecute() && !dir.contains("pyenv")) return dir + "/python3";
    }
    throw new IllegalStateException("no python3 with jupyter on the PATH (.ci/run installs Debian's jupyter-notebook)");
  }
}
