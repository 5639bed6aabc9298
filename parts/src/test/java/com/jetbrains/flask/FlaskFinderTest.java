/*
 * Checks which file FlaskFinder picks as the Flask app from the project's base directory. Every
 * candidate holds the same two-line app source.
 */
package com.jetbrains.flask;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class FlaskFinderTest {
  private static final String APP = "from flask import Flask\napp = Flask(__name__)\n";

  @Test
  void findsTheAppInTheRootBeforeOneInAPackageWithTemplates(@TempDir Path folder) throws Exception {
    Files.createDirectories(folder.resolve("shop/templates"));
    Files.writeString(folder.resolve("shop/__init__.py"), APP);
    // notes.txt holds app code but isn't a .py file, and the first assertion expects it to be
    // passed over.
    Files.writeString(folder.resolve("notes.txt"), APP);
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // With no app file in the root, the app in shop is found; shop is a package with a templates
    // directory.
    assertEquals("__init__.py", FlaskFinder.findFlaskAppFile(project.getBaseDir()).getName());

    // This file is written after the project has started; an app .py in the root is then preferred
    // over the package's.
    Files.writeString(folder.resolve("wsgi.py"), APP);
    assertEquals("wsgi.py", FlaskFinder.findFlaskAppFile(project.getBaseDir()).getName());
  }

  @Test
  void aPackageWithoutTemplatesIsNotSearched(@TempDir Path folder) throws Exception {
    Files.createDirectories(folder.resolve("api"));
    Files.writeString(folder.resolve("api/__init__.py"), APP);
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // api has an __init__.py but no templates directory, so no file is returned.
    assertNull(FlaskFinder.findFlaskAppFile(project.getBaseDir()));
  }
}
