/*
 * Supplies the polars-specific parts of the notebook table viewer as a per-project service: it
 * reads row and column counts from the shape caption of polars HTML output, builds the sort
 * expression sent to Python, and chooses Series or DataFrame type data. getTableInfo first takes
 * the frame info from the inherited implementation. Only when the executor supports display does
 * it run the describe commands and parse their HTML. That table is turned into one statistics list
 * per column, and each list goes through countValuesStatistic and then makeMissingStatisticFirst
 * before it is stored on the frame info.
 */
package org.jetbrains.plugins.notebooks.tables.py.providers

import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import com.intellij.openapi.project.Project
import com.intellij.util.containers.addIfNotNull
import com.jetbrains.python.debugger.pydev.TableCommandType
import com.jetbrains.python.debugger.pydev.tables.CommandOutputType
import org.jetbrains.plugins.notebooks.tables.ColumnDescriptionStatistics
import org.jetbrains.plugins.notebooks.tables.DSTableBundle
import org.jetbrains.plugins.notebooks.tables.DSTableData
import org.jetbrains.plugins.notebooks.tables.DSTableDataException
import org.jetbrains.plugins.notebooks.tables.DataId
import org.jetbrains.plugins.notebooks.tables.DescriptionStatisticsValue
import org.jetbrains.plugins.notebooks.tables.api.DSDataFrameInfo
import org.jetbrains.plugins.notebooks.tables.api.DSPyDevdTableDataProvider
import org.jetbrains.plugins.notebooks.tables.api.DSPyDevdTableDataProvider.Companion.formatDescriptionPair
import org.jetbrains.plugins.notebooks.tables.api.DSTableCommandExecutor
import org.jetbrains.plugins.notebooks.tables.api.StatisticsTooltipFields
import org.jetbrains.plugins.notebooks.tables.api.TableTypeData
import org.jetbrains.plugins.notebooks.tables.py.DSTableDataType
import org.jetbrains.plugins.notebooks.tables.py.composeCommand
import org.jetbrains.plugins.notebooks.tables.py.getColsFromHtml
import org.jetbrains.plugins.notebooks.tables.py.parseTableHtmlToData
import org.jsoup.Jsoup
import javax.swing.RowSorter
import javax.swing.SortOrder

@Service(Service.Level.PROJECT)
internal class DsPolarsTableDataProvider private constructor(val project: Project) : DSPyDevdTableDataProvider {
  override val type: DSTableDataType = DSTableDataType.POLARS_TABLE
  /**
   * Tells formatDescriptionPair which statistics are integer-valued: the count and the null count.
   */
  private val integerStatistics = setOf(PolarsStatistics.count, PolarsStatistics.missing)
  /**
   * Maps raw polars statistic names to tooltip fields and is passed to formatDescriptionPair for
   * every describe cell.
   */
  private val statisticsNamesMap = mapOf(
    PolarsStatistics.missing to StatisticsTooltipFields.missing,
    PolarsStatistics.count to StatisticsTooltipFields.count,
    PolarsStatistics.percentile5 to StatisticsTooltipFields.percentile5,
    PolarsStatistics.percentile25 to StatisticsTooltipFields.percentile25,
    PolarsStatistics.median to StatisticsTooltipFields.median,
    PolarsStatistics.percentile75 to StatisticsTooltipFields.percentile75,
    PolarsStatistics.percentile95 to StatisticsTooltipFields.percentile95,
    PolarsStatistics.stdDeviation to StatisticsTooltipFields.stdDeviation,
    PolarsStatistics.min to StatisticsTooltipFields.min,
    PolarsStatistics.max to StatisticsTooltipFields.max,
    PolarsStatistics.mean to StatisticsTooltipFields.mean,
  )

  override val pydevdId: String = "polars"

  override fun parseTextToFrameInfo(text: String): DSDataFrameInfo =
    extractFrameInfo(text) ?: throw RuntimeExceptionWithAttachments("Can't extract table info from the data", text)

  override fun parseTextToTableData(id: DataId, table: String): DSTableData =
    parseTableHtmlToData(id, table)

  override fun getTableTypeData(tableInfo: String): TableTypeData {
    // Only the text before the first "__pydev_val__" separator is checked. Any type containing
    // "Series" counts as a Series, and everything else, including an empty prefix, falls to
    // DataFrame.
    val variableType = tableInfo.split("__pydev_val__")[0]
    return if (variableType.contains("Series"))
      TableTypeData(
        "Series",
        "polars.Series",
        "https://pola-rs.github.io/polars/py-polars/html/reference/series/index.html"
      )
    else
      TableTypeData(
        "DataFrame",
        "polars.DataFrame",
        "https://pola-rs.github.io/polars/py-polars/html/reference/dataframe/index.html"
      )
  }

  override fun getSortingCommand(
    tableVariable: String,
    sortKeys: List<RowSorter.SortKey>,
    columns: List<String>,
  ): String {
    // Each key's column index is looked up in columns, so every index must be in range. Keys on
    // columns 0 (descending) and 2 (ascending) of [a, b, c] give sortBy 'a','c' and sortOrder
    // True,False.
    val sortBy = sortKeys.joinToString(",") { "'${columns[it.column]}'" }
    val sortOrder = sortKeys.joinToString(",") {
      if (it.sortOrder == SortOrder.DESCENDING) "True" else "False"
    }
    // Produces a single Python conditional expression, so the type check happens on the Python
    // side; the Series branch uses only the sort orders.
    return "$tableVariable.sort(descending=$sortOrder) if type($tableVariable).__name__ == 'Series' " +
           "else $tableVariable.sort([$sortBy], descending=[$sortOrder])"
  }

  override val isFallbackToTruncatedSupported: Boolean = true

  @Throws(DSTableDataException::class)
  override fun getTableInfo(commandExecutor: DSTableCommandExecutor, tableVariable: String, textTableOutput: String?): DSDataFrameInfo {
    val dataFrameInfo = super.getTableInfo(commandExecutor, tableVariable, textTableOutput)
    if (commandExecutor.isDisplaySupported) {
      // Any failure while executing or parsing is caught. columnsDescribeInfo is then null, but
      // the base frame info is still returned.
      val describeInfo = runCatching {
        val describeCommandResult = commandExecutor.executeCommand(
          composeCommand(tableVariable, ::getDescribeCommands, commandExecutor.isDisplaySupported),
          TableCommandType.DF_INFO,
          CommandOutputType.STREAM
        )
        // The row count from the base info is needed to recompute each column's non-null count.
        parseDescribeCommandResult(dataFrameInfo.rows, describeCommandResult)
      }.getOrNull()

      dataFrameInfo.columnsDescribeInfo = describeInfo
    }

    return dataFrameInfo
  }

  private fun parseDescribeCommandResult(dataFrameRowsCount: Int, describeCommandResult: String): List<ColumnDescriptionStatistics> {
    val list = describeCommandResult.split("__pydev_val__")
    // The output must split into exactly two parts around the separator; only the first part, the
    // describe HTML, is used.
    if (list.size != 2) throw RuntimeExceptionWithAttachments("The size of describe command result is not 2: ", describeCommandResult)
    val (describeResults, _) = list

    val describeResultsParsed = parseTableHtmlToData(DataId(), describeResults)

    // A describe table without columns yields an empty list rather than an error.
    val cols = describeResultsParsed.cols ?: return listOf()
    val transposedDescribeResults = mutableListOf<ColumnDescriptionStatistics>()

    // The first column holds the statistic names; every other column is one table column.
    val statisticsNames = cols[0].map { it.toString() }

    // Column 0 is skipped because it holds the names. Cells are matched to names by row index, so
    // no column may have more cells than the name column.
    cols.forEachIndexed { index, currentColumn ->
      if (index != 0) {
        val currentColumnDescInfo: MutableList<DescriptionStatisticsValue> = mutableListOf()
        currentColumn.forEachIndexed { rowIndex, statisticsRawValue ->
          currentColumnDescInfo.addIfNotNull(
            formatDescriptionPair(
              statisticsNames[rowIndex], statisticsRawValue.toString(), integerStatistics, statisticsNamesMap
            )
          )
        }
        countValuesStatistic(dataFrameRowsCount, currentColumnDescInfo)
        makeMissingStatisticFirst(currentColumnDescInfo)
        transposedDescribeResults.add(ColumnDescriptionStatistics(currentColumnDescInfo))
      }
    }

    return transposedDescribeResults
  }

  /**
   * Moves the first missing entry to index 0 and keeps the others in order; when there is none,
   * the list is unchanged.
   */
  private fun makeMissingStatisticFirst(columnDescriptionInfo: MutableList<DescriptionStatisticsValue>) {
    val missingStatisticsIndex =
      columnDescriptionInfo.indexOfFirst { it.statisticsName == StatisticsTooltipFields.missing }
    if (missingStatisticsIndex >= 0) {
      val missingStatistics = columnDescriptionInfo.removeAt(missingStatisticsIndex)
      columnDescriptionInfo.add(0, missingStatistics)
    }
  }

  private fun countValuesStatistic(dataFrameRowsCount: Int, columnDescriptionInfo: MutableList<DescriptionStatisticsValue>) {
    // first throws when a column has no missing entry. Inside getTableInfo's runCatching, this
    // drops the describe info for the whole table.
    val missingStatistics = columnDescriptionInfo.first { it.statisticsName == StatisticsTooltipFields.missing }
    // A zero null count leaves polars' own count value in place.
    if (missingStatistics.statisticsValue == "0") return
    // With 100 rows and a null count of "3", the count becomes 100 - 3 = 97. A null count that is
    // not an integer returns and leaves the count unchanged.
    val countValue = dataFrameRowsCount - (missingStatistics.statisticsValue.toIntOrNull() ?: return)
    val countStatisticsIndex = columnDescriptionInfo.indexOfFirst { it.statisticsName == StatisticsTooltipFields.count }
    if (countStatisticsIndex < 0) return
    columnDescriptionInfo[countStatisticsIndex] = columnDescriptionInfo[countStatisticsIndex].copy(
      statisticsValue = countValue.toString()
    )
  }

  /**
   * Each value includes literal double quotes, so it matches only statistic names read with those
   * quotes from the describe table.
   */
  private object PolarsStatistics {
    const val count = "\"count\""
    const val missing = "\"null_count\""
    const val percentile5 = "\"5%\""
    const val percentile25 = "\"25%\""
    const val median = "\"50%\""
    const val percentile75 = "\"75%\""
    const val percentile95 = "\"95%\""
    const val stdDeviation = "\"std\""
    const val min = "\"min\""
    const val max = "\"max\""
    const val mean = "\"mean\""
  }

  companion object {
    private const val DATAFRAME_TYPE = "polars.DataFrame"
    private const val SERIES_TYPE = "polars.Series"
    private const val DATAFRAME_URL = "https://pola-rs.github.io/polars/py-polars/html/reference/dataframe/index.html"
    private const val SERIES_URL = "https://pola-rs.github.io/polars/py-polars/html/reference/series/index.html"

    fun extractFrameInfo(text: String): DSDataFrameInfo? {
      val shape = Jsoup.parse(text).select("small").text()
      // Matches captions such as "shape: (1_000, 5)". The column group is optional, so "shape:
      // (3,)" matches with no column count.
      val regex = Regex("shape: \\(([0-9_]+), ?([0-9_]+)?\\)")
      val result = regex.find(shape)
      if (result != null) {
        // Underscores are removed before parsing, so "1_000" gives 1000. An unmatched optional
        // group gives an empty string, which becomes null and marks a Series.
        val (_, rows, columns) = result.groupValues.map { it.replace("_", "").toIntOrNull() }
        if (rows == null) return null
        val isSeries = columns == null
        val url = if (isSeries) SERIES_URL else DATAFRAME_URL
        val type = if (isSeries) SERIES_TYPE else DATAFRAME_TYPE
        val columnNames = getColsFromHtml(text)
        // Column types are unknown here, so there is one null entry per column name.
        val columnTypes = MutableList<String?>(columnNames.size) { null }
        val dimensions = if (isSeries) {
          // A Series is always reported as having a single column.
          DSTableBundle.message("ds.table.dimensions.info", rows, 1)
        }
        else {
          DSTableBundle.message("ds.table.dimensions.info", rows, columns ?: "")
        }
        return DSDataFrameInfo(
          rows,
          0,
          columnNames,
          columnTypes,
          dimensions,
          type,
          url
        )
      }
      return null
    }
  }
}
