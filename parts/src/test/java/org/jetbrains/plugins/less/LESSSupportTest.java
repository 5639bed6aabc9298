/*
 * Writes a LESS file into a temporary folder, opens it through Main and checks the printed dump.
 * The checks cover file type and language, comment and variable tokens, declaration, operation and
 * mixin elements, and where LESSUnresolvedVariableInspection reports.
 */
package org.jetbrains.plugins.less;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class LESSSupportTest {
  /**
   * Each call starts a new project on folder and returns everything printed by startup and by the
   * open command.
   */
  static String open(Path folder, String name, String text) throws Exception {
    Files.writeString(folder.resolve(name), text);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"open", name});
    return output.toString();
  }

  @Test
  void opensLessFileWithVariablesOperationsAndMixins(@TempDir Path folder) throws Exception {
    // Only @none is undeclared: @w is declared at top level and @x is the mixin's parameter. @none
    // starts at offset 75, so the expected range is 75-80.
    String text = "// c\n@w: 10px;\n.r(@x: 2px) { b: @x; }\n#h { width: @w * (1 + 2); .r; a { c: @none; } }\n";
    String printed = open(folder, "x.less", text);
    assertTrue(printed.contains("file x.less: file type LESS, language LESS"), printed);
    assertTrue(printed.contains("LESS_COMMENT LeafPsiElement '// c'"), printed);
    assertTrue(printed.contains("'@w' LESS_VARIABLE\n"), printed);
    assertTrue(printed.contains("LESS_VARIABLE_DECLARATION"), printed);
    assertTrue(printed.contains("LESS_OPERATION"), printed);
    assertTrue(printed.contains("LESS_MIXIN"), printed);
    String problems = printed.substring(printed.indexOf("problems:"));
    // The -1 limit keeps trailing empty pieces, so the piece count minus one counts every
    // occurrence, even one at the very end.
    assertEquals(1, problems.split("LESSUnresolvedVariableInspection", -1).length - 1, problems);
    int offset = text.indexOf("@none");
    assertTrue(problems.contains(offset + "-" + (offset + 5) + " LESSUnresolvedVariableInspection"), problems);
  }

  @Test
  void variableDeclaredInABlockIsUnresolvedOutsideIt(@TempDir Path folder) throws Exception {
    String printed = open(folder, "x.less", "a { @v: 1; b: @v; }\np { c: @v; }\n");
    String problems = printed.substring(printed.indexOf("problems:"));
    assertEquals(1, problems.split("LESSUnresolvedVariableInspection", -1).length - 1, problems);
    // The second line starts at offset 20, so its @v spans 27-29; the @v used inside a's own block
    // is not reported.
    assertTrue(problems.contains("27-29 LESSUnresolvedVariableInspection"), problems);
  }
}
