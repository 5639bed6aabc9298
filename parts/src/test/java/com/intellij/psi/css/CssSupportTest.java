/*
 * Each check writes one CSS file, starts the application and runs the 'open' command through the
 * open helper, then inspects the printed output: token and tree-element listings, inspection
 * reports, parse errors, a reformatted copy, and licence-check failures.
 */
package com.intellij.psi.css;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class CssSupportTest {
  /**
   * Calls Main.start anew each time, so every check gets its own project in its own folder, and
   * returns everything printed up to the end of the open command.
   */
  static String open(Path folder, String name, String text) throws Exception {
    Files.writeString(folder.resolve(name), text);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"open", name});
    return output.toString();
  }

  @Test
  void opensCssFileWithItsTreeAndTheProblemsTheInspectionsFind(@TempDir Path folder) throws Exception {
    // The text has an rgb call with two arguments and a second @import after a ruleset, which give
    // the two inspection reports checked below.
    String printed = open(folder, "x.css", "@import \"a.css\";\nh1 > a.b:hover { color: rgb(1, 2); margin: -2px }\n@import url(late.css);\n");
    assertTrue(printed.contains("file x.css: file type CSS, language CSS"), printed);
    assertTrue(printed.contains("'h1' CSS.IDENT\n"), printed);
    assertTrue(printed.contains("'@import' CSS.KEYWORD\n"), printed);
    assertTrue(printed.contains("'color' CSS.PROPERTY_NAME\n"), printed);
    assertTrue(printed.contains("'px' CSS.IDENT\n"), printed);
    assertTrue(printed.contains("CSS_RULESET CssRulesetImpl"), printed);
    assertTrue(printed.contains("CSS_CLASS CssClassImpl"), printed);
    assertTrue(printed.contains("CSS_IMPORT_LIST CssImportListImpl"), printed);
    assertTrue(printed.contains("CssRgbFunctionInspection: "), printed);
    assertTrue(printed.contains("CssInvalidImportInspection: "), printed);
    // No parse error is expected for this input.
    assertFalse(printed.contains("ERROR: "), printed);
  }

  @Test
  void parseErrorsBecomeErrorElementsAndParsingGoesOn(@TempDir Path folder) throws Exception {
    // 'color red' lacks its colon; parsing must go on past it, since the later 'p { }' still
    // counts as a second ruleset.
    String printed = open(folder, "x.css", "a { color red; b: 1 }\np { }\n");
    assertTrue(printed.contains("ERROR: expected"), printed);
    assertEquals(2, printed.split("CSS_RULESET CssRulesetImpl", -1).length - 1, printed);
  }

  @Test
  void printsAReformattedCopyAndLeavesTheFileAsItIs(@TempDir Path folder) throws Exception {
    String text = "a,b{color:red;margin:0   2px}\n@media print{p{background:url( x.png )}}\n\n\n\nh1 { }\n";
    String printed = open(folder, "x.css", text);
    // Everything after the 'reformatted:' marker is taken as the copy, so the exact comparison
    // also requires that nothing be printed after it.
    String reformatted = printed.substring(printed.indexOf("reformatted:\n") + "reformatted:\n".length());
    // Expected layout: four-space indents, one space after commas and colons, repeated spaces
    // collapsed, url( x.png ) trimmed to url(x.png), and three empty lines before h1 reduced to
    // one.
    assertEquals("a, b {\n    color: red;\n    margin: 0 2px\n}\n\n@media print {\n    p {\n        background: url(x.png)\n    }\n}\n\nh1 {\n}\n\n",
                 reformatted);
    assertEquals(text, Files.readString(folder.resolve("x.css")));
  }

  @Test
  void licenceCheckRefusesTheApplicationLevelCssSupport(@TempDir Path folder) throws Exception {
    open(folder, "x.css", "a {}");
    // The whole failure list is the message when no entry names CssSupportLoaderHelper's licence
    // check.
    assertTrue(Main.ourFailures.stream().anyMatch(f -> f.contains("CssSupportLoaderHelper: licence check: ")), Main.ourFailures.toString());
  }
}
