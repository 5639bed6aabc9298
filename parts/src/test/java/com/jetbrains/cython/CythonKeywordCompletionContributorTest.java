/*
 * Asks the registered Cython keyword completion contributor what it offers at the end of a .pyx
 * text. The helper writes the text and starts a project. It picks the contributor's registration
 * by both class and language attribute, calls it with the element at the last character, and
 * collects the lookup strings. One test checks a bare line start at module level, the other a line
 * that begins with cdef.
 */
package com.jetbrains.cython;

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

/** Cython's keyword completion, through the contributor registered for Cython, at the end of a .pyx file's text. */
class CythonKeywordCompletionContributorTest {
  /**
   * Every call rewrites x.pyx and starts a new project on the folder; each test calls it once.
   */
  private static List<String> complete(Path folder, String text) throws Exception {
    Files.writeString(folder.resolve("x.pyx"), text);
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    // The filter needs both the class and the Cython language attribute. orElseThrow fails the
    // test when no such registration exists.
    CompletionContributor contributor = (CompletionContributor)Registry.entries("com.intellij.completion.contributor").stream()
      .filter(entry -> entry.instance instanceof CythonKeywordCompletionContributor && "Cython".equals(entry.attributes.get("language")))
      .findFirst().orElseThrow().instance;
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("x.pyx").toString()));
    // The result set starts empty and the contributor adds its lookups to it.
    CompletionResultSet result = new CompletionResultSet();
    // The element is taken at the last character and the caret offset one past it: for "ci" that
    // is the element at 1 with the caret at 2. An empty text would ask for offset -1.
    contributor.fillCompletionVariants(new CompletionParameters(file.findElementAt(text.length() - 1), file, text.length()), result);
    List<String> offered = new ArrayList<>();
    for (LookupElement item : result.getItems()) offered.add(item.getLookupString());
    return offered;
  }

  @Test
  void aLineStartAtModuleLevelOffersImportsDeclarationsAndMacros(@TempDir Path folder) throws Exception {
    List<String> offered = complete(folder, "ci");
    // include, DEF and the other words do not start with ci, so the offered list is not narrowed
    // by the typed prefix.
    assertTrue(offered.containsAll(List.of("cimport", "include", "ctypedef", "cdef", "cpdef", "DEF", "IF", "ELSE")), offered.toString());
    // public belongs after cdef, so it is absent at the start of a module-level line.
    assertFalse(offered.contains("public"), offered.toString());
  }

  @Test
  void afterCdefTheModifiersAndKindsAreOfferedButNoImports(@TempDir Path folder) throws Exception {
    List<String> offered = complete(folder, "cdef pu");
    // After cdef the list holds modifiers and kinds of declaration, while cimport drops out.
    assertTrue(offered.containsAll(List.of("public", "readonly", "api", "struct", "enum")), offered.toString());
    assertFalse(offered.contains("cimport"), offered.toString());
  }
}
