/*
 * The helper writes the template, starts the project, picks the completion contributor registered
 * for the DjangoTemplate language and runs it at an offset, returning the lookup strings it
 * offered. The three tests cover a partial end tag inside an open comment block, a tag name that
 * endcomment does not begin with, and plain text after a stray %}.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;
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
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Completion of the closing tag of an unclosed comment or verbatim block, through the contributor registered for Django templates. */
class DjangoTemplateCompletionContributorTest {
  private static List<String> complete(Path folder, String text, int offset) throws Exception {
    Files.writeString(folder.resolve("page.html"), text);
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    // Matching both the class and the language attribute means an instance registered for another
    // language is not picked.
    CompletionContributor contributor = (CompletionContributor)Registry.entries("com.intellij.completion.contributor").stream()
      .filter(entry -> entry.instance instanceof DjangoTemplateCompletionContributor && "DjangoTemplate".equals(entry.attributes.get("language")))
      .findFirst().orElseThrow().instance;
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("page.html").toString()));
    CompletionResultSet result = new CompletionResultSet();
    // The element passed is the one just before the caret, at offset - 1. At the end of the text
    // this is the last character rather than no element.
    contributor.fillCompletionVariants(new CompletionParameters(file.findElementAt(offset - 1), file, offset), result);
    List<String> offered = new ArrayList<>();
    for (LookupElement item : result.getItems()) offered.add(item.getLookupString());
    return offered;
  }

  @Test
  void aTagBegunInAnUnclosedCommentOffersEndcomment(@TempDir Path folder) throws Exception {
    String text = "<p>{% comment %}a note {% endc\n</p>";
    // The caret goes right after endc, begun inside a comment block that has no endcomment, so
    // endcomment is the single suggestion.
    assertEquals(List.of("endcomment"), complete(folder, text, text.indexOf("endc") + 4));
  }

  @Test
  void aTagNameThatEndcommentDoesNotBeginWithOffersNothing(@TempDir Path folder) throws Exception {
    String text = "{% comment %}a note {% endv";
    // endv is not a prefix of endcomment, so nothing is offered.
    assertEquals(List.of(), complete(folder, text, text.length()));
  }

  @Test
  void plainTextOfTheCommentAfterAClosedTagOffersNothing(@TempDir Path folder) throws Exception {
    String text = "{% comment %}a note %} more";
    // After %} the caret is in plain comment text, not in a tag name.
    assertEquals(List.of(), complete(folder, text, text.length()));
  }
}
