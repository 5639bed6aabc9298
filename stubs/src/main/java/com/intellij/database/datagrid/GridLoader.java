// Stand-in for the IDE host: loads a data grid's pages.
package com.intellij.database.datagrid;

public interface GridLoader {
  void loadFirstPage(GridRequestSource source);
}
