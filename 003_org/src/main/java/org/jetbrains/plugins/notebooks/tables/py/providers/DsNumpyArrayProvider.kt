/*
 * Provides NumPy arrays to the table viewer by reusing the pandas-based pydevd path. Table info
 * comes from the inherited getTableInfo and is then relabelled as an ndarray with NumPy
 * documentation. Sorting goes through the shared getSortCommand, applied to the array wrapped in a
 * pandas DataFrame expression. Truncated fallback is reported as unsupported.
 */
package org.jetbrains.plugins.notebooks.tables.py.providers

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import javax.swing.RowSorter
import org.jetbrains.plugins.notebooks.tables.DSTableData
import org.jetbrains.plugins.notebooks.tables.DataId
import org.jetbrains.plugins.notebooks.tables.api.DSDataFrameInfo
import org.jetbrains.plugins.notebooks.tables.api.DSPyDevdTableDataProvider
import org.jetbrains.plugins.notebooks.tables.api.DSTableCommandExecutor
import org.jetbrains.plugins.notebooks.tables.api.TableTypeData
import org.jetbrains.plugins.notebooks.tables.py.DSTableDataType
import org.jetbrains.plugins.notebooks.tables.py.getSortCommand

@Service(Service.Level.PROJECT)
class DsNumpyArrayProvider private constructor(val project: Project) : DSPyDevdTableDataProvider {
  override val type: DSTableDataType = DSTableDataType.NUMPY_ARRAY
  /**
   * Uses the same pydevd id as the DataFrame provider, so array requests go to the pandas handler.
   */
  override val pydevdId: String = "pandas"

  /**
   * The tableInfo argument is ignored; every array gets the same name, label and documentation
   * link.
   */
  override fun getTableTypeData(tableInfo: String): TableTypeData {
    return TableTypeData("ndarray", "np.ndarray", "https://numpy.org/doc/stable/reference/generated/numpy.ndarray.html")
  }

  override fun parseTextToFrameInfo(text: String): DSDataFrameInfo {
    TODO("Showing numpy arrays as tables isn't supported for non-executed cells")
  }

  override fun parseTextToTableData(id: DataId, table: String): DSTableData {
    TODO("Showing numpy arrays as tables isn't supported for non-executed cells")
  }

  /**
   * Wraps a Python expression in a DataFrame constructor, e.g. "arr" becomes
   * "__import__('pandas').DataFrame(arr)"; __import__ is a builtin, so this does not depend on a
   * pandas name in the user's namespace.
   */
  private fun convertToDF(command: String) = """__import__('pandas').DataFrame($command)"""

  /**
   * The base class fetches the info, then the type label and link are overwritten so the array is
   * not shown as a DataFrame.
   */
  override fun getTableInfo(commandExecutor: DSTableCommandExecutor, tableVariable: String, textTableOutput: String?): DSDataFrameInfo {
    val tableInfo = super.getTableInfo(commandExecutor, tableVariable, textTableOutput)

    tableInfo.tableType = "np.ndarray"
    tableInfo.documentationUrl = "https://numpy.org/doc/stable/reference/generated/numpy.ndarray.html"
    // ToDO collect statistics (min,max,etc.) for numpy array
    return tableInfo
  }

  override fun getSortingCommand(tableVariable: String, sortKeys: List<RowSorter.SortKey>, columns: List<String>): String {
    // Sorting is built against the DataFrame wrapper, not the raw array, so the sort command
    // receives a DataFrame expression.
    return getSortCommand(convertToDF(tableVariable), sortKeys, columns)
  }

  override val isFallbackToTruncatedSupported: Boolean
    get() = false
}
