/*
 * Runs two application-level checks on stylesheets in a temporary folder. One opens a CSS file
 * through the 'open' command and counts inspection names in the printed output; the other loads an
 * SCSS file and resolves the references on its import string and its variable use.
 */
package com.intellij.psi.css;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.scss.SCSSElementTypes;
import org.jetbrains.plugins.scss.references.SCSSImportReference;
import org.jetbrains.plugins.scss.references.SCSSVariableReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class CssInspectionsLoaderTest {
  /**
   * The loader's inspections run on a stylesheet opened from the start: four sides of one box property given one by one are
   * reported once, two sides are not; a class that no HTML uses is reported.
   */
  @Test
  void fourSidesGivenOneByOneAreReported(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("x.css"), "a { margin-top: 1px; margin-right: 2px; margin-bottom: 1px; margin-left: 2px }\n" +
                                                "b { padding-top: 1px; padding-left: 1px }\n.unused { color: blue }\n");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"open", "x.css"});
    String printed = output.toString();
    // split with limit -1 keeps trailing empty strings, so the number of pieces minus one is the
    // exact number of occurrences, even when the text ends with the marker.
    assertEquals(1, printed.split("CssOptimizeSimilarProperties: ", -1).length - 1, printed);
    // The range 4-19 is the first declaration 'margin-top: 1px', which starts after the four
    // characters 'a { ' and ends just before its semicolon.
    assertTrue(printed.contains("4-19 CssOptimizeSimilarProperties: "), printed);
    assertTrue(printed.contains("CssUnusedSymbol: "), printed);
  }

  /** SCSS's references, registered by its contributor: an imported name finds its partial (_b.scss), a variable its declaration. */
  @Test
  void scssImportsAndVariablesResolve(@TempDir Path folder) throws Exception {
    // The import says only "b", lacking the underscore and the .scss extension of _b.scss, so both
    // have to be supplied for it to resolve.
    Files.writeString(folder.resolve("_b.scss"), "$q: 2px;\n");
    // Only $w in the width value is an SCSS_VARIABLE element; the '$w: 1px' declaration is not,
    // which is why one match is expected below.
    Files.writeString(folder.resolve("a.scss"), "@import \"b\";\n$w: 1px;\na { width: $w; }\n");
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream()));
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("a.scss").toString()));
    // The first CssString found in the tree is the import's "b".
    CssString imported = PsiTreeUtil.findChildOfType(file, CssString.class);
    SCSSImportReference partial = null;
    // The string can carry other references, so the import reference is picked by type, and the
    // last match wins.
    for (PsiReference reference : imported.getReferences()) {
      if (reference instanceof SCSSImportReference) partial = (SCSSImportReference)reference;
    }
    assertNotNull(partial);
    assertEquals("_b.scss", ((PsiFile)partial.resolve()).getName());
    PsiElement[] variables = PsiTreeUtil.collectElements(file, e -> e.getNode() != null && e.getNode().getElementType() == SCSSElementTypes.SCSS_VARIABLE);
    assertEquals(1, variables.length);
    PsiReference declaration = null;
    for (PsiReference reference : variables[0].getReferences()) {
      if (reference instanceof SCSSVariableReference) declaration = reference;
    }
    assertNotNull(declaration);
    // Only that the variable resolves to some element is checked, not which declaration it finds.
    assertNotNull(declaration.resolve());
  }
}
