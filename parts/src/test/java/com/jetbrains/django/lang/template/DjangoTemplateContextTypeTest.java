/*
 * Checks the Django live-template context taken from the registered contexts against a Django
 * template and a Mako file in a fresh project. Each offset is computed from the text itself: one
 * inside the tag name block, one inside the variable title, and one inside the Mako file.
 */
package com.jetbrains.django.lang.template;

import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The "Django" live-template context, as registered: it applies on a tag name of a Django template only. */
class DjangoTemplateContextTypeTest {
  @Test
  void aTagNameOfATemplateIsInTheContextAVariableAndAnotherFileAreNot(@TempDir Path folder) throws Exception {
    String text = "{% block b %}{{ title }}{% endblock %}";
    Files.writeString(folder.resolve("page.html"), text);
    Files.writeString(folder.resolve("page.mako"), "<%block name=\"b\">x</%block>");
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    // The instance is taken from the registry entries rather than constructed, so the test
    // exercises the registered context.
    TemplateContextType context = (TemplateContextType)Registry.entries("com.intellij.liveTemplateContext").stream()
      .filter(entry -> entry.instance instanceof DjangoTemplateContextType).findFirst().orElseThrow().instance;
    PsiManager manager = PsiManager.getInstance(project);
    PsiFile page = manager.findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("page.html").toString()));
    PsiFile mako = manager.findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("page.mako").toString()));

    assertEquals("Django", context.getContextId());
    // indexOf("block") is 3, so offset 4 falls inside the tag name. By contrast, title sits inside
    // {{ }} as a variable.
    assertTrue(context.isInContext(page, text.indexOf("block") + 1));
    assertFalse(context.isInContext(page, text.indexOf("title") + 1));
    // Offset 3 lands inside the word block of <%block, in a file that is not a Django template.
    assertFalse(context.isInContext(mako, 3));
  }
}
