/*
 * Extends the result container with an include operation that reports its outcome as a Boolean.
 */
package com.jetbrains.tests.specification

interface TestExecutionResultReceiver : TestExecutionResultContainer {
    fun include(result: TestExecutionResult): Boolean
}
