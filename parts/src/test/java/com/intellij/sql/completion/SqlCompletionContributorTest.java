/*
 * Tests SQL completion at three levels. It checks that the contributor is registered for the SQL
 * language, and which keywords the parser-based helper suggests at two offsets of a small SQLite
 * file. It also checks the column and table matching that foreign-key completion uses. The last
 * test builds its own schema from the three records and never starts the application.
 */
package com.intellij.sql.completion;

import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.persistence.database.DatabaseColumnInfo;
import com.intellij.persistence.database.DatabaseForeignKeyInfo;
import com.intellij.persistence.database.DatabaseTableLongInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.sql.psi.SqlFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** SQL completion: registered for SQL, the keywords the parser expects, and the foreign-key rule that smart completion of columns rests on. */
class SqlCompletionContributorTest {
  /**
   * Components are named like the interface getters, so generated accessors such as getName()
   * implement the interface methods. Foreign keys are varargs, so a table can be built with none.
   */
  record Table(String getName, String getSchema, String getCatalog, DatabaseForeignKeyInfo... getForeignKeys) implements DatabaseTableLongInfo { }

  /**
   * Local and referenced columns pair up by array index.
   */
  record Key(String getRefTableName, String[] getColumnNames, String[] getRefColumnNames) implements DatabaseForeignKeyInfo { }

  record Column(String getName, DatabaseTableLongInfo getTable, int getJdbcType, String getSqlType) implements DatabaseColumnInfo { }

  @Test
  void isRegisteredForSqlFiles(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    assertTrue(Registry.entries("com.intellij.completion.contributor").stream()
                 .anyMatch(entry -> entry.instance instanceof SqlCompletionContributor && "SQL".equals(entry.attributes.get("language"))));
  }

  @Test
  void keywordsAreTheOnesTheParserExpectsBeforeThePosition(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("x.sql"), "BEGIN imm;\nVACUUM; anal");
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("x.sql").toString()));
    assertTrue(SqlParserBasedCompletionHelper.isSupported(((SqlFile)file).getSqlLanguage()));
    // Offset 6 is the start of "imm" right after BEGIN. Offset 19 is the space after "VACUUM;",
    // where a new statement begins, so the expected list there is statement keywords.
    assertEquals(List.of("DEFERRED", "IMMEDIATE", "EXCLUSIVE", "TRANSACTION"), SqlParserBasedCompletionHelper.suggestKeywords(file.findElementAt(6)));
    assertEquals(List.of("ANALYZE", "ATTACH", "BEGIN", "COMMIT", "END", "ROLLBACK", "DETACH", "EXPLAIN", "PRAGMA", "REINDEX", "SAVEPOINT",
                         "RELEASE", "VACUUM"), SqlParserBasedCompletionHelper.suggestKeywords(file.findElementAt(19)));
  }

  @Test
  void columnsAreConnectedWhenAForeignKeyPairsThemAtTheSamePosition() {
    Table users = new Table("USERS", "main", null);
    // The key pairs user_id with id at position 0 and user_name with name at position 1.
    Table orders = new Table("orders", "main", null, new Key("users", new String[]{"user_id", "user_name"}, new String[]{"id", "name"}));
    Column orderUser = new Column("USER_NAME", orders, 12, "text");
    // Matching ignores the case of names ("USER_NAME" against user_name, "USERS" against users)
    // and holds in either argument order.
    assertTrue(SqlCompletionContributor.areColumnsConnected(orderUser, new Column("name", users, 12, "text")));
    assertTrue(SqlCompletionContributor.areColumnsConnected(new Column("name", users, 12, "text"), orderUser));
    // id sits opposite user_id, not user_name. A "people" table is not the key's referenced table.
    assertFalse(SqlCompletionContributor.areColumnsConnected(orderUser, new Column("id", users, 4, "integer")));
    assertFalse(SqlCompletionContributor.areColumnsConnected(orderUser, new Column("name", new Table("people", "main", null), 12, "text")));
    // Schema names also compare without case, but a different schema makes the tables unequal.
    assertTrue(SqlCompletionContributor.areTablesEqual(users, new Table("users", "MAIN", null)));
    assertFalse(SqlCompletionContributor.areTablesEqual(users, new Table("users", "temp", null)));
  }
}
