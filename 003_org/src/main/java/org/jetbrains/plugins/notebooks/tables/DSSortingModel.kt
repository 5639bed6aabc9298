/*
 * Grid sorting model that allows sorting only when a viewer exists and loads its full table, one
 * column at a time, with no applied-sorting text.
 */
package org.jetbrains.plugins.notebooks.tables

import com.intellij.database.datagrid.AbstractGridSortingModel
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridRow
import org.jetbrains.plugins.notebooks.tables.api.DSTableViewer

class DSSortingModel(private val getViewer: () -> DSTableViewer?) : AbstractGridSortingModel<GridRow, GridColumn>({ null }) {
  override fun supportsAdditiveSorting(): Boolean = false

  override fun isSortingEnabled(): Boolean = getViewer.invoke()?.loadFullTable ?: false
  override fun getAppliedSortingText(): String = ""
}
