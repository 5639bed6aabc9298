/*
 * Opens small SCSS files in the headless IDE, with the same open helper as the Sass test, and
 * checks the printed tokens, PSI element types and problems. The second test checks that only uses
 * with no visible declaration are reported, by their character offsets in the text.
 */
package org.jetbrains.plugins.scss;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class SCSSSupportTest {
  static String open(Path folder, String name, String text) throws Exception {
    Files.writeString(folder.resolve(name), text);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"open", name});
    return output.toString();
  }

  @Test
  void opensScssFileWithVariablesMixinsAndControlDirectives(@TempDir Path folder) throws Exception {
    // One line each for a variable, a mixin with a parameter, and a rule using an arithmetic
    // operation, an include and a @warn; none of them may produce an error.
    String printed = open(folder, "x.scss", "$b: 1px;\n@mixin m($w) { width: $w; }\n.a { margin: $b * 2; @include m(3px); @warn \"w\"; }\n");
    assertTrue(printed.contains("file x.scss: file type SCSS, language SCSS"), printed);
    assertTrue(printed.contains("'$b' SASS_CONSTANT\n"), printed);
    assertTrue(printed.contains("'@mixin' SASS_MIXIN\n"), printed);
    assertTrue(printed.contains("SCSS_VARIABLE_DECLARATION SCSSVariableDeclarationImpl"), printed);
    assertTrue(printed.contains("SCSS_MIXIN_DECLARATION SCSSMixinDeclarationImpl"), printed);
    assertTrue(printed.contains("SCSS_INCLUDE SCSSIncludeImpl"), printed);
    assertTrue(printed.contains("SCSS_OPERATION SCSSOperationImpl"), printed);
    assertTrue(printed.contains("SCSS_WARN_STATEMENT SCSSWarnStatementImpl"), printed);
    assertFalse(printed.contains("ERROR: "), printed);
  }

  @Test
  void reportsVariablesAndMixinsNoVisibleDeclarationDefines(@TempDir Path folder) throws Exception {
    // $in is declared inside .a, so its use in .e is unresolved, and $late is used before its
    // declaration at the end. Mixin n is never declared, while $b and mixin m resolve.
    String text = "$b: 1;\n@mixin m { c: $b; }\n.a { $in: 2; d: $in; @include m; }\n.e { f: $in; @include n; g: $late; }\n$late: 3;\n";
    String printed = open(folder, "x.scss", text);
    String problems = printed.substring(printed.indexOf("problems:"));
    // split with limit -1 keeps trailing empty parts, so the part count minus one is the number of
    // occurrences.
    assertEquals(2, problems.split("SCSSUnresolvedVariableInspection", -1).length - 1, problems);
    // lastIndexOf picks the use in .e at offset 70, not the resolved one in .a, giving the range
    // 70-73.
    int in = text.lastIndexOf("$in;");
    assertTrue(problems.contains(in + "-" + (in + 3) + " SCSSUnresolvedVariableInspection"), problems);
    // indexOf finds the use at 90, before the declaration, giving the range 90-95.
    int late = text.indexOf("$late;");
    assertTrue(problems.contains(late + "-" + (late + 5) + " SCSSUnresolvedVariableInspection"), problems);
    assertEquals(1, problems.split("SCSSUnresolvedMixinInspection", -1).length - 1, problems);
    // The mixin name n after "@include " starts at 84, giving the range 84-85.
    int n = text.indexOf("@include n;") + "@include ".length();
    assertTrue(problems.contains(n + "-" + (n + 1) + " SCSSUnresolvedMixinInspection"), problems);
  }
}
