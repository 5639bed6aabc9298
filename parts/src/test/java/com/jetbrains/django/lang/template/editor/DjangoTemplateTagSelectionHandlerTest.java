/*
 * Runs the registered select-word handler on one fixed template, an if/else pair inside <p> inside
 * a block, and turns the returned ranges into the text they cover. The three tests put the caret
 * on an opening tag name, on text between tags, and on a closing tag name. Each expects ranges
 * that grow outward to the enclosing block pair.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Select word in a Django template, through the select-word handler registered for it: the tag, then the tag pairs around it. */
class DjangoTemplateTagSelectionHandlerTest {
  private static final String TEXT = "{% block b %}<p>{% if a %}x{% else %}y{% endif %}</p>{% endblock %}";

  private static List<String> select(Path folder, int offset) throws Exception {
    Files.writeString(folder.resolve("page.html"), TEXT);
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    DjangoTemplateTagSelectionHandler handler = (DjangoTemplateTagSelectionHandler)Registry.entries("com.intellij.extendWordSelectionHandler").stream()
      .filter(entry -> entry.instance instanceof DjangoTemplateTagSelectionHandler).findFirst().orElseThrow().instance;
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("page.html").toString()));
    PsiElement element = file.findElementAt(offset);
    // canSelect must accept the element before select is called, so a failure here points at
    // element matching rather than range building.
    assertTrue(handler.canSelect(element));
    // The editor argument is null, and the ranges are read back as substrings of TEXT in the order
    // returned.
    return handler.select(element, TEXT, offset, null).stream().map(range -> TEXT.substring(range.getStartOffset(), range.getEndOffset())).toList();
  }

  @Test
  void anOpeningTagSelectsItselfThenItsPairThenTheEnclosingPair(@TempDir Path folder) throws Exception {
    assertEquals(List.of("if", "{% if a %}", "{% if a %}x{% else %}y{% endif %}",
                         "{% block b %}<p>{% if a %}x{% else %}y{% endif %}</p>{% endblock %}"),
                 select(folder, TEXT.indexOf("if a")));
  }

  @Test
  void textBetweenTagsSelectsThePairsOfTheLastOpeningTagBeforeIt(@TempDir Path folder) throws Exception {
    // x lies between {% if a %} and {% else %}, so after the character itself the first range is
    // the whole if pair, with no single-tag range.
    assertEquals(List.of("x", "{% if a %}x{% else %}y{% endif %}",
                         "{% block b %}<p>{% if a %}x{% else %}y{% endif %}</p>{% endblock %}"),
                 select(folder, TEXT.indexOf("x")));
  }

  @Test
  void aClosingTagSelectsItselfThenThePairsItCloses(@TempDir Path folder) throws Exception {
    // A closing tag selects its name and its own tag text before the pair it closes, just as an
    // opening tag does.
    assertEquals(List.of("endif", "{% endif %}", "{% if a %}x{% else %}y{% endif %}",
                         "{% block b %}<p>{% if a %}x{% else %}y{% endif %}</p>{% endblock %}"),
                 select(folder, TEXT.indexOf("endif")));
  }
}
