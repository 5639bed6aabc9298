/*
 * Checks the IDE's report for a Jinja2 template. Each test writes the template into a temporary
 * folder, starts the IDE there with its printing captured, and runs the `open` command. The test
 * then reads the report's `tokens:`, `highlighting:`, `tree:` and `problems:` sections, which
 * appear in that order.
 */
package com.jetbrains.jinja2;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class Jinja2TemplateTest {
  private static String open(Path folder, String text) throws Exception {
    Files.writeString(folder.resolve("t.jinja2"), text);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"open", "t.jinja2"});
    return output.toString();
  }

  @Test
  void theStartOpensAJinja2TemplateWithItsOwnTokensAndTree(@TempDir Path folder) throws Exception {
    String printed = open(folder, "{%- set a = 1.5 -%}{{ (a + b) * f(2)|round }}{% if a is odd %}{% endif %}");
    assertTrue(printed.contains("file t.jinja2: file type Jinja2, language Jinja2"), printed);
    // Cutting out the text between two section headers keeps a token check from matching text in
    // another section.
    String tokens = printed.substring(printed.indexOf("tokens:"), printed.indexOf("highlighting:"));
    for (String token : new String[]{"TAG_START_TRIM '{%-'", "FLOAT_LITERAL '1.5'", "TAG_END_TRIM '-%}'", "LPAR '('", "ADD '+'", "MUL '*'", "IS 'is'"}) {
      // The two-space indent and the trailing newline make each check match a whole token line.
      assertTrue(tokens.contains("  " + token + "\n"), tokens);
    }
    // In `{%- set a = 1.5`, the `1` is at offset 12, so `1.5` spans 12 to 15, end exclusive.
    assertTrue(printed.contains("  12-15 '1.5' DJANGO_NUMBER\n"), printed);
    String tree = printed.substring(printed.indexOf("tree:"), printed.indexOf("problems:"));
    assertTrue(tree.startsWith("tree:\n  JINJA2_TEMPLATE_FILE"), tree);
    for (String node : new String[]{"SET_TAG", "CONST", "BINOP", "FUNCTION_CALL", "FILTERS", "TEST"}) {
      assertTrue(tree.contains(" " + node + " "), node + "\n" + tree);
    }
    assertTrue(printed.contains("problems:\n  none\n"), printed);
  }

  @Test
  void aSetTagWithoutAssignmentIsAProblem(@TempDir Path folder) throws Exception {
    String printed = open(folder, "{% set a %}");
    // In `{% set a %}`, offset 9 is the `%` of `%}`, where `=` was expected, so the problem has
    // the empty range 9-9.
    assertTrue(printed.contains("problems:\n  9-9 ERROR: '=' expected\n"), printed);
  }
}
