/*
 * Runs the open command on a template and cuts the printed folding section out of the output,
 * stopping where the reformatted copy begins. Each region is printed as start-end offsets followed
 * by its placeholder text.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class DjangoTemplateFoldingBuilderTest {
  private static String folding(Path folder, String text) throws Exception {
    Files.writeString(folder.resolve("page.html"), text);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"open", "page.html"});
    String printed = output.toString();
    // The whole output is shown on failure, and this check guards the substring below, which would
    // throw if folding: were absent.
    assertTrue(printed.contains("folding:"), printed);
    // the reformatted copy follows the folding regions
    return printed.substring(printed.indexOf("folding:"), printed.indexOf("reformatted:"));
  }

  @Test
  void theStartPrintsTheFoldedTagPairsAndComments(@TempDir Path folder) throws Exception {
    // The comment occupies 13-28, and its region 15-26 is the text between {# and #}. The nested
    // if pair is printed before the enclosing block.
    assertEquals(String.join("\n", "folding:", "  15-26 ' long note... %}'", "  29-62 '{% if a ... %}'", "  0-76 '{% block b ... %}'", ""),
                 folding(folder, "{% block b %}{# long note #}\n{% if a %}x{% else %}y{% endif %}{% endblock %}"));
  }

  @Test
  void anUnclosedTagFoldsNothingButItsEnclosingPairStillFolds(@TempDir Path folder) throws Exception {
    // The for tag has no endfor and gets no region, while block and endblock still span the whole
    // 44 characters.
    assertEquals(String.join("\n", "folding:", "  0-44 '{% block b ... %}'", ""),
                 folding(folder, "{% block b %}{% for x in y %}z{% endblock %}"));
  }
}
