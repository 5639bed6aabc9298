/*
 * Writes a template into a temporary folder, opens it with Main.start and Main.run, and checks the
 * report that gets printed. open returns the whole report. tree cuts out the tree section and
 * reduces each node line to its type and any quoted text. One test parses a valid loop, filter and
 * condition and expects no problems. The other parses broken tags and expects one error for each
 * gap, each at an empty offset range.
 */
package com.jetbrains.django.lang.template.parsing.parser;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class DjangoTemplateParsingTest {
  /**
   * Returns the full report so each caller can slice out the section it needs. A new stream is
   * made on every call, so a test sees only what its own project printed.
   */
  private static String open(Path folder, String text) throws Exception {
    Files.writeString(folder.resolve("page.html"), text);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"open", "page.html"});
    return output.toString();
  }

  /** The tree printed, without its whitespace, ranges and PSI class names. */
  private static String tree(String printed) {
    StringBuilder result = new StringBuilder();
    // The +6 skips the five characters of tree: and the one character after it. The slice stops
    // where the problems: section begins, so only tree lines are looped over.
    for (String line : printed.substring(printed.indexOf("tree:") + 6, printed.indexOf("problems:")).split("\n")) {
      if (line.contains("WHITE_SPACE")) continue;
      String indent = line.substring(0, line.length() - line.stripLeading().length());
      // The limit of 3 keeps quoted text whole even when it holds spaces. A stripped line A B 'c
      // d' splits into A, B and 'c d' and is written as A 'c d'. A line whose third word is not
      // quoted keeps only A.
      String[] words = line.strip().split(" ", 3);
      result.append(indent).append(words[0]).append(words.length > 2 && words[2].startsWith("'") ? " " + words[2] : "").append('\n');
    }
    return result.toString();
  }

  @Test
  void theStartOpensATemplateAndPrintsItsTagTree(@TempDir Path folder) throws Exception {
    String printed = open(folder, "{% for x in xs %}{{ x.name|default:'-' }}{% endfor %}{% if a and not b %}{% endif %}");
    // The final empty string makes the joined text end in a newline, matching the newline tree
    // appends after every line. The whole report is passed as the failure message.
    assertEquals(String.join("\n",
      "  DJANGO_TEMPLATE_FILE",
      "    DJANGO_TEMPLATE_XML_TAG", "      TAG_START '{%'", "      FOR_TAG", "        TAG_NAME", "          DJANGO_TAG_NAME 'for'",
      "        VAR", "          ID 'x'", "        in 'in'", "        VAR", "          ID 'xs'", "      TAG_END '%}'",
      "    DJANGO_TEMPLATE_XML_TAG", "      EXPR_START '{{'", "      FILTERS", "        MEMBER", "          VAR", "            ID 'x'",
      "          . '.'", "          MEMBER_NAME", "            ID 'name'", "        FILTER", "          | '|'", "          FILTER_NAME",
      "            ID 'default'", "          : ':'", "          STRING", "            SINGLE_QUOTED_STRING_LITERAL ''-''", "      EXPR_END '}}'",
      "    DJANGO_TEMPLATE_XML_TAG", "      TAG_START '{%'", "      TAG_NAME", "        DJANGO_TAG_NAME 'endfor'", "      TAG_END '%}'",
      "    DJANGO_TEMPLATE_XML_TAG", "      TAG_START '{%'", "      IF_TAG", "        TAG_NAME", "          DJANGO_TAG_NAME 'if'", "        LOGICAL",
      "          VAR", "            ID 'a'", "          and 'and'", "          NOT", "            not 'not'", "            VAR", "              ID 'b'",
      "      TAG_END '%}'",
      "    DJANGO_TEMPLATE_XML_TAG", "      TAG_START '{%'", "      TAG_NAME", "        DJANGO_TAG_NAME 'endif'", "      TAG_END '%}'", ""),
      tree(printed), printed);
    assertTrue(printed.contains("problems:\n  none\n"), printed);
  }

  @Test
  void missingPartsOfTagsAndExpressionsAreProblems(@TempDir Path folder) throws Exception {
    // The expected offsets come from this text. 6 is just before the %} of the empty if. 14 is
    // just before the }} after a. 20 is the end of the 20-character text, where }} is missing.
    String printed = open(folder, "{% if %}{{ a. }}{{ b");
    // The section is cut off at folding:, which is the section that follows problems in the
    // report.
    String problems = printed.substring(printed.indexOf("problems:"), printed.indexOf("folding:"));
    assertEquals(String.join("\n", "problems:", "  6-6 ERROR: Expression expected", "  14-14 ERROR: Member name expected",
                             "  20-20 ERROR: '}}' expected", ""), problems);
  }
}
