// Stand-in for the IDE host: puts columns and rows into a data grid's list model.
package com.intellij.database.run.ui.grid;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridListModelBase;
import com.intellij.database.datagrid.GridRow;

import java.util.List;

public class GridStorageAndModelUpdater implements GridModelUpdater {
  protected final GridListModelBase<GridRow, GridColumn> myModel;
  protected final GridMutationModel myMutationModel;

  public GridStorageAndModelUpdater(GridListModelBase<GridRow, GridColumn> model, GridMutationModel mutationModel, Object storage) {
    myModel = model;
    myMutationModel = mutationModel;
  }

  @Override
  public void setColumns(List<? extends GridColumn> columns) {
    myModel.setColumns(columns);
  }

  @Override
  public void addRows(List<? extends GridRow> rows) {
    myModel.addRows(rows);
  }

  @Override
  public void removeRows() {
    myModel.clearRows();
  }
}
