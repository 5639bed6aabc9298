/*
 * Supplies pandas DataFrames to the notebook table viewer. Static HTML output is parsed into frame
 * info or table data, and DataFrame labels are added. For live tables, the inherited getTableInfo
 * is extended with per-column describe statistics when the executor can display results. The
 * describe output holds two HTML tables separated by a marker. They are parsed, turned into
 * per-column lists with a derived "missing" count first, and mapped to tooltip fields through the
 * statisticsNamesMap and integerStatistics tables.
 */
package org.jetbrains.plugins.notebooks.tables.py.providers

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.util.containers.addIfNotNull
import com.jetbrains.python.debugger.pydev.TableCommandType
import com.jetbrains.python.debugger.pydev.tables.CommandOutputType
import javax.swing.RowSorter
import org.jetbrains.annotations.NonNls
import org.jetbrains.plugins.notebooks.tables.ColumnDescriptionStatistics
import org.jetbrains.plugins.notebooks.tables.DSTableData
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
import org.jetbrains.plugins.notebooks.tables.py.getSortCommand
import org.jetbrains.plugins.notebooks.tables.py.parseTableHtmlToData
import org.jetbrains.plugins.notebooks.tables.py.parseTableHtmlToFrameInfo

@Service(Service.Level.PROJECT)
class DsPandasDataFrameProvider private constructor(val project: Project) : DSPyDevdTableDataProvider {

  override val type: DSTableDataType = DSTableDataType.PANDAS_DATA_FRAME

  /**
   * Type label stamped on every DSDataFrameInfo this provider produces.
   */
  @NonNls
  private val tableTypeName = "pd.DataFrame"

  @NonNls
  private val url = "https://pandas.pydata.org/docs/reference/api/pandas.DataFrame.html"

  override val pydevdId: String
    get() = "pandas"

  /**
   * tableInfo is ignored; the result is always the same DataFrame label and link.
   */
  override fun getTableTypeData(tableInfo: String): TableTypeData =
    TableTypeData("DataFrame", tableTypeName, url)

  /**
   * The HTML parser supplies the shape and contents, and this provider adds only the type label
   * and documentation link.
   */
  override fun parseTextToFrameInfo(text: String): DSDataFrameInfo {
    val dataFrameInfo = parseTableHtmlToFrameInfo(text)

    dataFrameInfo.tableType = tableTypeName
    dataFrameInfo.documentationUrl = url
    return dataFrameInfo
  }

  override fun parseTextToTableData(id: DataId, table: String): DSTableData = parseTableHtmlToData(id, table)

  override fun getSortingCommand(tableVariable: String, sortKeys: List<RowSorter.SortKey>, columns: List<String>): String =
    getSortCommand(tableVariable, sortKeys, columns)

  override val isFallbackToTruncatedSupported: Boolean
    get() = true

  override fun getTableInfo(
    commandExecutor: DSTableCommandExecutor,
    tableVariable: String,
    textTableOutput: String?
  ): DSDataFrameInfo {
    // The base info is fetched first, because its row count is needed to derive the missing-value
    // statistic.
    val dataFrameInfo = super.getTableInfo(commandExecutor, tableVariable, textTableOutput)

    if (commandExecutor.isDisplaySupported) {
      // Any failure while running or parsing the describe command, including the require failure
      // below, is caught here and leaves columnsDescribeInfo null instead of failing the whole
      // table info.
      val describeInfo = runCatching {
        val describeCommandResult = commandExecutor.executeCommand(
          composeCommand(tableVariable, this::getDescribeCommands, commandExecutor.isDisplaySupported),
          TableCommandType.DF_INFO,
          CommandOutputType.STREAM
        )
        parseDescribeCommandResult(dataFrameInfo.rows, describeCommandResult)
      }
      dataFrameInfo.columnsDescribeInfo = describeInfo.getOrNull()
    }

    return dataFrameInfo
  }

  /**
   * Expects the describe table, then the marker "__pydev_val__", then a count table; the result
   * has one entry per describe column, with index 0 left empty.
   */
  private fun parseDescribeCommandResult(dataFrameRowsCount: Int, describeCommandResult: String): List<ColumnDescriptionStatistics> {
    val splitResult = describeCommandResult.split("__pydev_val__")
    if (splitResult.size != 2) {
      // require(false) always throws IllegalArgumentException, which getTableInfo's runCatching
      // turns into null statistics.
      require(false) { "DsPandasDataFrameProvider: the size of describe commands is not 2" }
    }
    val describeResults = splitResult[0]
    val countResults = splitResult[1]

    val describeResultsParsed = parseTableHtmlToData(id = DataId(), describeResults)
    val countResultsParsed = parseTableHtmlToData(id = DataId(), countResults)
    if (describeResultsParsed.cols == null) return emptyList() // the source DataFrame is empty
    val transposedDescribeResults = arrayListOf<ColumnDescriptionStatistics>()

    // Row labels of the describe table, such as "count" or "mean"; index j here matches row j of
    // every data column.
    val statisticsNames = describeResultsParsed.cols[0].map { it.toString() }

    // first column holds the statistics names, so it gets no statistics of its own
    for ((i, currentColumn) in describeResultsParsed.cols.withIndex()) {
      if (i == 0) {
        // The empty entry keeps the result's indices aligned with the describe table's column
        // indices.
        transposedDescribeResults.add(ColumnDescriptionStatistics(emptyList()))
        continue
      }
      val currentColumnDescInfo = arrayListOf<DescriptionStatisticsValue>()

      // The missing-value entry is added before the describe rows, so it is listed first in the
      // column's statistics.
      currentColumnDescInfo.addIfNotNull(countMissingValuesStatistic(dataFrameRowsCount, countResultsParsed.cols, i))

      for ((j, statisticsRawValue) in currentColumn.withIndex()) {
        // formatDescriptionPair may return null for a pair, and addIfNotNull drops that pair from
        // the column.
        currentColumnDescInfo.addIfNotNull(formatDescriptionPair(
          statisticsNames[j], statisticsRawValue.toString(), integerStatistics, statisticsNamesMap))
      }
      transposedDescribeResults.add(ColumnDescriptionStatistics(currentColumnDescInfo))
    }
    return transposedDescribeResults
  }

  /**
   * Reads the first cell of the count table's column at columnIndex and subtracts it from the row
   * count, e.g. 100 rows and count "97" give 3.0, passed on as "3.0". Returns null if the table or
   * cell is null or the cell is not numeric.
   */
  private fun countMissingValuesStatistic(
    dataFrameRowsNumber: Int,
    countValues: List<List<Any?>?>?,
    columnIndex: Int
  ): DescriptionStatisticsValue? =
    countValues?.get(columnIndex)?.get(0)?.toString()
      ?.toFloatOrNull()
      ?.let {
        val missingValue = (dataFrameRowsNumber - it).toString()
        formatDescriptionPair(PandasStatistics.missing, missingValue, integerStatistics, statisticsNamesMap)
      }

  /**
   * Statistic labels handed to formatDescriptionPair as integer-valued ones.
   */
  private val integerStatistics = setOf(PandasStatistics.missing, PandasStatistics.count, PandasStatistics.unique, PandasStatistics.freq)
  /**
   * Maps each pandas describe row label to the tooltip field it fills.
   */
  private val statisticsNamesMap = mapOf(
    PandasStatistics.missing to StatisticsTooltipFields.missing,
    PandasStatistics.count to StatisticsTooltipFields.count,
    PandasStatistics.unique to StatisticsTooltipFields.distinct,
    PandasStatistics.top to StatisticsTooltipFields.top,
    PandasStatistics.freq to StatisticsTooltipFields.frequency,
    PandasStatistics.percentile5 to StatisticsTooltipFields.percentile5,
    PandasStatistics.percentile25 to StatisticsTooltipFields.percentile25,
    PandasStatistics.median to StatisticsTooltipFields.median,
    PandasStatistics.percentile75 to StatisticsTooltipFields.percentile75,
    PandasStatistics.percentile95 to StatisticsTooltipFields.percentile95,
    PandasStatistics.stdDeviation to StatisticsTooltipFields.stdDeviation,
    PandasStatistics.min to StatisticsTooltipFields.min,
    PandasStatistics.max to StatisticsTooltipFields.max,
    PandasStatistics.mean to StatisticsTooltipFields.mean
  )

  /**
   * Row labels as they appear in the describe output; the percentile labels keep pandas' "N%"
   * form, with "50%" standing for the median.
   */
  private object PandasStatistics {
    @NonNls
    const val missing = "missing"
    @NonNls
    const val count = "count"
    @NonNls
    const val unique = "unique"
    @NonNls
    const val freq = "freq"
    @NonNls
    const val top = "top"
    @NonNls
    const val percentile5 = "5%"
    @NonNls
    const val percentile25 = "25%"
    @NonNls
    const val median = "50%"
    @NonNls
    const val percentile75 = "75%"
    @NonNls
    const val percentile95 = "95%"
    @NonNls
    const val stdDeviation = "std"
    @NonNls
    const val min = "min"
    @NonNls
    const val max = "max"
    @NonNls
    const val mean = "mean"
  }
}
