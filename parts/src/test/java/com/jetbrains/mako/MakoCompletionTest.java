/*
 * Asks Mako's control-line completion for its variants in a real template. The test writes a
 * two-line file and starts the IDE on its folder with output discarded. It then picks the
 * contributor registered for Mako from the registry, calls it at the file's end, and compares the
 * offered lookup strings as a set.
 */
package com.jetbrains.mako;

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
import com.jetbrains.mako.editor.MakoControlCompletionContributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.*;

/** Completion of Mako control lines, through the contributor registered for Mako. */
class MakoCompletionTest {
  @Test
  void aControlLineInsideAForBlockOffersTheBlockOpenersAndEndfor(@TempDir Path folder) throws Exception {
    // The caret follows a lone `%` on the second line, inside a `for` block that has no end yet.
    String text = "% for x in items:\n%";
    Files.writeString(folder.resolve("page.mako"), text);
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    // Filtering on both the class and the language attribute skips any registration of this
    // contributor for another language.
    CompletionContributor contributor = (CompletionContributor)Registry.entries("com.intellij.completion.contributor").stream()
      .filter(entry -> entry.instance instanceof MakoControlCompletionContributor && "Mako".equals(entry.attributes.get("language")))
      .findFirst().orElseThrow().instance;
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("page.mako").toString()));

    CompletionResultSet result = new CompletionResultSet();
    // The element is the last character, the `%`, and the offset is the end of the text.
    contributor.fillCompletionVariants(new CompletionParameters(file.findElementAt(text.length() - 1), file, text.length()), result);
    // Collecting into a set removes duplicates, and the comparison ignores order.
    Set<String> offered = new TreeSet<>();
    for (LookupElement item : result.getItems()) offered.add(item.getLookupString());
    // "%" with no space after it: the items carry the "%" as well
    assertEquals(Set.of("%def", "%endfor", "%for", "%if", "%while"), offered);
  }
}
