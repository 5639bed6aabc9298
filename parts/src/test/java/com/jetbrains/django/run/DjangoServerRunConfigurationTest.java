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
    Process startProject = new ProcessBuilder("/usr/bin/python3", "-m", "django", "startproject", "mysite", folder.toString()).inheritIO().start();
    assertEquals(0, startProject.waitFor());
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    // the start gave the Django project its facet and server run configuration; the settings are in mysite/
    DjangoFacet.getInstance(module).getConfiguration().setSettingsFilePath("mysite/settings.py");
    DjangoServerRunConfiguration configuration = (DjangoServerRunConfiguration)RunManager.getInstance(project).getAllConfigurationsList().get(0);
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    configuration.setHost("127.0.0.1");
    configuration.setPort(port);
    configuration.setRunNoReload(true);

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
      assertTrue(output.toString().contains("Starting development server at http://127.0.0.1:" + port + "/"), output.toString());
    }
    finally {
      ProcessHandle.current().descendants().filter(p -> p.info().commandLine().orElse("").contains("runserver")).forEach(ProcessHandle::destroy);
      run.join(20000);
    }
  }

  /** The page at the URL, asked again every half second for a minute while the server starts. */
  public static String fetch(String url) throws Exception {
    for (int i = 0; i < 120; i++) {
      try {
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        try {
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
    fail("no answer from " + url);
    return null;
  }
}
