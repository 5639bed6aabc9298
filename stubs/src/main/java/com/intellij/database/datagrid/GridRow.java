// Stand-in for the IDE host: a row of a data grid (the Database plug-in's grid).
package com.intellij.database.datagrid;

public interface GridRow {
  Object getValue(int columnNum);
}
