/*
 * Checks CSS references in two ways. One test opens a stylesheet with the "open" command and
 * counts the inspection lines printed to the captured stream. The other reads the PSI of a file
 * written to the temporary folder and asks single tokens for their references. The token helper
 * picks a token by its exact text, and the single helper insists that the token carries exactly
 * one reference.
 */
package com.intellij.psi.css.impl.util.references;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.impl.CssTreeElementFactory;
import com.intellij.psi.util.PsiTreeUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class CssReferencesTest {
  /** Opening a stylesheet from the start: an invalid value and an unknown pseudo-class are reported, valid ones not. */
  @Test
  void invalidElementsAreReportedFromTheStart(@TempDir Path folder) throws Exception {
    // Worked offsets: "blok" spans 13 to 17 on the first line. The second line starts at 33, so
    // "hovr" after "p:" spans 35 to 39. The valid "auto", "block" and "first-child" produce no
    // line.
    Files.writeString(folder.resolve("x.css"), "a { display: blok; width: auto }\np:hovr, q:first-child { margin: 0; display: block }\n");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"open", "x.css"});
    String printed = output.toString();
    assertEquals(2, printed.split("CssInvalidElementInspection: ", -1).length - 1, printed);
    assertTrue(printed.contains("13-17 CssInvalidElementInspection: invalid.css.property.value.message"), printed);
    assertTrue(printed.contains("35-39 CssInvalidElementInspection: css.unknown.pseudo.class"), printed);
  }

  /** The references the contributor's provider gives: file paths by segment, absolute URLs, pseudo-classes, property names. */
  @Test
  void tokensResolveByTheirPlace(@TempDir Path folder) throws Exception {
    Files.createDirectories(folder.resolve("img"));
    // The empty logo.png only has to exist so that the file segment of the first url can resolve.
    // none.png is never created.
    Files.writeString(folder.resolve("img/logo.png"), "");
    Files.writeString(folder.resolve("s.css"), "p:hovr { background: url(img/logo.png) }\nq:hover { colr: 0; background: url(img/none.png) }\n" +
                                               "b { background: url(http://example.org/a.png) }\n");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("s.css").toString()));

    // A relative path gives one reference per segment: "img" resolves to the directory and
    // "logo.png" to the file. For "img/none.png" the directory still resolves but the file segment
    // does not.
    PsiReference[] logo = token(file, "img/logo.png").getReferences();
    assertEquals(2, logo.length);
    assertInstanceOf(PsiDirectory.class, logo[0].resolve());
    assertEquals("logo.png", ((PsiFile)logo[1].resolve()).getName());
    PsiReference[] none = token(file, "img/none.png").getReferences();
    assertEquals(2, none.length);
    assertNotNull(none[0].resolve());
    assertNull(none[1].resolve());
    PsiReference[] url = token(file, "http://example.org/a.png").getReferences();
    assertInstanceOf(UrlReference.class, url[0]);
    assertNotNull(url[0].resolve());

    assertNull(single(token(file, "hovr")).resolve());
    assertNotNull(single(token(file, "hover")).resolve());
    // The first "background" token is in the p:hovr rule, and its name resolves to a
    // CssDeclaration element. The unknown "colr" resolves to nothing.
    assertInstanceOf(CssDeclaration.class, single(token(file, "background")).resolve());
    assertNull(single(token(file, "colr")).resolve());
    // a brace is no reference place
    assertEquals(0, token(file, "{").getReferences().length);
  }

  /**
   * Fails, with the element text in the message, unless the element has exactly one reference;
   * otherwise returns that reference.
   */
  private static PsiReference single(PsiElement element) {
    PsiReference[] references = element.getReferences();
    assertEquals(1, references.length, element.getText());
    return references[0];
  }

  /**
   * Returns the first CssTokenImpl, in the order the collection gives them, whose text equals the
   * argument. A repeated word such as "background" therefore always gives the same token. When no
   * token matches, it throws an AssertionError carrying the text.
   */
  private static PsiElement token(PsiFile file, String text) {
    for (PsiElement element : PsiTreeUtil.collectElementsOfType(file, CssTreeElementFactory.CssTokenImpl.class)) {
      if (element.getText().equals(text)) return element;
    }
    throw new AssertionError(text);
  }
}
