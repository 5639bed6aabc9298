/*
 * Loads rows from a table viewer into the grid. Without a viewer, given to the constructor or to
 * setViewer, load does nothing. setViewer stores the viewer and sizes the page model from it. Each
 * load first applies any changed sorting, which may swap in a sorted viewer. It then runs a
 * DSGridLoaderLoadTask under the progress manager with a fresh shared row counter. setColumns
 * later builds the columns from the viewer and the first rows.
 */
package org.jetbrains.plugins.notebooks.tables

import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridDataHookUpBase
import com.intellij.database.datagrid.GridLoaderBase
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.HierarchicalColumnsDataGridModel
import com.intellij.database.datagrid.MultiPageModel
import com.intellij.database.datagrid.RowSortOrder
import com.intellij.database.run.ui.grid.GridModelUpdater
import com.intellij.database.run.ui.grid.HierarchicalGridStorageAndModelUpdater
import com.intellij.openapi.progress.ProgressManager
import org.jetbrains.plugins.notebooks.tables.api.DSTableViewer
import kotlin.jvm.internal.Ref.IntRef
import javax.swing.RowSorter
import javax.swing.SortOrder

class DSGridLoader(hookUp: GridDataHookUpBase<GridRow, GridColumn>,
                   pageModel: MultiPageModel<GridRow, GridColumn>,
                   modelUpdater: GridModelUpdater,
                   viewer: DSTableViewer? = null) : GridLoaderBase(hookUp, pageModel, modelUpdater) {

  /**
   * Outside code can set this only through setViewer; applySorting replaces it with the sorted
   * viewer.
   */
  var viewer: DSTableViewer? = viewer
    private set

  fun setViewer(v: DSTableViewer) {
    viewer = v
    if (!v.loadFullTable) {
      // A partial table gets a fixed page size; a full table keeps whatever size the page model
      // already had.
      pageModel.setPageSize(11)
    }
    pageModel.setTotalRowCount(v.nRows, true)
  }

  public override fun load(source: GridRequestSource, offset: Int) {
    // Sorting runs first, so the viewer read on the next line is already the sorted one.
    applySorting()
    val v = viewer
    if (v != null) {
      val positiveOffset = getPositiveOffset(offset).toInt()
      val count = getCount(positiveOffset).toInt()
      val rowsLoaded = IntRef()
      ProgressManager.getInstance().run(DSGridLoaderLoadTask(
        v, positiveOffset, count, rowsLoaded, this, offset, source, hookUp.project, DSTableBundle.message("ds.table.loading.remaining.values")))
    }
  }

  private fun applySorting() {
    val v = viewer
    if (v != null) {
      val oldAppliedOrdering = hookUp.sortingModel?.appliedOrdering
      hookUp.sortingModel?.apply()
      val newAppliedOrdering = hookUp.sortingModel?.appliedOrdering
      // A new viewer is requested only when the applied ordering changed, so repeated loads with
      // the same sort reuse the viewer.
      if (oldAppliedOrdering != newAppliedOrdering) {
        val newSorting = if (newAppliedOrdering != null)
          // UNSORTED entries are dropped and the rest become Swing sort keys: [(column 2, DESC),
          // (column 0, UNSORTED)] gives [SortKey(2, DESCENDING)].
          newAppliedOrdering
            .mapNotNull { order ->
              if (order.order == RowSortOrder.Type.UNSORTED)
                null
              else
                RowSorter.SortKey(
                  order.column.asInteger(),
                  if (order.order == RowSortOrder.Type.ASC) SortOrder.ASCENDING else SortOrder.DESCENDING)
            }
        else
          emptyList()
        viewer = v.sortBy(newSorting)
      }
    }
  }

  internal fun setColumns(v: DSTableViewer, rows: List<GridRow>, offset: Int) {
    pageModel.setPageStart(offset + 1)
    pageModel.setPageEnd(offset)
    val columns = createColumns(v, rows)
    val updater = modelUpdater
    // A hierarchical updater also receives the viewer's hierarchyRoot along with the columns.
    if (updater is HierarchicalGridStorageAndModelUpdater) {
      updater.setColumns(columns, v.hierarchyRoot as HierarchicalColumnsDataGridModel.ColumnNamesHierarchyNode?)
    }
    else {
      modelUpdater.setColumns(columns)
    }
  }
}
