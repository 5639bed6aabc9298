/*
 * Adapts a DataGrid and its DSGridLoader to the DSTable contract. New data is handled by giving
 * the viewer to the loader and loading the first page with this grid as the request place. The
 * expression, sizing and eval-panel calls do nothing.
 */
package org.jetbrains.plugins.notebooks.tables.panel

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.datagrid.GridUtil
import com.intellij.database.run.ui.DataGridRequestPlace
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataProvider
import org.jetbrains.plugins.notebooks.tables.DSGridLoader
import org.jetbrains.plugins.notebooks.tables.api.DSTableViewer
import javax.swing.JComponent

class NewDSTable(private val grid: DataGrid, private val loader: DSGridLoader) : DSTable {
  override fun showExpression(commandText: String) {}
  override fun updateData(commandText: String, viewer: DSTableViewer) {
    loader.setViewer(viewer)
    loader.loadFirstPage(GridRequestSource(DataGridRequestPlace(grid)))
  }
  override fun adjustTableDimensions() {}
  override fun showEvalExpressionPanel(enable: Boolean) {}
  override fun setVisibleRowCount(v: Int) {
    grid.appearance.setResultViewVisibleRowCount(v)
  }
  override fun addDataProvider(dataProvider: DataProvider) {
    GridUtil.addDataProvider(grid, dataProvider)
  }
  /**
   * Reads the viewer back from the loader, where updateData stores it.
   */
  override fun getViewer(): DSTableViewer? = loader.viewer

  override fun getComponent(): JComponent = grid.panel.component
  /**
   * Returning the grid means createContent registers it under the content, so disposing the
   * content disposes the grid.
   */
  override fun getDisposable(): Disposable = grid
}
