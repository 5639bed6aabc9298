/*
 * Tells the table editor that test result rows are read-only. When the table asks for a clone, a
 * new result is built from the title, status and agent.
 */
package com.jetbrains.test.ide.tms.editors.components

import com.intellij.util.ui.ListItemEditor
import com.jetbrains.tests.specification.TestExecutionResult

internal class TestResultEditor : ListItemEditor<TestExecutionResult> {
    override fun getItemClass(): Class<out TestExecutionResult> {
        return TestExecutionResult::class.java
    }

    override fun isEditable(item: TestExecutionResult): Boolean {
        return false;
    }

    override fun clone(item: TestExecutionResult, forInPlaceEditing: Boolean): TestExecutionResult {
        return TestExecutionResult(item.title, item.status, item.agent)
    }
}
