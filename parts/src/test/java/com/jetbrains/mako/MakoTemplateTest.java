/*
 * Checks Mako templates against the report printed by the IDE's `open` command: colours, tree
 * element classes and the `problems:` section. `open` writes a file, starts the IDE on its folder
 * and returns everything printed. `range` turns a piece of the template text into the `start-end `
 * prefix that a problem line carries.
 */
package com.jetbrains.mako;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class MakoTemplateTest {
  /**
   * This helper is package-visible and static, so other tests in the package can use it.
   */
  static String open(Path folder, String name, String text) throws Exception {
    Files.writeString(folder.resolve(name), text);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"open", name});
    return output.toString();
  }

  /**
   * The range is that of the first occurrence of `part` at or after `from`, with the end exclusive
   * and a trailing space. For example, `range("ab*", "*", 0)` gives `2-3 `. An absent part gives a
   * start of -1.
   */
  static String range(String text, String part, int from) {
    int start = text.indexOf(part, from);
    return start + "-" + (start + part.length()) + " ";
  }

  @Test
  void opensTemplateWithItsColoursAndChecks(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("base.mako"), "<html>${self.body()}</html>\n");
    // Each line feeds one check: a resolvable inherit, a namespace pointing to a missing file, a
    // star import, a def with a defaulted parameter, a control block with a filter, a def call
    // with a wrong argument, and an unclosed doc comment.
    String text = "<%inherit file=\"base.mako\"/>\n" +
                  "<%namespace name=\"util\" file=\"missing.mako\"/>\n" +
                  "<%! from os.path import * %>\n" +
                  "<%def name=\"greet(name, greeting='Hello')\"><p>${greeting}, ${name}!</p></%def>\n" +
                  "% for item in items:\n" +
                  "  <li>${item | h}</li>\n" +
                  "% endfor\n" +
                  "<%self:greet title=\"x\"></%self:greet>\n" +
                  "<%doc> never closed\n";
    String printed = open(folder, "page.mako", text);
    assertTrue(printed.contains("file page.mako: file type Mako, language Mako"), printed);
    assertTrue(printed.contains("'% for' MAKO.CONTROL_STRUCTURE_ID"), printed);
    assertTrue(printed.contains("TAG_BLOCK MakoFunction"), printed);
    assertTrue(printed.contains("PARAMETER_LIST PyParameterListImpl"), printed);
    assertTrue(printed.contains("CONTROL_BLOCK MakoControlBlock"), printed);
    String problems = printed.substring(printed.indexOf("problems:"));
    // Removing the star-import key first means that only this one `mako.` error is tolerated.
    assertFalse(problems.replace("ERROR: mako.import.star", "").contains("ERROR: mako."), problems);
    // only the namespace's file is missing: base.mako resolves from the template's folder
    assertEquals(1, problems.split("maco.unresolved.template", -1).length - 1, problems);
    assertTrue(problems.contains(range(text, "missing.mako", 0) + "WARNING: maco.unresolved.template"), problems);
    assertTrue(problems.contains(range(text, "*", 0) + "ERROR: mako.import.star.not.supported"), problems);
    // the call to the def names an argument it does not declare and leaves out the one without a default
    assertTrue(problems.contains(range(text, "title=\"x\"", 0) + "WARNING: INSP.unexpected.arg"), problems);
    // This `>` is the first one after `title=`, the end of the opening call tag.
    assertTrue(problems.contains(range(text, ">", text.indexOf("title=")) + "WARNING: INSP.parameter.unfilled"), problems);
    // an unclosed doc comment is marked at its last character
    int last = text.indexOf("closed") + 5;
    assertTrue(problems.contains(last + "-" + (last + 1) + " ERROR: maco.unclosed.comment"), problems);
    // The substitution's colour is reported as an INFORMATION entry over the whole `${greeting}`.
    assertTrue(problems.contains(range(text, "${greeting}", 0) + "INFORMATION: (colour MAKO.SUBSTITUTION)"), problems);
  }

  @Test
  void controlBlockWithoutItsEndIsNotClosed(@TempDir Path folder) throws Exception {
    // The `if` block has no `% endif`, so the report must flag it as unclosed.
    String printed = open(folder, "t.mako", "% if x:\n  ${a}\n");
    String problems = printed.substring(printed.indexOf("problems:"));
    assertTrue(problems.contains("ERROR: mako.element.0.of.mako.template.is.not.closed"), problems);
  }
}
