/*
 * Defines what a table data source supplies: its type, parsing of text output into frame info or
 * table data, and fetching of info, row slices and sorting commands through a
 * DSTableCommandExecutor.
 */
package org.jetbrains.plugins.notebooks.tables.api

import javax.swing.RowSorter
import org.jetbrains.plugins.notebooks.tables.DSTableData
import org.jetbrains.plugins.notebooks.tables.DataId
import org.jetbrains.plugins.notebooks.tables.py.DSTableDataType

interface DSTableDataProvider {
  val type: DSTableDataType

  fun parseTextToFrameInfo(text: String): DSDataFrameInfo

  fun parseTextToTableData(id: DataId, table: String): DSTableData

  fun getTableInfo(commandExecutor: DSTableCommandExecutor, tableVariable: String, textTableOutput: String?): DSDataFrameInfo

  /**
   * start and end bound the slice of rows to fetch for the table named by tableVariable.
   */
  fun dataFrameGetData(commandExecutor: DSTableCommandExecutor, dataId: DataId, tableVariable: String, start: Int, end: Int): DSTableData

  /**
   * Returns command text, not sorted data, built from the sort keys and the column names.
   */
  fun getSortingCommand(tableVariable: String, sortKeys: List<RowSorter.SortKey>, columns: List<String>): String
  /**
   * Whether the provider supports falling back to truncated output.
   */
  val isFallbackToTruncatedSupported: Boolean
}
