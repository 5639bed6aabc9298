/*
 * Writes a minimal Django project to disk, starts the application on it, and takes the first run
 * configuration as the server. It then calls the single registered JavaScript debugger starter
 * twice with the same address and reads back the JavaScript debug configurations.
 */
package com.intellij.javascript.debugger.django;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.idea.Main;
import com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType;
import com.intellij.javascript.debugger.execution.RemoteJavaScriptDebugConfiguration;
import com.intellij.openapi.project.Project;
import com.jetbrains.django.run.DjangoServerRunConfiguration;
import com.jetbrains.django.run.PythonJavaScriptDebuggerStarter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.SwingUtilities;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A Django server run with JavaScript debugging: the registered starter makes one remote JavaScript debug configuration for the
 * server's address, with the project root and the settings' MEDIA_ROOT mapped to their URLs, and reuses it on the next run.
 */
class DjangoServerJavaScriptDebuggerStarterTest {
  @Test
  void makesOneJavaScriptDebugConfigurationWithTheServersMappings(@TempDir Path folder) throws Exception {
    // manage.py sets DJANGO_SETTINGS_MODULE to 'settings', and settings.py holds the MEDIA_ROOT
    // 'media' and MEDIA_URL '/media/' behind the second mapping checked below.
    Files.writeString(folder.resolve("manage.py"), "import os\nos.environ.setdefault('DJANGO_SETTINGS_MODULE', 'settings')\n");
    Files.writeString(folder.resolve("settings.py"), "ROOT_URLCONF = 'urls'\nMEDIA_ROOT = 'media'\nMEDIA_URL = '/media/'\n");
    Files.writeString(folder.resolve("urls.py"), "urlpatterns = []\n");
    Files.createDirectories(folder.resolve("media"));
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    // Index 0 assumes the server configuration is the first one the run manager lists after
    // startup.
    DjangoServerRunConfiguration server = (DjangoServerRunConfiguration)RunManager.getInstance(project).getAllConfigurationsList().get(0);

    PythonJavaScriptDebuggerStarter[] starters = PythonJavaScriptDebuggerStarter.EP_NAME.getExtensions();
    // The startup output serves as the failure message, so a missing or extra starter shows what
    // loading printed.
    assertEquals(1, starters.length, output.toString());
    String url = "http://127.0.0.1:8000/";
    starters[0].startJavaScriptDebugger(url, server);
    // The repeated call with the same address is what tests reuse; the count below must stay at
    // one.
    starters[0].startJavaScriptDebugger(url, server);
    // Lets work the starter queued on the Swing event thread finish before the run manager is
    // queried.
    SwingUtilities.invokeAndWait(() -> { });

    RunnerAndConfigurationSettings[] settings =
      RunManagerEx.getInstanceEx(project).getConfigurationSettings(JavascriptDebugConfigurationType.getTypeInstance());
    assertEquals(1, settings.length);
    RemoteJavaScriptDebugConfiguration javaScript = (RemoteJavaScriptDebugConfiguration)settings[0].getConfiguration();
    // The name is the server configuration's name followed by ' JavaScript'.
    assertEquals(server.getName() + " JavaScript", javaScript.getName());
    assertEquals(url, javaScript.getSettings().getFileUrl());
    List<RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean> mappings = javaScript.getSettings().getMappings();
    assertEquals(2, mappings.size());
    assertEquals(project.getBaseDir().getPath(), mappings.get(0).getLocalFilePath());
    assertEquals(url, mappings.get(0).getRemoteUrl());
    assertEquals(project.getBaseDir().getPath() + "/media", mappings.get(1).getLocalFilePath());
    assertEquals("/media/", mappings.get(1).getRemoteUrl());
  }
}
