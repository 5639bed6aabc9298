/*
 * The one SQLite dialect object: keywords come from SqlTokens and SqliteTypes, the reserved set
 * lists those that cannot be names, and function definitions are kept by lower-case name with
 * their argument prototypes.
 */
package com.intellij.sql.dialects.sqlite;

import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.psi.SqlTokens;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The SQLite dialect: its keywords, the ones that cannot be names, its core functions, its parser.
 */
public class SqliteDialect extends SqlLanguageDialect {
  public static final SqliteDialect INSTANCE = new SqliteDialect();

  /**
   * Any keyword token of the two holders missing from this set may be used as an identifier by
   * parseIdentifier.
   */
  private final Set<IElementType> myReserved = new HashSet<IElementType>(Arrays.asList(
    SqlTokens.SQL_AND, SqlTokens.SQL_OR, SqlTokens.SQL_NOT, SqlTokens.SQL_IS, SqlTokens.SQL_IN, SqlTokens.SQL_LIKE,
    SqlTokens.SQL_NULL, SqlTokens.SQL_AS, SqlTokens.SQL_DEFAULT, SqlTokens.SQL_DELETE, SqlTokens.SQL_TO,
    SqliteTypes.SQLITE_ANALYZE, SqliteTypes.SQLITE_ATTACH, SqliteTypes.SQLITE_BEGIN, SqliteTypes.SQLITE_COMMIT,
    SqliteTypes.SQLITE_DATABASE, SqliteTypes.SQLITE_DETACH, SqliteTypes.SQLITE_END, SqliteTypes.SQLITE_EXPLAIN,
    SqliteTypes.SQLITE_PRAGMA, SqliteTypes.SQLITE_REINDEX, SqliteTypes.SQLITE_RELEASE, SqliteTypes.SQLITE_ROLLBACK,
    SqliteTypes.SQLITE_SAVEPOINT, SqliteTypes.SQLITE_TRANSACTION, SqliteTypes.SQLITE_VACUUM));

  /**
   * Insertion order is kept, so the functions come out in the order of the constructor's calls.
   */
  private final Map<String, SqlFunctionDefinition> myFunctions = new LinkedHashMap<String, SqlFunctionDefinition>();

  private SqliteDialect() {
    // super runs the keyword scan first; the field initializers above run after it returns, so
    // myFunctions exists before the function calls below.
    super("SQLite", SqlTokens.class, SqliteTypes.class);
    function("abs", "(X)");
    function("avg", "(X)");
    function("coalesce", "(X, Y, ...)");
    // A function with several argument lists, like count with (X) and (*), gets one prototype for
    // each.
    function("count", "(X)", "(*)");
    function("date", "(timestring, modifier, ...)");
    function("datetime", "(timestring, modifier, ...)");
    function("ifnull", "(X, Y)");
    function("length", "(X)");
    function("lower", "(X)");
    function("max", "(X)", "(X, Y, ...)");
    function("min", "(X)", "(X, Y, ...)");
    function("replace", "(X, Y, Z)");
    function("round", "(X)", "(X, Y)");
    function("substr", "(X, Y)", "(X, Y, Z)");
    function("sum", "(X)");
    function("trim", "(X)", "(X, Y)");
    function("typeof", "(X)");
    function("upper", "(X)");
  }

  /**
   * A repeated name would replace the earlier definition.
   */
  private void function(String name, String... prototypes) {
    myFunctions.put(name, new SqlFunctionDefinition(name, prototypes));
  }

  @Override
  protected Set<IElementType> getReservedKeywords() {
    return myReserved;
  }

  @Override
  public Map<String, SqlFunctionDefinition> getSupportedFunctions() {
    return myFunctions;
  }

  @Override
  public PsiParser createParser() {
    // Each call returns a new parser object.
    return new SqliteGeneratedParser();
  }
}
