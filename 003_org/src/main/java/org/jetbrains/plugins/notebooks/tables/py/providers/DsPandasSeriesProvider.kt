/*
 * Provides pandas Series support for notebook tables as a project-level service that implements
 * the pyDevd table provider interface. Table info comes from the inherited default and then goes
 * to setSeriesDimensions along with the text output. Sorting passes no column names to
 * getSortCommand. Parsing from plain text throws, and truncated fallback is off.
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

/**
 * The constructor is private, so the platform's service container creates the one instance per
 * project.
 */
@Service(Service.Level.PROJECT)
internal class DsPandasSeriesProvider private constructor(val project: Project) : DSPyDevdTableDataProvider {

  override val pydevdId: String = "pandas"
  override val type: DSTableDataType = DSTableDataType.PANDAS_SERIES
  /**
   * The tableInfo argument is ignored, so every input gets the same type data.
   */
  override fun getTableTypeData(tableInfo: String): TableTypeData = TableTypeData(
    tableInfoType = "Series",
    tableDocumentationType = "pd.Series",
    tableDocumentationUrl = "https://pandas.pydata.org/docs/reference/api/pandas.Series.html"
  )
  /**
   * Both text parsers throw NotImplementedError, so callers working from non-executed cells get an
   * error instead of data.
   */
  override fun parseTextToFrameInfo(text: String): DSDataFrameInfo = throw NotImplementedError("Showing Series as tables isn't supported for non-executed cells")
  override fun parseTextToTableData(id: DataId, table: String): DSTableData = throw NotImplementedError("Showing Series as tables isn't supported for non-executed cells")

  /**
   * also returns the same info object after setSeriesDimensions has run on it, and textTableOutput
   * may be null here.
   */
  override fun getTableInfo(commandExecutor: DSTableCommandExecutor, tableVariable: String, textTableOutput: String?): DSDataFrameInfo =
    super.getTableInfo(commandExecutor, tableVariable, textTableOutput).also { tableInfo ->
      setSeriesDimensions(textTableOutput, tableInfo)
    }

  /**
   * columns is ignored and no column names are passed to getSortCommand.
   */
  override fun getSortingCommand(tableVariable: String, sortKeys: List<RowSorter.SortKey>, columns: List<String>): String =
    getSortCommand(tableVariable, sortKeys, cols = null)

  /**
   * This provider reports no support for the truncated fallback.
   */
  override val isFallbackToTruncatedSupported: Boolean = false

}
