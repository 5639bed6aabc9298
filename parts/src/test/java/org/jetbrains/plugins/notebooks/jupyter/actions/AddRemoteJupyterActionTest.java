package org.jetbrains.plugins.notebooks.jupyter.actions;

import com.intellij.idea.Main;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterServerProcess;
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.SwingUtilities;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class AddRemoteJupyterActionTest {
  @AfterEach
  void clearInterpreter() {
    System.clearProperty("python.interpreter");
  }

  /**
   * The action is registered and its dialog is made (the dialog stand-in ends cancelled); a server added by its URL that runs on
   * this machine in the project's folder (found by `jupyter notebook list` of the module's interpreter) becomes the module's server.
   */
  @Test
  void aServerRunningInTheProjectsFolderBecomesTheModulesServer(@TempDir Path folder) throws Exception {
    System.setProperty("python.interpreter", "/usr/bin/python3");
    try (JupyterServerProcess server = new JupyterServerProcess(folder, "tok", "")) {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      Project project = Main.start(folder, new PrintStream(output));
      Main.run(project, new String[]{"action", "AddRemoteJupyter"});
      assertTrue(output.toString().contains("performed action AddRemoteJupyter"), output.toString());

      ConfiguredServerJupyterModuleConnectionSettings settings =
        new ConfiguredServerJupyterModuleConnectionSettings(server.url, new JupyterNotebookAuthHandler("tok"));
      addJupyterConnection(project, settings);
      SwingUtilities.invokeAndWait(() -> { });
      Module module = ModuleManager.getInstance(project).getModules()[0];
      assertEquals(settings, JupyterConnectionParametersSettings.INSTANCE.getConnectionParametersForModule(module));
      JupyterConnectionParametersSettings.INSTANCE.removeRemoteServer(settings);
    }
  }

  /** A server that runs nowhere on this machine is added to the known remote servers by its authority. */
  @Test
  void aServerNotRunningHereBecomesAKnownRemoteServer(@TempDir Path folder) throws Exception {
    System.setProperty("python.interpreter", "/usr/bin/python3");
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream()));
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    ConfiguredServerJupyterModuleConnectionSettings settings =
      new ConfiguredServerJupyterModuleConnectionSettings("http://127.0.0.1:" + port + "/", new JupyterNotebookAuthHandler("tok"));
    addJupyterConnection(project, settings);
    try {
      assertEquals(settings, JupyterConnectionParametersSettings.INSTANCE.getConnectionSettingsForAuthority("127.0.0.1:" + port));
    }
    finally {
      JupyterConnectionParametersSettings.INSTANCE.removeRemoteServer(settings);
    }
  }

  private static void addJupyterConnection(Project project, ConfiguredServerJupyterModuleConnectionSettings settings) throws InterruptedException {
    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                           (scope, continuation) -> AddRemoteJupyterAction.Companion.addJupyterConnection(project, settings, continuation));
  }
}
