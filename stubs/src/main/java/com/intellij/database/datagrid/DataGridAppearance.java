// Stand-in for the IDE host: how a data grid looks.
package com.intellij.database.datagrid;

public interface DataGridAppearance {
  void setTransparentColumnHeaderBackground(boolean value);

  void setTransparentRowHeaderBackground(boolean value);

  void setAnonymousColumnName(String name);

  void setResultViewAllowMultilineColumnLabels(boolean value);

  void setResultViewStriped(boolean value);

  void addSpaceForHorizontalScrollbar(boolean value);

  void setResultViewAdditionalRowsCount(int count);

  void setResultViewVisibleRowCount(int count);
}
