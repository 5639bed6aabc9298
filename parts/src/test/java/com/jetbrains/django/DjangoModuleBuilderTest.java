/*
 * Opens an empty folder named blog and runs the DjangoModuleBuilder action on it with an
 * interpreter path passed as a system property, then checks the printed text, the generated files
 * and the module's facet.
 */
package com.jetbrains.django;

import com.intellij.idea.Main;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.django.facet.DjangoFacet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The new Django module wizard (the registered module builder, through the start): its Django options step makes a Django project. */
class DjangoModuleBuilderTest {
  @Test
  void makesADjangoModule(@TempDir Path tmp) throws Exception {
    Path folder = Files.createDirectories(tmp.resolve("blog"));
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    // Set only around the action and cleared in finally even when run throws, so later tests in
    // the same JVM do not see it.
    System.setProperty("python.interpreter", "/usr/bin/python3");
    try {
      Main.run(project, new String[]{"action", "DjangoModuleBuilder"});
    }
    finally {
      System.clearProperty("python.interpreter");
    }
    assertTrue(output.toString().contains("with Django (group Python)"), output.toString());
    assertTrue(Files.isRegularFile(folder.resolve("manage.py")), output.toString());
    // The settings package takes the folder's name, blog, beside manage.py at the root.
    assertTrue(Files.isRegularFile(folder.resolve("blog/settings.py")));
    assertNotNull(DjangoFacet.getInstance(ModuleManager.getInstance(project).getModules()[0]));
  }
}
