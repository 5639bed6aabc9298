/*
 * Opens a route through the start and takes the highlighting section of the printed dump, the text
 * from the highlighting: header up to the tree: header. It compares that section with the expected
 * token list of offsets, text and attribute key.
 */
package com.jetbrains.django.urlPathLanguage;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

class DjangoUrlPathSyntaxHighlighterTest {
  /** A route opened from the start is coloured by its registered highlighter: brackets, colon and names, not the plain route text. */
  @Test
  void aRoutesConverterPartsAreHighlightedAndItsTextIsNot(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    // 'articles/' is nine characters long, so the bracket spans 9-10; the plain text and the
    // trailing '/' get no entry.
    Files.writeString(folder.resolve("a.urlpath"), "articles/<int:year>/");
    Main.run(project, new String[]{"open", "a.urlpath"});
    String out = output.toString(UTF_8);
    // If either header is missing, indexOf gives -1 and substring throws, which fails the test
    // before the comparison.
    String highlighting = out.substring(out.indexOf("highlighting:"), out.indexOf("tree:"));
    // Carriage returns are stripped, so the text block, which holds only \n line ends, also
    // matches output printed with \r\n.
    assertEquals("""
                   highlighting:
                     9-10 '<' DJANGO_URL_PATH_BRACKETS
                     10-13 'int' DJANGO_URL_PATH_IDENTIFIER
                     13-14 ':' DJANGO_URL_PATH_COLON
                     14-18 'year' DJANGO_URL_PATH_IDENTIFIER
                     18-19 '>' DJANGO_URL_PATH_BRACKETS
                   """, highlighting.replace("\r", ""), out);
  }
}
