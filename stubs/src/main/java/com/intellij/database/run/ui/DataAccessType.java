// Stand-in for the IDE host: which data of a data grid is read.
package com.intellij.database.run.ui;

public enum DataAccessType {
  DATABASE_DATA,
  DATA_WITH_MUTATIONS
}
