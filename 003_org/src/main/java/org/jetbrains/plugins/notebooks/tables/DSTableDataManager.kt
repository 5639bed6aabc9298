/*
 * Keeps, per DataId, a table's expression, its frame info and its loaded data, and turns notebook
 * table output into viewers that are handed to DSTableContentManager. addNewTableData first tries
 * a full table, queried through the command executor by variable name. If that fails, it falls
 * back to a table parsed from the truncated output text. History entries must exist before frame
 * info or data can be stored, and each of those is written only once. The raw output is kept so
 * that, when the session stops, the panel can be rebuilt from the truncated text under a new
 * DataId.
 */
package org.jetbrains.plugins.notebooks.tables

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import java.lang.invoke.MethodHandles
import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.plugins.notebooks.tables.DSTableBundle.message
import org.jetbrains.plugins.notebooks.tables.api.DSDataFrameInfo
import org.jetbrains.plugins.notebooks.tables.api.DSPanelInfo
import org.jetbrains.plugins.notebooks.tables.api.DSSessionListener
import org.jetbrains.plugins.notebooks.tables.api.DSTableCommandExecutor
import org.jetbrains.plugins.notebooks.tables.api.DSTableDataProvider
import org.jetbrains.plugins.notebooks.tables.api.DSTableOutputData
import org.jetbrains.plugins.notebooks.tables.api.DSTableViewer
import org.jetbrains.plugins.notebooks.tables.panel.DSTableContentManager
import org.jetbrains.plugins.notebooks.tables.py.DSTableDataType
import org.jetbrains.plugins.notebooks.tables.py.getTableDataProvider

class DSTableDataManager(val project: Project) {
  /**
   * Expression history keyed by DataId; each entry holds the expression text, frame info once
   * known, and table data that starts as the placeholder from addToHistoryWithEmptyData.
   */
  private var exprCommands = ConcurrentHashMap<DataId, DSTableCommand>()
  /**
   * Raw output per id, stored before any display attempt so fallbackToTruncatedTable can rebuild
   * from it.
   */
  private val truncatedOutputData = mutableMapOf<DataId, DSTableOutputData>()

  private fun addToHistoryWithEmptyData(dataId: DataId, exprText: String) {
    exprCommands[dataId] = DSTableCommand(exprText, null, DSTableData(dataId))
  }

  private fun getCommandFromHistory(dataId: DataId) = exprCommands[dataId]

  /**
   * Null both when the id has no entry and when its data is still the empty placeholder.
   */
  fun tryToLoadDataFromHistory(dataId: DataId): DSTableData? {
    return getCommandFromHistory(dataId)?.result?.takeIf { !it.isEmpty() }
  }

  /**
   * Fills only an existing entry whose data is empty, so the first real data wins and later calls
   * are ignored; without a prior addToHistoryWithEmptyData nothing is stored.
   */
  fun loadDataToHistory(dataId: DataId, data: DSTableData) {
    val saved = exprCommands[dataId]?.
                takeIf { it.result?.isEmpty() == true } ?: return

    exprCommands[dataId] = DSTableCommand(saved.exprText, saved.frameInfo, data)
  }

  private fun tryToLoadFrameInfoFromHistory(dataId: DataId) = getCommandFromHistory(dataId)?.frameInfo

  private fun loadFrameInfoToHistory(dataId: DataId, info: DSDataFrameInfo) {
    val saved = exprCommands[dataId]?.
                takeIf { it.frameInfo == null } ?: return

    exprCommands[dataId] = DSTableCommand(saved.exprText, info, saved.result)
  }

  fun addToHistoryAndShowExpr(dataId: DataId, commandText: String) {
    addToHistoryWithEmptyData(dataId, commandText)
    DSTableContentManager.getInstance(project).showExpression(dataId, commandText)
  }

  private fun showTableData(dataId: DataId,
                            commandText: String,
                            tableDataProvider: DSTableDataProvider,
                            tableCommandExecutor: DSTableCommandExecutor?,
                            dataFrameInfo: DSDataFrameInfo,
                            loadFullTable: Boolean,
                            panelInfo: DSPanelInfo,
                            dataType: DSTableDataType) {
    val viewer = DSTableViewerImpl(dataId,
                                   this,
                                   commandText,
                                   tableDataProvider,
                                   tableCommandExecutor,
                                   dataFrameInfo,
                                   loadFullTable)
    DSTableContentManager.getInstance(project).updateData(dataId, commandText, viewer, panelInfo, dataType)
  }

  /**
   * Frame changes are ignored; once the session stops, the table is rebuilt from its truncated
   * output.
   */
  private fun addFallbackSessionListener(dataId: DataId,
                                         commandExecutor: DSTableCommandExecutor,
                                         provider: DSTableDataProvider) {
    commandExecutor.addSessionListener(object : DSSessionListener {
      override fun frameChanged() = Unit // Do nothing

      override fun sessionStopped() {
        fallbackToTruncatedTable(dataId, commandExecutor, provider)
      }
    })
  }

  /**
   * If the provider supports fallback but no output with table text is recorded for dataId,
   * nothing happens.
   */
  fun fallbackToTruncatedTable(dataId: DataId,
                               tableCommandExecutor: DSTableCommandExecutor,
                               provider: DSTableDataProvider) {
    if (provider.isFallbackToTruncatedSupported) {
      val truncatedTableData = getTruncatedTableData(dataId)
      if (truncatedTableData?.tableText != null) {
        // The swap runs later on the UI thread: the old content and records are dropped, and the
        // same output is shown under a new id with loadFullTable false, so the executor is not
        // queried again.
        ApplicationManager.getApplication().invokeLater {
          val panelInfo = DSTableContentManager.getInstance(project).removeTableContent(dataId)
          removeData(dataId)
          if (panelInfo != null) {
            addNewTableData(project, tableCommandExecutor, truncatedTableData, panelInfo, loadFullTable = false)
          }
        }
      }
    } else {
      // Providers without truncated fallback let the executor restore its output instead.
      tableCommandExecutor.restoreOutputWithoutTruncatedData()
    }
  }

  /**
   * Returns a fresh id even when display failed and only an error message was shown.
   */
  fun addNewTableData(project: Project,
                      tableCommandExecutor: DSTableCommandExecutor?,
                      data: DSTableOutputData,
                      panelInfo: DSPanelInfo,
                      loadFullTable: Boolean): DataId {
    val dataId = DataId()

    val provider = getTableDataProvider(project, data.dataType, data.tableText)
    truncatedOutputData[dataId] = data
    // Falls through to the truncated table when full loading is off or showFullTable returns
    // false.
    if (loadFullTable && showFullTable(tableCommandExecutor, data, panelInfo, dataId, provider)) {
      return dataId
    }
    try {
      showTruncatedTable(data, panelInfo, loadFullTable, dataId, provider)
    }
    catch (exc: Exception) {
      DSTableContentManager.getInstance(project).showErrorMessage(panelInfo, data.tableText.plainText ?: message("ds.table.error.message"))
      LOG.error(exc)
    }
    catch (err: Error) {
      DSTableContentManager.getInstance(project).showErrorMessage(panelInfo, data.tableText.plainText ?: message("ds.table.error.message"))
      throw err
    }
    return dataId
  }

  /**
   * True only when the frame info lists at least one column; false sends the caller to the
   * truncated table.
   */
  private fun showFullTable(tableCommandExecutor: DSTableCommandExecutor?,
                            data: DSTableOutputData,
                            panelInfo: DSPanelInfo,
                            dataId: DataId,
                            provider: DSTableDataProvider): Boolean {
    val varName = data.varName
    if (varName != null && tableCommandExecutor != null) {
      addToHistoryWithEmptyData(dataId, varName)

      try {
        val dataFrameInfo = getDataFrameInfo(dataId, provider, tableCommandExecutor,
                                             varName, data.tableText.truncatedTableText)

        if (dataFrameInfo.columnNames.isNotEmpty()) {
          addFallbackSessionListener(dataId, tableCommandExecutor, provider)
          showTableData(dataId, varName, provider, tableCommandExecutor, dataFrameInfo,
                        loadFullTable = true, panelInfo, data.dataType)
          // A frame with columns but zero rows is still shown, and the executor is told through
          // invokeLater that the output has loaded.
          if (dataFrameInfo.rows == 0)
            ApplicationManager.getApplication().invokeLater {
              tableCommandExecutor.notifyAsyncOutputLoaded()
            }
          return true
        }
        else
          return false
      } catch (e: DSTableDataException) {
        LOG.error(e)
        ApplicationManager.getApplication().invokeLater {
          tableCommandExecutor.notifyAsyncOutputLoaded()
        }
        return false
      } catch (er: Error) {
        LOG.error(er)
        return false
      }
    }
    else {
      LOG.error("Tried to load full table without variable name or without executor")
      return false
    }
  }

  /**
   * Builds a viewer without an executor from the truncated text alone.
   */
  private fun showTruncatedTable(data: DSTableOutputData,
                                 panelInfo: DSPanelInfo,
                                 loadFullTable: Boolean,
                                 dataId: DataId,
                                 provider: DSTableDataProvider) {
    val text = data.tableText.truncatedTableText
    if (text == null) {
      LOG.error("Default table text is null! varName=${data.varName}, loadFullTable=$loadFullTable")
      DSTableContentManager.getInstance(project).showErrorMessage(panelInfo, message("ds.table.error.message"))
      return
    }
    // Without fallback support, the truncated text itself is shown in place of a table.
    if (!provider.isFallbackToTruncatedSupported) {
      DSTableContentManager.getInstance(project).showErrorMessage(panelInfo, text)
      return
    }
    val emptyExpr = " "
    // Replaces any entry left by a failed showFullTable; this also clears its frame info, so the
    // parsed info below can be stored.
    addToHistoryWithEmptyData(dataId, emptyExpr)

    // Both writes depend on the entry created just above; without it they would be skipped
    // silently.
    val dataFrameInfo = provider.parseTextToFrameInfo(text)
    loadFrameInfoToHistory(dataId, dataFrameInfo)
    loadDataToHistory(dataId, provider.parseTextToTableData(dataId, text))

    showTableData(dataId, emptyExpr, provider, null, dataFrameInfo, loadFullTable = false, panelInfo, data.dataType)
  }

  @Throws(DSTableDataException::class)
  private fun getDataFrameInfo(dataId: DataId,
                               provider: DSTableDataProvider,
                               commandExecutor: DSTableCommandExecutor,
                               expression: String,
                               defaultTableText: String?): DSDataFrameInfo {
    // Cache first: stored frame info is returned without asking the provider; otherwise the
    // provider's answer is stored, if the entry exists, and then returned.
    val info = tryToLoadFrameInfoFromHistory(dataId)
    if (info != null) return info

    val requestedInfo = provider.getTableInfo(commandExecutor, expression, defaultTableText)
    loadFrameInfoToHistory(dataId, requestedInfo)
    return requestedInfo
  }

  fun getTruncatedTableData(dataId: DataId) = truncatedOutputData[dataId]

  fun removeData(dataId: DataId) {
    exprCommands.remove(dataId)
    truncatedOutputData.remove(dataId)
  }

  /**
   * Null when the id has no entry or no frame info yet.
   */
  fun getDimensionText(dataId: DataId) = tryToLoadFrameInfoFromHistory(dataId)?.dim

  companion object {
    fun getInstance(project: Project): DSTableDataManager = project.getService(DSTableDataManager::class.java)

    val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }
}
