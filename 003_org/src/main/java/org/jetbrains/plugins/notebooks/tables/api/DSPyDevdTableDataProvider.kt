/*
 * Loads table metadata and row slices from a pydevd-backed Python session by sending composed
 * command text through a DSTableCommandExecutor and parsing what it returns. getTableInfo runs the
 * info commands and reads stream output into a DSDataFrameInfo, then fills in its type,
 * documentation URL and dimensions. dataFrameGetData runs a slice command and parses the displayed
 * HTML into DSTableData. Implementers supply pydevdId, which picks the helper script sent ahead of
 * each command, and getTableTypeData. formatDescriptionPair turns one raw statistic into a display
 * name and formatted value.
 */
package org.jetbrains.plugins.notebooks.tables.api

import com.intellij.internal.statistic.utils.getPluginInfo
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.python.PythonHelpersLocator
import com.jetbrains.python.debugger.pydev.TableCommandType
import com.jetbrains.python.debugger.pydev.tables.CommandOutputType
import java.io.File
import java.util.Locale
import org.jetbrains.plugins.notebooks.tables.DSTableData
import org.jetbrains.plugins.notebooks.tables.DSTableDataException
import org.jetbrains.plugins.notebooks.tables.DataId
import org.jetbrains.plugins.notebooks.tables.DescriptionStatisticsValue
import org.jetbrains.plugins.notebooks.tables.fus.DSTableDataProviderLogger
import org.jetbrains.plugins.notebooks.tables.py.composeCommand
import org.jetbrains.plugins.notebooks.tables.py.getInfoCommands
import org.jetbrains.plugins.notebooks.tables.py.getSliceCommand
import org.jetbrains.plugins.notebooks.tables.py.parseDataFrameInfo
import org.jetbrains.plugins.notebooks.tables.py.parseTableHtmlToData
import org.jetbrains.plugins.notebooks.tables.py.setDataFrameDimensions

interface DSPyDevdTableDataProvider : DSTableDataProvider {
  val pydevdId: String

  @Throws(DSTableDataException::class)
  override fun getTableInfo(commandExecutor: DSTableCommandExecutor,
                            tableVariable: String,
                            textTableOutput: String?): DSDataFrameInfo {
    val commandResult = commandExecutor.executeCommand(
      composeCommand(tableVariable,
                     { getInfoRequestCommands() },
                     commandExecutor.isDisplaySupported),
      TableCommandType.DF_INFO,
      CommandOutputType.STREAM
    )
    // The type data comes from the same output and must be read first, because its tableInfoType
    // steers how parseDataFrameInfo reads the result.
    val tableTypeData = getTableTypeData(commandResult)
    val dataFrameInfo = parseDataFrameInfo(commandResult, tableTypeData.tableInfoType)
    // Type and documentation URL are set after parsing, which is why these DSDataFrameInfo fields
    // are var.
    dataFrameInfo.tableType = tableTypeData.tableDocumentationType
    dataFrameInfo.documentationUrl = tableTypeData.tableDocumentationUrl
    setDataFrameDimensions(textTableOutput, dataFrameInfo)
    DSTableDataProviderLogger.tableInfoLoaded(type, getPluginInfo(javaClass), commandExecutor.dataAccessorClass)
    return dataFrameInfo
  }

  override fun dataFrameGetData(commandExecutor: DSTableCommandExecutor,
                                dataId: DataId,
                                tableVariable: String,
                                start: Int,
                                end: Int): DSTableData {
    val command = getSliceCommand(this, tableVariable, start, end, commandExecutor.isDisplaySupported)
    // Slices are read as DISPLAY output rather than STREAM, and command.second carries the
    // parameters built together with the command text.
    val tableHtml = commandExecutor.executeCommand(command.first, TableCommandType.SLICE, CommandOutputType.DISPLAY, command.second)
    DSTableDataProviderLogger.tableDataLoaded(type, getPluginInfo(javaClass), commandExecutor.dataAccessorClass)
    return parseTableHtmlToData(dataId, tableHtml)
  }

  fun getTableTypeData(tableInfo: String): TableTypeData

  fun getInfoRequestCommands(): String {
    // The helper script is loaded from disk on every call, and for an id X the file is
    // pydevd_X.py, so its definitions come before the info commands.
    val definitions = FileUtil.loadFile(File(PythonHelpersLocator.getHelperPath("pydev/_pydevd_bundle/tables/pydevd_$pydevdId.py")))
    return definitions + "\n" + getInfoCommands()
  }

  fun getDescribeCommands(): String {
    val definitions = FileUtil.loadFile(File(PythonHelpersLocator.getHelperPath("pydev/_pydevd_bundle/tables/pydevd_$pydevdId.py")))
    // Qualified so that the top-level helper is called instead of this member
    return definitions + "\n" + org.jetbrains.plugins.notebooks.tables.py.getDescribeCommands()
  }

  companion object {
    fun formatDescriptionPair(
      statisticsName: String,
      rawValue: String,
      integerStatistics: Set<String>,
      statisticsNamesMap: Map<String, String>
    ): DescriptionStatisticsValue? {
      // The values NaN and null mean nothing can be shown, so the caller gets no pair.
      if (rawValue == "NaN" || rawValue == "null") {
        return null;
      }

      // Statistics listed as integer are shown with no decimals and all others with one.
      val decimalNumber = if (integerStatistics.contains(statisticsName)) 0 else 1
      // A value wrapped in double quotes is unwrapped before the numeric check.
      val trimmedValue = if(rawValue.contains("\"") && rawValue.first() == '"' && rawValue.last() == '"')
        rawValue.substring(1, rawValue.length - 1)
      else
        rawValue;

      // Locale.US keeps a dot as the decimal separator: "2.718" becomes "2.7", or "3" as an
      // integer statistic, while text that is not a number is only shortened.
      val formattedValue = trimmedValue.toFloatOrNull()?.let { "%.${decimalNumber}f".format(Locale.US, it) } ?: shortenTextWithEllipsis(
        rawValue)

      val displayName = statisticsNamesMap[statisticsName]

      // A statistic missing from statisticsNamesMap yields null, so unmapped statistics are
      // dropped.
      return displayName?.let { DescriptionStatisticsValue(it,formattedValue) }
    }

    /**
     * Text longer than 50 characters keeps its first 45 plus an ellipsis, so a 60-character value
     * becomes 46 characters.
     */
    private fun shortenTextWithEllipsis(rawValue: String): String =
      if (rawValue.length > 50) rawValue.substring(0, 45) + "…" else rawValue

  }
}
