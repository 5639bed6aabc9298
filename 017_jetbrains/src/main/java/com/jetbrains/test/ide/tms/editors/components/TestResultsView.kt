/*
 * Wraps the results table editor so callers get only a Swing component. Each getComponent call
 * invokes createComponent on that editor again.
 */
package com.jetbrains.test.ide.tms.editors.components

import com.jetbrains.test.ide.tms.data.PendingTmsElementsCollector
import com.jetbrains.tests.specification.TestExecutionResult
import javax.swing.JComponent

class TestResultsView(testResults: List<TestExecutionResult>, changes: PendingTmsElementsCollector) {
    private val tableEditor = TestResultsTableModelEditor(testResults, changes)

    fun getComponent(): JComponent {
        return tableEditor.createComponent()
    }
}
