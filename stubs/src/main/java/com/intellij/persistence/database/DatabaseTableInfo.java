// Stand-in for the IDE host (Database plug-in): a table of a database model.
package com.intellij.persistence.database;

public interface DatabaseTableInfo {
  String getName();

  String getSchema();

  String getCatalog();
}
