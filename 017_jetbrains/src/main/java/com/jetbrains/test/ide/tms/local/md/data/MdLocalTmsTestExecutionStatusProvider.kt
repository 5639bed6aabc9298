/*
 * Keeps a growing set of execution statuses built from text. Each fromString call wraps the text
 * in a private data-class status bound to this provider and records it, and availableStatuses
 * returns a snapshot list of what has been recorded. The positive and negative defaults build
 * fresh "success" and "failed" statuses on every access without recording them.
 */
package com.jetbrains.test.ide.tms.local.md.data

import com.jetbrains.tests.specification.dynamic.AvailableTestExecutionStatusesProvider
import com.jetbrains.tests.specification.dynamic.StatusColor
import com.jetbrains.tests.specification.dynamic.TestExecutionStatus

internal class MdLocalTmsTestExecutionStatusProvider : AvailableTestExecutionStatusesProvider {

    /**
     * Statuses are data classes compared by name and provider, so repeated fromString calls with
     * the same text keep a single entry here.
     */
    private val _availableStatuses = mutableSetOf<TestExecutionStatus>()
    override val availableStatuses: List<TestExecutionStatus>
        get() = _availableStatuses.toList()

    override val defaultForPositiveOutcome: TestExecutionStatus
        get() = MdLocalTmsTestExecutionStatus("success", this)
    override val defaultForNegativeOutcome: TestExecutionStatus
        get() = MdLocalTmsTestExecutionStatus("failed", this)

    override fun fromString(statusText: String): TestExecutionStatus {

        return MdLocalTmsTestExecutionStatus(statusText, this).also {
            _availableStatuses.add(it)
        }
    }

    private data class MdLocalTmsTestExecutionStatus(
        override val name: String,
        override val provider: AvailableTestExecutionStatusesProvider
    ) : TestExecutionStatus {
        override val iconPath: String? = null
        override val color: StatusColor? = null

        override fun toString(): String {
            return name
        }
    }
}
