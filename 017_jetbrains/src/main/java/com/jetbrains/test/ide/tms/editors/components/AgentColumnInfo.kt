/*
 * Supplies a sortable table column that shows the name of the agent that produced each test
 * execution result.
 */
package com.jetbrains.test.ide.tms.editors.components

import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.tests.specification.TestExecutionResult

internal class AgentColumnInfo :
    SortableStringColumnInfo<TestExecutionResult>(
        TmsBundle.message("test.result.column.agent")
    ) {
    override fun getStringValue(stringValue: TestExecutionResult): String {
        return stringValue.agent.name
    }
}
