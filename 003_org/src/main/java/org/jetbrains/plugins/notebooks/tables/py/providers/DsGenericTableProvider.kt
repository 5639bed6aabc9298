/*
 * Registers a project-level table data provider for the generic table type; the only behaviour it
 * defines is its type tag and a report that falling back to truncated output is supported.
 */
package org.jetbrains.plugins.notebooks.tables.py.providers

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import javax.swing.RowSorter
import org.jetbrains.plugins.notebooks.tables.DSTableData
import org.jetbrains.plugins.notebooks.tables.DataId
import org.jetbrains.plugins.notebooks.tables.api.DSDataFrameInfo
import org.jetbrains.plugins.notebooks.tables.api.DSTableCommandExecutor
import org.jetbrains.plugins.notebooks.tables.api.DSTableDataProvider
import org.jetbrains.plugins.notebooks.tables.py.DSTableDataType

/*
  ToDO - implement generic table provider
*/

@Service(Service.Level.PROJECT)
class DsGenericTableProvider private constructor(val project: Project) : DSTableDataProvider {
  /**
   * Type tag that identifies this provider as the one for generic tables.
   */
  override val type: DSTableDataType = DSTableDataType.GENERIC_TABLE

  override fun parseTextToFrameInfo(text: String): DSDataFrameInfo {
    TODO("Not yet implemented")
  }

  override fun parseTextToTableData(id: DataId, table: String): DSTableData {
    TODO("Not yet implemented")
  }

  override fun getTableInfo(commandExecutor: DSTableCommandExecutor, tableVariable: String, textTableOutput: String?): DSDataFrameInfo {
    TODO("Not yet implemented")
  }

  override fun dataFrameGetData(commandExecutor: DSTableCommandExecutor, dataId: DataId, tableVariable: String, start: Int, end: Int): DSTableData {
    TODO("Not yet implemented")
  }

  override fun getSortingCommand(tableVariable: String, sortKeys: List<RowSorter.SortKey>, columns: List<String>): String {
    TODO("Not yet implemented")
  }

  /**
   * A getter returning the constant true, so callers are told that truncated output is an
   * acceptable fallback for generic tables.
   */
  override val isFallbackToTruncatedSupported: Boolean
    get() = true
}
