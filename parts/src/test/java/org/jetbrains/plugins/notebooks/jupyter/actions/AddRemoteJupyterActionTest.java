package org.jetbrains.plugins.notebooks.jupyter.actions;

import com.intellij.idea.Main;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterServerProcess;
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler;
import org.jetbrains.plugins.notebooks.jupyter.ui.remote.JupyterAddServerPanel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.SwingUtilities;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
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

  /**
   * Pressing OK on a URL checks it against its server with the URL's token (the dialog's check, as the dialog runs it): a URL that is
   * no http(s) URL and a wrong token are refused, the right token passes.
   */
  @Test
  void aUrlIsCheckedAgainstItsServerWhenOkIsPressed(@TempDir Path folder) throws Exception {
    try (JupyterServerProcess server = new JupyterServerProcess(Files.createDirectories(folder.resolve("served")), "tok", "")) {
      Project project = Main.start(Files.createDirectories(folder.resolve("project")), new PrintStream(new ByteArrayOutputStream()));
      Class<?> dialogClass = Class.forName(AddRemoteJupyterAction.class.getName() + "$MyDialogWrapper");
      Constructor<?> constructor = dialogClass.getDeclaredConstructor(Project.class, Module.class);
      constructor.setAccessible(true);
      DialogWrapper dialog = (DialogWrapper)constructor.newInstance(project, null);
      Field panelField = dialogClass.getDeclaredField("dialog");
      panelField.setAccessible(true);
      JupyterAddServerPanel panel = (JupyterAddServerPanel)panelField.get(dialog);
      panel.setConnectionType(JupyterAddServerPanel.ConnectionType.URL);
      Field performing = DialogWrapper.class.getDeclaredField("myPerformAction");
      performing.setAccessible(true);
      performing.setBoolean(dialog, true);
      Method validate = dialogClass.getDeclaredMethod("doValidate");
      validate.setAccessible(true);

      panel.getJupyterUrlTextField().setText("ftp://127.0.0.1/");
      assertNotNull(validate.invoke(dialog));
      panel.getJupyterUrlTextField().setText(server.url + "?token=wrong");
      ValidationInfo refused = (ValidationInfo)validate.invoke(dialog);
      assertNotNull(refused);
      assertSame(panel.getJupyterUrlTextField(), refused.component);
      panel.getJupyterUrlTextField().setText(server.url + "?token=tok");
      assertNull(validate.invoke(dialog));
    }
  }

  private static void addJupyterConnection(Project project, ConfiguredServerJupyterModuleConnectionSettings settings) throws InterruptedException {
    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                           (scope, continuation) -> AddRemoteJupyterAction.Companion.addJupyterConnection(project, settings, continuation));
  }
}
