/*
 * Runs the incompatible inspection over temporary template files made by the element generator,
 * with the Django version supplied by a small obtainer built on a fixed 1.x minor number. Each
 * problem is rendered as the flagged element's text and its description key. The tests cover
 * blocktrans trimmed under 1.6 and 1.7, the url tag's quoted or unquoted view name under 1.4 and
 * 1.5, and the inspection built with no argument, which reports nothing.
 */
package com.jetbrains.django.lang.template.inspection.incompatible;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.django.lang.template.DjangoTemplateElementGenerator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DjangoIncompatibleInspectionTest {
  /** A Django of the given minor version 1.x. */
  private static DjangoVersionObtainer django(int minor) {
    return new DjangoVersionObtainer() {
      @Override
      Boolean getIsDjangoVersionOrMore(int wanted, PsiElement element) {
        // The answer is true when minor >= wanted. For example, django(6) answers false when asked
        // for 7.
        return minor >= wanted;
      }
    };
  }

  private static List<String> problems(Project project, DjangoIncompatibleInspection inspection, String text) {
    PsiFile file = DjangoTemplateElementGenerator.getInstance(project).createTempFile(text);
    List<String> problems = new ArrayList<>();
    // checkFile runs with isOnTheFly false, and each descriptor gives one entry of element text
    // plus description template.
    ProblemDescriptor[] descriptors = inspection.checkFile(file, InspectionManager.getInstance(project), false);
    for (ProblemDescriptor descriptor : descriptors) problems.add(descriptor.getPsiElement().getText() + ": " + descriptor.getDescriptionTemplate());
    return problems;
  }

  @Test
  void theRegisteredInspectionFindsTagsThatAnOlderDjangoDoesNotKnow(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    assertTrue(Registry.entries("com.intellij.localInspection").stream()
                 .anyMatch(entry -> entry.instance instanceof DjangoIncompatibleInspection && "DjangoTemplate".equals(entry.attributes.get("language"))));
    String text = "{% blocktrans trimmed %}Hi{% endblocktrans %}{% blocktrans %}Hi{% endblocktrans %}";
    // Under 1.6 only the trimmed blocktrans is reported; the plain one is not.
    assertEquals(List.of("blocktrans trimmed: inspection.incompatible.error"), problems(project, new DjangoIncompatibleInspection(django(6)), text));
    assertEquals(List.of(), problems(project, new DjangoIncompatibleInspection(django(7)), text));
  }

  @Test
  void aUrlTagsViewIsQuotedFromDjango15AndUnquotedBefore(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    String text = "{% url home %}{% url 'home' 3 %}";
    // Under 1.5 the unquoted home is flagged, and under 1.4 the quoted 'home' is flagged instead.
    assertEquals(List.of("home: inspection.incompatible.url_tag.error"), problems(project, new DjangoIncompatibleInspection(django(5)), text));
    assertEquals(List.of("'home': inspection.incompatible.url_tag.error"), problems(project, new DjangoIncompatibleInspection(django(4)), text));
  }

  @Test
  void anUnknownDjangoVersionReportsNothing(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    assertEquals(List.of(), problems(project, new DjangoIncompatibleInspection(), "{% blocktrans trimmed %}Hi{% endblocktrans %}"));
  }
}
