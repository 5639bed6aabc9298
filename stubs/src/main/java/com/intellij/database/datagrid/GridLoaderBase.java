// Stand-in for the IDE host: the base of a data grid's page loader: offsets, counts and rows handed to the model updater.
package com.intellij.database.datagrid;

import com.intellij.database.run.ui.grid.GridModelUpdater;

import java.util.List;

public abstract class GridLoaderBase implements GridLoader {
  private final GridDataHookUpBase<GridRow, GridColumn> myHookUp;
  private final MultiPageModel<GridRow, GridColumn> myPageModel;
  private final GridModelUpdater myModelUpdater;

  protected GridLoaderBase(GridDataHookUpBase<GridRow, GridColumn> hookUp,
                           MultiPageModel<GridRow, GridColumn> pageModel,
                           GridModelUpdater modelUpdater) {
    myHookUp = hookUp;
    myPageModel = pageModel;
    myModelUpdater = modelUpdater;
  }

  public GridDataHookUpBase<GridRow, GridColumn> getHookUp() { return myHookUp; }

  public MultiPageModel<GridRow, GridColumn> getPageModel() { return myPageModel; }

  public GridModelUpdater getModelUpdater() { return myModelUpdater; }

  protected abstract void load(GridRequestSource source, int offset);

  @Override
  public void loadFirstPage(GridRequestSource source) {
    load(source, 0);
  }

  protected long getPositiveOffset(int offset) {
    return Math.max(offset, 0);
  }

  protected long getCount(int offset) {
    return Math.max(0, Math.min(myPageModel.getPageSize(), myPageModel.getTotalRowCount() - offset));
  }

  public void loadingStarted(int offset) {
    myModelUpdater.removeRows();
  }

  public int addRows(List<? extends GridRow> rows, int rowsLoaded) {
    myModelUpdater.addRows(rows);
    myPageModel.setPageEnd(myPageModel.getPageStart() + rowsLoaded + rows.size() - 1);
    return rows.size();
  }

  public void afterLastRowAdded(int rowsLoaded, GridRequestSource source) {
  }
}
