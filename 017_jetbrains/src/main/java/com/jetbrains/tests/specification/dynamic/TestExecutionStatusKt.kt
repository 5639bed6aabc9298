/*
 * Classifies a status by equals against a provider's two defaults, so a status matching neither
 * default is neither positive nor negative.
 */
@file:JvmName("TestExecutionStatusKt")

package com.jetbrains.tests.specification.dynamic

public fun TestExecutionStatus.isPositive(executionStatusesProvider: AvailableTestExecutionStatusesProvider): Boolean {
    return this == executionStatusesProvider.defaultForPositiveOutcome
}

public fun TestExecutionStatus.isNegative(executionStatusesProvider: AvailableTestExecutionStatusesProvider): Boolean {
    return this == executionStatusesProvider.defaultForNegativeOutcome
}
