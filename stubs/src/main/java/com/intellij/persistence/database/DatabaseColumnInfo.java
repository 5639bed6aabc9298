// Stand-in for the IDE host (Database plug-in): a column of a database model table.
package com.intellij.persistence.database;

public interface DatabaseColumnInfo {
  String getName();

  DatabaseTableLongInfo getTable();

  int getJdbcType();

  String getSqlType();
}
