/*
 * Declares what a table view needs from its data source: the table's size, each column's name,
 * type and statistics, cell values, sorting, chunked loading and descriptive text. It extends
 * Disposable, but the default dispose and registerDisposable bodies do nothing, so an
 * implementation that holds resources must override them.
 */
package org.jetbrains.plugins.notebooks.tables.api

import com.intellij.openapi.Disposable
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.NlsContexts
import javax.swing.RowSorter
import kotlin.reflect.KClass
import org.jetbrains.plugins.notebooks.tables.ColumnDescriptionStatistics
import org.jetbrains.plugins.notebooks.tables.ColumnTreeNode
import org.jetbrains.plugins.notebooks.tables.DSTableData
import org.jetbrains.plugins.notebooks.tables.DataId

interface DSTableViewer : Disposable {

  val dataId: DataId

  val currentExpression: String

  val nColumns: Int

  val nRows: Int

  val indexColumnWidth: Int

  val loadFullTable: Boolean

  @NlsContexts.ColumnName
  fun getColumnName(index: Int): String

  fun getColumnDataType(index: Int): String?

  fun getColumnType(index: Int): KClass<out Any>

  fun getColumnDescriptionData(index: Int): ColumnDescriptionStatistics?

  fun isColumnSortable(index: Int): Boolean

  fun isRowNames(index: Int): Boolean

  fun getValueAt(row: Int, col: Int): Any?

  fun ensureLoaded(row: Int, col: Int, onLoadCallback: (() -> Unit)? = null): Boolean

  /**
   * Takes a list of RowSorter keys, so more than one column can be sorted on in a single call.
   */
  fun sortBy(sortKeys: List<RowSorter.SortKey>): DSTableViewer

  val hierarchyRoot: ColumnTreeNode?

  fun loadInChunks(indicator: ProgressIndicator?, offset: Int, limit: Int, onLoaded: (DSTableData?, Boolean) -> Unit)

  val dimensionText: String?

  val tableType: String?

  val documentationUrl: String?

  override fun dispose() {}

  /**
   * Does nothing by default, so an implementation that must end with a parent's lifetime has to
   * override it.
   */
  fun registerDisposable(parent: Disposable) {}
}
