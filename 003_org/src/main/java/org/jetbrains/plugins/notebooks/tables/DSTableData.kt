package org.jetbrains.plugins.notebooks.tables

/**
 * Loaded values of a table, column by column; cols is null while nothing is loaded.
 */
data class DSTableData(val id: DataId, val cols: List<List<Any?>>? = null) {
  fun isEmpty(): Boolean = cols.isNullOrEmpty()

  /** The first [count] rows of each column. */
  fun takeRows(count: Int): DSTableData = DSTableData(id, cols?.map { it.take(count) })

  /** Each column without its first [count] rows. */
  fun dropRows(count: Int): DSTableData = DSTableData(id, cols?.map { it.drop(count) })
}
