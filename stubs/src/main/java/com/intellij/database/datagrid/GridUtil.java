// Stand-in for the IDE host: helpers of data grids.
package com.intellij.database.datagrid;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.project.Project;

import java.util.function.Supplier;

public final class GridUtil {
  private GridUtil() {
  }

  public static ActionGroup getGridPopupActions() { return null; }

  public static void trySetSettingsProvider(DataGrid grid, DataGridAppearance appearance) {
  }

  public static Object getOrCreateEditorWrapper(DataGrid grid, Project project, Supplier<String> name) { return null; }

  public static void addGridHeaderComponent(DataGrid grid, boolean transparent, String groupId, String secondaryGroupId) {
  }

  public static void addDataProvider(DataGrid grid, DataProvider provider) {
  }
}
