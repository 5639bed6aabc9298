// Stand-in for the IDE host: the default answers of a data grid's helper.
package com.intellij.database.datagrid;

import com.intellij.database.dump.DumpHandler;
import com.intellij.database.dump.ExtractionHelper;
import com.intellij.database.extractors.DataExtractorFactory;
import com.intellij.database.extractors.ExtractionConfig;
import com.intellij.database.run.actions.DumpSource;
import com.intellij.openapi.actionSystem.AnActionEvent;

public class GridHelperImpl implements GridHelper {
  private final boolean myInsideNotebook;

  public GridHelperImpl(boolean insideNotebook) {
    myInsideNotebook = insideNotebook;
  }

  public boolean isInsideNotebook() { return myInsideNotebook; }

  public boolean hasTargetForEditing(CoreGrid<GridRow, GridColumn> grid) { return false; }

  public boolean canAddRow(CoreGrid<GridRow, GridColumn> grid) { return false; }

  public boolean isEditable(CoreGrid<GridRow, GridColumn> grid) { return false; }

  public boolean canMutateColumns(CoreGrid<GridRow, GridColumn> grid) { return false; }

  public String getColumnTooltipHtml(CoreGrid<GridRow, GridColumn> grid, ModelIndex<GridColumn> columnIdx) { return null; }

  public DumpSource<?> createDumpSource(DataGrid grid, AnActionEvent e) { return null; }

  public DumpHandler<?> createDumpHandler(DumpSource<?> source, ExtractionHelper manager, DataExtractorFactory factory, ExtractionConfig config) {
    return null;
  }

  public boolean isDumpEnabled(DumpSource<?> source) { return false; }
}
