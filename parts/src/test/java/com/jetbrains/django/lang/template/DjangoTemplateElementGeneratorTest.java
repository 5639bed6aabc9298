/*
 * Checks that the generator obtained for a started project parses a variable name, a quoted string
 * and a dotted member access into elements whose text equals the input.
 */
package com.jetbrains.django.lang.template;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class DjangoTemplateElementGeneratorTest {
  @Test
  void theRegisteredGeneratorBuildsTemplateElementsFromText(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    DjangoTemplateElementGenerator generator = DjangoTemplateElementGenerator.getInstance(project);
    assertEquals("user", generator.createVariableReference("user").getText());
    // The quotes stay part of the literal's text.
    assertEquals("'base.html'", generator.createStringLiteral("'base.html'").getText());
    assertEquals("a.b", generator.createMemberExpression("a.b").getText());
  }
}
