// Stand-in for the IDE host: what a data grid asks its owner (editing, tooltips, dumps).
package com.intellij.database.datagrid;

import com.intellij.openapi.util.Key;

public interface GridHelper {
  Key<GridHelper> GRID_HELPER_KEY = Key.create("GridHelper");

  static void set(DataGrid grid, GridHelper helper) {
    if (grid instanceof com.intellij.openapi.util.UserDataHolder) ((com.intellij.openapi.util.UserDataHolder)grid).putUserData(GRID_HELPER_KEY, helper);
  }

  static GridHelper get(DataGrid grid) {
    return grid instanceof com.intellij.openapi.util.UserDataHolder ? ((com.intellij.openapi.util.UserDataHolder)grid).getUserData(GRID_HELPER_KEY) : null;
  }
}
