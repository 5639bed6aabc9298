/*
 * Checks that the Django UML diagram model lists only classes derived from Django's Model, and
 * only once the module has a Django facet. The test writes blog/models.py and starts the project
 * with output discarded. It builds the data model before and after adding the facet, then compares
 * a sorted map of each node's class to its fields.
 */
package com.jetbrains.django.uml;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramNode;
import com.intellij.idea.Main;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.python.psi.PyClass;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.*;

class DjangoDiagramModelTest {
  @Test
  void showsTheModelsOfTheDjangoModuleWithTheirFields(@TempDir Path folder) throws Exception {
    Files.createDirectories(folder.resolve("blog"));
    // The imports use full module paths. Plain derives from object, so the expected result leaves
    // it out.
    Files.writeString(folder.resolve("blog/models.py"), """
      from django.db.models.base import Model
      from django.db.models.fields import CharField
      from django.db.models.fields.related import ForeignKey

      class Author(Model):
          name = CharField(max_length=50)

      class Post(Model):
          title = CharField(max_length=200)
          author = ForeignKey(Author)

      class Plain(object):
          pass
      """);
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    // All the optional arguments are null. A new model is made after the facet is added, and only
    // that one is read for the check.
    DiagramDataModel<PyClass> model = DjangoUmlDiagramProvider.getInstance().createDataModel(project, null, null, null);
    assertTrue(model.getNodes().isEmpty(), "no Django facet, no nodes");

    DjangoFacetConfiguration configuration = DjangoFacetType.createDefaultConfiguration(project);
    DjangoFacetType.createDjangoFacet(module, configuration);
    model = DjangoUmlDiagramProvider.getInstance().createDataModel(project, null, null, null);
    // TreeMaps sort both levels, so toString gives Author before Post and author before title
    // whatever order the nodes come in.
    Map<String, Object> fields = new TreeMap<>();
    for (DiagramNode<PyClass> node : model.getNodes()) {
      // Each value maps a field's attribute name to its field class name, for example author to
      // ForeignKey.
      fields.put(node.getIdentifyingElement().getName(), new TreeMap<>(com.jetbrains.django.model.DjangoModel.getFields(node.getIdentifyingElement())));
    }
    assertEquals("{Author={name=CharField}, Post={author=ForeignKey, title=CharField}}", fields.toString());
  }
}
