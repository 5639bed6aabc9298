package org.jetbrains.plugins.notebooks.tables.py.providers

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import javax.swing.RowSorter
import javax.swing.SortOrder
import org.jetbrains.plugins.notebooks.tables.DSTableData
import org.jetbrains.plugins.notebooks.tables.DataId
import org.jetbrains.plugins.notebooks.tables.api.DSDataFrameInfo
import org.jetbrains.plugins.notebooks.tables.api.DSPyDevdTableDataProvider
import org.jetbrains.plugins.notebooks.tables.api.TableTypeData
import org.jetbrains.plugins.notebooks.tables.py.DSTableDataType

/**
 * PySpark DataFrames, read through the helper script pydevd_pyspark.py. Like Series, they are shown
 * as tables only for executed cells.
 */
@Service(Service.Level.PROJECT)
class DsPySparkDataFrameProvider private constructor(val project: Project) : DSPyDevdTableDataProvider {
  override val type: DSTableDataType = DSTableDataType.PYSPARK_TABLE

  override val pydevdId: String = "pyspark"

  override fun getTableTypeData(tableInfo: String): TableTypeData =
    TableTypeData("DataFrame", "pyspark.sql.DataFrame",
                  "https://spark.apache.org/docs/latest/api/python/reference/pyspark.sql/api/pyspark.sql.DataFrame.html")

  override fun parseTextToFrameInfo(text: String): DSDataFrameInfo =
    throw NotImplementedError("Showing PySpark DataFrames as tables isn't supported for non-executed cells")

  override fun parseTextToTableData(id: DataId, table: String): DSTableData =
    throw NotImplementedError("Showing PySpark DataFrames as tables isn't supported for non-executed cells")

  /**
   * Column 0 is the row number shown beside the data, so column n sorts by columns[n - 1]; each key
   * appends another orderBy, e.g. df.orderBy(df.columns[1], ascending=False).
   */
  override fun getSortingCommand(tableVariable: String, sortKeys: List<RowSorter.SortKey>, columns: List<String>): String =
    sortKeys.filter { it.column > 0 }.fold(tableVariable) { command, sortKey ->
      command + ".orderBy($tableVariable.columns[${sortKey.column - 1}], ascending=${if (sortKey.sortOrder == SortOrder.ASCENDING) "True" else "False"})"
    }

  override val isFallbackToTruncatedSupported: Boolean
    get() = false
}
