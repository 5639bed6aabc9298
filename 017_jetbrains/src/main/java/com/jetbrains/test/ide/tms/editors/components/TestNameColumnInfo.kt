/*
 * Supplies a sortable table column that shows each test execution result by its title.
 */
package com.jetbrains.test.ide.tms.editors.components

import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.tests.specification.TestExecutionResult

internal class TestNameColumnInfo : SortableStringColumnInfo<TestExecutionResult>(TmsBundle.message("test.result.column.test")) {
    override fun getStringValue(stringValue: TestExecutionResult): String {
        return stringValue.title
    }
}
