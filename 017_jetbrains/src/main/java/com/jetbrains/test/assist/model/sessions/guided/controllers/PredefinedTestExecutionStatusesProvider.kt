/*
 * A singleton that serves the predefined enum statuses: Success is the default for a positive
 * outcome and Fail for a negative one, and the enum constants make up the full list.
 */
package com.jetbrains.test.assist.model.sessions.guided.controllers

import com.jetbrains.tests.specification.dynamic.AvailableTestExecutionStatusesProvider
import com.jetbrains.tests.specification.dynamic.TestExecutionStatus

object PredefinedTestExecutionStatusesProvider : AvailableTestExecutionStatusesProvider {
    override val defaultForPositiveOutcome: TestExecutionStatus = PredefinedTestExecutionStatus.Success
    override val defaultForNegativeOutcome: TestExecutionStatus = PredefinedTestExecutionStatus.Fail
    override val availableStatuses: List<TestExecutionStatus> = PredefinedTestExecutionStatus.values().toList()
    /**
     * Matching is by exact, case-sensitive enum name: "Fail" gives Fail, while "fail" or "" gives
     * TestExecutionStatus.unknown.
     */
    override fun fromString(statusText: String): TestExecutionStatus = availableStatuses.asSequence().filter { item ->
        item.name == statusText
    }.singleOrNull() ?: TestExecutionStatus.unknown
}
