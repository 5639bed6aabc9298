package com.jetbrains.django.lang.template.tags;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** A {% for %} tag declares its loop variables and forloop only once it has its 'in', as the start's open prints the references. */
class DjangoForTagTest {
  @Test
  void aLoopWithoutInDeclaresNothing(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("page.html"), "{% for x %}{% if forloop %}{% endif %}{% endfor %}");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"open", "page.html"});
    assertTrue(output.toString().contains("17-24 'forloop' VariableReference -> unresolved"), output.toString());
  }
}
