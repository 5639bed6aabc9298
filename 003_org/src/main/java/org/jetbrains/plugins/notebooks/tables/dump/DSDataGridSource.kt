package org.jetbrains.plugins.notebooks.tables.dump

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.run.actions.DumpSource
import org.jetbrains.plugins.notebooks.tables.api.DSTableViewer

/**
 * What a table dump reads: the grid and the viewer behind it. The dump is named after the
 * viewer's current expression.
 */
class DSDataGridSource(val grid: DataGrid, val viewer: DSTableViewer) : DumpSource<DSTableViewer> {
  val nameProvider: () -> String = { viewer.currentExpression }
}
