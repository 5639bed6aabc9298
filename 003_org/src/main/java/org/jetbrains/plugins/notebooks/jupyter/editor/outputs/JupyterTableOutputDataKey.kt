/*
 * Holds one table output together with its execution count, data type and cell location. Equality
 * and hashing use only the data, execution count, data type and async flag.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.outputs

import org.jetbrains.plugins.notebooks.tables.api.DSTableText
import org.jetbrains.plugins.notebooks.tables.py.DSTableDataType
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer
import org.jetbrains.plugins.notebooks.visualization.outputs.NotebookOutputDataKey

open class JupyterTableOutputDataKey(
  val data: DSTableText,
  override val executionCount: Int?,
  val dataType: DSTableDataType,
  val cellPointer: NotebookIntervalPointer,
  val interval: NotebookCellLines.Interval,
  val loadAsync: Boolean,
) : NotebookOutputDataKey, HasExecutionCount {

  /**
   * A null truncated text becomes an empty string, so diffing never sees null.
   */
  override val contentForDiffing: String
    get() = data.truncatedTableText ?: ""

  /**
   * cellPointer and interval are left out on purpose, so the same table at another cell position
   * counts as equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as JupyterTableOutputDataKey

    if (data != other.data) return false
    if (executionCount != other.executionCount) return false
    if (dataType != other.dataType) return false
    if (loadAsync != other.loadAsync) return false

    return true
  }

  override fun hashCode(): Int {
    var result = data.hashCode()
    // A null execution count adds 0, which keeps this consistent with equals, where two nulls
    // compare equal.
    result = 31 * result + (executionCount ?: 0)
    result = 31 * result + dataType.hashCode()
    result = 31 * result + loadAsync.hashCode()
    return result
  }
}
