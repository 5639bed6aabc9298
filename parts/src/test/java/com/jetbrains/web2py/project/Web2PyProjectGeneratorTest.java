/*
 * Builds a minimal web2py tree (gluon, site-packages, a welcome application and web2py.py) in a
 * temporary folder, then starts a project on a separate empty folder and runs the web2py directory
 * project generator on it. The generator is looked up among the registered directory project
 * generators. Its settings name the tree as the web2py folder and store as the application name.
 * The result is checked on disk, in the module's source roots, in the first run configuration and
 * in the module's template language.
 */
package com.jetbrains.web2py.project;

import com.intellij.execution.RunManager;
import com.intellij.idea.Main;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectGenerator;
import com.jetbrains.python.run.PythonRunConfiguration;
import com.jetbrains.python.templateLanguages.TemplatesService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.*;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class Web2PyProjectGeneratorTest {
  @Test
  void copiesAnExistingWeb2PyAndCreatesTheApplication(@TempDir Path tmp) throws Exception {
    Path source = tmp.resolve("web2py_src");
    Files.createDirectories(source.resolve("gluon"));
    Files.createDirectories(source.resolve("site-packages"));
    Files.createDirectories(source.resolve("applications/welcome/controllers"));
    Files.writeString(source.resolve("applications/welcome/controllers/default.py"), "def index(): return dict()\n");
    Files.writeString(source.resolve("web2py.py"), "print('web2py')\n");
    Path folder = Files.createDirectories(tmp.resolve("shop"));

    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // orElseThrow fails the test with NoSuchElementException if no registered generator is a
    // Web2PyProjectGenerator.
    Web2PyProjectGenerator generator = (Web2PyProjectGenerator)new ExtensionPointName<DirectoryProjectGenerator<?>>("com.intellij.directoryProjectGenerator")
      .getExtensionList().stream().filter(g -> g instanceof Web2PyProjectGenerator).findFirst().orElseThrow();
    assertTrue(generator.validate(folder.toString()).isOk());
    assertFalse(generator.validate(tmp.resolve("my-shop").toString()).isOk());
    // The returned panel is dropped; the settings are read from the generator only after this
    // call.
    generator.getSettingsPanel(folder.toFile());
    Web2PyNewProjectSettings settings = generator.getProjectSettings();
    settings.setWeb2PyFolder(source.toString());
    settings.setApplicationName("store");

    // Index 0 throws if the started project has no module; the roots and template language are
    // checked later on this same module.
    Module module = ModuleManager.getInstance(project).getModules()[0];
    generator.generateProject(project, project.getBaseDir(), settings, module);
    // invokeAndWait with an empty task returns only after everything queued on the Swing event
    // thread before it has run, so work the generator posted there is done before the checks.
    SwingUtilities.invokeAndWait(() -> { });

    Path web2py = folder.resolve("web2py");
    assertTrue(Files.isRegularFile(web2py.resolve("web2py.py")));
    // Only welcome had controllers/default.py, so finding it under store shows the new application
    // is made from welcome's copy.
    assertTrue(Files.isRegularFile(web2py.resolve("applications/store/controllers/default.py")));
    assertTrue(Files.isDirectory(source.resolve("applications/welcome")), "the source folder stays");
    // The order is part of the check: site-packages first, then the web2py folder itself.
    assertEquals(Arrays.asList(web2py.resolve("site-packages").toString(), web2py.toString()),
                 Arrays.stream(ModuleRootManager.getInstance(module).getSourceRoots()).map(VirtualFile::getPath).toList());
    PythonRunConfiguration configuration = (PythonRunConfiguration)RunManager.getInstance(project).getAllConfigurationsList().get(0);
    assertEquals(web2py + "/web2py.py", configuration.getScriptName());
    assertEquals(web2py.toString(), configuration.getWorkingDirectory());
    assertEquals("Web2Py", TemplatesService.getInstance(module).getTemplateLanguage());
  }
}
