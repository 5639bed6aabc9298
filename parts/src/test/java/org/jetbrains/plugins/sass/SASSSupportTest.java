/*
 * Opens small Sass files in the headless IDE and checks the report it prints: file type, tokens,
 * the PSI tree and the problems found. open writes the file, starts the IDE on the folder, runs
 * the open command and returns all printed text. Each test cuts out the tree or problems section
 * by its heading.
 */
package org.jetbrains.plugins.sass;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class SASSSupportTest {
  static String open(Path folder, String name, String text) throws Exception {
    Files.writeString(folder.resolve(name), text);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    // Autoflush, so all printed text is already in the buffer when it is read.
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"open", name});
    return output.toString();
  }

  @Test
  void opensSassFileAsBlocksNestedByIndentation(@TempDir Path folder) throws Exception {
    String printed = open(folder, "x.sass", "!c = #00ff00\n#main\n  :color !c\n  a\n    width: 2px\n  b\n");
    assertTrue(printed.contains("file x.sass: file type SASS, language SASS"), printed);
    assertTrue(printed.contains("  constant '!c'"), printed);
    assertTrue(printed.contains("'#main' SASS_RULE\n"), printed);
    assertTrue(printed.contains("':color' SASS_ATTRIBUTE\n"), printed);
    assertTrue(printed.contains("  left attribute ':color'"), printed);
    assertTrue(printed.contains("  right attribute 'width'"), printed);
    String tree = printed.substring(printed.indexOf("tree:"), printed.indexOf("problems:"));
    // #main holds the :color line, the a block (which holds width) and the b block
    assertTrue(tree.contains("    Indent block SASSIndentBlockImpl (13,54)\n      rule LeafPsiElement '#main'"), tree);
    // Offsets count from 0. The first line "!c = #00ff00\n" is 13 characters, so #main starts at
    // 13, and its block ends at 54, the end of the text. The a line starts at 31, and its block,
    // like the width line's block from 35, ends at 50, where the b line begins.
    assertTrue(tree.contains("      Indent block SASSIndentBlockImpl (31,50)\n        indent LeafPsiElement '  '\n        rule LeafPsiElement 'a'"), tree);
    assertTrue(tree.contains("        Indent block SASSIndentBlockImpl (35,50)\n          indent LeafPsiElement '    '\n          right attribute"), tree);
  }

  @Test
  void annotatesMixedIndentationAndColourSwatchesAfterColourAttributes(@TempDir Path folder) throws Exception {
    String printed = open(folder, "x.sass", "#main\n  :color #00ff00\n \t:width 10px\n  :background-color red\n");
    String problems = printed.substring(printed.indexOf("problems:"));
    // 23-25 is the space and tab that indent the :width line, while the other lines indent with
    // spaces only.
    assertTrue(problems.contains("23-25 ERROR: "), problems);
    // 15-22 is #00ff00 on the :color line, and 57-60 is red on the :background-color line, shown
    // as #ff0000. :width gets no swatch, so exactly two are counted below.
    assertTrue(problems.contains("15-22 INFORMATION: null (gutter icon #00ff00)"), problems);
    assertTrue(problems.contains("57-60 INFORMATION: null (gutter icon #ff0000)"), problems);
    assertEquals(2, problems.split("gutter icon", -1).length - 1, problems);
  }
}
