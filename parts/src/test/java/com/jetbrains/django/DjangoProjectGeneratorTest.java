/*
 * Finds the registered DjangoProjectGenerator, checks its name validation, and fills its settings
 * with an interpreter and the application polls. It then generates into the opened folder mysite
 * and waits for the event thread. Last it checks the files, the installed app, the templates
 * folder, the facet and a Django server run configuration.
 */
package com.jetbrains.django;

import com.intellij.execution.RunManager;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.idea.Main;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.platform.DirectoryProjectGenerator;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoWizardSettingsHolder;
import com.jetbrains.django.run.DjangoServerRunConfiguration;
import com.jetbrains.python.sdk.PythonSdkType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.SwingUtilities;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The registered "Django" new-project generator makes a project (django-admin startproject, startapp) in the opened folder. */
class DjangoProjectGeneratorTest {
  @Test
  void makesTheProjectWithItsApplication(@TempDir Path tmp) throws Exception {
    Path folder = Files.createDirectories(tmp.resolve("mysite"));
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    // The generator is picked by type from the directoryProjectGenerator extensions; orElseThrow
    // fails the test when none is registered.
    DjangoProjectGenerator generator = (DjangoProjectGenerator)new ExtensionPointName<DirectoryProjectGenerator<?>>("com.intellij.directoryProjectGenerator")
      .getExtensionList().stream().filter(g -> g instanceof DjangoProjectGenerator).findFirst().orElseThrow();
    generator.getSettingsPanel(folder.toFile());
    assertTrue(generator.validate(folder.toString()).isOk());
    // mysite passes and my-site fails, the hyphen being the only difference between the two names.
    assertFalse(generator.validate(tmp.resolve("my-site").toString()).isOk(), "a project name must be an identifier");
    DjangoWizardSettingsHolder settings = generator.getProjectSettings();
    // The SDK is looked up by interpreter path; polls becomes both the polls package and an entry
    // in mysite/settings.py.
    settings.setSdk(PythonSdkType.findSdkByPath("/usr/bin/python3"));
    settings.setApplicationName("polls");

    Module module = ModuleManager.getInstance(project).getModules()[0];
    generator.generateProject(project, project.getBaseDir(), settings, module);
    // An empty runnable returns from invokeAndWait only after the event thread has run everything
    // queued before it, so any event-thread work queued during generation is done before the files
    // are read.
    SwingUtilities.invokeAndWait(() -> { });

    assertTrue(Files.isRegularFile(folder.resolve("manage.py")), output.toString());
    assertTrue(Files.isRegularFile(folder.resolve("mysite/settings.py")));
    assertTrue(Files.isRegularFile(folder.resolve("polls/models.py")));
    assertTrue(Files.readString(folder.resolve("mysite/settings.py")).contains("'polls'"), "the application is installed");
    assertTrue(Files.isDirectory(folder.resolve("templates")));
    assertNotNull(DjangoFacet.getInstance(module));
    List<RunConfiguration> configurations = RunManager.getInstance(project).getAllConfigurationsList();
    assertTrue(configurations.stream().anyMatch(c -> c instanceof DjangoServerRunConfiguration), configurations.toString());
  }
}
