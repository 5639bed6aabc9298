/*
 * Serves a data frame's rows to a table view in blocks of CHUNK_SIZE rows, fetching each block
 * only when first needed. getValueAt calls ensureLoaded, which first tries to slice the block from
 * the data manager's history copy and otherwise fetches it through tableDataProvider on a pooled
 * thread. The parallel lists chunks and loadedChunks, indexed by block number, hold each block's
 * data and load state. loadInChunks instead walks a row range on the calling thread, reusing
 * blocks already held. sortBy returns a fresh viewer over a sort expression derived from
 * initExpression.
 */
package org.jetbrains.plugins.notebooks.tables

import com.intellij.internal.statistic.utils.getPluginInfo
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsSafe
import org.jetbrains.plugins.notebooks.tables.api.DSDataFrameInfo
import org.jetbrains.plugins.notebooks.tables.api.DSTableCommandExecutor
import org.jetbrains.plugins.notebooks.tables.api.DSTableDataProvider
import org.jetbrains.plugins.notebooks.tables.api.DSTableViewer
import org.jetbrains.plugins.notebooks.tables.fus.DSTableDataProviderLogger
import org.jetbrains.plugins.notebooks.tables.panel.DSTableContentManager
import javax.swing.RowSorter
import kotlin.reflect.KClass

class DSTableViewerImpl(
  override val dataId: DataId,
  private val dataManager: DSTableDataManager,
  override val currentExpression: String,
  val tableDataProvider: DSTableDataProvider,
  val tableCommandExecutor: DSTableCommandExecutor?,
  private val dataFrameInfo: DSDataFrameInfo,
  override val loadFullTable: Boolean,
  private val initExpression: String = currentExpression
) : DSTableViewer {
  override val nRows: Int = dataFrameInfo.rows
  /**
   * Ceiling division: 45 rows give (45 + 19) / 20 = 3 blocks, and 0 rows give 0.
   */
  private val nChunks = (nRows + CHUNK_SIZE - 1) / CHUNK_SIZE
  /**
   * Grown in step with loadedChunks by ensureLoaded; a null entry means the block's data has not
   * arrived yet.
   */
  private val chunks = mutableListOf<DSTableData?>()
  private val loadedChunks = mutableListOf<LoadState>()

  /**
   * Pairs names with types by position, so extra names or types are dropped; every column reports
   * String as its class and is never marked as row names.
   */
  private val columns: List<ColumnInfo> = dataFrameInfo.columnNames.zip(dataFrameInfo.columnTypes).mapIndexed { index, namesWithTypes ->
    ColumnInfo(namesWithTypes.first, namesWithTypes.second, String::class, isColumnLabelSortable(index, namesWithTypes.first), false)
  }.toMutableList()

  override val hierarchyRoot: ColumnTreeNode? = dataFrameInfo.hierarchyRoot
  override val indexColumnWidth: Int = dataFrameInfo.indexColumnWidth

  /**
   * Leaf names of the column hierarchy when one exists, otherwise the flat names; these are handed
   * to getSortingCommand.
   */
  private val columnNames: List<String> = hierarchyRoot?.getLeafsFullyQualifiedNames() ?: columns.map { it.name }.toMutableList()

  private var disposableParent: Disposable? = null
  private val columnsDescribeInfo = dataFrameInfo.columnsDescribeInfo

  override val nColumns: Int
    get() = columns.size

  // Multi-index labels are sortable only when they have exactly one non-empty level part
  private fun isColumnLabelSortable(index: Int, name: String): Boolean {
    // An empty table has no sortable columns.
    if (nRows == 0) return false
    if (name.contains("\n")) {
      val multiIndexNames = name.split("\n")
      // "a\n" splits to ["a", ""] and is sortable; "\nidx" is sortable only in the first column;
      // "a\nb" and any label with three or more levels are not.
      if (multiIndexNames.size == 2) {
        if (multiIndexNames[1].isEmpty()) return true
        if (index == 0 && multiIndexNames[0].isEmpty()) return true
      }
      return false
    }
    return true
  }

  override fun getColumnName(index: Int): @NlsSafe String = columns[index].name

  override fun getColumnDataType(index: Int): String? = columns[index].dataType

  override fun getColumnType(index: Int): KClass<*> = columns[index].columnType

  /**
   * Null when no describe info exists or the index lies past its end.
   */
  override fun getColumnDescriptionData(index: Int): ColumnDescriptionStatistics? = columnsDescribeInfo?.getOrNull(index)

  override fun isColumnSortable(index: Int): Boolean {
    // Sorting requires the full table and an executor that can currently run commands.
    if (!loadFullTable) return false
    return columns[index].sortable && tableCommandExecutor?.isExecutionAvailable == true
  }

  override fun isRowNames(index: Int): Boolean = columns[index].isRowNames

  override fun getValueAt(row: Int, col: Int): Any? {
    ensureLoaded(row, col)
    val chunkIndex = row / CHUNK_SIZE
    // Row 45 maps to block 2, position 5 within it. A block still loading yields null, and any
    // exception while indexing yields the "<Error>" text instead.
    return chunks[chunkIndex]?.let {
      try {
        it.cols?.get(col)?.get(row % CHUNK_SIZE)
      }
      catch (e: Exception) {
        "<Error>"
      }
    }
  }

  /**
   * Synchronized so only one caller moves a block from NOT_LOADED to IN_PROGRESS and starts its
   * fetch; later callers get false.
   */
  @Synchronized
  fun checkLoadedStatusAndUpdate(chunkIndex: Int): Boolean {
    if (loadedChunks[chunkIndex] != LoadState.NOT_LOADED) return false
    loadedChunks[chunkIndex] = LoadState.IN_PROGRESS
    return true
  }

  override fun ensureLoaded(row: Int, col: Int, onLoadCallback: (() -> Unit)?): Boolean {
    // The growth loop runs chunkIndex - size + 1 times, so with one entry and chunkIndex 3 it adds
    // three; when the lists are already long enough the range is empty.
    val chunkIndex = row / CHUNK_SIZE
    // Grow the chunk lists so that chunkIndex is a valid position
    for (i in 0..chunkIndex - loadedChunks.size) {
      loadedChunks.add(LoadState.NOT_LOADED)
      chunks.add(null)
    }
    // True means the block's data can be read now; false means a background fetch was started or
    // is already running.
    if (loadedChunks[chunkIndex] == LoadState.LOADED) return true
    if (checkLoadedStatusAndUpdate(chunkIndex)) {
      try {
        // A history hit fills the block at once; block 0 also triggers a resize of the table view.
        val loadedFromHistory = tryToLoadDataFromHistory(chunkIndex) { data ->
          chunks[chunkIndex] = data
          loadedChunks[chunkIndex] = LoadState.LOADED
          if (chunkIndex == 0) {
            adjustTableDimensions()
          }
        }
        if (loadedFromHistory) return true
      }
      catch (e: DSTableDataException) {
        // The block is marked LOADED with an empty DSTableData, so it is not requested again.
        loadingFailed(chunkIndex)
        return true
      }
      // Without a usable executor the block fails; if an executor exists but is unavailable, the
      // manager is also asked to fall back to a truncated table.
      if (tableCommandExecutor == null || !tableCommandExecutor.isExecutionAvailable) {
        loadingFailed(chunkIndex)
        if (tableCommandExecutor != null) {
          dataManager.fallbackToTruncatedTable(dataId, tableCommandExecutor, tableDataProvider)
        }
        return true
      }
      // The fetch runs off the calling thread, and this method returns false right away;
      // onLoadCallback is later posted to the UI thread.
      ApplicationManager.getApplication().executeOnPooledThread {
        val start = chunkStartIdx(chunkIndex)
        val end = chunkEndIdx(chunkIndex)
        val dataFrame = tableDataProvider.dataFrameGetData(tableCommandExecutor, dataId, currentExpression, start, end)
        chunks[chunkIndex] = dataFrame
        loadedChunks[chunkIndex] = LoadState.LOADED
        if (chunkIndex == 0) {
          // Only block 0 is stored in history, so later history hits can only serve blocks lying
          // within those rows.
          dataManager.loadDataToHistory(dataId, dataFrame)
          ApplicationManager.getApplication().invokeLater {
            tableCommandExecutor.notifyAsyncOutputLoaded()
            adjustTableDimensions()
          }
        }
        onLoadCallback?.let {
          ApplicationManager.getApplication().invokeLater { it() }
        }
        // An empty column list from the provider triggers the truncated-table fallback.
        if (dataFrame.cols?.isEmpty() == true) {
          dataManager.fallbackToTruncatedTable(dataId, tableCommandExecutor, tableDataProvider)
        }
      }
    }
    return false
  }

  private fun tryToLoadDataFromHistory(chunkIndex: Int, callback: (DSTableData) -> Unit): Boolean {
    dataManager.tryToLoadDataFromHistory(dataId)?.let { historyData ->
      val start = chunkStartIdx(chunkIndex)
      val end = chunkEndIdx(chunkIndex)
      // History covering 20 rows serves block 0 (end 20) but not block 1 (end 40).
      if (isChunkInsideHistoryData(end, historyData)) {
        callback(getChunkFromHistoryData(start, end, historyData))
        return true
      }
    }
    return false
  }

  private fun loadingFailed(chunkIndex: Int) {
    chunks[chunkIndex] = DSTableData(dataId)
    loadedChunks[chunkIndex] = LoadState.LOADED
    ApplicationManager.getApplication().invokeLater {
      tableCommandExecutor?.notifyAsyncOutputLoaded()
    }
  }

  private fun adjustTableDimensions() {
    DSTableContentManager.getInstance(dataManager.project).adjustTableDimensions(dataId)
  }

  private fun isChunkInsideHistoryData(end: Int, tableData: DSTableData): Boolean {
    return !tableData.cols.isNullOrEmpty() && end <= tableData.cols!![0].size
  }

  private fun getChunkFromHistoryData(start: Int, end: Int, tableData: DSTableData): DSTableData {
    val chunkCols = mutableListOf<List<Any?>>()
    tableData.cols?.forEach {
      // subList gives views over the history columns rather than copies.
      chunkCols.add(it.subList(start, end))
    }
    return DSTableData(tableData.id, chunkCols)
  }

  override fun sortBy(sortKeys: List<RowSorter.SortKey>): DSTableViewer {
    if (tableCommandExecutor == null) return this
    // An empty key list restores initExpression; sort commands are always built from
    // initExpression, so successive sorts replace each other instead of stacking.
    val sortCommand = if (sortKeys.isNotEmpty()) tableDataProvider.getSortingCommand(initExpression, sortKeys, columnNames) else initExpression
    dataManager.addToHistoryAndShowExpr(dataId, sortCommand)
    DSTableDataProviderLogger.tableDataSorted(tableDataProvider.type, getPluginInfo(this.javaClass), tableCommandExecutor.dataAccessorClass)
    // The new viewer starts with empty block lists, so its rows are fetched again under
    // sortCommand.
    return DSTableViewerImpl(dataId, dataManager, sortCommand, tableDataProvider, tableCommandExecutor, dataFrameInfo, loadFullTable, initExpression).also { newDataFrame ->
      disposableParent?.let {
        newDataFrame.registerDisposable(it)
      }
    }
  }

  override fun loadInChunks(indicator: ProgressIndicator?, offset: Int, limit: Int, onLoaded: (DSTableData?, Boolean) -> Unit) {
    indicator?.isIndeterminate = false
    val firstChunk = offset / CHUNK_SIZE
    // Stops early once a block starts at or past offset + limit, calling onLoaded(null, false) and
    // returning without the final onLoaded(null, true).
    for (chunkIndex in firstChunk..nChunks) {
      if (indicator?.isCanceled == true) return
      if (chunkStartIdx(chunkIndex) >= offset + limit) {
        onLoaded(null, false)
        return
      }
      val isFirstChunk = chunkIndex == firstChunk
      // With offset 25 and limit 30 the range ends at 55; block 2 covers rows 40–59, and 60 > 55
      // marks it last.
      val isLastChunk = (chunkIndex + 1) * CHUNK_SIZE > offset + limit
      // Blocks already held are reused without a new fetch.
      if (chunkIndex < loadedChunks.size && loadedChunks[chunkIndex] == LoadState.LOADED && chunks[chunkIndex] != null) {
        onLoaded(trimRows(isFirstChunk, isLastChunk, chunks[chunkIndex], offset, limit), false)
        indicator?.fraction = chunkIndex.toDouble() / nChunks
      }
      else {
        // With no executor, only history can supply the block, and the walk stops here either way,
        // before the final onLoaded(null, true).
        if (tableCommandExecutor == null) {
          val loadedFromHistory = tryToLoadDataFromHistory(chunkIndex) { data ->
            onLoaded(trimRows(isFirstChunk, isLastChunk, data, offset, limit), false)
          }
          if (!loadedFromHistory) {
            ApplicationManager.getApplication().invokeLater {
              NotificationGroupManager.getInstance().getNotificationGroup("DSTableLoadingError")
                .createNotification(DSTableBundle.message("ds.table.load.error.title"),
                                    DSTableBundle.message("ds.table.load.error.message"),
                                    NotificationType.WARNING)
                .notify(dataManager.project)
            }
          }
          break
        }
        val start = chunkStartIdx(chunkIndex)
        val end = chunkEndIdx(chunkIndex)
        // Fetched on the calling thread and passed straight to onLoaded without being stored in
        // chunks.
        val dataFrame = tableDataProvider.dataFrameGetData(tableCommandExecutor, dataId, currentExpression, start, end)
        if (chunkIndex == 0) {
          ApplicationManager.getApplication().invokeLater {
            tableCommandExecutor.notifyAsyncOutputLoaded()
          }
        }
        if (dataFrame.cols?.isEmpty() == true) {
          dataManager.fallbackToTruncatedTable(dataId, tableCommandExecutor, tableDataProvider)
        }
        onLoaded(trimRows(isFirstChunk, isLastChunk, dataFrame, offset, limit), false)
        indicator?.fraction = chunkIndex.toDouble() / nChunks
      }
    }
    onLoaded(null, true)
  }

  private fun chunkEndIdx(chunkIndex: Int): Int = minOf((chunkIndex + 1) * CHUNK_SIZE, nRows)

  private fun chunkStartIdx(chunkIndex: Int): Int = chunkIndex * CHUNK_SIZE

  /**
   * Taking before dropping keeps both cuts relative to the block start. With offset 25 and limit
   * 30, block 1 drops 5 rows and block 2 keeps 15; with offset 5 and limit 10, one block keeps 15
   * and then drops 5, leaving 10.
   */
  private fun trimRows(isFirstChunk: Boolean, isLastChunk: Boolean, data: DSTableData?, offset: Int, limit: Int): DSTableData? {
    var res = data
    if (isLastChunk) {
      res = res?.takeRows((offset + limit) % CHUNK_SIZE)
    }
    if (isFirstChunk) {
      res = res?.dropRows(offset % CHUNK_SIZE)
    }
    return res
  }

  override val dimensionText: String?
    get() = dataFrameInfo.dim

  override val tableType: String?
    get() = dataFrameInfo.tableType

  override val documentationUrl: String?
    get() = dataFrameInfo.documentationUrl

  /**
   * Holds no resources of its own; registration only ties its lifetime to the parent.
   */
  override fun dispose() {}

  override fun registerDisposable(parent: Disposable) {
    // Remembered so that viewers created by sortBy register under the same parent.
    disposableParent = parent
    Disposer.register(parent, this)
  }

  /**
   * Per-column metadata; columnType is what getColumnType reports.
   */
  private data class ColumnInfo(
    val name: String,
    val dataType: String?,
    val columnType: KClass<*>,
    val sortable: Boolean = true,
    val isRowNames: Boolean = false
  )

  companion object {
    /**
     * Rows per block; block index and position follow from row / CHUNK_SIZE and row % CHUNK_SIZE.
     */
    const val CHUNK_SIZE = 20
  }
}
