/*
 * Builds the smallest Django project, three files, in a temporary folder and opens it with
 * Main.start, capturing the start's output to serve as the failure message. The assertions then
 * read the first module's facet, template language and the project's run configurations.
 */
package com.jetbrains.django;

import com.intellij.execution.RunManager;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.idea.Main;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.run.DjangoServerRunConfiguration;
import com.jetbrains.python.templateLanguages.TemplatesService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** A Django project folder opened by the start: the registered configurator gives it the facet, its settings, template language and a server run configuration. */
class DjangoFacetConfiguratorTest {
  @Test
  void configuresTheFacetOfADjangoProjectFolder(@TempDir Path folder) throws Exception {
    // manage.py names the settings module settings, matching settings.py at the root and the
    // settings file path expected below.
    Files.writeString(folder.resolve("manage.py"), "import os\nos.environ.setdefault('DJANGO_SETTINGS_MODULE', 'settings')\n");
    Files.writeString(folder.resolve("settings.py"), "MIDDLEWARE_CLASSES = ('djangomako.middleware.MakoMiddleware',)\nROOT_URLCONF = 'urls'\n");
    Files.writeString(folder.resolve("urls.py"), "urlpatterns = []\n");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    // The stream flushes on every println, so the captured start output is complete when shown in
    // a failed assertion.
    Project project = Main.start(folder, new PrintStream(output, true));
    Module module = ModuleManager.getInstance(project).getModules()[0];

    DjangoFacet facet = DjangoFacet.getInstance(module);
    assertNotNull(facet, output.toString());
    assertEquals("settings.py", facet.getConfiguration().getSettingsFilePath());
    // the settings name Mako's middleware: the project's templates are Mako templates
    assertEquals("Mako", TemplatesService.getInstance(module).getTemplateLanguage());
    List<RunConfiguration> configurations = RunManager.getInstance(project).getAllConfigurationsList();
    // Exactly one configuration is expected, so any extra one made by the start fails here with
    // the list shown.
    assertEquals(1, configurations.size(), configurations.toString());
    assertTrue(configurations.get(0) instanceof DjangoServerRunConfiguration, configurations.toString());
  }
}
