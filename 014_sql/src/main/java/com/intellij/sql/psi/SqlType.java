/*
 * Registers a fixed set of canonical SQL types and looks them up by JDBC code or by a type name
 * with aliases; anything not registered resolves to UNKNOWN. Lookups go through two static maps
 * that are filled while the class initializes.
 */
package com.intellij.sql.psi;

import java.sql.Types;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A type of SQL values, found by its JDBC type code or by its name in a dialect.
 */
public final class SqlType {
  /**
   * Both maps are declared before the constants because static initializers run in textual order,
   * and register writes into them as each constant is created.
   */
  private static final Map<Integer, SqlType> ourByJdbcType = new HashMap<Integer, SqlType>();
  private static final Map<String, SqlType> ourByName = new HashMap<String, SqlType>();

  /**
   * UNKNOWN is never registered: it is only the fallback that both finders return.
   */
  public static final SqlType UNKNOWN = new SqlType("UNKNOWN", Types.OTHER);
  public static final SqlType INTEGER = register(new SqlType("INTEGER", Types.INTEGER), "INT", "SMALLINT", "TINYINT", "BIGINT");
  public static final SqlType NUMERIC = register(new SqlType("NUMERIC", Types.NUMERIC), "DECIMAL");
  public static final SqlType REAL = register(new SqlType("REAL", Types.REAL), "FLOAT", "DOUBLE");
  public static final SqlType VARCHAR = register(new SqlType("VARCHAR", Types.VARCHAR), "CHAR", "TEXT", "CLOB");
  public static final SqlType BOOLEAN = register(new SqlType("BOOLEAN", Types.BOOLEAN), "BIT");
  public static final SqlType DATE = register(new SqlType("DATE", Types.DATE));
  public static final SqlType TIME = register(new SqlType("TIME", Types.TIME));
  public static final SqlType TIMESTAMP = register(new SqlType("TIMESTAMP", Types.TIMESTAMP), "DATETIME");
  public static final SqlType BLOB = register(new SqlType("BLOB", Types.BLOB), "BINARY", "VARBINARY");

  static {
    ourByJdbcType.put(Types.SMALLINT, INTEGER);
    ourByJdbcType.put(Types.TINYINT, INTEGER);
    ourByJdbcType.put(Types.BIGINT, INTEGER);
    ourByJdbcType.put(Types.DECIMAL, NUMERIC);
    ourByJdbcType.put(Types.FLOAT, REAL);
    ourByJdbcType.put(Types.DOUBLE, REAL);
    ourByJdbcType.put(Types.CHAR, VARCHAR);
    ourByJdbcType.put(Types.LONGVARCHAR, VARCHAR);
    ourByJdbcType.put(Types.CLOB, VARCHAR);
    ourByJdbcType.put(Types.BIT, BOOLEAN);
    ourByJdbcType.put(Types.BINARY, BLOB);
    ourByJdbcType.put(Types.VARBINARY, BLOB);
  }

  private final String myName;
  private final int myJdbcType;

  private SqlType(String name, int jdbcType) {
    myName = name;
    myJdbcType = jdbcType;
  }

  /**
   * Maps the type's own JDBC code, its name and each alias to it; a later put for the same key
   * replaces an earlier one.
   */
  private static SqlType register(SqlType type, String... aliases) {
    ourByJdbcType.put(type.myJdbcType, type);
    ourByName.put(type.myName, type);
    for (String alias : aliases) ourByName.put(alias, type);
    return type;
  }

  public static SqlType findByJdbcType(int jdbcType) {
    SqlType type = ourByJdbcType.get(jdbcType);
    return type == null ? UNKNOWN : type;
  }

  /** By a type name as a dialect writes it, e.g. "varchar(20)". */
  public static SqlType findByName(String name) {
    if (name == null) return UNKNOWN;
    // The root locale keeps upper-casing independent of the default locale. Trace: " varchar(20) "
    // becomes "VARCHAR(20)", then "VARCHAR", which finds VARCHAR; "unsigned int" matches no key
    // and gives UNKNOWN.
    String base = name.trim().toUpperCase(Locale.ROOT);
    int paren = base.indexOf('(');
    if (paren >= 0) base = base.substring(0, paren).trim();
    SqlType type = ourByName.get(base);
    return type == null ? UNKNOWN : type;
  }

  public String getName() {
    return myName;
  }

  public int getJdbcType() {
    return myJdbcType;
  }

  @Override
  public String toString() {
    return myName;
  }
}
