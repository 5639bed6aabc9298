/*
 * Runs the ShowModelsDependency action on one folder at a time and checks that the kind of diagram
 * follows the facets attached to the project's first module. The test writes Django-style models
 * into blog and App Engine db models into guestbook. It starts a project whose printed output goes
 * into one shared buffer. It then adds facets step by step and asks for a diagram after each
 * change. The show helper clears that buffer before every run, so each returned string holds one
 * action's output only.
 */
package com.jetbrains;

import com.intellij.idea.Main;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.appengine.facet.AppEngineFacetType;
import com.jetbrains.django.facet.DjangoFacetType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class ShowModelsDependencyActionTest {
  @Test
  void picksTheDiagramFromTheModuleFacets(@TempDir Path folder) throws Exception {
    Files.createDirectories(folder.resolve("blog"));
    Files.writeString(folder.resolve("blog/models.py"), """
      from django.db.models.base import Model
      from django.db.models.fields import CharField
      from django.db.models.fields.related import ForeignKey

      class Author(Model):
          name = CharField(max_length=50)

      class Post(Model):
          title = CharField(max_length=200)
          author = ForeignKey(Author)
      """);
    Files.createDirectories(folder.resolve("guestbook"));
    Files.writeString(folder.resolve("guestbook/models.py"), """
      from google.appengine.ext.db import Model, StringProperty, ReferenceProperty, SelfReferenceProperty

      class Greeting(Model):
          content = StringProperty()
          reply_to = SelfReferenceProperty()
      """);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Module module = ModuleManager.getInstance(project).getModules()[0];

    // With no facet attached, the blog models come out under the SQLAlchemy title, even though
    // they import Django classes.
    String diagram = show(project, output, "blog");
    assertTrue(diagram.contains("diagram SQLAlchemy Model Dependency Diagram\n"), diagram);

    // The Django facet goes on the same module. The next checks show that the ForeignKey field
    // becomes both a member line of the Post node and an edge from Post to Author.
    DjangoFacetType.createDjangoFacet(module, DjangoFacetType.createDefaultConfiguration(project));
    diagram = show(project, output, "blog");
    assertTrue(diagram.contains("diagram Django Model Dependency Diagram\n  node "), diagram);
    assertTrue(diagram.contains("  node Post\n    author: ForeignKey\n"), diagram);
    assertTrue(diagram.contains("  edge Post -> Author "), diagram);
    // Only the named folder is read: Greeting lives in guestbook, so it must not show up in the
    // blog diagram.
    assertFalse(diagram.contains("node Greeting"), diagram);

    // The Django facet stays attached. With both facets present, the guestbook diagram carries the
    // App Engine title and holds only guestbook's classes.
    AppEngineFacetType.createAppEngineFacet(module, AppEngineFacetType.getDefaultConfiguration(project));
    diagram = show(project, output, "guestbook");
    assertTrue(diagram.contains("diagram Google App Engine Model Dependency Diagram"), diagram);
    assertTrue(diagram.contains("  node Greeting\n"), diagram);
    assertFalse(diagram.contains("node Post"), diagram);
  }

  private static String show(Project project, ByteArrayOutputStream output, String folder) throws Exception {
    // Without this reset the buffer would still hold the start-up output and earlier diagrams, so
    // a contains check could pass on stale text.
    output.reset();
    Main.run(project, new String[]{"action", "ShowModelsDependency", folder});
    return output.toString();
  }
}
