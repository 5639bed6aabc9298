/*
 * Checks the wrap strategy registered for the Django template language on a one-line template.
 * Asked to wrap inside the if tag, it returns the tag's start. A point in the plain text after the
 * tag keeps an ordinary word boundary.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.idea.Main;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.LineWrapPositionStrategy;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.django.lang.template.DjangoTemplateLanguage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The registered wrap strategy of Django templates moves a wrap that falls inside a tag to the tag's start. */
class DjangoTemplateLineWrapPositionStrategyTest {
  @Test
  void aLineWrapsBeforeATagRatherThanInsideIt(@TempDir Path folder) throws Exception {
    String text = "<p>{% if user.is_authenticated and user.is_staff %}hello there{% endif %}</p>";
    Files.writeString(folder.resolve("page.html"), text);
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("page.html").toString()));
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    // The strategy is fetched through the lineWrapStrategy language extension, so the test covers
    // what is registered for DjangoTemplateLanguage.
    LineWrapPositionStrategy strategy =
      new LanguageExtension<LineWrapPositionStrategy>("com.intellij.lang.lineWrapStrategy").forLanguage(DjangoTemplateLanguage.INSTANCE);

    // The preferred offset is two characters into " and", inside the if tag. The expected result
    // is 3, the index of {% if right after <p>.
    assertEquals(text.indexOf("{% if"), strategy.calculateWrapPosition(document, project, 0, text.length(), text.indexOf(" and") + 2, false, true));
    // Here the preferred offset falls inside there, outside any tag, and the result is the space
    // before that word.
    assertEquals(text.indexOf(" there"), strategy.calculateWrapPosition(document, project, 0, text.length(), text.indexOf("there") + 2, false, true));
  }
}
