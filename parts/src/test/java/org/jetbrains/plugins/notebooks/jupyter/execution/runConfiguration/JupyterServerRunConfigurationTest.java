/*
 * Checks the Jupyter server run configuration. A configuration is stored as a project file before
 * the start, and the managed-server kind property, set or left unset, decides whether its type is
 * registered. With the RUN_CONF kind the tests run a real server and read its printed address.
 * They also run a python executable, which makes the configuration call jupyter as a module, and
 * check the empty-executable validation. With no kind set, the tests check that the type is absent
 * and the stored configuration is reported as unread.
 */
package org.jetbrains.plugins.notebooks.jupyter.execution.runConfiguration;

import com.intellij.execution.RunManager;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

/** The Jupyter server run configuration, stored in the project and run from the start (only with the RUN_CONF kind). */
class JupyterServerRunConfigurationTest {
  /**
   * A system property that is read while the platform starts.
   */
  private static final String KIND = "jupyter.managed.server.kind";

  /**
   * Clearing the property after each test keeps the default kind for the test that sets none.
   */
  @AfterEach
  void clearKind() {
    System.clearProperty(KIND);
  }

  /**
   * Writes one configuration named "Jupyter Server" into the project's run-configuration folder.
   * Its module is named after the folder, and the executable and arguments are inserted into the
   * XML as they are.
   */
  private static void store(Path folder, String executable, String arguments) throws Exception {
    Path configurations = Files.createDirectories(folder.resolve(".idea/runConfigurations"));
    Files.writeString(configurations.resolve("Jupyter_Server.xml"), """
      <component name="ProjectRunConfigurationManager">
        <configuration name="Jupyter Server" type="JupyterServerRunConfigurationType" factoryName="JupyterServerRunConfigurationType">
          <module name="%s"/>
          <option name="jupyterAbsolutePath" value="%s"/>
          <option name="commandLineArguments" value="%s"/>
        </configuration>
      </component>
      """.formatted(folder.getFileName(), executable, arguments));
  }

  @Test
  void runsTheNotebookServerInTheModulesFolderAndPrintsItsUrlWithToken(@TempDir Path folder) throws Exception {
    // Port 0 lets the server choose a free port, and the server binds only to localhost.
    store(folder, "/usr/bin/jupyter", "--no-browser --allow-root --ip=127.0.0.1 --port=0");
    // The kind is set before the start, because the last test shows that without it the type is
    // not registered.
    System.setProperty(KIND, "RUN_CONF");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true, UTF_8));
    RunConfiguration configuration = RunManager.getInstance(project).findConfigurationByName("Jupyter Server");
    assertInstanceOf(JupyterServerRunConfiguration.class, configuration);
    // The runner chosen for the default run executor must be the Jupyter one.
    ProgramRunner<?> runner = ProgramRunner.getRunner(DefaultRunExecutor.EXECUTOR_ID, configuration);
    assertInstanceOf(JupyterServerRunner.class, runner);

    ExecutionEnvironment environment = new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, configuration, project);
    runner.execute(environment);
    // The descriptor of the started run is read back from the environment, and it holds the
    // process handler needed for cleanup.
    RunContentDescriptor descriptor = environment.getContentToReuse();
    assertNotNull(descriptor);
    try {
      // Polls the output every 200 ms for up to 60 seconds until a token appears in the printed
      // address.
      long end = System.currentTimeMillis() + 60_000;
      while (!output.toString(UTF_8).contains("?token=") && System.currentTimeMillis() < end) Thread.sleep(200);
      String printed = output.toString(UTF_8);
      assertTrue(printed.contains("http://127.0.0.1:"), printed);
      assertTrue(printed.contains("?token="), printed);
      // toRealPath resolves any links in the temporary folder's path, matching the directory as
      // the server prints it.
      assertTrue(printed.contains("Serving notebooks from local directory: " + folder.toRealPath()), printed);
    }
    finally {
      descriptor.getProcessHandler().destroyProcess();
      // A server that ignores the stop signal while it starts up is killed, so that the run never hangs here.
      if (!descriptor.getProcessHandler().waitFor(30_000)) ((OSProcessHandler)descriptor.getProcessHandler()).getProcess().destroyForcibly();
    }
  }

  @Test
  void aPythonExecutableRunsJupyterAsItsModule(@TempDir Path folder) throws Exception {
    // an interpreter named python (here a link to python3)
    Path python = Files.createSymbolicLink(Files.createDirectories(folder.resolve("bin")).resolve("python"), Path.of("/usr/bin/python3"));
    store(folder, python.toString(), "--version");
    System.setProperty(KIND, "RUN_CONF");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true, UTF_8));
    // python3 -m jupyter notebook --version
    Main.runConfiguration(project, "Jupyter Server", DefaultRunExecutor.EXECUTOR_ID);
    // The output must hold a line with three dot-separated numbers on its own, which is the
    // printed jupyter notebook version.
    assertTrue(output.toString(UTF_8).matches("(?s).*\\n\\d+\\.\\d+\\.\\d+\\n.*"), output.toString(UTF_8));
  }

  @Test
  void aConfigurationWithoutTheJupyterExecutableIsNotFitToRun(@TempDir Path folder) throws Exception {
    // Both the executable and the arguments are stored empty.
    store(folder, "", "");
    System.setProperty(KIND, "RUN_CONF");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    JupyterServerRunConfiguration configuration =
      (JupyterServerRunConfiguration)RunManager.getInstance(project).findConfigurationByName("Jupyter Server");
    RuntimeConfigurationError error = assertThrows(RuntimeConfigurationError.class, configuration::checkConfiguration);
    // The message carries the message key for an empty executable path.
    assertTrue(error.getMessage().contains("path.to.executable.should.not.be.empty"), error.getMessage());
    configuration.getOptions().setJupyterAbsolutePath("/usr/bin/jupyter");
    // With the path set, the check passes without throwing.
    configuration.checkConfiguration();
  }

  @Test
  void withAnotherManagedServerKindTheTypeIsNotRegisteredAndItsConfigurationsAreNotRead(@TempDir Path folder) throws Exception {
    // The kind property is left unset here.
    store(folder, "/usr/bin/jupyter", "");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true, UTF_8));
    // The Jupyter configuration type is missing from the registered types.
    for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
      assertFalse(type instanceof JupyterServerRunConfigurationType);
    }
    // The stored configuration is not loaded, because its type is unknown.
    assertNull(RunManager.getInstance(project).findConfigurationByName("Jupyter Server"));
    String printed = output.toString(UTF_8);
    assertTrue(printed.contains("JupyterServerRunConfigurationType (not applicable here)"), printed);
    // The start reports both the skipped type and the configuration it could not read.
    assertTrue(printed.contains("run configuration Jupyter Server: no registered configuration type JupyterServerRunConfigurationType"), printed);
  }
}
