/*
 * Opens a .pyx file with two include lines through the open command. Its printed reference lines
 * show where each quoted name points: one to an existing .pxi file and one to nothing.
 */
package com.jetbrains.cython;

import com.intellij.idea.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

class CythonIncludeReferenceTest {
  @Test
  void includeRefersToTheNamedFileInsideItsQuotesAndAMissingOneToNothing(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("a.pyx"), "include \"defs.pxi\"\ninclude 'missing.pxi'\n");
    Files.writeString(folder.resolve("defs.pxi"), "DEF LIMIT = 10\n");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Main.run(Main.start(folder, new PrintStream(output, true)), new String[]{"open", "a.pyx"});
    String printed = output.toString();
    // include and its space take offsets 0-7 and the quote sits at 8, so the reference spans 9-17,
    // the name without its quotes. The target 0-15 is all 15 characters of defs.pxi, newline
    // included.
    assertTrue(printed.contains("9-17 'defs.pxi' CythonIncludeReference -> defs.pxi:0-15 CythonFile"), printed);
    // The first line is 18 characters plus a newline, so the second starts at 19 and its
    // single-quoted name spans 28-39. No file of that name exists, so the reference stays
    // unresolved.
    assertTrue(printed.contains("28-39 'missing.pxi' CythonIncludeReference -> unresolved"), printed);
  }
}
