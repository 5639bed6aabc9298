/*
 * Three tests open a folder with Main.start and inspect its first module. The first runs the
 * DjangoFacetSupportProvider action on an empty folder with an interpreter path set only for that
 * run. It checks the generated project, facet, template language, run configuration, and what the
 * settings model reads back. The other two lay out files by hand: a nested manage.py gives a facet
 * rooted at its folder, while one inside a django package gives none.
 */
package com.jetbrains.django.facet;

import com.intellij.execution.RunManager;
import com.intellij.idea.Main;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.model.modelApi.templates.PyDjangoTemplatesEngineDict;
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

/** "Add Django support" (the registered framework support, through the start's action) and Django found by its manage.py. */
class DjangoFacetSupportProviderTest {
  @Test
  void addsDjangoSupportToTheModule(@TempDir Path tmp) throws Exception {
    Path folder = Files.createDirectories(tmp.resolve("mysite"));
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    // Cleared in finally even if run throws, so the property does not reach other tests.
    System.setProperty("python.interpreter", "/usr/bin/python3");
    try {
      Main.run(project, new String[]{"action", "DjangoFacetSupportProvider"});
    }
    finally {
      System.clearProperty("python.interpreter");
    }
    Module module = ModuleManager.getInstance(project).getModules()[0];
    assertTrue(Files.isRegularFile(folder.resolve("manage.py")), output.toString());
    // The settings package is named after the opened folder, mysite, beside manage.py.
    assertTrue(Files.isRegularFile(folder.resolve("mysite/settings.py")));
    assertTrue(Files.isDirectory(folder.resolve("templates")));
    assertNotNull(DjangoFacet.getInstance(module));
    assertEquals("Django", TemplatesService.getInstance(module).getTemplateLanguage());
    assertTrue(RunManager.getInstance(project).getAllConfigurationsList().stream().anyMatch(c -> c instanceof DjangoServerRunConfiguration));
    // the settings model reads the created project's settings
    assertTrue(DjangoSettingsPy.getInstalledApps(module).contains("django.contrib.admin"), DjangoSettingsPy.getInstalledApps(module).toString());
    // One template engine is expected: the Django backend with application folders searched for
    // templates.
    List<PyDjangoTemplatesEngineDict> engines = PyDjangoTemplatesEngineDict.getDicts(module);
    assertEquals(1, engines.size(), engines.toString());
    assertEquals("django.template.backends.django.DjangoTemplates", engines.get(0).getBackend());
    assertTrue(engines.get(0).isAppDirs());
  }

  @Test
  void detectsDjangoByItsManageScript(@TempDir Path folder) throws Exception {
    Files.createDirectories(folder.resolve("src/shop"));
    Files.createDirectories(folder.resolve("src/templates/pages"));
    // Empty files are enough: detection here rests on the layout, with manage.py one level below
    // the opened folder.
    Files.writeString(folder.resolve("src/manage.py"), "");
    Files.writeString(folder.resolve("src/shop/settings.py"), "");
    Files.writeString(folder.resolve("src/templates/pages/index.html"), "<p>{{ name }}</p>\n");
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    Module module = ModuleManager.getInstance(project).getModules()[0];

    DjangoFacet facet = DjangoFacet.getInstance(module);
    assertNotNull(facet);
    // The project root is src, where manage.py lies, not the opened folder.
    assertEquals(folder.resolve("src").toString(), facet.getConfiguration().getProjectRootFolderFile().getPath());
    // the folders holding HTML under the project root's parent are the template folders
    assertEquals(folder.resolve("src/templates/pages").toString(), TemplatesService.getInstance(module).getTemplateFolders().get(0).getPath());
    assertEquals("Django", TemplatesService.getInstance(module).getTemplateLanguage());
  }

  @Test
  void aManageScriptInsideDjangoItselfIsNoProject(@TempDir Path folder) throws Exception {
    // lib/django is a package through its __init__.py, and the manage.py inside its
    // project_template does not count as a project.
    Files.createDirectories(folder.resolve("lib/django/conf/project_template"));
    Files.writeString(folder.resolve("lib/django/__init__.py"), "");
    Files.writeString(folder.resolve("lib/django/conf/project_template/manage.py"), "");
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));

    assertNull(DjangoFacet.getInstance(ModuleManager.getInstance(project).getModules()[0]));
  }
}
