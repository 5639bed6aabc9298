package com.jetbrains.test.ide.tms.editors.components

import com.intellij.util.ui.table.TableModelEditor
import com.jetbrains.integrations.core.TmsElement
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.data.PendingTmsElementsCollector
import com.jetbrains.test.ide.tms.data.toTmsElement
import com.jetbrains.tests.specification.TestExecutionResult
import com.jetbrains.tests.specification.dynamic.TestExecutionStatus
import javax.swing.table.TableCellEditor

/**
 * The status of a test in a run. A result imported from a TMS can be given another status, chosen among the statuses
 * its TMS offers; the changed result waits in [changes] until it is uploaded, and the column shows it meanwhile.
 */
internal class TestResultColumnInfo(private val changes: PendingTmsElementsCollector) :
  TableModelEditor.EditableColumnInfo<TestExecutionResult, TestExecutionStatus>(TmsBundle.message("test.result.column.status")) {

  override fun valueOf(item: TestExecutionResult): TestExecutionStatus = pendingOrSame(item).status

  override fun isCellEditable(item: TestExecutionResult): Boolean = item is TmsElement

  override fun getEditor(item: TestExecutionResult): TableCellEditor =
    ComboBoxTableCellEditor(item.status.provider?.availableStatuses ?: listOf(item.status))

  override fun setValue(item: TestExecutionResult, value: TestExecutionStatus?) {
    if (value == null || value == valueOf(item)) return
    item.newStatus(value).toTmsElement()?.let(changes::add)
  }

  override fun getColumnClass(): Class<*> = TestExecutionStatus::class.java

  private fun pendingOrSame(item: TestExecutionResult): TestExecutionResult =
    (item as? TmsElement)?.let { changes.peek(it.elementID) as? TestExecutionResult } ?: item
}
