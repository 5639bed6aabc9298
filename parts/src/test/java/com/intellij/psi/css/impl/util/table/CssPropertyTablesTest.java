/*
 * Exercises the CSS property tables from two sides. One side is the inspection report of the
 * "open" command. The other is in-memory files built with PsiFileFactory, whose declarations are
 * checked against their descriptors. Each call of declarations starts the application again on the
 * test's folder and parses the text as y.css, so one test may start it twice. The tests index the
 * returned list by position, in the order the declarations appear in the text. isValid and text
 * turn descriptor checks and shorthand lookups into plain values for the assertions.
 */
package com.intellij.psi.css.impl.util.table;

import com.intellij.idea.Main;
import com.intellij.lang.css.CSSLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.util.PsiTreeUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CssPropertyTablesTest {
  /**
   * Opening a stylesheet from the start: a negative width, a property set twice in one block, a font list without a
   * generic family, a selector of an unknown element, a length without a unit and an unknown property are reported.
   */
  @Test
  void tableInspectionsReportFromTheStart(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("x.css"),
                      "a { width: -5px; margin: -1px; color: red; color: blue }\nfoo, p { font-family: Arial }\nh1 { font-family: Arial, serif }\n" +
                      "b { width: 10; height: 0; z-index: 5; colr: red; -moz-foo: 1 }\n");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"open", "x.css"});
    String printed = output.toString();
    // Both width: -5px and margin: -1px are negative, yet exactly one report is expected.
    assertEquals(1, printed.split("CssNegativeValueInspection: ", -1).length - 1, printed);
    // The one property set twice in a block, color in the first rule, is expected to produce two
    // reports.
    assertEquals(2, printed.split("CssOverwrittenProperties: ", -1).length - 1, printed);
    // Only the "foo, p" rule lacks a generic family, since h1 names serif. The same rule's "foo"
    // is the one unknown element expected below.
    assertEquals(1, printed.split("CssNoGenericFontName: ", -1).length - 1, printed);
    assertEquals(1, printed.split("CssInvalidHtmlTagReferenceInspection: ", -1).length - 1, printed);
    // In the last rule only "width: 10" is expected to count as a unitless length. height: 0 and
    // z-index: 5 are expected to pass.
    assertEquals(1, printed.split("CssUnitlessNumber: ", -1).length - 1, printed);
    // Of "colr" and "-moz-foo", exactly one unknown-property report is expected.
    assertEquals(1, printed.split("CssUnknownProperty: ", -1).length - 1, printed);
  }

  private static List<CssDeclaration> declarations(Path folder, String text) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // The text becomes an in-memory PSI file, and nothing is written to the folder.
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("y.css", CSSLanguage.INSTANCE, text);
    return PsiTreeUtil.collectElementsOfType(file, CssDeclaration.class).stream().toList();
  }

  /** Values are checked against the table's value tree; a vendor-prefixed name with no entry of its own falls back to the plain one. */
  @Test
  void valuesAreValidatedAgainstTheTables(@TempDir Path folder) throws Exception {
    // Positions 0 and 1 are valid and invalid display values. Position 2 is the vendor fallback.
    // Position 3 is a capitalised "Color" that still validates. Positions 4 and 5 are the two
    // width forms.
    List<CssDeclaration> decls = declarations(folder, "a { display: block; display: blok; -moz-opacity: 0.5; Color: #fff; width: auto; width: 3px }");
    assertEquals(6, decls.size());
    assertTrue(isValid(decls.get(0)));
    assertFalse(isValid(decls.get(1)));
    CssPropertyDescriptor opacity = decls.get(2).getDescriptor();
    assertNotNull(opacity);
    assertEquals("opacity", opacity.getPropertyName());
    assertEquals(CssPropertyDescriptor.CssVersion.CSS_3_0, opacity.getCssVersion());
    assertTrue(isValid(decls.get(3)));
    assertTrue(isValid(decls.get(4)));
    assertTrue(isValid(decls.get(5)));
    // An unknown name gets no descriptor at all. This is why isValid asserts a descriptor before
    // checking terms.
    assertNull(declarations(folder, "a { colr: red }").get(0).getDescriptor());
  }

  /**
   * Fails with the declaration text when there is no descriptor. Otherwise accepts the value only
   * if every term passes isValidValue, so a value with no terms counts as valid.
   */
  private static boolean isValid(CssDeclaration declaration) {
    CssPropertyDescriptor descriptor = declaration.getDescriptor();
    assertNotNull(descriptor, declaration.getText());
    for (CssTerm term : declaration.getValue().getTerms()) {
      if (!descriptor.isValidValue(term)) return false;
    }
    return true;
  }

  /** Shorthands: the sides of a box property by the count of values, and the parts a shorthand refers to. */
  @Test
  void shorthandsExpandToTheirLonghands(@TempDir Path folder) throws Exception {
    List<CssDeclaration> decls = declarations(folder, "a { margin: 1px 2px 3px; border: 1px solid; color: red }");
    CssDeclaration margin = decls.get(0);
    assertTrue(margin.isShorthandProperty());
    // Worked example with three values: 1px goes to top, 2px to right and left, and 3px to bottom.
    // The two lookups below check the left and bottom sides.
    assertEquals(List.of("margin-top", "margin-right", "margin-bottom", "margin-left"), Arrays.asList(margin.expandShorthandProperty()));
    assertEquals("2px", text(margin.getShorthandPsiValue("margin-left")));
    assertEquals("3px", text(margin.getShorthandPsiValue("margin-bottom")));
    CssDeclaration border = decls.get(1);
    assertTrue(border.isShorthandProperty());
    assertEquals(List.of("border-width", "border-style", "border-top-color"), Arrays.asList(border.getDescriptor().getRefNames()));
    // The descriptor names three parts, but for "1px solid" only width and style are expected in
    // the expansion.
    assertEquals(List.of("border-width", "border-style"), Arrays.asList(border.expandShorthandProperty()));
    assertFalse(decls.get(2).isShorthandProperty());
  }

  /**
   * Asserts that the array is non-null and holds exactly one element, printing the array on
   * failure, then returns that element's text.
   */
  private static String text(PsiElement[] elements) {
    assertNotNull(elements);
    assertEquals(1, elements.length, Arrays.toString(elements));
    return elements[0].getText();
  }
}
