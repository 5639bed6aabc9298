/*
 * Contract for a set of execution statuses: the full list, defaults for positive and negative
 * outcomes, and parsing of status text.
 */
package com.jetbrains.tests.specification.dynamic

public interface AvailableTestExecutionStatusesProvider {
    public val availableStatuses: List<TestExecutionStatus>


    public val defaultForPositiveOutcome: TestExecutionStatus
    public val defaultForNegativeOutcome: TestExecutionStatus

    public fun fromString(statusText: String): TestExecutionStatus
}
