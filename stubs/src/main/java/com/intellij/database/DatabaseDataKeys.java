// Stand-in for the IDE host: the Database plug-in's data keys.
package com.intellij.database;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.openapi.actionSystem.DataKey;

public final class DatabaseDataKeys {
  public static final DataKey<DataGrid> DATA_GRID_KEY = DataKey.create("DataGrid");

  private DatabaseDataKeys() {
  }
}
