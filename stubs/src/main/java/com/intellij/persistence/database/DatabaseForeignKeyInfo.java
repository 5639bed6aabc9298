// Stand-in for the IDE host (Database plug-in): a foreign key of a database model table.
package com.intellij.persistence.database;

public interface DatabaseForeignKeyInfo {
  String getRefTableName();

  String[] getColumnNames();

  String[] getRefColumnNames();
}
