/*
 * Exposes execution progress as a count for each execution status.
 */
package com.jetbrains.tests.specification

import com.jetbrains.tests.specification.dynamic.TestExecutionStatus

interface TestExecutionProgressProvider {
    val progress: Map<TestExecutionStatus, Int>
}
