// Stand-in for the IDE host (Database plug-in): a table of a database model with its keys.
package com.intellij.persistence.database;

public interface DatabaseTableLongInfo extends DatabaseTableInfo {
  DatabaseForeignKeyInfo[] getForeignKeys();
}
