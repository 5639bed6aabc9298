/*
 * Configures a read-only table of test results, backed by the given list. It has a test name
 * column, a column built with the pending changes collector, and an agent column, and shows a
 * message when the run is empty.
 */
package com.jetbrains.test.ide.tms.editors.components

import com.intellij.util.ui.table.TableModelEditor
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.data.PendingTmsElementsCollector
import com.jetbrains.tests.specification.TestExecutionResult

internal class TestResultsTableModelEditor(testResults: List<TestExecutionResult>, changes: PendingTmsElementsCollector) :
    TableModelEditor<TestExecutionResult>(
        testResults,
        arrayOf(
            TestNameColumnInfo(),
            TestResultColumnInfo(changes),
            AgentColumnInfo()
        ),
        TestResultEditor(),
        TmsBundle.message("test.results.run.is.empty")
    ) {
    init {
        // Turns on sorting, which uses each column's comparator.
        model.isSortable = true
    }

    override fun canCreateElement(): Boolean {
        return false
    }
}
