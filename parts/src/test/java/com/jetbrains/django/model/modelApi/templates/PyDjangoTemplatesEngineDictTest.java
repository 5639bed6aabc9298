package com.jetbrains.django.model.modelApi.templates;

import com.intellij.idea.Main;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The engines of a Django project's TEMPLATES setting, as the settings model reads them. */
class PyDjangoTemplatesEngineDictTest {
  @Test
  void readsTheEnginesOfTheTemplatesSetting(@TempDir Path folder) throws Exception {
    Path templates = Files.createDirectories(folder.resolve("templates"));
    Files.writeString(folder.resolve("manage.py"), "");
    Files.writeString(folder.resolve("urls.py"), "urlpatterns = []\n");
    Files.writeString(folder.resolve("settings.py"), """
      TEMPLATES = [
          {
              'BACKEND': 'django.template.backends.jinja2.Jinja2',
              'NAME': 'pages',
              'DIRS': ['%s', '%s/missing'],
              'APP_DIRS': False,
              'OPTIONS': {'environment': 'site.jinja_env'},
          },
          {'DIRS': [], 'APP_DIRS': True},
      ]
      """.stripIndent().formatted(templates, folder));
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    Module module = ModuleManager.getInstance(project).getModules()[0];

    List<PyDjangoTemplatesEngineDict> engines = PyDjangoTemplatesEngineDict.getDicts(module);
    // an engine with no BACKEND is dropped; the OPTIONS dict is no engine of its own either
    assertEquals(1, engines.size(), engines.toString());
    PyDjangoTemplatesEngineDict engine = engines.get(0);
    assertEquals("django.template.backends.jinja2.Jinja2", engine.getBackend());
    assertEquals("pages", engine.getNameStringAndExpression().first);
    assertFalse(engine.isAppDirs());
    // a folder that does not exist stays as an empty entry
    assertEquals(2, engine.getDirs().size());
    assertEquals(templates.toString(), engine.getDirs().get(0).getPath());
    assertNull(engine.getDirs().get(1));
  }
}
