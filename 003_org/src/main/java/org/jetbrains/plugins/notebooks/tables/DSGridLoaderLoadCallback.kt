/*
 * Receives chunks of loaded table data and feeds them into a DSGridLoader on the UI thread through
 * invokeLater. rowsLoaded persists across calls: its zero value marks the first call, it sets the
 * row numbers for each chunk, and its final value is passed on when null data ends the load.
 */
package org.jetbrains.plugins.notebooks.tables

import com.intellij.database.datagrid.GridRequestSource
import com.intellij.openapi.application.ApplicationManager
import org.jetbrains.plugins.notebooks.tables.api.DSTableViewer
import kotlin.jvm.internal.Ref.IntRef

internal class DSGridLoaderLoadCallback(private val rowsLoaded: IntRef,
                                        private val gridLoader: DSGridLoader,
                                        private val offset: Int,
                                        private val positiveOffset: Int,
                                        private val viewer: DSTableViewer,
                                        private val source: GridRequestSource) : (DSTableData?, Boolean) -> Unit {
  override fun invoke(data: DSTableData?, @Suppress("UNUSED_PARAMETER") error: Boolean) {
    val application = ApplicationManager.getApplication()
    application.invokeLater {
      // Zero means nothing has been added yet, so only the first call reports that loading has
      // started.
      if (rowsLoaded.element == 0) {
        gridLoader.loadingStarted(offset)
      }
      if (data != null) {
        // Rows continue after those already loaded: with positiveOffset 20 and 5 rows loaded, this
        // chunk is numbered from 25.
        val rows = createRows(data, positiveOffset + rowsLoaded.element)
        if (gridLoader.hookUp.dataModel.columnCount == 0) {
          gridLoader.setColumns(viewer, rows, positiveOffset)
        }
        rowsLoaded.element += gridLoader.addRows(rows, rowsLoaded.element)
      }
      else {
        if (gridLoader.hookUp.dataModel.columnCount == 0) {
          gridLoader.setColumns(viewer, listOf(), positiveOffset)
        }
        gridLoader.afterLastRowAdded(rowsLoaded.element, source)
      }
    }
  }
}
