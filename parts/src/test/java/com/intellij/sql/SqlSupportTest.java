/*
 * Tests SQL support end to end. open writes x.sql into the temporary folder, starts the
 * application with a captured stream, runs the "open" command and returns everything printed.
 * section cuts one named block, such as "tree", "problems" or "spellchecking", out of that report.
 * Each test then checks the parse tree, the error list or the spellchecked words of its own text.
 */
package com.intellij.sql;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The SQL jobs that run when a .sql file is opened from the start: the SQLite parser, expressions, spellchecking. */
class SqlSupportTest {
  /**
   * Each call overwrites x.sql and starts the application again on the folder.
   */
  static String open(Path folder, String text) throws Exception {
    Files.writeString(folder.resolve("x.sql"), text);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"open", "x.sql"});
    return output.toString();
  }

  /** The indented lines under "name:". */
  private static String section(String printed, String name) {
    // Worked example: for "tree:\n  A\n  B\nproblems:\n  none" and the name "tree", reading starts
    // after "tree:\n" (name length plus 2). It keeps "  A" and "  B", stops at "problems:", and
    // returns "  A\n  B". Only the first "tree:" is used.
    int start = printed.indexOf(name + ":\n");
    assertTrue(start >= 0, printed);
    StringBuilder lines = new StringBuilder();
    for (String line : printed.substring(start + name.length() + 2).split("\n")) {
      // The first line without a two-space indent ends the block, and an empty line counts as such
      // a line. If no line is indented, the result is an empty string.
      if (!line.startsWith("  ")) break;
      lines.append(lines.length() == 0 ? "" : "\n").append(line);
    }
    return lines.toString();
  }

  @Test
  void parsesSqliteUtilityStatements(@TempDir Path folder) throws Exception {
    String printed = open(folder, "PRAGMA main.cache_size = 2000;\nVACUUM;\nSAVEPOINT sp1;\nEXPLAIN QUERY PLAN RELEASE SAVEPOINT sp1;\n");
    assertTrue(printed.contains("file x.sql: file type SQL, language SQL"), printed);
    String tree = section(printed, "tree");
    assertTrue(tree.contains("SQLITE_PRAGMA_STATEMENT"), tree);
    assertTrue(tree.contains("SQL_SCHEMA_REFERENCE"), tree);
    assertTrue(tree.contains("SQLITE_VACUUM_STATEMENT"), tree);
    assertTrue(tree.contains("SQLITE_CREATE_SAVEPOINT_STATEMENT"), tree);
    // (?s) lets the dot cross line breaks, so the pattern checks that these nodes occur in this
    // order anywhere in the multi-line tree.
    assertTrue(tree.matches("(?s).*SQLITE_EXPLAIN_STATEMENT.*QUERY.*PLAN.*SQLITE_RELEASE_SAVEPOINT_STATEMENT.*"), tree);
    assertEquals("  none", section(printed, "problems"));
  }

  @Test
  void aBrokenStatementIsReportedAndTheNextOneStillParses(@TempDir Path folder) throws Exception {
    String printed = open(folder, "PRAGMA table_info(;\nSELECT 1;\nVACUUM;\n");
    String problems = section(printed, "problems");
    assertTrue(problems.contains("18-18 ERROR: identifier expected, got ';'"), problems);
    assertTrue(problems.contains("20-28 ERROR: ") && problems.contains(" expected, got 'SELECT'"), problems);
    assertTrue(section(printed, "tree").contains("SQLITE_VACUUM_STATEMENT"), printed);
  }

  @Test
  void parsesCommonExpressions(@TempDir Path folder) throws Exception {
    String printed = open(folder, "ATTACH DATABASE lower(cfg.dir) || '/a.db' AS archive;\n");
    String tree = section(printed, "tree");
    assertTrue(tree.matches("(?s).*SQL_BINARY_EXPRESSION.*SQL_FUNCTION_CALL.*'lower'.*SQL_EXPRESSION_LIST.*SQL_REFERENCE.*'cfg'.*'dir'.*SQL_OP_CONCAT.*SQL_LITERAL_EXPRESSION.*SQL_STRING SqlStringTokenElement.*"), tree);
    assertEquals("  none", section(printed, "problems"));
  }

  @Test
  void spellchecksTheWordsOfIdentifiersStringsAndComments(@TempDir Path folder) throws Exception {
    String printed = open(folder, "-- a smal note\nATTACH 'old_fileName' AS __2archiveDb;\n");
    String words = section(printed, "spellchecking");
    // Words split at underscores and case changes: 'old_fileName' gives old, file and Name at 23,
    // 27 and 31. In "__2archiveDb" the underscores and the digit are skipped, leaving archive at
    // 43 and Db at 50.
    assertEquals(String.join("\n", "  3-4 a", "  5-9 smal", "  10-14 note", "  23-26 old", "  27-31 file", "  31-35 Name",
                             "  43-50 archive", "  50-52 Db"), words);
  }
}
